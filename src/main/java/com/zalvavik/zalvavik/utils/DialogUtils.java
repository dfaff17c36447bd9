/*
 * Builds the app's small dialogs, each a title-less Dialog on the given activity that is shown at
 * once. showProDialog reuses the one-button message box with text in a chosen language. The
 * camera/gallery chooser reports the choice only through its IDialogUploadListener, since nothing
 * is returned. hideKeyboard closes the soft keyboard of a view's window.
 */
package com.zalvavik.zalvavik.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.zalvavik.zalvavik.R;

import java.util.Locale;

public class DialogUtils {
    /** uploadImage type: the picture being chosen replaces one the user already has. */
    public static final int IMAGE_CHANGE = 1;

    /** A message with an OK button (inflater_dialog). */
    public static void showValidationDialog(Activity activity, String message) {
        // A finishing activity's window is going away, so no dialog is built for it.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.inflater_dialog);
        ((TextView) dialog.findViewById(R.id.tv_message)).setText(message);
        // inflater_dialog also has a cancel button; hiding it leaves OK as the only button.
        dialog.findViewById(R.id.tv_cancel).setVisibility(View.GONE);
        dialog.findViewById(R.id.tv_ok).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /** Tells the user the feature needs the Pro plan, in the app's chosen language lang. */
    public static void showProDialog(Activity activity, String lang) {
        if (activity == null) {
            return;
        }
        // The text is read through a separate context configured for lang, so the activity's own
        // configuration stays as it is; lang "es" reads pro_plan from the Spanish resources if
        // present, and an empty lang uses the activity's current language.
        Context textContext = activity;
        if (!TextUtils.isEmpty(lang)) {
            Configuration config = new Configuration(activity.getResources().getConfiguration());
            config.setLocale(new Locale(lang));
            textContext = activity.createConfigurationContext(config);
        }
        showValidationDialog(activity, textContext.getString(R.string.pro_plan));
    }

    /** The camera / gallery chooser, without the remove row. */
    public static void openDialogCameraGallary(Activity activity, IDialogUploadListener listener) {
        openDialogCameraGallary(activity, listener, false);
    }

    /** The camera / gallery chooser (dialog_camera_gallery); every choice closes it first. */
    public static void openDialogCameraGallary(Activity activity, final IDialogUploadListener listener, boolean showRemove) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_camera_gallery);
        dialog.findViewById(R.id.tv_camera).setOnClickListener(v -> {
            // The chooser is dismissed before the listener runs, so it is already closed when the
            // camera or gallery starts.
            dialog.dismiss();
            listener.onCameraClick();
        });
        dialog.findViewById(R.id.tv_gallery).setOnClickListener(v -> {
            dialog.dismiss();
            listener.onGalleryClick();
        });
        // The remove row is hidden unless showRemove is true; the two-argument overload passes
        // false.
        View remove = dialog.findViewById(R.id.tv_remove);
        remove.setVisibility(showRemove ? View.VISIBLE : View.GONE);
        remove.setOnClickListener(v -> {
            dialog.dismiss();
            listener.onRemove();
        });
        // Cancel only closes the chooser; the listener is not called.
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Does nothing without an input method service or a view; the view's window token picks the
     * window whose keyboard is hidden.
     */
    public static void hideKeyboard(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
