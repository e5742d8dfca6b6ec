/*
 * Runs a single-screen photo distortion editor: the user picks an image from the gallery or
 * camera, and each touch on the preview applies a bulge or swirl centred at the touch point,
 * building on earlier touches. The committed image lives in bitmap, while gpuImage holds a working
 * copy that every touch rewrites. Saving a panel copies the working result into bitmap; closing it
 * resets gpuImage from bitmap. The string field distortion selects which control area is visible
 * and whether touches edit anything, and setLayoutDistortion is the one place it changes. Save
 * writes bitmap out and Share sends the saved result; both buttons appear only after an edit is
 * kept.
 */
package com.beldarex.distortion.photoswrap;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.beldarex.distortion.photoswrap.constants.MethodUtils;
import com.lib.jsdk.callback.OnRegisterListner;
import com.lib.jsdk.sdk.JSdk;

import company.librate.RateDialog;

import java.io.File;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageBulgeDistortionFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSwirlFilter;

import static com.beldarex.distortion.photoswrap.constants.Constants.TAG_BULGE;
import static com.beldarex.distortion.photoswrap.constants.Constants.TAG_BULGE_IN;
import static com.beldarex.distortion.photoswrap.constants.Constants.TAG_BULGE_OUT;
import static com.beldarex.distortion.photoswrap.constants.Constants.TAG_FUNCTION;
import static com.beldarex.distortion.photoswrap.constants.Constants.TAG_NULL;
import static com.beldarex.distortion.photoswrap.constants.Constants.TAG_SWIRL;
import static com.beldarex.distortion.photoswrap.constants.Constants.TAG_SWIRL_LEFT;
import static com.beldarex.distortion.photoswrap.constants.Constants.TAG_SWIRL_RIGHT;

/**
 * Acts as its own click and touch listener. onClick tells the sources apart by comparing the View
 * against the stored fields, so a new button needs both a listener registration in initView and a
 * branch in onClick.
 */
public class MainWrapActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {
    private ImageView imgDistortion, imgGallery, imgCamera, imgBulge, imgSwirl, imgSave, imgShare;
    private ImageView imgSelectFuntion, imgCloseFunction;
    private RelativeLayout layoutFuntion;
    private LinearLayout layoutDistortionBulge, layoutDistortionSwirl, layoutLogo;
    private ImageView imgBulgeOut, imgBulgeIn, imgSaveBulge, imgCloseBulge;
    private SeekBar seekbarRadiusBulge, seekbarAngelBulge;
    private ImageView imgSwirlLeft, imgSwirlRight, imgSaveSwirl, imgCloseSwirl;
    private SeekBar seekbarRadiusSwirl, seekbarAngelSwirl;
    private ImageView imgPolicy;

    /**
     * Working copy for edits: its source image is replaced after every touch, so it holds the
     * accumulated distortions that are not yet committed to bitmap.
     */
    private GPUImage gpuImage;
    /**
     * Last committed image. It is null until a gallery or camera load finishes, which the bulge
     * and swirl buttons check before entering a panel. Save writes this field, not the on-screen
     * preview.
     */
    private Bitmap bitmap = null;
    private RequestPermissionHandler mRequestPermissionHandler;
    /**
     * Set by the permission listener in checkPermission; read by the camera, save and share paths.
     */
    private boolean isPermission;
    /**
     * Source of the current image and also the output path handed to the camera; it survives
     * recreation through the saved instance state.
     */
    private Uri uri;
    /**
     * Result of the last save, as a string. Empty means nothing has been saved for the current
     * image, which blocks sharing; each new image load clears it again.
     */
    private String uriFile = "";
    /**
     * Current panel: TAG_NULL, TAG_FUNCTION, TAG_BULGE or TAG_SWIRL. onTouch edits only in the
     * last two, and onBackPressed asks whether to keep the edit in them.
     */
    private String distortion = TAG_NULL;
    /**
     * Direction choices are kept across panel switches. The out and left defaults use a positive
     * strength in onTouch, while in and right negate it.
     */
    private String bulge = TAG_BULGE_OUT;
    private String swirl = TAG_SWIRL_LEFT;

    private RateDialog rateDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The camera's output uri, in case the system recreated the activity while the camera
            // app was in front.
            uri = savedInstanceState.getParcelable("uri");
        }
        setContentView(R.layout.activity_main_wrap);
        // Registers with the bundled SDK; the success callback is empty, so nothing in this
        // activity waits on the registration.
        new JSdk().register(this, false, "developer@mail.example", this.getString(R.string.app_name), "https://api.example/jsdk/first-open", new OnRegisterListner() {
            @Override
            public void onSuccess() {

            }
        });
        // Requests permissions up front; isPermission stays false until the handler's listener
        // reports success.
        checkPermission();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        }
        // Consulted by onBackPressed, which shows this dialog instead of leaving until isRate
        // reports true.
        rateDialog = new RateDialog(this, "", true);
        // initView must run after setContentView, since every lookup it does is a view in that
        // layout.
        initView();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera output uri, which otherwise exists only in memory while the camera app
        // is in front.
        outState.putParcelable("uri", uri);
    }

    /**
     * Replaces mRequestPermissionHandler on each call, so onRequestPermissionsResult forwards the
     * answer to the handler of the most recent request.
     */
    public void checkPermission() {
        mRequestPermissionHandler = new RequestPermissionHandler();
        mRequestPermissionHandler.requestPermission(this, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.MODIFY_AUDIO_SETTINGS,
                        Manifest.permission.INTERNET,
                        Manifest.permission.ACCESS_NETWORK_STATE,
                        Manifest.permission.WAKE_LOCK,
                        Manifest.permission.RECEIVE_BOOT_COMPLETED
                }, 123,
                new RequestPermissionHandler.RequestPermissionListener() {
                    @Override
                    public void onSuccess() {
                        isPermission = true;
                    }

                    @Override
                    public void onFailed() {
                        isPermission = false;
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the system's answer to the handler, whose listener then sets isPermission.
        mRequestPermissionHandler.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Finds every view and sets the starting state: no panel open, logo, save and share hidden,
     * and touches on the preview routed to onTouch.
     */
    private void initView() {
        gpuImage = new GPUImage(this);
        imgDistortion = (ImageView) findViewById(R.id.imgDistortion);
        imgGallery = (ImageView) findViewById(R.id.imgGallery);
        imgCamera = (ImageView) findViewById(R.id.imgCamera);
        imgBulge = (ImageView) findViewById(R.id.imgBulge);
        imgSwirl = (ImageView) findViewById(R.id.imgSwirl);
        imgSave = (ImageView) findViewById(R.id.imgSave);
        imgShare = (ImageView) findViewById(R.id.imgShare);
        imgSelectFuntion = (ImageView) findViewById(R.id.imgSelectFuntion);
        imgCloseFunction = (ImageView) findViewById(R.id.imgCloseFunction);
        layoutFuntion = (RelativeLayout) findViewById(R.id.layoutFuntion);
        layoutDistortionBulge = (LinearLayout) findViewById(R.id.layoutDistortionBulge);
        layoutDistortionSwirl = (LinearLayout) findViewById(R.id.layoutDistortionSwirl);
        layoutLogo = (LinearLayout) findViewById(R.id.layoutLogo);
        imgBulgeOut = (ImageView) findViewById(R.id.imgBulgeOut);
        imgBulgeIn = (ImageView) findViewById(R.id.imgBulgeIn);
        imgSaveBulge = (ImageView) findViewById(R.id.imgSaveBulge);
        imgCloseBulge = (ImageView) findViewById(R.id.imgCloseBulge);
        seekbarRadiusBulge = (SeekBar) findViewById(R.id.seekbarRadiusBulge);
        seekbarAngelBulge = (SeekBar) findViewById(R.id.seekbarAngelBulge);
        imgSwirlLeft = (ImageView) findViewById(R.id.imgSwirlLeft);
        imgSwirlRight = (ImageView) findViewById(R.id.imgSwirlRight);
        imgSaveSwirl = (ImageView) findViewById(R.id.imgSaveSwirl);
        imgCloseSwirl = (ImageView) findViewById(R.id.imgCloseSwirl);
        seekbarRadiusSwirl = (SeekBar) findViewById(R.id.seekbarRadiusSwirl);
        seekbarAngelSwirl = (SeekBar) findViewById(R.id.seekbarAngelSwirl);
        imgPolicy = (ImageView) findViewById(R.id.imgPolicy);
        layoutLogo.setVisibility(View.GONE);
        imgSelectFuntion.setOnClickListener(this);
        imgCloseFunction.setOnClickListener(this);
        imgCamera.setOnClickListener(this);
        imgGallery.setOnClickListener(this);
        imgBulge.setOnClickListener(this);
        imgSwirl.setOnClickListener(this);
        imgBulgeOut.setOnClickListener(this);
        imgBulgeIn.setOnClickListener(this);
        imgSaveBulge.setOnClickListener(this);
        imgSwirlLeft.setOnClickListener(this);
        imgSwirlRight.setOnClickListener(this);
        imgSaveSwirl.setOnClickListener(this);
        imgCloseBulge.setOnClickListener(this);
        imgCloseSwirl.setOnClickListener(this);
        imgSave.setOnClickListener(this);
        imgShare.setOnClickListener(this);
        imgPolicy.setOnClickListener(this);
        seekbarRadiusBulge.setOnClickListener(this);
        seekbarAngelBulge.setOnClickListener(this);
        // Puts the controls into the TAG_NULL layout before any image is loaded.
        setLayoutDistortion(TAG_NULL);
        imgSave.setVisibility(View.GONE);
        imgShare.setVisibility(View.GONE);
        imgDistortion.setOnTouchListener(this);
    }

    /**
     * Shows the controls for one of four modes and hides the other three; the bulge and swirl
     * modes also refresh their direction icons. A name other than the four constants still updates
     * distortion but leaves every visibility as it was.
     */
    public void setLayoutDistortion(String name) {
        distortion = name;
        if (distortion.equals(TAG_NULL)) {
            imgSelectFuntion.setVisibility(View.VISIBLE);
            layoutFuntion.setVisibility(View.GONE);
            layoutDistortionBulge.setVisibility(View.GONE);
            layoutDistortionSwirl.setVisibility(View.GONE);
        } else if (distortion.equals(TAG_FUNCTION)) {
            imgSelectFuntion.setVisibility(View.GONE);
            layoutFuntion.setVisibility(View.VISIBLE);
            layoutDistortionBulge.setVisibility(View.GONE);
            layoutDistortionSwirl.setVisibility(View.GONE);
        } else if (distortion.equals(TAG_BULGE)) {
            imgSelectFuntion.setVisibility(View.GONE);
            layoutFuntion.setVisibility(View.GONE);
            layoutDistortionBulge.setVisibility(View.VISIBLE);
            layoutDistortionSwirl.setVisibility(View.GONE);
            setLayoutBulge();
        } else if (distortion.equals(TAG_SWIRL)) {
            imgSelectFuntion.setVisibility(View.GONE);
            layoutFuntion.setVisibility(View.GONE);
            layoutDistortionBulge.setVisibility(View.GONE);
            layoutDistortionSwirl.setVisibility(View.VISIBLE);
            setLayoutSwirl();
        }
    }

    /**
     * Highlights the icon for the current bulge direction; a value of bulge other than the two
     * constants changes no icon.
     */
    public void setLayoutBulge() {
        if (bulge.equals(TAG_BULGE_OUT)) {
            imgBulgeOut.setImageResource(R.drawable.ic_bulge_out_select);
            imgBulgeIn.setImageResource(R.drawable.ic_bulge_in);
        } else if (bulge.equals(TAG_BULGE_IN)) {
            imgBulgeOut.setImageResource(R.drawable.ic_bulge_out);
            imgBulgeIn.setImageResource(R.drawable.ic_bulge_in_select);
        }
    }

    /**
     * Same highlighting for the swirl direction, driven by the swirl field.
     */
    public void setLayoutSwirl() {
        if (swirl.equals(TAG_SWIRL_LEFT)) {
            imgSwirlLeft.setImageResource(R.drawable.ic_swirl_left_select);
            imgSwirlRight.setImageResource(R.drawable.ic_swirl_right);
        } else if (swirl.equals(TAG_SWIRL_RIGHT)) {
            imgSwirlLeft.setImageResource(R.drawable.ic_swirl_left);
            imgSwirlRight.setImageResource(R.drawable.ic_swirl_right_select);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == imgSelectFuntion) {
            setLayoutDistortion(TAG_FUNCTION);

        } else if (v == imgCloseFunction) {
            setLayoutDistortion(TAG_NULL);

        } else if (v == imgPolicy) {
            // Opens the policy address stored in resources in whatever app handles ACTION_VIEW.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.policy))));
        } else if (v == imgCamera) {
            checkPermission();
            if (isPermission) {
                takePhotoCamera();
            } else {
                checkPermission();
            }
        } else if (v == imgGallery) {
            takePhotoGallery();
        } else if (v == imgBulge) {
            // Bulge and swirl need a loaded bitmap. Without one, the user is offered a gallery or
            // camera choice instead of entering the panel.
            if (bitmap == null) {
                showDialogChooseImage();
            } else {
                setLayoutDistortion(TAG_BULGE);
            }
        } else if (v == imgSwirl) {
            if (bitmap == null) {
                showDialogChooseImage();

            } else {
                setLayoutDistortion(TAG_SWIRL);
            }
        } else if (v == imgSave) {
            checkPermission();
            if (isPermission) {
                showDialogSave();
            } else {
                checkPermission();
            }
        } else if (v == imgShare) {
            checkPermission();
            if (isPermission) {
                // uriFile is filled only by a confirmed save and cleared by each new load, so
                // sharing needs the current image to have been saved first.
                if (!uriFile.equals("")) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uriFile));
                    startActivity(Intent.createChooser(shareIntent, "Share image using"));
                } else {
                    Toast.makeText(this, "Can't file", Toast.LENGTH_SHORT).show();
                }
            } else {
                checkPermission();
            }
        } else if (v == imgBulgeOut) {
            bulge = TAG_BULGE_OUT;
            setLayoutBulge();
        } else if (v == imgBulgeIn) {
            bulge = TAG_BULGE_IN;
            setLayoutBulge();
        } else if (v == imgSaveBulge || v == imgSaveSwirl) {
            layoutLogo.setVisibility(View.VISIBLE);
            imgSave.setVisibility(View.VISIBLE);
            imgShare.setVisibility(View.VISIBLE);
            bitmap = gpuImage.getBitmapWithFilterApplied();
            setLayoutDistortion(TAG_NULL);
        } else if (v == imgCloseBulge || v == imgCloseSwirl) {
            gpuImage.setImage(bitmap);
            imgDistortion.setImageBitmap(bitmap);
            setLayoutDistortion(TAG_NULL);
        } else if (v == imgSwirlLeft) {
            swirl = TAG_SWIRL_LEFT;
            setLayoutSwirl();
        } else if (v == imgSwirlRight) {
            swirl = TAG_SWIRL_RIGHT;
            setLayoutSwirl();
        }
    }

    /**
     * The chosen image comes back to onActivityResult under request code 52.
     */
    private void takePhotoGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 52);
    }

    /**
     * The camera writes to a fixed Pic.jpg at the external storage root, replacing any earlier
     * capture. uri is set before launch because the result is read from that file, under request
     * code 53.
     */
    private void takePhotoCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(Environment.getExternalStorageDirectory(), "Pic.jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        uri = Uri.fromFile(file);
        startActivityForResult(intent, 53);
    }

    /**
     * Saving happens only on OK; uriFile then receives saveImage's result for the Share button to
     * use.
     */
    public void showDialogSave() {
        Dialog mDialog = new Dialog(this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog);
        TextView btnOk = (TextView) mDialog.findViewById(R.id.btnOk);
        TextView btnCancel = (TextView) mDialog.findViewById(R.id.btnCancel);
        TextView tvMessager = (TextView) mDialog.findViewById(R.id.tvMessager);

        tvMessager.setText("Are you sure you want to save?");
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
                uriFile = MethodUtils.saveImage(MainWrapActivity.this, bitmap);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();

            }
        });
        mDialog.show();
    }

    /**
     * Back-press counterpart of a panel's save and close icons: OK commits the working copy as the
     * save icon does, and Cancel reverts to bitmap as the close icon does.
     */
    public void showDialogTick() {
        Dialog mDialog = new Dialog(this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog);
        TextView btnOk = (TextView) mDialog.findViewById(R.id.btnOk);
        TextView btnCancel = (TextView) mDialog.findViewById(R.id.btnCancel);
        TextView tvMessager = (TextView) mDialog.findViewById(R.id.tvMessager);

        tvMessager.setText("Do you want to keep this edit?");
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
                layoutLogo.setVisibility(View.VISIBLE);
                imgSave.setVisibility(View.VISIBLE);
                imgShare.setVisibility(View.VISIBLE);
                bitmap = gpuImage.getBitmapWithFilterApplied();
                setLayoutDistortion(TAG_NULL);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
                gpuImage.setImage(bitmap);
                imgDistortion.setImageBitmap(bitmap);
                setLayoutDistortion(TAG_NULL);
            }
        });
        mDialog.show();
    }

    /**
     * Reuses the shared two-button dialog layout, relabelling OK as Gallery and Cancel as Camera.
     */
    public void showDialogChooseImage() {
        Dialog mDialog = new Dialog(this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog);
        TextView btnOk = (TextView) mDialog.findViewById(R.id.btnOk);
        TextView btnCancel = (TextView) mDialog.findViewById(R.id.btnCancel);
        TextView tvMessager = (TextView) mDialog.findViewById(R.id.tvMessager);
        btnOk.setText("Gallery");
        btnCancel.setText("Camera");
        tvMessager.setText("Select the photo you want to edit, please! ");
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
                takePhotoGallery();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
                // The camera needs a granted permission; otherwise the request is made again and
                // the user has to tap once more.
                if (isPermission) {
                    takePhotoCamera();
                } else {
                    checkPermission();
                }
            }
        });
        mDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery result: the picked content uri comes from the returned intent.
        if (requestCode == 52 && resultCode == RESULT_OK) {
            uri = data.getData();
            // The signature includes the file's last-modified time, so a changed file at the same
            // path is not served from cache. lastModified gives 0 when the path does not name a
            // readable file. dontAnimate decodes an animated image as a still bitmap.
            Glide.with(this).load(uri).apply(new RequestOptions().dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).signature(new MediaStoreSignature("", new File(uri.getPath()).lastModified(), 0))).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // A new image invalidates any earlier save and hides the controls that act on
                    // a kept edit until the next commit.
                    uriFile = "";
                    layoutLogo.setVisibility(View.GONE);
                    imgSave.setVisibility(View.GONE);
                    imgShare.setVisibility(View.GONE);
                    // Decoded as a still image above, so the drawable is a BitmapDrawable.
                    bitmap = ((BitmapDrawable) resource).getBitmap();
                    // bitmap and the working copy both start from the same freshly loaded image,
                    // so the first touch edits this picture.
                    gpuImage.setImage(bitmap);
                    // Glide refuses a new load while it is calling back, so the view's own load
                    // is posted to start once this callback has returned.
                    imgDistortion.post(new Runnable() {
                        @Override
                        public void run() {
                            Glide.with(MainWrapActivity.this).load(uri.toString()).into(imgDistortion);
                        }
                    });
                    // Returning true tells Glide the listener handled the result, so Glide does
                    // not set the drawable on the target; the posted load fills the view instead.
                    return true;
                }
            }).into(imgDistortion);
        }
        // Camera result: the photo is read from the file named by uri, not from the returned
        // intent.
        if (requestCode == 53 && resultCode == RESULT_OK) {
            Glide.with(this).load(uri).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).signature(new MediaStoreSignature("", new File(uri.getPath()).lastModified(), 0))).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // Same reset as the gallery branch: the earlier save no longer applies, and
                    // save and share stay hidden until an edit is kept.
                    uriFile = "";
                    layoutLogo.setVisibility(View.GONE);
                    imgSave.setVisibility(View.GONE);
                    imgShare.setVisibility(View.GONE);
                    bitmap = ((BitmapDrawable) resource).getBitmap();
                    gpuImage.setImage(bitmap);
                    imgDistortion.post(new Runnable() {
                        @Override
                        public void run() {
                            Glide.with(MainWrapActivity.this).load(uri).into(imgDistortion);
                        }
                    });
                    return true;
                }
            }).into(imgDistortion);


        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Maps the touch into the 0 to 1 space that GPUImage filter centres use, relative to the
        // view and not to the drawn bitmap; for example, x of 270 in a 540-pixel-wide view gives
        // 0.5.
        float x = motionEvent.getX() / view.getWidth();
        float y = motionEvent.getY() / view.getHeight();
        if (distortion.equals(TAG_BULGE)) {
            if (bulge.equals(TAG_BULGE_OUT)) {
                // Progress is divided by 100: a radius progress of 40 and a strength of 50 give a
                // radius of 0.4 and a scale of 0.5 around the touch point.
                gpuImage.setFilter(new GPUImageBulgeDistortionFilter((float) seekbarRadiusBulge.getProgress() / 100, (float) seekbarAngelBulge.getProgress() / 100, new PointF(x, y)));
            } else if (bulge.equals(TAG_BULGE_IN)) {
                // Bulge in uses the same strength negated, so a progress of 50 becomes a scale of
                // -0.5 and pinches inward instead of bulging.
                gpuImage.setFilter(new GPUImageBulgeDistortionFilter((float) seekbarRadiusBulge.getProgress() / 100, (float) seekbarAngelBulge.getProgress() * -1 / 100, new PointF(x, y)));
            }
            try {
                imgDistortion.setImageBitmap(gpuImage.getBitmapWithFilterApplied());
                // Feeding the result back as the source is what makes each touch build on the
                // previous one. The plain filter then keeps a commit from applying the last
                // touch again. Exceptions are swallowed, so a failed render leaves the image
                // unchanged.
                gpuImage.setImage(gpuImage.getBitmapWithFilterApplied());
                gpuImage.setFilter(new GPUImageFilter());
            } catch (Exception e) {
            }

        } else if (distortion.equals(TAG_SWIRL)) {
            if (swirl.equals(TAG_SWIRL_LEFT)) {
                // Swirl uses the same scaling: an angle progress of 30 gives 0.3, and the right
                // direction passes -0.3 to turn the other way.
                gpuImage.setFilter(new GPUImageSwirlFilter((float) seekbarRadiusSwirl.getProgress() / 100, (float) seekbarAngelSwirl.getProgress() / 100, new PointF(x, y)));
            } else if (swirl.equals(TAG_SWIRL_RIGHT)) {
                gpuImage.setFilter(new GPUImageSwirlFilter((float) seekbarRadiusSwirl.getProgress() / 100, (float) seekbarAngelSwirl.getProgress() * -1 / 100, new PointF(x, y)));
            }
            try {
                imgDistortion.setImageBitmap(gpuImage.getBitmapWithFilterApplied());
                // Same accumulate-then-reset step as in the bulge branch, so each swirl touch
                // builds on the ones before it.
                gpuImage.setImage(gpuImage.getBitmapWithFilterApplied());
                gpuImage.setFilter(new GPUImageFilter());
            } catch (Exception e) {
            }

        }
        // Returning false leaves the event unconsumed, so the ImageView's own touch handling still
        // runs.
        return false;
    }

    @Override
    public void onBackPressed() {
        // In a bulge or swirl panel, back asks whether to keep the edit instead of leaving.
        // Elsewhere it shows the rating dialog until isRate reports true, and only then does it
        // leave the activity.
        if (!distortion.equals(TAG_NULL) && !distortion.equals(TAG_FUNCTION)) {
            showDialogTick();
        } else {
            if (!rateDialog.isRate()) {
                rateDialog.show();
            } else {
                super.onBackPressed();
            }

        }

    }
}
