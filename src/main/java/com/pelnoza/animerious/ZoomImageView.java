/*
 * Shows one bitmap through a Matrix that the user can drag with one finger and pinch-zoom with
 * two, then animates it back toward a centered, enlarged position after release. setImageBitmap
 * fits the bitmap to the display size read in the constructor. onTouch and the scale listener then
 * change the shared matrix and previous point. The runnable, posted on finger-up while the drawn
 * image is smaller than the screen, grows and recenters the image in steps. A touch with no
 * movement calls finish(), which releases the bitmap and reports to the listener stored by
 * setOnClickListener, since that override does not pass the listener to the superclass.
 */
package com.pelnoza.animerious;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class ZoomImageView extends ImageView implements View.OnTouchListener {

    enum Mode {
        NONE, ONE_POINT, TWO_POINT;
    }

    private Mode mode = Mode.NONE;
    private float scale = 1.0f;
    private Point previous = new Point();
    private Matrix matrix = new Matrix();
    private ScaleGestureDetector gestureDetector;
    private Bitmap image;
    private OnClickListener mListener = null;
    /**
     * Cleared when a second finger goes down and set again only on the next ACTION_DOWN, so after
     * a gesture has used two fingers its later moves no longer pan the image.
     */
    private boolean oneFlag = true;
    private int width;
    private int height;
    /**
     * True from ACTION_DOWN until the first ACTION_MOVE; if it is still true at ACTION_UP the
     * touch counts as a tap and finish() runs.
     */
    private boolean isFinish = false;
    private int interval = 1;
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The image may already have been released by finish()
            if (image == null) {
                return;
            }
            float[] mValues = new float[9];
            matrix.getValues(mValues);
            int imageW = (int) (image.getWidth() * mValues[Matrix.MSCALE_X]);
            int imageH = (int) (image.getHeight() * mValues[Matrix.MSCALE_Y]);
            PointF center = getImageCenterPoint();
            // Each run queues at most one next run, however many of the steps below still move.
            boolean again = false;
            // Each step enlarges by 1.25 while the image is narrower than the screen and shorter
            // than height plus 20; a 600-pixel-wide image on a 1080-pixel screen becomes 750, 937,
            // then 1171 and stops growing.
            if (imageW < width && imageH < (height + 20)) {
                matrix.preScale(1.25f, 1.25f, imageW / 2, imageH / 2);
                again = true;
            }
            float dx = width / 2 - center.x;
            float dy = height / 2 - center.y;
            // Yields +1 or -1; a zero offset gives NaN, which casts to 0, but the guard below
            // skips that case.
            int directionX = (int) (dx / Math.abs(dx));
            int directionY = (int) (dy / Math.abs(dy));
            // Moves by a fifth of the remaining offset, so the offset shrinks each run until it is
            // within 3 pixels.
            if (Math.abs(dx) > 3) {
                matrix.preTranslate(directionX * (Math.abs(dx) / 5), 0);
                again = true;
            }
            if (Math.abs(dy) > 3) {
                matrix.preTranslate(0, directionY * (Math.abs(dy) / 5));
                again = true;
            }
            if (again) {
                handler.postDelayed(this, interval);
            }
            // Applied even on the last run, so the final step is shown when nothing more is
            // queued.
            setImageMatrix(matrix);
        }
    };

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
        setScaleType(ScaleType.MATRIX);
        gestureDetector = new ScaleGestureDetector(context, new SimpleOnScaleGestureListener());
        // The context must be an Activity or this cast throws; the usable height leaves 50 pixels
        // off the display height.
        Display disp = ((Activity) context).getWindowManager().getDefaultDisplay();
        width = disp.getWidth();
        height = disp.getHeight() - 50;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        int action = event.getAction();
        int mx = (int)event.getX();
        int my = (int)event.getY();
        // Masking removes the pointer index bits, so a second finger going down or up matches here
        // whichever finger it is.
        switch (action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            previous.set(mx, my);
            isFinish = true;
            mode = Mode.ONE_POINT;
            oneFlag = true;
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            oneFlag = false;
            mode = Mode.TWO_POINT;
            break;
        case MotionEvent.ACTION_POINTER_UP:
            mode = Mode.ONE_POINT;
            break;
        case MotionEvent.ACTION_UP:
            if (image != null) {
                float[] mValues = new float[9];
                matrix.getValues(mValues);
                int imageW = (int) (image.getWidth() * mValues[Matrix.MSCALE_X]);
                int imageH = (int) (image.getHeight() * mValues[Matrix.MSCALE_Y]);
                // The snap-back animation starts only when the image is smaller than the screen in
                // both directions.
                if (imageW < width && imageH < height) {
                    handler.postDelayed(runnable, interval);
                }
            }
            // If finish() runs here, the runnable posted above finds the image null and stops.
            if (isFinish) {
                finish();
            }
            break;
        case MotionEvent.ACTION_MOVE:
            Point current = null;
            isFinish = false;
            if (mode == Mode.ONE_POINT) {
                current = new Point(mx, my);
            } else if (mode == Mode.TWO_POINT) {
                current = new Point();
                // In two-finger mode previous tracks the midpoint, which the scale listener uses
                // as its pivot.
                midPoint(current, event);
            } else {
                // A move with no active mode is declined without applying the matrix.
                return false;
            }
            if (oneFlag) {
                int dx = current.x - previous.x;
                int dy = current.y - previous.y;
                matrix.postTranslate(dx, dy);
            }
            previous.set(current.x, current.y);
            break;
        }
        setImageMatrix(matrix);
        return true;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        image = bm;
        int imageWidth = bm.getWidth();
        int imageHeight = bm.getHeight();
        float scale;
        // Compares aspect ratios by cross-multiplying in long to avoid int overflow; a 2000x1000
        // bitmap on a 1080x1870 area gives scale 0.54, drawn 1080x540, with dy = (1870 - 540) / 2
        // + 40 = 705.
        if (((long) imageWidth) * height > ((long) width) * imageHeight) {
            scale = (float) width / imageWidth;
        } else {
            scale = (float) height / imageHeight;
        }
        float dx = (width - bm.getWidth() * scale) / 2.0f;
        float dy = (height - bm.getHeight() * scale) / 2.0f + 40;
        // A new matrix drops any earlier pan or zoom before the fitted one is built.
        matrix = new Matrix();
        matrix.preScale(scale, scale);
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        mListener = l;
    }

    private class SimpleOnScaleGestureListener
            extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return super.onScaleBegin(detector);
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (mode == Mode.TWO_POINT) {
                // The detector's factor is relative to the previous scale event, so repeated
                // postScale calls add up to the total pinch.
                scale = detector.getScaleFactor();
                matrix.postScale(scale, scale, previous.x, previous.y);
                setImageMatrix(matrix);
            }
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Runs whatever the mode, using the last factor from the detector and the same pivot
            // as onScale.
            scale = detector.getScaleFactor();
            matrix.postScale(scale, scale, previous.x, previous.y);
            setImageMatrix(matrix);
            super.onScaleEnd(detector);
        }
    }

    /**
     * 2点の中点を算出する。
     */
    private void midPoint(Point point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set((int)(x / 2), (int)(y /2));
    }

    /**
     * 画像の中心座標を算出する。
     */
    private PointF getImageCenterPoint() {
        float[] mValues = new float[9];
        matrix.getValues(mValues);
        // Reading only the scale and translate entries is enough because this class applies only
        // scale and translate; the image must not be null here.
        int imageW = (int) (image.getWidth() * mValues[Matrix.MSCALE_X]);
        int imageH = (int) (image.getHeight() * mValues[Matrix.MSCALE_Y]);
        return new PointF(imageW / 2 + mValues[Matrix.MTRANS_X], imageH / 2 + mValues[Matrix.MTRANS_Y]);
    }

    /**
     * 後始末メソッド。
     */
    public void finish() {
        // The drawable is cleared before the bitmap is recycled, and image is set to null so a
        // second call does not recycle it again.
        if (image != null) {
            setImageDrawable(null);
            image.recycle();
            image = null;
        }
        // The listener is called even when the image had already been released.
        if (mListener != null) {
            mListener.onClick(this);
        }
    }
}
