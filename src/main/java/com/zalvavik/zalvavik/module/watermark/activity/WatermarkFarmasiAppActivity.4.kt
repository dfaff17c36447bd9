package com.zalvavik.zalvavik.module.watermark.activity

import android.content.Intent
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import com.zalvavik.zalvavik.R
import com.zalvavik.zalvavik.base.BaseActivity
import com.zalvavik.zalvavik.module.save_share.activity.SaveShareActivity
import com.zalvavik.zalvavik.utils.AppConstant
import com.zalvavik.zalvavik.utils.BitmapUtils
import com.zalvavik.zalvavik.utils.DialogUtils
import com.zalvavik.zalvavik.utils.ItemClickListener
import com.zalvavik.zalvavik.utils.PreferenceKeeper
import com.zalvavik.zalvavik.utils.multitouch.MultiTouchListener

class WatermarkFarmasiAppActivity : BaseActivity(), ItemClickListener {

    internal var isSavedWatermark = false
    internal var isUpload = true
    /**
     * The value -1 means no saved watermark is selected. The remove button checks this before it
     * opens the image picker.
     */
    private var selectedWatermark = -1
    /**
     * This is the index of the text view being edited within the current style layout, from 0 to
     * 2.
     */
    private var selectedTextPos: Int = 0
    /**
     * This is the maximum length for the text being edited. Each text slot overwrites it before
     * editing, so the starting 5 is replaced once any slot is tapped.
     */
    private var allowedLength: Int = 5

    private fun setClickListeners() {
        iv_close.setOnClickListener {
            rl_enter_text.visibility = View.GONE
        }

        iv_back.setOnClickListener {
            finish()
        }

        ll_upload_watermark.setOnClickListener {
            // Subscription value 1 is blocked here with the pro dialog, as it is in the other
            // gated actions below.
            if (PreferenceKeeper.getInstance()?.getUserSubscription() == 1) {
                DialogUtils.showProDialog(this, PreferenceKeeper.getInstance()?.getAppLang())
            } else {
                // The picker and the magnifier are shown and hidden together. While they are
                // shown, rl_style has no touch listener, so touches on it are not handled by
                // MultiTouchListener.
                if (image_color_picker.visibility == View.GONE) {
                    image_color_picker.visibility = View.VISIBLE
                    iv_magnifier.visibility = View.VISIBLE
                    rl_style.setOnTouchListener(null)
                } else {
                    image_color_picker.visibility = View.GONE
                    iv_magnifier.visibility = View.GONE
                    rl_style.setOnTouchListener(MultiTouchListener())
                }
            }
        }

        // Every action that hides the picker also reattaches MultiTouchListener. This keeps
        // "picker hidden" and "listener attached" in step with the toggle in ll_upload_watermark.
        ll_styles.setOnClickListener {
            color_seek_bar.visibility = View.GONE
            image_color_picker.visibility = View.GONE
            iv_magnifier.visibility = View.GONE
            rl_style.setOnTouchListener(MultiTouchListener())
        }

        ll_saved_watermarks.setOnClickListener {
            if (PreferenceKeeper.getInstance()?.getUserSubscription() == 1) {
                DialogUtils.showProDialog(this, PreferenceKeeper.getInstance()?.getAppLang())
            } else {
                color_seek_bar.visibility = View.GONE
                image_color_picker.visibility = View.GONE
                iv_magnifier.visibility = View.GONE
                rl_style.setOnTouchListener(MultiTouchListener())

                // The saved list opens only for subscription value 2. Any other value that is not
                // 1 just resets the picker state.
                if (PreferenceKeeper.getInstance()?.getUserSubscription() == 2) {
                    showSavedWatermarks()
                }
            }
        }

        // Tapping the main area closes card_view together with its dimmed background.
        rl_main.setOnClickListener {
            card_view.visibility = View.GONE
            view_bg.visibility = View.GONE
        }

        // Only consumes the click so it does not reach the views underneath
        include_saved_watermarks.setOnClickListener { }

        ll_remove_watermark.setOnClickListener {
            // When isUpload is false, this button only offers removal. Otherwise an image is
            // picked only if no saved watermark is selected (-1) and iv_watermark is still hidden.
            if (!isUpload) {
                showRemoveWatermarkDialog()
            } else {
                if (PreferenceKeeper.getInstance()?.getUserSubscription() == 1) {
                    DialogUtils.showProDialog(this, PreferenceKeeper.getInstance()?.getAppLang())
                } else {
                    if (selectedWatermark == -1) {
                        if (iv_watermark.visibility == View.GONE) {
                            selectImage()
                        }
                    }
                }
            }
        }

        // The panel and the keyboard are closed before setTextClick applies the edited text. The
        // Enter key path below uses the same order.
        tv_done.setOnClickListener {
            rl_enter_text.visibility = View.GONE
            DialogUtils.hideKeyboard(rl_header, this)
            setTextClick()
        }

        // Only consumes the click so it does not reach the views underneath
        rl_enter_text.setOnClickListener { }

        tv_next.setOnClickListener {
            image_color_picker.visibility = View.GONE
            iv_magnifier.visibility = View.GONE
            rl_style.setOnTouchListener(MultiTouchListener())

            // rl_style being GONE means no watermark is on screen, so the user gets a validation
            // message instead of moving to the next screen.
            if (rl_style.visibility == View.GONE) {
                DialogUtils.showValidationDialog(this, getString(R.string.add_watermark_error))
            } else if (PreferenceKeeper.getInstance()?.getUserSubscription() == 2 && !isSavedWatermark) {
                showDeleteWatermarkDialog(0, 1, "")
            } else {
                // The picker and the magnifier are hidden and MultiTouchListener is restored
                // above, before any branch runs.
                val image = BitmapUtils.takeScreenshot(rl_zoom_view, this)
                val intent = Intent(this, SaveShareActivity::class.java)
                intent.putExtra(AppConstant.INTENT_EXTRAS.IMAGE_PATH, image.absolutePath)
                startActivity(intent)
            }
        }

        ll_color.setOnClickListener {
            color_seek_bar.visibility = View.VISIBLE
            image_color_picker.visibility = View.GONE
            iv_magnifier.visibility = View.GONE
            rl_style.setOnTouchListener(MultiTouchListener())
        }

        // Enter is consumed only on ACTION_UP with non-blank text. ACTION_DOWN, other keys and
        // blank or whitespace-only input return false, so the EditText keeps its default handling
        // and the panel stays open.
        edt_watermark.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.action == KeyEvent.ACTION_UP) {
                    val string = edt_watermark.text.toString()
                    if (!TextUtils.isEmpty(string.trim())) {
                        rl_enter_text.visibility = View.GONE
                        DialogUtils.hideKeyboard(rl_header, this)
                        setTextClick()
                        return@setOnKeyListener true
                    }
                }
            }
            false
        }

        include_layout_style.apply {
            // Each text slot sets selectedTextPos and allowedLength before its text is loaded.
            // This way setTextClick and the length limit refer to the slot being edited, not the
            // one edited last.
            tv_style0_farmasi_text1.setOnClickListener {
                selectedTextPos = 0
                rl_enter_text.visibility = View.VISIBLE
                edt_watermark.requestFocus()
                setEdittextFont(getString(R.string.olivia_regular))
                allowedLength = 35
                edt_watermark.setText(tv_style0_farmasi_text1.text.toString())
            }
        }

        include_layout_style1.apply {
            tv_style1_farmasi_text1.setOnClickListener {
                selectedTextPos = 0
                rl_enter_text.visibility = View.VISIBLE
                edt_watermark.requestFocus()
                setEdittextFont(getString(R.string.lane_narrow))
                allowedLength = 35
                edt_watermark.setText(tv_style1_farmasi_text1.text.toString())
            }
        }

        include_layout_style2.apply {
            tv_style2_farmasi_text1.setOnClickListener {
                selectedTextPos = 0
                allowedLength = 20
                rl_enter_text.visibility = View.VISIBLE
                edt_watermark.requestFocus()
                setEdittextFont(getString(R.string.abhaya_libre_extra_bold))
                edt_watermark.setText(tv_style2_farmasi_text1.text.toString())
            }

            // This is the only slot that uses the large edit font. It also trims its current text
            // before loading it into the editor.
            tv_style2_farmasi_text2.setOnClickListener {
                allowedLength = 20
                selectedTextPos = 1
                rl_enter_text.visibility = View.VISIBLE
                edt_watermark.requestFocus()
                setEdittextFontLarge(getString(R.string.euphoria_script_regular))
                edt_watermark.setText(tv_style2_farmasi_text2.text.toString().trim())
            }

            tv_style2_farmasi_text3.setOnClickListener {
                allowedLength = 35
                selectedTextPos = 2
                rl_enter_text.visibility = View.VISIBLE
                edt_watermark.requestFocus()
                setEdittextFont(getString(R.string.notosans_extra_light))
                edt_watermark.setText(tv_style2_farmasi_text3.text.toString())
            }
        }

        include_layout_style3.apply {
            tv_style3_farmasi_text1.setOnClickListener {
                selectedTextPos = 0
                allowedLength = 35
                rl_enter_text.visibility = View.VISIBLE
                edt_watermark.requestFocus()
                setEdittextFont(getString(R.string.olivia_regular))
                edt_watermark.setText(tv_style3_farmasi_text1.text.toString())
            }

            tv_style3_farmasi_text2.setOnClickListener {
                selectedTextPos = 1
                allowedLength = 35
                rl_enter_text.visibility = View.VISIBLE
                edt_watermark.requestFocus()
                setEdittextFont(getString(R.string.notosans_black))
                edt_watermark.setText(tv_style3_farmasi_text2.text.toString())
            }
        }

        include_layout_style4.apply {
            // This slot allows 5 characters, where the other slots allow 20 or 35.
            tv_style4_farmasi_text1.setOnClickListener {
                selectedTextPos = 0
                allowedLength = 5
                rl_enter_text.visibility = View.VISIBLE
                edt_watermark.requestFocus()
                setEdittextFont(getString(R.string.abhaya_libre_extra_bold))
                edt_watermark.setText(tv_style4_farmasi_text1.text.toString())
            }

            tv_style4_farmasi_text2.setOnClickListener {
                selectedTextPos = 1
                allowedLength = 35
                rl_enter_text.visibility = View.VISIBLE
                edt_watermark.requestFocus()
                setEdittextFont(getString(R.string.lane_narrow))
                edt_watermark.setText(tv_style4_farmasi_text2.text.toString())
            }

            tv_style4_farmasi_text3.setOnClickListener {
                selectedTextPos = 2
                allowedLength = 35
                rl_enter_text.visibility = View.VISIBLE
                edt_watermark.requestFocus()
                setEdittextFont(getString(R.string.notosans_extra_light))
                edt_watermark.setText(tv_style4_farmasi_text3.text.toString())
            }
        }

        include_layout_style5.apply {
            tv_style5_farmasi_text1.setOnClickListener {
                selectedTextPos = 0
                allowedLength = 35
                rl_enter_text.visibility = View.VISIBLE
                edt_watermark.requestFocus()
                setEdittextFont(getString(R.string.league_script))
                edt_watermark.setText(tv_style5_farmasi_text1.text.toString())
            }

            tv_style5_farmasi_text2.setOnClickListener {
                selectedTextPos = 1
                allowedLength = 35
                rl_enter_text.visibility = View.VISIBLE
                edt_watermark.requestFocus()
                setEdittextFont(getString(R.string.abhaya_libre_regular))
                edt_watermark.setText(tv_style5_farmasi_text2.text.toString())
            }
        }

        include_layout_style6.apply {
            tv_style6_farmasi_text1.setOnClickListener {
                selectedTextPos = 0
                allowedLength = 35
                rl_enter_text.visibility = View.VISIBLE
                edt_watermark.requestFocus()
                setEdittextFont(getString(R.string.poppins_medium))
                edt_watermark.setText(tv_style6_farmasi_text1.text.toString())
            }
        }

        include_layout_style7.apply {
            tv_style7_farmasi_text1.setOnClickListener {
                selectedTextPos = 0
                allowedLength = 35
                rl_enter_text.visibility = View.VISIBLE
                edt_watermark.requestFocus()
                setEdittextFont(getString(R.string.abhaya_libre_regular))
                edt_watermark.setText(tv_style7_farmasi_text1.text.toString())
            }

            tv_style7_farmasi_text2.setOnClickListener {
                selectedTextPos = 1
                allowedLength = 35
                rl_enter_text.visibility = View.VISIBLE
                edt_watermark.requestFocus()
                setEdittextFont(getString(R.string.abhaya_libre_regular))
                edt_watermark.setText(tv_style7_farmasi_text2.text.toString())
            }
        }

        include_layout_style8.apply {
            tv_style8_farmasi_text1.setOnClickListener {
                selectedTextPos = 0
                allowedLength = 35
                rl_enter_text.visibility = View.VISIBLE
                edt_watermark.requestFocus()
                setEdittextFont(getString(R.string.notosans_extra_bold))
                edt_watermark.setText(tv_style8_farmasi_text1.text.toString())
            }

            tv_style8_farmasi_text2.setOnClickListener {
                selectedTextPos = 1
                allowedLength = 35
                rl_enter_text.visibility = View.VISIBLE
                edt_watermark.requestFocus()
                setEdittextFont(getString(R.string.notosans_extra_light))
                edt_watermark.setText(tv_style8_farmasi_text2.text.toString())
            }
        }
    }

}
