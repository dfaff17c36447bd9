package com.zalvavik.zalvavik.module.watermark.activity

/*
 * Drag listeners of the texts of WatermarkPhotoAppActivity, one per text view (see
 * setTouchListeners there and TextDragTouchListener).
 */

class StyleTouchListener1 : TextDragTouchListener()

class StyleTouchListener2 : TextDragTouchListener()

class StyleTouchListener3 : TextDragTouchListener()

class StyleTouchListener4 : TextDragTouchListener()

class StyleTouchListener5 : TextDragTouchListener()

class StyleTouchListener6 : TextDragTouchListener()

class StyleTouchListener7 : TextDragTouchListener()

class StyleTouchListener8 : TextDragTouchListener()

class StyleTouchListener9 : TextDragTouchListener()

class StyleTouchListener10 : TextDragTouchListener()

class StyleTouchListener11 : TextDragTouchListener()
