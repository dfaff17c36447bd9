/*
 * Base class the app's activities extend for shared UI chores: launching screens with optional
 * extras, short toasts, one modal progress dialog, hiding the soft keyboard and swapping fragments
 * into a container. The progress dialog is the only state it keeps. Showing replaces any earlier
 * dialog, dismiss and hide both clear it, and onDestroy clears it before the window goes away.
 */
package com.zalvavik.zalvavik.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zalvavik.zalvavik.R;

/** What every screen shares: starting screens, toasts, the blocking progress dialog, the keyboard and fragments. */
public class BaseActivity extends AppCompatActivity {
    /**
     * Null whenever no dialog is held. Only showProgressBar and dismissProgressBar write it.
     */
    private Dialog progressDialog;

    public void launchActivity(Class<?> activityClass) {
        launchActivity(activityClass, null);
    }

    public void launchActivity(Class<?> activityClass, Bundle bundle) {
        Intent intent = new Intent(this, activityClass);
        // A null bundle starts the activity with no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    public void showToast(String message) {
        // Null and empty messages are dropped, so a server message can be passed straight in.
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    /** Shows a progress dialog the user cannot dismiss; a second call replaces the first. */
    public void showProgressBar(Context context) {
        dismissProgressBar();
        // Checked after the old dialog is gone, so a call arriving once finish() has run leaves
        // nothing on screen.
        if (isFinishing()) {
            return;
        }
        progressDialog = new Dialog(context);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        progressDialog.setCancelable(false);
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        progressDialog.show();
    }

    public void dismissProgressBar() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Reset even if the dialog was already hidden, so a later show always builds a new one.
        progressDialog = null;
    }

    /**
     * Same as dismissProgressBar; both names are in use.
     */
    public void hideProgressBar() {
        dismissProgressBar();
    }

    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any view attached to this window supplies the token. A null view does nothing.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Puts the fragment into the container; allows state loss because callers switch tabs from network callbacks. */
    public void replaceFragment(int containerId, Fragment fragment, Boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment);
        // Boolean.TRUE.equals treats a null flag as false instead of throwing on unboxing.
        if (Boolean.TRUE.equals(addToBackStack)) {
            // The entry is named by the fragment's class, so two instances of one class share a
            // back-stack name.
            transaction.addToBackStack(fragment.getClass().getSimpleName());
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        // a dialog left showing would leak the destroyed window
        dismissProgressBar();
        super.onDestroy();
    }
}
