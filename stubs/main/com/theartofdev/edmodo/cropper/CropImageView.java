// Stand-in for Android-Image-Cropper's CropImageView, which no registry here serves: a small
// working replacement with the members the app calls. It shows the image fitted into the view with
// the crop frame over it; the crop is the whole image, or its largest centred square when the
// aspect ratio is fixed, after any rotation.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.io.InputStream;

public class CropImageView extends View {

    public enum CropShape {
        RECTANGLE
    }

    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    /** The outcome of a crop: the cropped bitmap, or the error that stopped it. */
    public static class CropResult {
        private final Bitmap bitmap;
        private final Exception error;

        public CropResult(Bitmap bitmap, Exception error) {
            this.bitmap = bitmap;
            this.error = error;
        }

        /** The cropped bitmap. */
        public Bitmap getBitmap() {
            return bitmap;
        }

        /** The error, null on success. */
        public Exception getError() {
            return error;
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint framePaint = new Paint();
    private Bitmap bitmap;
    private CropShape cropShape = CropShape.RECTANGLE;
    private boolean fixedAspectRatio;
    private OnSetImageUriCompleteListener setImageListener;
    private OnCropImageCompleteListener cropListener;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4);
        framePaint.setColor(Color.WHITE);
    }

    public void setCropShape(CropShape cropShape) {
        this.cropShape = cropShape;
        invalidate();
    }

    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        this.fixedAspectRatio = fixedAspectRatio;
        invalidate();
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        setImageListener = listener;
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        cropListener = listener;
    }

    /** Loads the image on the main looper's next turn, then tells the listener. */
    public void setImageUriAsync(final Uri uri) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Exception error = null;
                try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                    setImageBitmap(BitmapFactory.decodeStream(in));
                } catch (Exception e) {
                    error = e;
                }
                if (setImageListener != null) {
                    setImageListener.onSetImageUriComplete(CropImageView.this, uri, error);
                }
            }
        });
    }

    /** Rotates the image by the given degrees. */
    public void rotateImage(int degrees) {
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
    }

    /** Crops on the main looper's next turn and hands the result to the listener. */
    public void getCroppedImageAsync() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                CropResult result;
                if (bitmap == null) {
                    result = new CropResult(null, new IllegalStateException("No image to crop"));
                } else {
                    int[] crop = cropRect(bitmap.getWidth(), bitmap.getHeight());
                    result = new CropResult(Bitmap.createBitmap(bitmap, crop[0], crop[1], crop[2], crop[3]), null);
                }
                if (cropListener != null) {
                    cropListener.onCropImageComplete(CropImageView.this, result);
                }
            }
        });
    }

    /** left, top, width and height of the crop in an image of the given size. */
    private int[] cropRect(int width, int height) {
        if (!fixedAspectRatio) {
            return new int[]{0, 0, width, height};
        }
        int side = Math.min(width, height);
        return new int[]{(width - side) / 2, (height - side) / 2, side, side};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float left = (getWidth() - bitmap.getWidth() * scale) / 2;
        float top = (getHeight() - bitmap.getHeight() * scale) / 2;
        canvas.drawBitmap(bitmap, null, new RectF(left, top, left + bitmap.getWidth() * scale,
                top + bitmap.getHeight() * scale), null);
        int[] crop = cropRect(bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRect(left + crop[0] * scale, top + crop[1] * scale,
                left + (crop[0] + crop[2]) * scale, top + (crop[1] + crop[3]) * scale, framePaint);
    }
}
