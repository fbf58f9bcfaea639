package com.dorsavia.eventcast;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that can be panned (drag) and pinch-zoomed. Zoom 1 shows the whole image centred (fit);
 * the listener's onMove() is called after every change made by a gesture (not by setZoom).
 */
public class TouchImageView extends ImageView {

    public interface OnTouchImageViewListener {
        void onMove();
    }

    private static final float MAX_ZOOM = 4f;

    private final Matrix imageMatrix = new Matrix();
    private final float[] values = new float[9];
    private ScaleGestureDetector scaleDetector;
    private OnTouchImageViewListener listener;
    private float baseScale = 1f; // image scale at zoom 1 (fit the view)
    private float zoom = 1f;
    private float lastX, lastY;
    private boolean rendered = false;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
                float factor = newZoom / zoom;
                zoom = newZoom;
                imageMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix(true);
                return true;
            }
        });
        fitImage();
    }

    public void setOnTouchImageViewListener(OnTouchImageViewListener listener) {
        this.listener = listener;
    }

    public boolean hasRendered() {
        return rendered;
    }

    public int getViewWidth() {
        return getWidth();
    }

    public int getViewHeight() {
        return getHeight();
    }

    /** Zooms to scale (1 = fit) and centres the view on the image point (focusX, focusY), given as 0..1 fractions. */
    public void setZoom(float scale, float focusX, float focusY) {
        Drawable d = getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        zoom = Math.max(1f, Math.min(MAX_ZOOM, scale));
        float s = baseScale * zoom;
        imageMatrix.setScale(s, s);
        imageMatrix.postTranslate(getWidth() / 2f - focusX * d.getIntrinsicWidth() * s,
                getHeight() / 2f - focusY * d.getIntrinsicHeight() * s);
        applyMatrix(false);
    }

    /**
     * The view's bounds in 0..1 fractions of the image (left/top = image point at the view's top-left corner).
     * This is the visible part of the image; where the image is smaller than the view (zoomed out, letterboxed),
     * it reaches past 0..1 by the empty margin, so that fractions map linearly onto the view.
     */
    public RectF getZoomedRect() {
        Drawable d = getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return new RectF(0, 0, 1, 1);
        }
        imageMatrix.getValues(values);
        float s = values[Matrix.MSCALE_X], tx = values[Matrix.MTRANS_X], ty = values[Matrix.MTRANS_Y];
        float w = d.getIntrinsicWidth() * s, h = d.getIntrinsicHeight() * s;
        return new RectF(-tx / w, -ty / h, (getWidth() - tx) / w, (getHeight() - ty) / h);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getDrawable() != null) {
            rendered = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        // Drag by the movement of the centre of the fingers still down.
        int skip = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float x = 0, y = 0;
        int n = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skip) {
                x += event.getX(i);
                y += event.getY(i);
                n++;
            }
        }
        if (n == 0) {
            return true;
        }
        x /= n;
        y /= n;
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            imageMatrix.postTranslate(x - lastX, y - lastY);
            applyMatrix(true);
        }
        lastX = x;
        lastY = y;
        if (zoom > 1f && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true); // keep pans from being taken by a ViewPager
        }
        return true;
    }

    /** Zoom 1: whole image, centred. */
    private void fitImage() {
        Drawable d = getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        baseScale = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
        zoom = 1f;
        imageMatrix.setScale(baseScale, baseScale);
        applyMatrix(false);
    }

    /** Keeps the image over the view (centred along an axis where it is smaller), shows it, and reports the move. */
    private void applyMatrix(boolean notify) {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        imageMatrix.getValues(values);
        float s = values[Matrix.MSCALE_X];
        float dx = clampedShift(values[Matrix.MTRANS_X], d.getIntrinsicWidth() * s, getWidth());
        float dy = clampedShift(values[Matrix.MTRANS_Y], d.getIntrinsicHeight() * s, getHeight());
        imageMatrix.postTranslate(dx, dy);
        setImageMatrix(imageMatrix);
        if (notify && listener != null) {
            listener.onMove();
        }
    }

    private static float clampedShift(float trans, float imageSize, float viewSize) {
        if (imageSize <= viewSize) {
            return (viewSize - imageSize) / 2f - trans;
        }
        if (trans > 0) {
            return -trans;
        }
        if (trans + imageSize < viewSize) {
            return viewSize - imageSize - trans;
        }
        return 0;
    }
}
