package com.beldarex.distortion.photoswrap;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for a set of permissions and tells its listener whether all of them were granted.
 */
public class RequestPermissionHandler {
    /**
     * Only the latest request is kept: a second call replaces the listener and code, so an answer
     * to the first is then ignored or goes to the new listener.
     */
    private RequestPermissionListener mListener;
    private int mRequestCode;

    /**
     * Calls onSuccess at once when every permission is already granted, else asks the system for
     * the missing ones. The answer comes through onRequestPermissionsResult.
     */
    public void requestPermission(Activity activity, String[] permissions, int requestCode, RequestPermissionListener listener) {
        mListener = listener;
        mRequestCode = requestCode;
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // An empty permissions array also lands here and succeeds without asking.
        if (missing.isEmpty()) {
            listener.onSuccess();
        } else {
            // Only the missing permissions are asked for, so grantResults later covers just these.
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        }
    }

    /**
     * Answers only the request made with this handler's request code. Empty results mean the
     * request was cancelled, which counts as refused.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != mRequestCode) {
            return;
        }
        boolean granted = grantResults.length > 0;
        // One refusal fails the whole request, e.g. {GRANTED, DENIED} gives onFailed.
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            mListener.onSuccess();
        } else {
            mListener.onFailed();
        }
    }

    public interface RequestPermissionListener {
        void onSuccess();

        void onFailed();
    }
}
