/*
 * Checks that RequestPermissionHandler asks only for permissions that are missing, ignores answers
 * that carry another request code, and reports each answer it does handle to the listener in
 * order.
 */
package com.beldarex.distortion.photoswrap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RequestPermissionHandlerTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final RequestPermissionHandler handler = new RequestPermissionHandler();
    /**
     * Collects the listener's calls in order, so a single assertion can check the whole sequence.
     */
    private final List<String> answers = new ArrayList<>();
    private final RequestPermissionHandler.RequestPermissionListener listener = new RequestPermissionHandler.RequestPermissionListener() {
        @Override
        public void onSuccess() {
            answers.add("success");
        }

        @Override
        public void onFailed() {
            answers.add("failed");
        }
    };

    @Test
    public void onlyAnAllGrantedAnswerToItsOwnRequestSucceeds() {
        // CAMERA is already granted, so only READ_CONTACTS should reach the system request.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        handler.requestPermission(activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS}, 7, listener);
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        String[] asked = {Manifest.permission.READ_CONTACTS};
        // Code 8 does not match 7, so nothing is recorded. The denied answer gives "failed".
        handler.onRequestPermissionsResult(8, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        handler.onRequestPermissionsResult(7, asked, new int[]{PackageManager.PERMISSION_DENIED});
        // Empty arrays count as a cancelled request: granted starts as false when there are zero
        // results, so this gives "failed" too.
        handler.onRequestPermissionsResult(7, new String[0], new int[0]);
        handler.onRequestPermissionsResult(7, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Arrays.asList("failed", "failed", "success"), answers);
    }
}
