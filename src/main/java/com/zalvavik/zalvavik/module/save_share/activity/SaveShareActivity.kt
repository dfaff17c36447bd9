/*
 * Takes a file path from its intent, previews the decoded bitmap, and on its buttons either copies
 * the file's bytes into a new MediaStore image or offers it to other apps through a FileProvider
 * content URI. Before Android 10, saving first asks for storage permission.
 * onRequestPermissionsResult calls saveImage again once that permission is granted, and the shared
 * request code links the two steps.
 */
package com.zalvavik.zalvavik.module.save_share.activity

import android.Manifest
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.zalvavik.zalvavik.R
import com.zalvavik.zalvavik.base.BaseActivity
import com.zalvavik.zalvavik.utils.AppConstant
import com.zalvavik.zalvavik.utils.AppUtils

import kotlinx.android.synthetic.main.activity_save_share.*

import java.io.File

/**
 * Shows the finished photo (the file at IMAGE_PATH), saves a copy to the device's pictures and
 * shares it through the app's FileProvider.
 */
class SaveShareActivity : BaseActivity() {
    /**
     * The request code compared in onRequestPermissionsResult.
     */
    private val STORAGE_PERMISSION = 4
    /**
     * Set once in init; saveImage and shareImage both read it.
     */
    private lateinit var imageFile: File

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_save_share)
        init()
    }

    private fun init() {
        // The IMAGE_PATH extra is required, as on the watermark screens.
        imageFile = File(intent.getStringExtra(AppConstant.INTENT_EXTRAS.IMAGE_PATH)!!)
        val bitmap = AppUtils.getBitmapFromFile(imageFile)
        // A file that cannot be decoded leaves the preview empty, but save and share still use the
        // file.
        if (bitmap != null) {
            iv_image.setImageBitmap(bitmap)
        }
        iv_back.setOnClickListener { finish() }
        tv_save.setOnClickListener { saveImage() }
        tv_share.setOnClickListener { shareImage() }
    }

    /**
     * Writes the image's bytes into a new MediaStore picture. Before Android 10 this needs the
     * storage permission, asked for first.
     */
    private fun saveImage() {
        // From Android 10 an app may add to its own MediaStore images without this permission, so
        // only older versions are gated.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), STORAGE_PERMISSION
            )
            return
        }
        val values = ContentValues()
        // The millisecond clock keeps names distinct between saves.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "ZalvaVik_" + System.currentTimeMillis() + ".png")
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // RELATIVE_PATH and IS_PENDING exist only from Android 10 on.
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
            // Hidden from other apps until the bytes are written.
            values.put(MediaStore.Images.Media.IS_PENDING, 1)
        }
        try {
            val uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            // A stream is opened only when insert returned a URI.
            val stream = if (uri != null) contentResolver.openOutputStream(uri) else null
            if (uri == null || stream == null) {
                showToast(getString(R.string.please_try_again))
                return
            }
            // use closes the stream even if the write throws. readBytes loads the whole file into
            // memory first.
            stream.use { it.write(imageFile.readBytes()) }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Cleared so the update changes only IS_PENDING, which publishes the picture.
                values.clear()
                values.put(MediaStore.Images.Media.IS_PENDING, 0)
                contentResolver.update(uri, values, null, null)
            }
            showToast(getString(R.string.image_saved))
        } catch (e: Exception) {
            showToast(getString(R.string.please_try_again))
        }
    }

    private fun shareImage() {
        // The authority must match a FileProvider declared for this package, and getUriForFile
        // throws IllegalArgumentException for a file outside that provider's configured paths.
        val uri = FileProvider.getUriForFile(this, "$packageName.provider", imageFile)
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "image/png"
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        // Lets the receiving app read the content URI without any storage permission of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(Intent.createChooser(intent, getString(R.string.share)))
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result means the request was interrupted. A denial or an interruption leaves
        // the image unsaved, with no message.
        if (requestCode == STORAGE_PERMISSION && grantResults.isNotEmpty() &&
            grantResults[0] == PackageManager.PERMISSION_GRANTED
        ) {
            saveImage()
        }
    }
}
