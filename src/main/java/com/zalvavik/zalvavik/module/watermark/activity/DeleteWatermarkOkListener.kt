package com.zalvavik.zalvavik.module.watermark.activity

import android.app.Dialog

/** OK of WatermarkActivity's showDeleteWatermarkDialog (see WatermarkDialogOkListener). */
class DeleteWatermarkOkListener(activity: WatermarkActivity, dialog: Dialog, type: Int, pos: Int) :
    WatermarkDialogOkListener(activity, dialog, type, pos, activity::saveWatermark)
