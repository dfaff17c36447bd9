package com.zalvavik.zalvavik.module.watermark.activity

/*
 * Drag listeners of the texts of WatermarkFarmasiAppActivity, one per text view (see
 * setTouchListeners there and TextDragTouchListener).
 */

class TouchListener1 : TextDragTouchListener()

class TouchListener2 : TextDragTouchListener()

class TouchListener3 : TextDragTouchListener()

class TouchListener4 : TextDragTouchListener()

class TouchListener5 : TextDragTouchListener()

class TouchListener6 : TextDragTouchListener()

class TouchListener7 : TextDragTouchListener()

class TouchListener8 : TextDragTouchListener()

class TouchListener9 : TextDragTouchListener()

class TouchListener10 : TextDragTouchListener()

class TouchListener11 : TextDragTouchListener()

class TouchListener12 : TextDragTouchListener()
