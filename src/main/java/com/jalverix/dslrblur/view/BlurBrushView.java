/*
 * Lets the user paint a blur onto an image by finger, with pinch zoom. applyBlurShader loads a
 * second bitmap into brushPaint as a shader, and onSizeChanged scales sourceBitmap to the target
 * size and binds bitmapCanvas to it. During a drag, onTouchEvent maps touches to bitmap
 * coordinates and builds currentPath at a point offsetRadius above the finger, which onDraw
 * previews; on lift the path is drawn into sourceBitmap with brushPaint. ScaleListener changes
 * zoomScale, which onDraw applies as a canvas scale and which also sizes the cursor, brush and
 * offset. onDraw must run before the first touch, because touches read clipBounds.
 */
package com.jalverix.dslrblur.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;

/**
 * View that paints a blur shader onto the image with an offset brush cursor.
 */
public class BlurBrushView extends View {

    private Paint bitmapPaint;

    /**
     * Draws the filled ring at the brush point; hideCursor makes it invisible by turning it
     * transparent.
     */
    private Paint cursorStrokePaint;

    /**
     * Paints the live stroke only on screen; it never writes into sourceBitmap.
     */
    private Paint previewPaint;
    private BlurMaskFilter blurFilter;
    private Paint cursorFillPaint;

    /**
     * Commits finished strokes into sourceBitmap; after applyBlurShader it carries the bitmap
     * shader and the blur mask.
     */
    private Paint brushPaint;

    /**
     * Draws straight into sourceBitmap, so committed strokes change the same bitmap onDraw shows.
     * It is null until onSizeChanged runs.
     */
    private Canvas bitmapCanvas;

    /**
     * Created without a backing bitmap in onSizeChanged; updateCursor and updateBrushSize draw on
     * it only once it is non-null.
     */
    private Canvas tempCanvas;
    /**
     * Static, so all instances share it; each initPaints or applyBlurShader call replaces it with
     * a new list that holds the fresh currentPath.
     */
    public static ArrayList<Path> allPaths;
    private ScaleGestureDetector scaleDetector;

    public Bitmap sourceBitmap;
    public int screenWidth, screenHeight;
    /**
     * ScaleListener keeps this between 1 and 5; touch coordinates and cursor sizes are divided by
     * it.
     */
    public float zoomScale = 1.0f;

    /**
     * offsetDistance is the raw seek-bar value. offsetRadius is that value divided by zoomScale,
     * so the gap above the finger stays the same on screen: 30 at zoom 2 gives 15.
     */
    int offsetDistance = 30, offsetRadius = 30;
    /**
     * brushSize is the raw seek-bar value and strokeWidth is brushSize divided by zoomScale.
     * cursorX/cursorY hold the finger position and touchX/touchY the brush point, both in bitmap
     * coordinates.
     */
    float brushSize, strokeWidth, cursorRadius, touchX, touchY, cursorX, cursorY;
    private int paintAlpha, paintColor;

    private float panX;
    private float panY;

    /**
     * Pivot for the zoom once a pinch has ended; ScaleListener sets it.
     */
    private float lastFocusX;
    private float lastFocusY;
    /** Set when a second finger lands, so the gesture zooms and paints nothing. */
    private boolean pinching;
    /**
     * sourceBitmap is scaled to these sizes plus one in onSizeChanged.
     */
    int targetHeight;
    int targetWidth;
    /**
     * Set in onDraw after the zoom and pan, so it gives the visible area in bitmap coordinates;
     * onTouchEvent adds its left and top to map touches.
     */
    Rect clipBounds;

    private ArrayList<Path> undoPaths, pathHistory;
    /**
     * Defaults are assigned before initPaints because it reads strokeWidth, paintColor,
     * pathHistory and textPaint. The bitmap is only stored here, with height taken before width,
     * and is rescaled in onSizeChanged.
     */
    public BlurBrushView(Context context, Bitmap bitmap, int targetImageHeight, int targetImageWidth) {
        super(context);
        previewMode = 0;
        brushSize = 30;
        currentPath = new Path();
        touchX = -100;
        touchY = -100;
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
        zoomScale = 1.0f;
        offsetDistance = 30;
        offsetRadius = 30;
        cursorX = 100;
        cursorY = 250;
        paintAlpha = 255;
        paintColor = 0x00ffffff;
        pathHistory = new ArrayList<Path>();
        cursorRadius = 10;
        strokeWidth = 40;
        textPaint = new TextPaint();
        undoPaths = new ArrayList<Path>();

        initPaints();
        sourceBitmap = bitmap;
        targetHeight = targetImageHeight;
        targetWidth = targetImageWidth;



    }


    /**
     * Builds the brush, preview, text and cursor paints and registers a fresh currentPath in
     * pathHistory and allPaths. brushPaint starts with paintColor, whose alpha is 0, so strokes
     * committed before applyBlurShader leave no visible mark.
     */
    private void initPaints() {

        setFocusable(true);
        setFocusableInTouchMode(true);
        currentPath = new Path();
        brushPaint = new Paint();
        Path previewPath = new Path();
        previewPaint = new Paint();

        brushPaint.setColor(paintColor);
        brushPaint.setAntiAlias(true);
        brushPaint.setStrokeWidth(strokeWidth);

        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeJoin(Paint.Join.ROUND);
        brushPaint.setStrokeCap(Paint.Cap.ROUND);

        previewPaint.setColor(Color.parseColor("#8140FF4A"));
        previewPaint.setAntiAlias(true);
        previewPaint.setStrokeWidth(strokeWidth);

        previewPaint.setStyle(Paint.Style.STROKE);
        previewPaint.setStrokeJoin(Paint.Join.ROUND);
        previewPaint.setStrokeCap(Paint.Cap.ROUND);

        bitmapPaint = new Paint();

        pathHistory.add(currentPath);

        textPaint.setColor(Color.WHITE);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(20);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setLinearText(true);

        cursorFillPaint = new Paint();
        cursorFillPaint.setAntiAlias(true);
        cursorFillPaint.setColor(Color.parseColor("#FFB6C1"));
        cursorFillPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        cursorStrokePaint = new Paint();

        cursorStrokePaint.setColor(Color.parseColor("#d3d3d3"));
        cursorStrokePaint.setAntiAlias(true);
        cursorStrokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        cursorStrokePaint.setStrokeWidth(2f);
        cursorStrokePaint.setStrokeJoin(Paint.Join.ROUND);
        cursorStrokePaint.setStrokeCap(Paint.Cap.ROUND);

        allPaths = new ArrayList<>();

        allPaths.add(currentPath);

    }


    public void showCursor() {
        cursorFillPaint.setColor(Color.parseColor("#FFB6C1"));
        cursorStrokePaint.setColor(Color.parseColor("#d3d3d3"));

    }

    /**
     * onDraw still draws the cursor; transparent paints just make it invisible.
     */
    public void hideCursor() {
        cursorFillPaint.setColor(Color.TRANSPARENT);
        cursorStrokePaint.setColor(Color.TRANSPARENT);

    }

    /**
     * Resets the paths, rebuilds the paints, then sets brushPaint to paint resBit through a
     * BitmapShader aligned at the bitmap origin. A stroke committed to sourceBitmap therefore
     * copies resBit's pixels at the same coordinates, with soft edges from the mask. CLAMP repeats
     * resBit's edge pixels wherever sourceBitmap is larger.
     */
    public void applyBlurShader(Bitmap resBit) {
        currentPath = new Path();
        brushPaint = new Paint();
        Path previewPath = new Path();
        previewPaint = new Paint();

        setFocusable(true);
        setFocusableInTouchMode(true);

        brushPaint.setAntiAlias(true);
        brushPaint.setStrokeWidth(strokeWidth);

        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeJoin(Paint.Join.ROUND);

        brushPaint.setStrokeCap(Paint.Cap.ROUND);
        previewPaint.setColor(Color.parseColor("#8140FF4A"));

        previewPaint.setAntiAlias(true);
        previewPaint.setStrokeWidth(strokeWidth);

        previewPaint.setStyle(Paint.Style.STROKE);
        previewPaint.setStrokeJoin(Paint.Join.ROUND);
        previewPaint.setStrokeCap(Paint.Cap.ROUND);

        bitmapPaint = new Paint();

        allPaths = new ArrayList<>();

        allPaths.add(currentPath);

        // blur radius of the brush edge
        blurFilter = new BlurMaskFilter(20, BlurMaskFilter.Blur.NORMAL);

        brushPaint.setMaskFilter(blurFilter);

        brushPaint.setColor(paintColor);


        BitmapShader shader = new BitmapShader(resBit,
                Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // The shader supplies the colors; a white paint keeps full alpha, so the shader's pixels
        // are drawn opaque.
        brushPaint.setColor(Color.WHITE);

        brushPaint.setShader(shader);


    }


    /**
     * Rescales the cursor dot and the brush offset for the current zoom, moves touchY to
     * offsetRadius above cursorY, and requests a redraw. For example, offsetDistance 60 at
     * zoomScale 2 gives offsetRadius 30 and cursorRadius 5.
     */
    public void updateCursor() {
        cursorRadius = 10 / zoomScale;


        // The int cast truncates: 45 at zoom 2 gives 22.
        offsetRadius = (int) (offsetDistance / zoomScale);
        touchY = cursorY - offsetRadius;

        System.out.println("########## x" + touchX + "  Y  " + touchY + " offsetDistance " + offsetDistance);
        if (tempCanvas != null) {
            tempCanvas.drawCircle(touchX, touchY, offsetRadius, cursorStrokePaint);
            tempCanvas.drawCircle(cursorX, cursorY, cursorRadius, cursorFillPaint);
        }
        invalidate();

    }


    /**
     * strokeWidth becomes brushSize over zoomScale; onDraw uses half of it as the ring radius, so
     * 40 at zoom 2 gives width 20 and radius 10. brushPaint gets the unscaled size here, and the
     * next touch event replaces it with strokeWidth.
     */
    public void updateBrushSize() {
        cursorRadius = 10 / zoomScale;
        strokeWidth = brushSize;
        strokeWidth = brushSize / zoomScale;

        brushPaint.setStrokeWidth(brushSize);

        System.out.println("########## x" + touchX + "  Y  " + touchY + "  brushsize  " + brushSize);
        if (tempCanvas != null) {
            tempCanvas.drawCircle(cursorX, cursorY, cursorRadius, cursorFillPaint);
            tempCanvas.drawCircle(touchX, touchY, strokeWidth, cursorStrokePaint);
        }

        invalidate();

    }


    TextPaint textPaint;

    /**
     * Hides the cursor by making both cursor paints transparent.
     */
    public void drawWatermark() {
        hideCursor();

        Paint p = new Paint();
        Canvas canvas = new Canvas();
        canvas.drawPaint(p);
        p.setColor(Color.parseColor("#FFB6C1"));

        Typeface font = Typeface.create("fonts/Always In My Heart.ttf", Typeface.BOLD);
        p.setTypeface(font);
        p.setTextSize(16);
        canvas.drawText("My Text", 100, 100, p);
    }

    /**
     * Maps paintAlpha from 0–255 onto 0–40 with rounding: 255 gives 40 and 128 gives round(20.08),
     * which is 20.
     */
    public int getPaintAlpha() {
        return Math.round((float) paintAlpha / 255 * 40);
    }

    /**
     * When 1, onDraw hides the cursor, clears the canvas and redraws the bitmap at the clip
     * origin.
     */
    int previewMode = 0;
    /**
     * The stroke in progress, in bitmap coordinates; onDraw previews it and ACTION_UP commits it.
     */
    Path currentPath = new Path();

    /**
     * Everything after the scale and translate is drawn in bitmap coordinates, which is the space
     * that onTouchEvent fills into currentPath and the cursor fields.
     */
    @Override
    @SuppressLint("DrawAllocation")
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();

        float cX = 0.0f;
        float ccY = 0.0f;

        // zoom around the pinch focus while scaling, else around the last focus
        if (scaleDetector.isInProgress()) {
            cX = scaleDetector.getFocusX();
            ccY = scaleDetector.getFocusY();
        }
        else{

            cX=lastFocusX;
            ccY=lastFocusY;
        }

        canvas.scale(zoomScale, zoomScale, cX, ccY);
        canvas.translate(panX, panY);

        int viewWidth = canvas.getWidth();
        int viewHeight = canvas.getHeight();

        int x = (viewWidth - sourceBitmap.getWidth()) / 2;
        int y = (viewHeight - sourceBitmap.getHeight()) / 2;

        canvas.drawBitmap(sourceBitmap, 0, 0, bitmapPaint);
        // Example: zoom 2 about (200,300) on a 400x600 view gives clip left 100 and top 150, since
        // the visible span runs from 200-200/2 to 200+200/2.
        clipBounds = canvas.getClipBounds();


        if (previewMode == 1) {
            drawWatermark();
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            canvas.translate(clipBounds.left, clipBounds.top);
            canvas.drawBitmap(sourceBitmap, 0, 0, bitmapPaint);


        }

        // The dot marks the finger and the ring marks where the brush paints, offsetRadius above
        // it, matching touchY in onTouchEvent.
        canvas.drawCircle(cursorX, cursorY, cursorRadius, cursorFillPaint);
        canvas.drawCircle(cursorX, cursorY - offsetRadius, strokeWidth / 2, cursorStrokePaint);
        // The preview uses previewPaint, so the stroke reaches sourceBitmap only on ACTION_UP.
        canvas.drawPath(currentPath, previewPaint);


        canvas.restore();
    }

    /**
     * Rescales sourceBitmap and binds bitmapCanvas to the new bitmap, so later strokes write into
     * the bitmap onDraw shows. Because the bitmap object is replaced, the canvas has to be rebuilt
     * here as well.
     */
    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        Log.e("hiyt wid-----------", screenWidth + "dsgvdfg robin u will be happy" + screenHeight);
        sourceBitmap = Bitmap.createScaledBitmap(sourceBitmap, targetWidth + 1, targetHeight + 1, true);
        Bitmap newBitmap = Bitmap.createBitmap(sourceBitmap.getWidth() + 1, sourceBitmap.getHeight() + 1,
                Bitmap.Config.ARGB_8888);
        bitmapCanvas = new Canvas(sourceBitmap);
        tempCanvas = new Canvas();
    }


    /**
     * Maps each event into bitmap coordinates, extends currentPath during a one-finger drag,
     * commits it on lift and passes every event to the scale detector. It returns true on every
     * event, so the view keeps receiving the rest of the gesture.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action;
        if (zoomScale == 1) {
            touchX = (int) event.getX();
            touchY = (int) event.getY();
            System.out.println("Path -------------- " + touchX + "  " + touchY);
        } else {
            touchX = (int) (event.getX() / zoomScale);
            touchY = (int) (event.getY() / zoomScale);
        }

        // Divide by zoom, then add the clip origin: a touch at (100,200) at zoom 2 with origin
        // (100,150) gives cursor (150,250), the same point the zoom pivot maps it to.
        cursorX = (int) (event.getX() / zoomScale + clipBounds.left);
        cursorY = (int) (event.getY() / zoomScale + clipBounds.top);
        // the brush point sits above the finger by the offset radius
        touchX = cursorX;
        touchY = cursorY - offsetRadius;

        // Reapplied on every event, so strokes get thinner on the bitmap as zoom rises and keep
        // the same width on screen.
        brushPaint.setStrokeWidth(strokeWidth);

        previewPaint.setStrokeWidth(strokeWidth);


        cursorFillPaint.setColor(Color.parseColor("#FFB6C1"));
        cursorStrokePaint.setColor(Color.parseColor("#d3d3d3"));
        action = event.getAction();

        cursorFillPaint.setColor(Color.parseColor("#FFB6C1"));
        cursorStrokePaint.setColor(Color.parseColor("#d3d3d3"));
        // ANDing with the masked action keeps only the action bits, so ACTION_POINTER_DOWN matches
        // whichever pointer index it carries.
        action = event.getAction() & event.getActionMasked();


        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture clears the pinch flag, so drawing is allowed again.
                undoPaths.clear();
                pinching = false;
                currentPath.moveTo(touchX, touchY);
                invalidate();
                break;
            // A second finger drops the stroke; pinching stays set until the next ACTION_DOWN, so
            // later moves add nothing.
            case MotionEvent.ACTION_POINTER_DOWN:
                pinching = true;
                currentPath.reset();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!pinching) {
                    currentPath.lineTo(touchX, touchY);
                }
                invalidate();
                break;
            // After a pinch the path is empty, so the draw below commits nothing.
            case MotionEvent.ACTION_UP:
                if (!pinching) {
                    currentPath.lineTo(touchX, touchY);
                }
                bitmapCanvas.drawPath(currentPath, brushPaint);
                currentPath.reset();

                invalidate();
                break;
            // Cancel discards the stroke without committing it.
            case MotionEvent.ACTION_CANCEL:
                currentPath.reset();
                invalidate();
                break;
        }


        // The cursor shows while the finger is down and hides once it lifts.
        if (action == MotionEvent.ACTION_UP) {
            cursorFillPaint.setColor(Color.TRANSPARENT);
            cursorStrokePaint.setColor(Color.TRANSPARENT);
        }
        // Every event goes to the detector, including the down and up events it needs to track a
        // gesture; the zoom itself changes in ScaleListener.onScale.
        scaleDetector.onTouchEvent(event);
        System.out.println("############## mScaleDetector OnTouch " + scaleDetector + " mScaleFactor " + zoomScale);

        return true;
    }

    /**
     * Stores the raw seek-bar value, then rescales it for the current zoom and redraws.
     */
    public void setBrushSize(int seekBarValue) {

        brushSize = seekBarValue;

        updateBrushSize();
    }

    /**
     * Stores the raw seek-bar value; updateCursor derives offsetRadius from it and moves the brush
     * point.
     */
    public void setOffsetDistanceSize(int seekBarValue) {
        offsetDistance = seekBarValue;
        updateCursor();

    }

    public void setScree_w(int screen_w) {
        screenWidth = screen_w;
    }

    public void setScreen_h(int screen_h) {
        screenHeight = screen_h;
    }

    public void setZoomEnabled(boolean b) {

    }

    /**
     * Each step multiplies zoomScale by the detector's factor and then rescales the brush and
     * cursor. For example, zoom 4 times 1.5 gives 6, which is clamped to 5.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            zoomScale *= detector.getScaleFactor();

            // Don't let the object get too small or too large.
            zoomScale = Math.max(1.0f, Math.min(zoomScale, 5.0f));
            // onDraw keeps zooming around this point after the pinch ends.
            lastFocusX = detector.getFocusX();
            lastFocusY = detector.getFocusY();


            System.out.println("############# ScaleListener " + zoomScale);
            updateBrushSize();
            updateCursor();

            invalidate();
            return true;
        }
    }
}
