/*
 * A single shared manager lets a screen take a photo or pick one from the gallery, and hands back
 * a local file path. register feeds it the resumed activity through lifecycle callbacks, and
 * uploadImage shows the chooser on that activity. captureMedia stores the activity, the mode, the
 * request code and the provider in fields, then either asks for a permission or launches at once.
 * The screen must forward onRequestPermissionsResult, which relaunches after a grant, and
 * onActivityResult, which delivers the file. Only one capture is pending at a time, so a second
 * captureMedia call before the result replaces the first one's state.
 */
package com.zalvavik.zalvavik.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

/**
 * Takes a photo or picks one from the gallery for a screen. Request codes: 0 camera, 1 gallery
 * (activity results); 2 camera, 3 gallery (permission results). Screens forward both results here.
 */
public class GalleryCameraHandlingManager {
    private static final String TAG = "GalleryCamera";
    /**
     * These permission request codes are kept apart from the activity request codes, and
     * onRequestPermissionsResult matches them against captureIsCamera.
     */
    private static final int PERMISSION_CAMERA = 2;
    private static final int PERMISSION_GALLERY = 3;

    /**
     * Created lazily by getInstance, which is synchronized so that concurrent first calls still
     * make only one instance.
     */
    private static GalleryCameraHandlingManager instance;

    /**
     * Weak references let a destroyed screen be garbage collected, after which get() returns null
     * and the callers bail out.
     */
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private WeakReference<Activity> captureActivity = new WeakReference<>(null);
    private boolean captureIsCamera;
    /**
     * This stays -1 until the first captureMedia call, and onActivityResult acts only on a result
     * whose code equals it.
     */
    private int captureRequestCode = -1;
    private ImageUriProvider provider;
    /**
     * Set by launch before the camera starts, because the camera app writes the photo into this
     * file through cameraUri.
     */
    private File cameraFile;
    private Uri cameraUri;

    public static synchronized GalleryCameraHandlingManager getInstance() {
        if (instance == null) {
            instance = new GalleryCameraHandlingManager();
        }
        return instance;
    }

    /** Follows the resumed activity, on which uploadImage shows its chooser. */
    public static void register(Application application) {
        // Each call adds another set of callbacks, all of which update the same instance.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                getInstance().currentActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // The reference is cleared only when the destroyed activity is the tracked one, so
                // a screen destroyed after a newer one resumed leaves the newer one in place.
                if (getInstance().currentActivity.get() == activity) {
                    getInstance().currentActivity = new WeakReference<>(null);
                }
            }

            // the other lifecycle steps do not change the current activity
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    /** Shows the camera / gallery chooser on the current screen; the remove row too when an existing picture is being changed and canRemove. */
    public void uploadImage(int type, boolean canRemove, IDialogUploadListener listener) {
        Activity activity = currentActivity.get();
        // A screen that is closing gets no chooser, and the call returns silently.
        if (activity == null || activity.isFinishing()) {
            Log.d(TAG, "no screen to show the chooser on");
            return;
        }
        // The remove row appears only when type equals DialogUtils.IMAGE_CHANGE and canRemove is
        // true.
        DialogUtils.openDialogCameraGallary(activity, listener, type == DialogUtils.IMAGE_CHANGE && canRemove);
    }

    /** Starts the camera or the gallery from activity, asking for the permission first when it is missing. */
    public void captureMedia(Activity activity, boolean isCamera, int requestCode, ImageUriProvider provider) {
        // The state is stored before the permission check, so that onRequestPermissionsResult can
        // relaunch with the same activity, mode and request code.
        this.captureActivity = new WeakReference<>(activity);
        this.captureIsCamera = isCamera;
        this.captureRequestCode = requestCode;
        this.provider = provider;

        String permission = null;
        if (isCamera) {
            permission = Manifest.permission.CAMERA;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        }
        if (permission != null
                && ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            // requestPermissions answers asynchronously through the activity's
            // onRequestPermissionsResult, which has to forward the result here for the capture to
            // start.
            ActivityCompat.requestPermissions(activity, new String[]{permission},
                    isCamera ? PERMISSION_CAMERA : PERMISSION_GALLERY);
            return;
        }
        launch(activity);
    }

    private void launch(Activity activity) {
        Intent intent;
        if (captureIsCamera) {
            try {
                // createTempFile gives a new unique name inside cache/images on each call; if it
                // fails, nothing is launched.
                cameraFile = File.createTempFile("camera_", ".jpg", imagesDir(activity));
            } catch (IOException e) {
                Log.d(TAG, "no file for the photo", e);
                return;
            }
            // The authority is the package name plus ".provider", and it must match a FileProvider
            // that covers the cache images folder, otherwise getUriForFile throws
            // IllegalArgumentException.
            cameraUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", cameraFile);
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            // The grant flags let the camera app write into, and read, the content URI it is
            // given.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        }
        try {
            activity.startActivityForResult(intent, captureRequestCode);
        } catch (ActivityNotFoundException e) {
            // When no app handles the intent, the failure is only logged and the provider is never
            // called.
            Log.d(TAG, "no app takes " + intent.getAction());
        }
    }

    /** Hands the taken photo, or a local copy of the picked one, to the provider given to captureMedia. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results, a result arriving before any capture, and results for other request
        // codes are all ignored.
        if (resultCode != Activity.RESULT_OK || provider == null || requestCode != captureRequestCode) {
            return;
        }
        if (captureIsCamera) {
            // A zero-length file means the camera wrote nothing, so nothing is delivered.
            if (cameraFile != null && cameraFile.length() > 0) {
                provider.getImagePathWithUri(cameraFile.getAbsolutePath(), cameraUri);
            }
            return;
        }
        Uri uri = data != null ? data.getData() : null;
        // The activity that started the capture is preferred, with the current one as a fallback
        // if the first has been collected.
        Context context = captureActivity.get() != null ? captureActivity.get() : currentActivity.get();
        if (uri == null || context == null) {
            return;
        }
        try {
            // The picked content is copied into the cache folder in 8 KB chunks, so the provider
            // gets a plain file path rather than only a content URI.
            File copy = File.createTempFile("gallery_", ".jpg", imagesDir(context));
            try (InputStream in = context.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(copy)) {
                // openInputStream can return null, and that case is treated like a read failure.
                if (in == null) {
                    throw new IOException("cannot read " + uri);
                }
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            provider.getImagePathWithUri(copy.getAbsolutePath(), uri);
        } catch (IOException e) {
            Log.d(TAG, "could not copy the picked image", e);
        }
    }

    /** A granted camera (2) or gallery (3) permission starts the capture that asked for it. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // This ignores a permission result of the other kind, for example a camera grant (2)
        // arriving after captureMedia was called again for the gallery.
        boolean forCapture = (requestCode == PERMISSION_CAMERA && captureIsCamera)
                || (requestCode == PERMISSION_GALLERY && !captureIsCamera);
        Activity activity = captureActivity.get();
        // grantResults is empty when the request was interrupted, so the length check comes before
        // reading index 0.
        if (forCapture && activity != null && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            launch(activity);
        }
    }

    private static File imagesDir(Context context) throws IOException {
        File dir = new File(context.getCacheDir(), "images");
        // mkdirs returns false for a folder that already exists, so the isDirectory check comes
        // first and avoids a false error.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        return dir;
    }
}
