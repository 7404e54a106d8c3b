/*
 * Shows a source photo at its natural size and lays a movable, scalable shape over it. A mask
 * bitmap is turned into an alpha-only bitmap and drawn with a CLEAR paint, which erases a
 * shape-sized hole in the photo. A tinted overlay bitmap is then drawn on top while the visible
 * flag is set. setSourceBitmap must run before drawing: it stores the photo, picks the mask and
 * overlay from AppConstants and sets up the clearing paint. Drag and pinch gestures change
 * translateX, translateY and scale, which onDraw reads each frame. A local broadcast switches the
 * overlay's visibility and its colour filter.
 */
package com.jalverix.dslrblur.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalverix.dslrblur.R;
import com.jalverix.dslrblur.util.AppConstants;

public class ShapeView extends View {

    /**
     * Tint colour from setColor; the receiver reads it again when the overlay is shown.
     */
    int color;
    /**
     * Colour filter used when the overlay is copied into the tint bitmap in onDraw; the receiver
     * swaps the filter as visibility changes.
     */
    Paint tintPaint = new Paint();

    Bitmap overlayBitmap;
    int screenHeight;
    int screenWidth;
    /**
     * Static, so every instance shares these two; onDraw rewrites them each frame and uses half of
     * each as the scale pivot.
     */
    static int scaledWidth;
    static int scaledHeight;

    Bitmap sourceBitmap;
    /**
     * Built with no bitmap of its own; onDraw works on a local canvas of the same name, and only
     * onTouchEvent reads this field's size.
     */
    Canvas tempCanvas = new Canvas();
    Bitmap maskBitmap;

    /**
     * Pinch focus copied from the scale detector during multi-touch moves.
     */
    private float focusX;
    private float focusY;

    /**
     * Set only by the receiver; when false, onDraw still erases the hole but skips the tinted
     * overlay.
     */
    boolean visible = true;

    /**
     * Id of the finger that drives dragging; lastX and lastY hold its previous position, so each
     * move adds only the change since the last event.
     */
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    private float lastX = 0.0f;
    private float lastY = 0.0f;
    private float touchX = 0.0f;
    private float touchY = 0.0f;
    /**
     * Rebuilt during drag as savedMatrix plus the finger offset from startPoint; the scale
     * listener replaces it with a pure scale.
     */
    Matrix matrix = new Matrix();

    /**
     * Anti-aliased paint whose DST_ATOP mode is set just before the mask is drawn and cleared
     * right after.
     */
    Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Given the CLEAR mode in setSourceBitmap, so any bitmap drawn with it erases the pixels
     * beneath it.
     */
    private Paint clearPaint = new Paint();
    PointF startPoint = new PointF();
    Matrix savedMatrix = new Matrix();
    PointF midPoint = new PointF();
    /**
     * Finger spacing recorded when a second finger lands; zoom mode starts only if it is over 5
     * pixels.
     */
    float oldDistance = 1f;

    /**
     * 0 means idle, 1 means dragging (set on first finger down), 2 means zooming (second finger
     * down with spacing over 5).
     */
    int touchMode = 0;

    private ScaleGestureDetector scaleDetector;
    public BroadcastReceiver receiver = new VisibilityReceiver();
    private float translateX = 0.0f;
    private float translateY = 0.0f;
    /**
     * Shape scale; it starts at 0.6 and the scale listener keeps it between 0.3 and 1.1.
     */
    public float scale = 0.6f;

    /**
     * The scale detector must exist before any touch arrives, and the receiver listens for the
     * local action "custom-message" from this point on.
     */
    public ShapeView(Context context) {
        super(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, new IntentFilter("custom-message"));
    }

    /**
     * Renders a drawable resource into a new ARGB_8888 bitmap at the drawable's intrinsic size and
     * returns null when getDrawable gives null. The drawable needs a positive intrinsic width and
     * height, because createBitmap rejects sizes of zero or less.
     */
    public static Bitmap drawableToBitmap(Context context, int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        // Before Lollipop the drawable is wrapped and mutated, so changes to it do not reach other
        // users of the same resource.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && drawable != null) {
            drawable = DrawableCompat.wrap(drawable).mutate();
        }

        Bitmap bitmap;
        if (drawable != null) {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        } else {
            bitmap = null;
        }

        Canvas canvas = bitmap != null ? new Canvas(bitmap) : null;
        if (drawable != null && canvas != null) {
            // Bounds span the whole bitmap, so the drawable fills it edge to edge.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        }
        if (drawable != null && canvas != null) {
            drawable.draw(canvas);
        }

        return bitmap;
    }

    /**
     * Midpoint of the first two pointers, for example (100,200) and (300,400) give (200,300); the
     * event must hold at least two pointers.
     */
    private void computeMidPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Distance between the first two pointers, for example dx 30 and dy 40 give 50; the event
     * needs two pointers.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        System.out.println("spacing x :---- " + x + "  spacing y :---- " + y);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * SRC_ATOP keeps the overlay's own alpha and replaces its colour, so the shape outline stays
     * and only its colour changes; invalidate redraws with the new filter.
     */
    public void setColor(int color) {
        this.color = color;
        tintPaint.setColorFilter(new PorterDuffColorFilter(this.color, PorterDuff.Mode.SRC_ATOP));
        invalidate();
    }

    /**
     * Decodes both resources as raster bitmaps, while the watermark branch of setSourceBitmap
     * renders its overlay through drawableToBitmap.
     */
    public void loadBitmaps(int maskId, int shapeId) {
        maskBitmap = BitmapFactory.decodeResource(getResources(), maskId);
        overlayBitmap = BitmapFactory.decodeResource(getResources(), shapeId);
    }

    /**
     * bitmap must not be null. The mask and overlay are
     * chosen from AppConstants. When showWatermark is set, shapeSelection 1–32 picks the pair, and
     * any other value keeps the previous bitmaps. Otherwise ticSelection 1–33 picks the pair, and
     * any other value returns before the screen size is recorded.
     */
    public void setSourceBitmap(Bitmap bitmap) {
        // A plain View may skip onDraw; this makes sure it runs.
        setWillNotDraw(false);
        // A hardware layer gives the view its own buffer, so the CLEAR draw in onDraw erases the
        // view's own pixels.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        sourceBitmap = bitmap;
        // Clearing mode and aliasing are set here once and stay in force for every later onDraw.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clearPaint.setAntiAlias(false);
        // Each case maps to its resource pair explicitly, and case numbers do not follow resource
        // names; for example case 1 loads shape_20 and case 9 loads shape_22.
        if (AppConstants.showWatermark) {
            switch (AppConstants.shapeSelection) {
                case 1:
                    maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.shape_20);
                    overlayBitmap = drawableToBitmap(getContext(), R.drawable.ic_shape_20);
                    break;

                case 2:
                    maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.shape_1);
                    overlayBitmap = drawableToBitmap(getContext(), R.drawable.ic_shape_1);
                    break;

                case 3:
                    maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.shape_2);
                    overlayBitmap = drawableToBitmap(getContext(), R.drawable.ic_shape_2);
                    break;

                case 4:
                    maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.shape_3);
                    overlayBitmap = drawableToBitmap(getContext(), R.drawable.ic_shape_3);
                    break;

                case 5:
                    maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.shape_4);
                    overlayBitmap = drawableToBitmap(getContext(), R.drawable.ic_shape_4);
                    break;

                case 6:
                    maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.save_04);
                    overlayBitmap = drawableToBitmap(getContext(), R.drawable.ic_save_4);
                    break;

                case 7:
                    maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.shape_6);
                    overlayBitmap = drawableToBitmap(getContext(), R.drawable.ic_shape_6);
                    break;

                case 8:
                    maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.shape_7);
                    overlayBitmap = drawableToBitmap(getContext(), R.drawable.ic_shape_7);
                    break;

                case 9:
                    maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.shape_22);
                    overlayBitmap = drawableToBitmap(getContext(), R.drawable.ic_shape_22);
                    break;

                case 10:
                    maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.shape_9);
                    overlayBitmap = drawableToBitmap(getContext(), R.drawable.ic_shape_9);
                    break;

                case 11:
                    maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.shape_10);
                    overlayBitmap = drawableToBitmap(getContext(), R.drawable.ic_shape_10);
                    break;

                case 12:
                    maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.shape_11);
                    overlayBitmap = drawableToBitmap(getContext(), R.drawable.ic_shape_11);
                    break;

                case 13:
                    maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.shape_12);
                    overlayBitmap = drawableToBitmap(getContext(), R.drawable.ic_shape_12);
                    break;

                case 14:
                    maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.save_05);
                    overlayBitmap = drawableToBitmap(getContext(), R.drawable.ic_save_5);
                    break;

                case 15:
                    maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.shape_14);
                    overlayBitmap = drawableToBitmap(getContext(), R.drawable.ic_shape_14);
                    break;

                case 16:
                    maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.shape_15);
                    overlayBitmap = drawableToBitmap(getContext(), R.drawable.ic_shape_15);
                    break;

                case 17:
                    maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.save_06);
                    overlayBitmap = drawableToBitmap(getContext(), R.drawable.ic_save_6);
                    break;

                case 18:
                    maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.shape_17);
                    overlayBitmap = drawableToBitmap(getContext(), R.drawable.ic_shape_17);
                    break;

                case 19:
                    maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.save_07);
                    overlayBitmap = drawableToBitmap(getContext(), R.drawable.ic_save_7);
                    break;

                case 20:
                    maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.shape_19);
                    overlayBitmap = drawableToBitmap(getContext(), R.drawable.ic_shape_19);
                    break;
                case 21:
                    maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.save_08);
                    overlayBitmap = drawableToBitmap(getContext(), R.drawable.ic_save_8);
                    break;
                case 22:
                    maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.save_09);
                    overlayBitmap = drawableToBitmap(getContext(), R.drawable.ic_save_9);
                    break;
                case 23:
                    maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.save_010);
                    overlayBitmap = drawableToBitmap(getContext(), R.drawable.ic_save_10);
                    break;
                case 24:
                    maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.save_011);
                    overlayBitmap = drawableToBitmap(getContext(), R.drawable.ic_save_11);
                    break;
                case 25:
                    maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.save_012);
                    overlayBitmap = drawableToBitmap(getContext(), R.drawable.ic_save_12);
                    break;
                case 26:
                    maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.save_013);
                    overlayBitmap = drawableToBitmap(getContext(), R.drawable.ic_save_13);
                    break;
                case 27:
                    maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.save_014);
                    overlayBitmap = drawableToBitmap(getContext(), R.drawable.ic_save_14);
                    break;
                case 28:
                    maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.save_015);
                    overlayBitmap = drawableToBitmap(getContext(), R.drawable.ic_save_15);
                    break;
                case 29:
                    maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.save_016);
                    overlayBitmap = drawableToBitmap(getContext(), R.drawable.ic_save_16);
                    break;
                case 30:
                    maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.save_017);
                    overlayBitmap = drawableToBitmap(getContext(), R.drawable.ic_save_17);
                    break;
                case 31:
                    maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.save_018);
                    overlayBitmap = drawableToBitmap(getContext(), R.drawable.ic_save_18);
                    break;
                case 32:
                    maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.save_019);
                    overlayBitmap = drawableToBitmap(getContext(), R.drawable.ic_save_19);
                    break;


            }
        } else {
            // Each case passes a mask and overlay of the same number to loadBitmaps, so selection
            // 5 loads img5 and img_5.
            switch (AppConstants.ticSelection) {
                case 1:
                    loadBitmaps(R.drawable.img1, R.drawable.img_1);
                    break;
                case 2:
                    loadBitmaps(R.drawable.img2, R.drawable.img_2);
                    break;
                case 3:
                    loadBitmaps(R.drawable.img3, R.drawable.img_3);
                    break;
                case 4:
                    loadBitmaps(R.drawable.img4, R.drawable.img_4);
                    break;
                case 5:
                    loadBitmaps(R.drawable.img5, R.drawable.img_5);
                    break;
                case 6:
                    loadBitmaps(R.drawable.img6, R.drawable.img_6);
                    break;
                case 7:
                    loadBitmaps(R.drawable.img7, R.drawable.img_7);
                    break;
                case 8:
                    loadBitmaps(R.drawable.img8, R.drawable.img_8);
                    break;
                case 9:
                    loadBitmaps(R.drawable.img9, R.drawable.img_9);
                    break;
                case 10:
                    loadBitmaps(R.drawable.img10, R.drawable.img_10);
                    break;
                case 11:
                    loadBitmaps(R.drawable.img11, R.drawable.img_11);
                    break;
                case 12:
                    loadBitmaps(R.drawable.img12, R.drawable.img_12);
                    break;
                case 13:
                    loadBitmaps(R.drawable.img13, R.drawable.img_13);
                    break;
                case 14:
                    loadBitmaps(R.drawable.img14, R.drawable.img_14);
                    break;
                case 15:
                    loadBitmaps(R.drawable.img15, R.drawable.img_15);
                    break;
                case 16:
                    loadBitmaps(R.drawable.img16, R.drawable.img_16);
                    break;
                case 17:
                    loadBitmaps(R.drawable.img17, R.drawable.img_17);
                    break;
                case 18:
                    loadBitmaps(R.drawable.img18, R.drawable.img_18);
                    break;
                case 19:
                    loadBitmaps(R.drawable.img19, R.drawable.img_19);
                    break;
                case 20:
                    loadBitmaps(R.drawable.img20, R.drawable.img_20);
                    break;
                case 21:
                    loadBitmaps(R.drawable.img21, R.drawable.img_21);
                    break;
                case 22:
                    loadBitmaps(R.drawable.img22, R.drawable.img_22);
                    break;
                case 23:
                    loadBitmaps(R.drawable.img23, R.drawable.img_23);
                    break;
                case 24:
                    loadBitmaps(R.drawable.img24, R.drawable.img_24);
                    break;
                case 25:
                    loadBitmaps(R.drawable.img25, R.drawable.img_25);
                    break;
                case 26:
                    loadBitmaps(R.drawable.img26, R.drawable.img_26);
                    break;
                case 27:
                    loadBitmaps(R.drawable.img27, R.drawable.img_27);
                    break;
                case 28:
                    loadBitmaps(R.drawable.img28, R.drawable.img_28);
                    break;
                case 29:
                    loadBitmaps(R.drawable.img29, R.drawable.img_29);
                    break;
                case 30:
                    loadBitmaps(R.drawable.img30, R.drawable.img_30);
                    break;
                case 31:
                    loadBitmaps(R.drawable.img31, R.drawable.img_31);
                    break;
                case 32:
                    loadBitmaps(R.drawable.img32, R.drawable.img_32);
                    break;
                case 33:
                    loadBitmaps(R.drawable.img33, R.drawable.img_33);
                    break;
                default:
                    return;
            }
        }

        // Size comes from the display metrics in device pixels, which is the whole screen and not
        // this view's measured size.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        this.screenWidth = displayMetrics.widthPixels;
        this.screenHeight = displayMetrics.heightPixels;

    }

    /**
     * Allocates two working bitmaps per frame, which the lint suppression allows. It draws the
     * photo untransformed, then scales and translates the canvas, erases the mask shape and draws
     * the tinted overlay on top. Any exception is caught and printed, so a missing bitmap ends
     * that frame without a crash.
     */
    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas c) {
        try {
            Bitmap bitmap = sourceBitmap;
            // ALPHA_8 keeps only alpha, which is all the CLEAR draw needs; it is sized to the mask
            // bitmap.
            Bitmap colorMask = Bitmap.createBitmap(maskBitmap.getWidth(), maskBitmap.getHeight(), Bitmap.Config.ALPHA_8);
            Bitmap tintBitmap = Bitmap.createBitmap(overlayBitmap.getWidth(), overlayBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            // Size of the photo at the canvas density; half of each becomes the pivot for scaling.
            ShapeView.scaledWidth = sourceBitmap.getScaledWidth(c);
            ShapeView.scaledHeight = sourceBitmap.getScaledHeight(c);
            System.out.println("@@@@@@@@@@@@ width: " + ShapeView.scaledWidth);
            System.out.println("@@@@@@@@@@@@ width: " + ShapeView.scaledWidth);
            System.out.println("@@@@@@@@@@@@ height: " + ShapeView.scaledHeight);
            System.out.println("@@@@@@@@@@@@ height: " + ShapeView.scaledHeight);

            int width = (c.getWidth() - sourceBitmap.getWidth()) / 2;
            int height = (c.getHeight() - sourceBitmap.getHeight()) / 2;

            // Drawn before the transform, so the photo stays fixed at the top left and only the
            // shape moves and scales.
            c.drawBitmap(sourceBitmap, 0.0f, 0.0f, null);
            // Scales about the photo's centre; for a 1080 by 1920 photo the pivot is (540,960),
            // and at scale 0.6 a point 540 pixels right of centre lands 324 pixels right of it.
            c.scale(this.scale, this.scale, ShapeView.scaledWidth / 2, ShapeView.scaledHeight / 2);
            // Applied after the scale, so the translation is in scaled units: at scale 0.6,
            // translateX of 100 moves the shape 60 screen pixels.
            c.translate(this.translateX, this.translateY);

            // Cut the source image down to the mask shape, then punch it out of the view
            Canvas tempCanvas = new Canvas(colorMask);
            // With DST_ATOP the result alpha comes from the source of each draw, so after the mask
            // is drawn, colorMask carries the mask's alpha over the mask's bounds.
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
            tempCanvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
            tempCanvas.drawBitmap(maskBitmap, 0.0f, 0.0f, maskPaint);
            // Cleared so maskPaint carries no transfer mode between frames.
            maskPaint.setXfermode(null);
            // Drawn under the current scale and translation, so the erased hole follows the user's
            // gestures.
            c.drawBitmap(colorMask, 0.0f, 0.0f, clearPaint);
            Canvas tintCanvas = new Canvas(tintBitmap);
            // The overlay is copied through tintPaint, so the current colour filter decides its
            // final colour.
            tintCanvas.drawBitmap(overlayBitmap, 0.0f, 0.0f, tintPaint);
            Log.e("mWidth", "" + maskBitmap.getWidth());
            Log.e("mHeight", "" + maskBitmap.getHeight());
            Log.e("tWidth", "" + overlayBitmap.getWidth());
            // Only the overlay depends on the flag; the hole above is erased in both cases.
            if (visible) {
                System.out.println("Value " + visible);
                c.drawBitmap(tintBitmap, 0.0f, 0.0f, null);
            } else {
                System.out.println("Value " + visible);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every event goes to the scale detector first, so isInProgress reflects this event.
     * Single-finger moves update translateX and translateY, and multi-finger events switch
     * touchMode and keep the matrix fields up to date. The method invalidates and returns true for
     * every event, so the view receives the whole gesture.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        this.scaleDetector.onTouchEvent(event);
        this.touchX = event.getX();
        this.touchY = event.getY();
        System.out.println("######### mcx" + this.touchX);
        System.out.println("######### mcy" + this.touchY);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The drag anchor is reset only when no pinch is running, so a finger landing
                // mid-pinch cannot move the start point.
                if (!this.scaleDetector.isInProgress()) {
                    this.lastX = event.getX();
                    this.lastY = event.getY();
                    this.activePointerId = event.getPointerId(0);
                }
                this.savedMatrix.set(this.matrix);
                this.startPoint.set(event.getX(), event.getY());
                Log.d("TutorialView", "mode=DRAG");
                this.touchMode = 1;
                break;
            // Lifting the last finger ends the drag and returns to the idle mode.
            case MotionEvent.ACTION_UP:
                this.activePointerId = MotionEvent.INVALID_POINTER_ID;
                this.touchMode = 0;
                break;
            // While not pinching, the tracked finger's movement is added to the translation; for
            // example lastX 200 and x 230 add 30 to translateX.
            case MotionEvent.ACTION_MOVE:
                if (!this.scaleDetector.isInProgress()) {
                    int pointerIndex = event.findPointerIndex(this.activePointerId);
                    float x = event.getX(pointerIndex);
                    float y = event.getY(pointerIndex);
                    this.translateY += y - this.lastY;
                    this.translateX += x - this.lastX;
                    System.out.println("@@@@@@@@@@@ mposx " + this.translateX);
                    System.out.println("@@@@@@@@@@@ mposy " + this.translateY);
                    invalidate();
                    this.lastX = x;
                    this.lastY = y;
                } else if (this.scaleDetector.isInProgress()) {
                    this.focusX = this.scaleDetector.getFocusX();
                    this.focusY = this.scaleDetector.getFocusY();
                    invalidate();
                    System.out.println("move1:" + this.focusX + "move2:" + this.focusY);
                }
                // In drag mode the matrix is rebuilt from savedMatrix and the finger offset from
                // startPoint; in zoom mode it is reset to savedMatrix once the spacing is over 5
                // pixels.
                if (this.touchMode != 1) {
                    if (this.touchMode == 2) {
                        float newDist = spacing(event);
                        Log.d("TutorialView", "newDist=" + newDist);
                        if (newDist > 5.0f) {
                            this.matrix.set(this.savedMatrix);
                            System.out.println("@@@@@@@@@ mid x " + this.midPoint.x + "@@@@@@@@@ mid y " + this.midPoint.y);
                        }
                    }
                } else {
                    this.matrix.set(this.savedMatrix);
                    this.matrix.postTranslate(event.getX() - this.startPoint.x, event.getY() - this.startPoint.y);
                }
                if (this.touchX <= -50.0f) {
                    this.touchX = -50.0f;
                }
                if (this.touchY <= -50.0f) {
                    this.touchY = -50.0f;
                }
                if (this.tempCanvas.getWidth() >= this.touchX) {
                    this.touchX = this.tempCanvas.getWidth();
                }
                if (this.tempCanvas.getHeight() >= this.touchY) {
                    this.touchY = this.tempCanvas.getHeight();
                }
                break;
            // Cancel drops the tracked finger, so the next move needs a new down to set one.
            case MotionEvent.ACTION_CANCEL:
                this.activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            // A second finger saves the matrix and midpoint and enters zoom mode only if the two
            // fingers are more than 5 pixels apart, which avoids a zero or near-zero starting
            // spacing.
            case MotionEvent.ACTION_POINTER_DOWN:
                if (this.scaleDetector.isInProgress()) {
                    this.focusX = this.scaleDetector.getFocusX();
                    this.focusY = this.scaleDetector.getFocusY();
                }
                this.oldDistance = spacing(event);
                Log.d("TutorialView", "oldDist=" + this.oldDistance);
                if (this.oldDistance > 5.0f) {
                    this.savedMatrix.set(this.matrix);
                    computeMidPoint(this.midPoint, event);
                    this.touchMode = 2;
                    Log.d("TutorialView", "mode=ZOOM");
                    break;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Pointer index of the finger that went up, taken from the action's index bits.
                // For example, action 0x106 gives index 1.
                int liftedIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                        >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                // If the tracked finger lifted, tracking moves to index 0 or 1, whichever is not
                // lifted, and lastX and lastY are reset to it, so the next move does not jump the
                // shape.
                if (event.getPointerId(liftedIndex) == this.activePointerId) {
                    int otherIndex = liftedIndex == 0 ? 1 : 0;
                    this.lastX = event.getX(otherIndex);
                    this.lastY = event.getY(otherIndex);
                    this.activePointerId = event.getPointerId(otherIndex);
                } else {
                    int activeIndex = event.findPointerIndex(this.activePointerId);
                    this.lastX = event.getX(activeIndex);
                    this.lastY = event.getY(activeIndex);
                }
                // Any finger lifting ends drag and zoom mode until the next down or second-finger
                // down.
                this.touchMode = 0;
                break;
        }
        // Redraws after every event, even those that changed nothing.
        invalidate();
        return true;
    }

    /**
     * Multiplies the current scale by the detector's per-event factor and clamps it; for example
     * 0.6 times 2.0 gives 1.2, held at 1.1, and 0.6 times 0.4 gives 0.24, raised to 0.3. setScale
     * also drops any translation stored in the matrix.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            ShapeView.this.scale = ShapeView.this.scale * detector.getScaleFactor();
            ShapeView.this.scale = Math.max(0.3f, Math.min(ShapeView.this.scale, 1.1f));
            ShapeView.this.matrix.setScale(ShapeView.this.scale, ShapeView.this.scale);
            ShapeView.this.invalidate();
            return true;
        }
    }

    /**
     * Handles the local broadcast: the boolean extra "pos" sets the visible flag and picks the
     * overlay's colour filter.
     */
    class VisibilityReceiver extends BroadcastReceiver {

        /**
         * A missing "pos" extra counts as true, so the overlay is shown.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isVisible = intent.getBooleanExtra("pos", true);
            ShapeView.this.visible = isVisible;
            if (isVisible) {
                System.out.println("Value " + ShapeView.this.visible);
                // A stored colour of 0 gives a filter with colour 0, and any other colour is
                // applied with SRC_ATOP as in setColor.
                if (ShapeView.this.color != 0) {
                    ShapeView.this.tintPaint.setColorFilter(new PorterDuffColorFilter(ShapeView.this.color, PorterDuff.Mode.SRC_ATOP));
                } else {
                    ShapeView.this.tintPaint.setColorFilter(new PorterDuffColorFilter(0, PorterDuff.Mode.SRC_ATOP));
                }
            } else {
                System.out.println("Value " + ShapeView.this.visible);
                // A CLEAR colour filter makes every overlay pixel transparent, on top of the
                // visible flag hiding the overlay in onDraw.
                ShapeView.this.tintPaint.setColorFilter(new PorterDuffColorFilter(0, PorterDuff.Mode.CLEAR));
            }
            ShapeView.this.invalidate();
        }
    }
}
