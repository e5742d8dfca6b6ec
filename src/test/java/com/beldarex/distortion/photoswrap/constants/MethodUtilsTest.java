/*
 * Checks that saveImage returns an empty string when the picture cannot be written.
 */
package com.beldarex.distortion.photoswrap.constants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.beldarex.distortion.photoswrap.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MethodUtilsTest {
    @Test
    public void saveGivesAnEmptyUriWhenItCannotWrite() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A plain file now sits where the app's folder should be, so mkdirs fails and opening the
        // JPEG inside that path throws. saveImage catches the error and returns "".
        assertTrue(new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name)).createNewFile());
        assertEquals("", MethodUtils.saveImage(context, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
    }
}
