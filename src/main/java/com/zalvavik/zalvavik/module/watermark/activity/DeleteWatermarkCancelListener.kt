package com.zalvavik.zalvavik.module.watermark.activity

import android.app.Dialog

/** OK (btnYes) of WatermarkPhotoAppActivity's showDeleteWatermarkDialog (see WatermarkDialogOkListener). */
class DeleteWatermarkCancelListener(activity: WatermarkPhotoAppActivity, dialog: Dialog, type: Int, pos: Int) :
    WatermarkDialogOkListener(activity, dialog, type, pos, activity::saveWatermark)
