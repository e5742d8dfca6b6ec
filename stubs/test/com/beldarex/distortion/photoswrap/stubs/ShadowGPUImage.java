// Stand-in for the GPU: Robolectric has no OpenGL ES, so this shadow of GPUImage keeps the image
// and filter it is given and renders the bulge and swirl filters on the CPU. Any other filter
// copies the image.
package com.beldarex.distortion.photoswrap.stubs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageBulgeDistortionFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSwirlFilter;

@Implements(GPUImage.class)
public class ShadowGPUImage {
    private Bitmap image;
    private GPUImageFilter filter;

    /**
     * The context is ignored and no OpenGL is set up here, unlike GPUImage, which needs an OpenGL
     * ES 2 device to render.
     */
    @Implementation
    protected void __constructor__(Context context) {
    }

    @Implementation
    protected void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    @Implementation
    protected void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    /**
     * Inside the filter's radius (centre and radius in 0..1 of the image), a bulge samples from
     * nearer the centre for a positive scale and from farther for a negative one; a swirl turns
     * the sampling point by an angle that is largest at the centre and zero at the radius.
     */
    @Implementation
    protected Bitmap getBitmapWithFilterApplied() {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] source = new int[width * height];
        int[] result = new int[width * height];
        image.getPixels(source, 0, width, 0, 0, width, height);
        boolean bulge = filter instanceof GPUImageBulgeDistortionFilter;
        boolean swirl = filter instanceof GPUImageSwirlFilter;
        float radius = 0;
        float amount = 0;
        PointF center = new PointF();
        if (bulge || swirl) {
            radius = ReflectionHelpers.getField(filter, "mRadius");
            amount = ReflectionHelpers.getField(filter, bulge ? "mScale" : "mAngle");
            center = ReflectionHelpers.getField(filter, "mCenter");
        }
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float dx = (x + 0.5f) / width - center.x;
                float dy = (y + 0.5f) / height - center.y;
                float distance = (float) Math.sqrt(dx * dx + dy * dy);
                if (distance < radius) {
                    float percent = (radius - distance) / radius;
                    if (bulge) {
                        float factor = (1 - percent * amount) * (1 - percent * amount);
                        dx *= factor;
                        dy *= factor;
                    } else {
                        double theta = percent * percent * amount * 8;
                        float turnedX = (float) (dx * Math.cos(theta) - dy * Math.sin(theta));
                        dy = (float) (dx * Math.sin(theta) + dy * Math.cos(theta));
                        dx = turnedX;
                    }
                }
                int sourceX = Math.min(width - 1, Math.max(0, (int) ((center.x + dx) * width)));
                int sourceY = Math.min(height - 1, Math.max(0, (int) ((center.y + dy) * height)));
                result[y * width + x] = source[sourceY * width + sourceX];
            }
        }
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        output.setPixels(result, 0, width, 0, 0, width, height);
        return output;
    }
}
