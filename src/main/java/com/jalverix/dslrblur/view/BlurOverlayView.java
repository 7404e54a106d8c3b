/*
 * Draws an image with a masked copy of it erased from the view's layer and, while a finger is
 * down, a touch-indicator bitmap on top. setImage must run before the first draw, because it
 * stores the image and loads the mask and indicator bitmaps that onDraw reads. onTouchEvent passes
 * every event to a ScaleGestureDetector whose listener keeps scale between 0.3 and 1.5. It adds
 * single-pointer drag movement to offsetX and offsetY, shows the overlay on down and hides it on
 * up, and keeps a matrix/savedMatrix pair for drag and pinch modes. onDraw applies scale and the
 * offsets to everything drawn after the base image.
 */
package com.jalverix.dslrblur.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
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

import com.jalverix.dslrblur.R;
import com.jalverix.dslrblur.util.AppConstants;

public class BlurOverlayView extends View {
    Canvas canvas = new Canvas();
    Bitmap image;
    boolean overlayVisible = true;
    Bitmap maskBitmap;
    /**
     * Id of the pointer whose movement drives panning; ids, unlike indices, stay fixed while other
     * fingers go down and up.
     */
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    private Paint clearPaint = new Paint();
    Paint overlayPaint = new Paint();

    private float lastX = 0;
    private float lastY = 0;
    private float offsetX = 0;
    private float offsetY = 0;

    public float scale = 0.6f;
    Matrix matrix = new Matrix();
    PointF midPoint = new PointF();
    /**
     * 0 means no gesture, 1 a drag (set on ACTION_DOWN) and 2 a pinch (set on ACTION_POINTER_DOWN
     * once the fingers are far enough apart).
     */
    int touchMode = 0;
    float startSpacing = 1f;
    Matrix savedMatrix = new Matrix();
    PointF startPoint = new PointF();

    private float lastFocusX;
    private float lastFocusY;

    private ScaleGestureDetector scaleDetector;

    public BlurOverlayView(Context context) {
        super(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    // Renders a drawable resource into a new bitmap; returns null if the drawable is missing
    public static Bitmap drawableToBitmap(Context context, int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && drawable != null) {
            drawable = DrawableCompat.wrap(drawable).mutate();
        }

        Bitmap bmp = null;
        if (drawable != null) {
            bmp = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = null;
        if (bmp != null) {
            canvas = new Canvas(bmp);
        }
        if (drawable != null && canvas != null) {
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        }
        if (drawable != null && canvas != null) {
            drawable.draw(canvas);
        }

        return bmp;
    }

    Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Writes the average of pointers 0 and 1 into point; for example, (100,200) and (300,400) give
     * (200,300). The event needs at least two pointers.
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Returns the straight-line distance between pointers 0 and 1; for example, dx 30 and dy 40
     * give 50.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        System.out.println("spacing x :---- " + x +"  spacing y :---- "+y);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Only the touch indicator is hidden; the next touch-down sets the flag again.
     */
    public void hideOverlay() {
        overlayVisible = false;
        invalidate();
    }

    int screenWidth, screenHeight;


    /**
     * onDraw dereferences maskBitmap and touchBitmap, which are loaded here only when
     * showWatermark is set and shapeSelection is 1.
     */
    public void setImage(Bitmap bitmap) {

        // A view normally skips onDraw unless told otherwise. The hardware layer gives
        // clearPaint's CLEAR mode this view's own offscreen layer to erase.
        setWillNotDraw(false);
        setLayerType(LAYER_TYPE_HARDWARE, null);
        image = bitmap;
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clearPaint.setAntiAlias(false);
        if (AppConstants.showWatermark && AppConstants.shapeSelection ==1){
            maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.circlemask);
            touchBitmap = drawableToBitmap(getContext(), R.drawable.ic_touchimg1);
        }

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float density = getResources().getDisplayMetrics().density;
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        int diff = ((screenWidth - image.getWidth()) / 2);
        int heightdiff = ((screenHeight - image.getHeight()) / 2);
    }


    /**
     * These are static, so all instances share them and each draw overwrites them.
     */
    static int scaledWidth,scaledHeight;
    Bitmap touchBitmap;
    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {

       Bitmap  src = image;
       // New bitmaps are made on every draw, which the DrawAllocation suppression allows. dest
       // takes the mask's size but holds only alpha.
       Bitmap  dest = Bitmap.createBitmap(maskBitmap.getWidth(), maskBitmap.getHeight(),Bitmap.Config.ALPHA_8);
       Bitmap  dest1 = Bitmap.createBitmap(touchBitmap.getWidth(), touchBitmap.getHeight(),Bitmap.Config.ARGB_8888);
        scaledWidth = image.getScaledWidth(canvas);
        scaledHeight = image.getScaledHeight(canvas);

        System.out.println("@@@@@@@@@@@@ width: "+scaledWidth);
        System.out.println("@@@@@@@@@@@@ width: "+scaledWidth);

        System.out.println("@@@@@@@@@@@@ height: "+scaledHeight);
        System.out.println("@@@@@@@@@@@@ height: "+scaledHeight);
        int diff = ((canvas.getWidth() - image.getWidth()) / 2);
        int heightdiff = ((canvas.getHeight() - image.getHeight()) / 2);

        canvas.drawBitmap(image,0,0,null);
        // Scaling is centred on the image's scaled midpoint, and the translation after it is in
        // scaled units. With scale 0.6 and offsetX 100, the overlay moves 60 screen pixels.
        canvas.scale(scale, scale, scaledWidth / 2, scaledHeight / 2);
        canvas.translate(offsetX, offsetY);
        Canvas c          = new Canvas(dest);
        // With DST_ATOP, dest keeps the image drawn into it but takes its alpha from the mask.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
        c.drawBitmap(src, 0, 0, null);
        c.drawBitmap(maskBitmap, 0, 0, maskPaint);
        maskPaint.setXfermode(null);
        // Drawing through clearPaint erases the pixels of the layer beneath, so the base image
        // shows a hole in the mask's shape where this lands.
        canvas.drawBitmap(dest,0,0,clearPaint);

        Canvas cdest = new Canvas(dest1);
        // dest1 is a copy of the indicator drawn with overlayPaint, so any setting on that paint
        // reaches the indicator.
        cdest.drawBitmap(touchBitmap, 0, 0, overlayPaint);
        if (overlayVisible){
            System.out.println("Value "+overlayVisible);

            canvas.drawBitmap(dest1,0,0,null);
        }else {

            System.out.println("Value "+overlayVisible);
        }

    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {

        // The detector is fed first, so isInProgress below already reflects this event.
        scaleDetector.onTouchEvent(event);

        float mcx = event.getX();
        float mcy = event.getY();
        System.out.println("######### mcx" + mcx);
        System.out.println("######### mcy" + mcy);

        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN: {
                overlayVisible = true;
                invalidate();
                if (!scaleDetector.isInProgress()) {
                    float x = event.getX();
                    float y = event.getY();
                    lastX = x;
                    lastY = y;

                    // The first finger becomes the one whose deltas pan the overlay.
                    activePointerId = event.getPointerId(0);
                }
                // The current matrix is saved so MOVE can rebuild it from this state plus the
                // total displacement from startPoint.
                savedMatrix.set(matrix);

                // start of drag
                startPoint.set(event.getX(),event.getY());
                Log.d("TutorialView", "mode=DRAG");
                touchMode = 1;
                break;
            }
            case MotionEvent.ACTION_UP: {
                overlayVisible = false;
                invalidate();
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                touchMode = 0;
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // This gets the index of the pointer that lifted. If it was the active one, the
                // other of the first two pointers takes over, and lastX/lastY reset to it so the
                // next MOVE does not jump. For example, if index 0 lifts, index 1 becomes active.
                final int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = event.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    lastX = event.getX(newPointerIndex);
                    lastY = event.getY(newPointerIndex);
                    activePointerId = event.getPointerId(newPointerIndex);
                } else {
                    final int tempPointerIndex = event.findPointerIndex(activePointerId);
                    lastX = event.getX(tempPointerIndex);
                    lastY = event.getY(tempPointerIndex);
                }

                touchMode = 0;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (!scaleDetector.isInProgress()) {
                    final int pointerIndex = event.findPointerIndex(activePointerId);
                    final float x = event.getX(pointerIndex);
                    final float y = event.getY(pointerIndex);

                    // Deltas are measured from the previous MOVE. For example, lastX 100 and x 130
                    // add 30 to offsetX.
                    final float dx = x - lastX;
                    final float dy = y - lastY;

                    offsetX += dx;
                    offsetY += dy;
                    System.out.println("@@@@@@@@@@@ mposx "+offsetX);
                    System.out.println("@@@@@@@@@@@ mposy "+offsetY);
                    invalidate();

                    lastX = x;
                    lastY = y;
                }else if (scaleDetector.isInProgress()) {
                    final float px1 = scaleDetector.getFocusX();
                    final float py1 = scaleDetector.getFocusY();
                    invalidate();

                    lastFocusX = px1;
                    lastFocusY = py1;
                    System.out.println("move1:" + px1 + "move2:" + py1);

                }

                if (touchMode == 1) {

                    matrix.set(savedMatrix);
                    // The matrix is rebuilt from savedMatrix rather than added to, so moving back
                    // to startPoint restores it exactly.
                    matrix.postTranslate(event.getX() - startPoint.x,event.getY() - startPoint.y);
                }else if (touchMode == 2) {
                    float newDist = spacing(event);
                    Log.d("TutorialView", "newDist=" + newDist);
                    // Below 5 pixels the spacing is ignored, the same threshold that decides
                    // whether ACTION_POINTER_DOWN starts a zoom.
                    if (newDist > 5f) {
                        matrix.set(savedMatrix);
                        System.out.println("@@@@@@@@@ mid x "+ midPoint.x + "@@@@@@@@@ mid y "+ midPoint.y );
                    }
                }

                if(mcx<=-50){
                    mcx = -50;
                }else{

                }
                if (mcy>-50){

                }else{
                    mcy = -50;
                }
                if(mcx>=canvas.getWidth()){

                }else{

                }
                if(mcy>=canvas.getHeight()){

                }else{

                }
                break;
            }

            case MotionEvent.ACTION_POINTER_DOWN:
                if(scaleDetector.isInProgress()) {
                    final float px1 = scaleDetector.getFocusX();
                    final float py1 = scaleDetector.getFocusY();
                    lastFocusX = px1;
                    lastFocusY = py1;
                }

                // Distance and midpoint are taken from pointers 0 and 1 when the second finger
                // lands; zoom mode starts only when they are more than 5 pixels apart.
                this.startSpacing = spacing(event);
                Log.d("TutorialView", "oldDist=" + this.startSpacing);
                if (this.startSpacing > 5f) {
                    savedMatrix.set(matrix);
                    midPoint(this.midPoint, event);
                    touchMode = 2;
                    Log.d("TutorialView", "mode=ZOOM");
                }
                break;



            case MotionEvent.ACTION_CANCEL: {
                activePointerId = MotionEvent.INVALID_POINTER_ID;
            }
            break;
        }
        // Returning true for every event, including ACTION_DOWN, keeps the rest of the gesture
        // coming to this view.
        invalidate();
        return true;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The factor is relative to the previous callback, so it is multiplied in and then
            // clamped. For example, 1.4 × 1.2 = 1.68 becomes 1.5. setScale replaces any
            // translation held in matrix.
            scale *= detector.getScaleFactor();
            scale = Math.max(0.3f, Math.min(scale, 1.5f));
            matrix.setScale(scale, scale);
            invalidate();
            return true;

        }
    }

}
