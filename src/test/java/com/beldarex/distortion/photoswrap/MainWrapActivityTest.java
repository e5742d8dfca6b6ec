/*
 * Drives MainWrapActivity through Robolectric as a user would: it clicks views by id, feeds
 * results back for gallery, camera and permission requests, and sends touches to the image view. A
 * photo is always loaded first through loadFromGallery or the camera path, and awaitImage blocks
 * until it is shown. The tests then read two bitmaps: the committed one from the activity's
 * private "bitmap" field, through base(), and the one on screen, through image(). Comparing these
 * two with sameAs shows whether an edit was kept, discarded or built on.
 */
package com.beldarex.distortion.photoswrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.StrictMode;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.SeekBar;

import com.beldarex.distortion.photoswrap.stubs.MediaStoreProvider;
import com.lib.jsdk.sdk.JSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;

import company.librate.RateDialog;

@RunWith(RobolectricTestRunner.class)
public class MainWrapActivityTest {
    /**
     * The activity's permission set, granted in one go so tests that start with permissions never
     * meet the permission request.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.WAKE_LOCK, Manifest.permission.RECEIVE_BOOT_COMPLETED};
    private ActivityController<MainWrapActivity> controller;
    private MainWrapActivity activity;

    private void start(boolean granted) {
        Application app = RuntimeEnvironment.getApplication();
        if (granted) {
            shadowOf(app).grantPermissions(PERMISSIONS);
        }
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() carries the activity through create, start, resume and visible, so every view
        // exists when the test starts clicking.
        controller = Robolectric.buildActivity(MainWrapActivity.class, launch).setup();
        activity = controller.get();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Reads the committed bitmap by reflection, because the activity does not expose it.
     */
    private Bitmap base() {
        return ReflectionHelpers.getField(activity, "bitmap");
    }

    private Bitmap image() {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imgDistortion)).getDrawable()).getBitmap();
    }

    private void clickDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /**
     * Each pixel gets a different colour, for example (234, 234, 241) at x = y = 39, because a
     * single-colour image would look unchanged after a distortion and make the sameAs checks
     * meaningless.
     */
    private File photo(File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 40; y++) {
                bitmap.setPixel(x, y, Color.rgb(x * 6, y * 6, (x * y) % 256));
            }
        }
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /**
     * Polls for at most about 3 seconds (300 rounds of 10 ms) until both the committed bitmap and
     * the view's drawable are set. It then idles once more so any work that is still posted can
     * finish. If the image never arrives, the later null checks fail.
     */
    private void awaitImage() throws Exception {
        ImageView view = activity.findViewById(R.id.imgDistortion);
        for (int i = 0; i < 300 && (base() == null || view.getDrawable() == null); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void loadFromGallery() throws Exception {
        loadFromGallery(photo(new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png")));
    }

    private void loadFromGallery(File file) throws Exception {
        click(R.id.imgSelectFuntion);
        click(R.id.imgGallery);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // 52 is the request code the activity uses for a gallery pick. The result carries the
        // file's uri as its data.
        assertEquals(52, request.requestCode);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        awaitImage();
    }

    /**
     * Sends only an ACTION_DOWN in the view's own coordinates and returns whatever bitmap the view
     * shows afterwards.
     */
    private Bitmap touch(float x, float y) {
        long now = SystemClock.uptimeMillis();
        activity.findViewById(R.id.imgDistortion).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        return image();
    }

    /**
     * All four seek bars are set to 50, including those on the hidden panel, so every tool runs
     * with the same radius and angle whatever state earlier steps left them in.
     */
    private void openTool(int tool, int direction) {
        click(tool);
        click(direction);
        for (int id : new int[]{R.id.seekbarRadiusBulge, R.id.seekbarAngelBulge, R.id.seekbarRadiusSwirl, R.id.seekbarAngelSwirl}) {
            ((SeekBar) activity.findViewById(id)).setProgress(50);
        }
    }

    /**
     * Returns the resource id the view's drawable was created from, which tells which icon shows
     * as selected.
     */
    private int highlight(int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Without granted permissions, the activity asks for them with code 123. The JSdk stub records
     * the app name it was registered with.
     */
    @Test
    public void startShowsOnlyTheMenuButtonRegistersTheSdkAndAsksForPermissions() {
        start(false);
        assertTrue(shown(R.id.imgSelectFuntion));
        for (int id : new int[]{R.id.layoutFuntion, R.id.layoutDistortionBulge, R.id.layoutDistortionSwirl, R.id.imgSave, R.id.imgShare}) {
            assertFalse(shown(id));
        }
        assertEquals(activity.getString(R.string.app_name), JSdk.registeredApp);
        assertEquals(123, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void menuOpensAndClosesTheFunctionPanel() {
        start(true);
        click(R.id.imgSelectFuntion);
        assertTrue(shown(R.id.layoutFuntion));
        assertFalse(shown(R.id.imgSelectFuntion));
        click(R.id.imgCloseFunction);
        assertFalse(shown(R.id.layoutFuntion));
        assertTrue(shown(R.id.imgSelectFuntion));
    }

    /**
     * Save and share stay hidden after a plain load; only a committed edit shows them.
     */
    @Test
    public void galleryPhotoBecomesTheShownBaseImage() throws Exception {
        start(true);
        loadFromGallery();
        assertNotNull(base());
        assertNotNull(image());
        assertFalse(shown(R.id.imgSave));
        assertFalse(shown(R.id.imgShare));
    }

    /**
     * The test writes Pic.jpg itself in place of the camera and returns null data. The image
     * therefore has to load from the path that was sent as EXTRA_OUTPUT, not from the result
     * intent.
     */
    @Test
    public void cameraWritesPicJpgWhichIsThenLoaded() throws Exception {
        start(true);
        click(R.id.imgCamera);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(53, request.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        File file = new File(Environment.getExternalStorageDirectory(), "Pic.jpg");
        assertEquals(Uri.fromFile(file), request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        photo(file);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        awaitImage();
        assertNotNull(base());
        assertNotNull(image());
    }

    /**
     * Only checks that a still bitmap of width 8 was decoded from the animated file.
     */
    @Test
    public void galleryGifBecomesAStillBaseImage() throws Exception {
        start(true);
        loadFromGallery(new File("src/test/data/animated.gif").getAbsoluteFile());
        assertEquals(8, base().getWidth());
    }

    @Test
    public void cameraOnAndroid7AndAfterTheScreenIsRecreatedStillLoadsPicJpg() throws Exception {
        // As Android 7 does for apps that target it or later.
        ReflectionHelpers.callStaticMethod(StrictMode.class, "enableDeathOnFileUriExposure");
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT reads as 7.1 only while the activity is being created. finally restores it even
        // if start throws, since the field is static and would otherwise carry over into later
        // tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        try {
            start(true);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        click(R.id.imgCamera);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        photo(new File(Environment.getExternalStorageDirectory(), "Pic.jpg"));
        // The result goes to a new activity instance, so loading Pic.jpg must not depend on fields
        // of the instance that started the camera.
        activity = controller.recreate().get();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        awaitImage();
        assertNotNull(base());
    }

    /**
     * With no photo loaded, each tool opens a dialog instead: Ok leads to a gallery request (code
     * 52), Cancel to an image capture. The committed bitmap stays null throughout.
     */
    @Test
    public void toolsBeforeAPhotoAskForGalleryOrCamera() {
        start(true);
        click(R.id.imgBulge);
        clickDialog(R.id.btnOk);
        assertEquals(52, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        click(R.id.imgSwirl);
        clickDialog(R.id.btnCancel);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertNull(base());
    }

    @Test
    public void bulgeDistortsAroundTheTouchBuildingOnEachTouchAndInDiffersFromOut() throws Exception {
        start(true);
        loadFromGallery();
        Bitmap original = base();
        openTool(R.id.imgBulge, R.id.imgBulgeOut);
        assertTrue(shown(R.id.layoutDistortionBulge));
        assertEquals(R.drawable.ic_bulge_out_select, highlight(R.id.imgBulgeOut));
        // Touching the same point twice must change the image again, which shows each touch
        // distorts the current result and not the original.
        Bitmap once = touch(100, 100);
        assertFalse(once.sameAs(original));
        assertFalse(touch(100, 100).sameAs(once));
        // The bulge panel is closed and opened again, so the highlight checks show that picking In
        // resets Out's icon to its unselected drawable.
        click(R.id.imgCloseBulge);
        openTool(R.id.imgBulge, R.id.imgBulgeIn);
        assertEquals(R.drawable.ic_bulge_in_select, highlight(R.id.imgBulgeIn));
        assertEquals(R.drawable.ic_bulge_out, highlight(R.id.imgBulgeOut));
        Bitmap in = touch(100, 100);
        assertFalse(in.sameAs(original));
        assertFalse(in.sameAs(once));
    }

    @Test
    public void swirlRightTurnsTheOtherWayFromLeft() throws Exception {
        start(true);
        loadFromGallery();
        openTool(R.id.imgSwirl, R.id.imgSwirlLeft);
        assertTrue(shown(R.id.layoutDistortionSwirl));
        Bitmap left = touch(100, 100);
        assertFalse(left.sameAs(base()));
        click(R.id.imgCloseSwirl);
        openTool(R.id.imgSwirl, R.id.imgSwirlRight);
        assertEquals(R.drawable.ic_swirl_right_select, highlight(R.id.imgSwirlRight));
        Bitmap right = touch(100, 100);
        assertFalse(right.sameAs(base()));
        assertFalse(right.sameAs(left));
    }

    /**
     * Close throws away the touch and shows the committed image again, and save stays hidden. The
     * swirl tick commits the edit and shows save, share and the menu. Back followed by Cancel
     * discards the new touch, while back followed by Ok commits it and closes the panel.
     */
    @Test
    public void tickOrOkKeepsTheEditAndCloseOrCancelRestoresTheBase() throws Exception {
        start(true);
        loadFromGallery();
        Bitmap original = base();
        openTool(R.id.imgBulge, R.id.imgBulgeOut);
        touch(100, 100);
        click(R.id.imgCloseBulge);
        assertTrue(image().sameAs(original));
        assertFalse(shown(R.id.imgSave));
        openTool(R.id.imgSwirl, R.id.imgSwirlLeft);
        Bitmap edited = touch(100, 100);
        click(R.id.imgSaveSwirl);
        assertTrue(base().sameAs(edited));
        assertTrue(shown(R.id.imgSave) && shown(R.id.imgShare) && shown(R.id.imgSelectFuntion));
        openTool(R.id.imgBulge, R.id.imgBulgeOut);
        touch(50, 50);
        activity.onBackPressed();
        clickDialog(R.id.btnCancel);
        assertTrue(image().sameAs(edited));
        openTool(R.id.imgBulge, R.id.imgBulgeOut);
        Bitmap kept = touch(50, 50);
        activity.onBackPressed();
        clickDialog(R.id.btnOk);
        assertTrue(base().sameAs(kept));
        assertFalse(shown(R.id.layoutDistortionBulge));
    }

    /**
     * Loads a photo, commits one bulge, then confirms the save dialog. It returns the private
     * uriFile field, which holds the string the save produced.
     */
    private String saveEdit() throws Exception {
        loadFromGallery();
        openTool(R.id.imgBulge, R.id.imgBulgeOut);
        touch(100, 100);
        click(R.id.imgSaveBulge);
        click(R.id.imgSave);
        clickDialog(R.id.btnOk);
        return ReflectionHelpers.getField(activity, "uriFile");
    }

    /**
     * Only the size is compared, not the pixels, because the file is written as JPEG, which is
     * lossy.
     */
    @Test
    public void saveWritesTheBaseImageToANewFile() throws Exception {
        start(true);
        String saved = saveEdit();
        File file = new File(Uri.parse(saved).getPath());
        assertTrue(file.getPath().startsWith(Environment.getExternalStorageDirectory().getPath()));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getPath()));
        Bitmap written = BitmapFactory.decodeStream(new FileInputStream(file));
        assertEquals(base().getWidth(), written.getWidth());
        assertEquals(base().getHeight(), written.getHeight());
    }

    /**
     * Before anything has been saved, share only shows the toast "Can't file" and starts no
     * activity. After a save, it starts a chooser that wraps an ACTION_SEND whose stream is the
     * saved uri.
     */
    @Test
    public void shareSendsTheSavedImageOrSaysThereIsNoFile() throws Exception {
        start(true);
        click(R.id.imgShare);
        assertEquals("Can't file", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        String saved = saveEdit();
        click(R.id.imgShare);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.parse(saved), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void policyOpensTheAddressFromTheStrings() {
        start(true);
        click(R.id.imgPolicy);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(activity.getString(R.string.policy)), intent.getData());
    }

    /**
     * The first back shows the rating dialog and keeps the activity open. The rating bar is found
     * by android.R.id.progress, the id RateDialog gives it. Once a rating is set, the next back
     * finishes the activity.
     */
    @Test
    public void backShowsTheRatingDialogUntilRatedThenLeaves() {
        start(true);
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RateDialog && dialog.isShowing());
        assertFalse(activity.isFinishing());
        ((RatingBar) dialog.findViewById(android.R.id.progress)).setRating(5);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * Robolectric records a permission request as an activity started for result, so the answer is
     * sent through receiveResult. Every requested name gets the same result.
     */
    private void answerPermissions(int result) {
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(123, asked.requestCode);
        String[] names = asked.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, result);
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    /**
     * After a denial, the camera does not start and save opens no dialog; instead it asks again,
     * which is the request the second answerPermissions consumes. The app's permissions are
     * granted before that answer so that later self-checks pass. After the grant, save shows its
     * dialog.
     */
    @Test
    public void refusedPermissionsAreAskedAgainAndTheJobRunsOnlyOnceGranted() {
        start(false);
        click(R.id.imgCamera);
        answerPermissions(PackageManager.PERMISSION_DENIED);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        click(R.id.imgSave);
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
        answerPermissions(PackageManager.PERMISSION_GRANTED);
        click(R.id.imgSave);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
