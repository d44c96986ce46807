/*
 * Shows a bitmap through a transform matrix that the caller drives by forwarding touch phases to
 * the ACTION_* methods and then calling reDraw. ACTION_DOWN and ACTION_POINTER_DOWN save the
 * current matrix and pick a mode: drag, zoom, or rotate if changeMode was called first. Each
 * ACTION_MOVE rebuilds the matrix from that saved copy. zoomOut fits the whole bitmap centred
 * inside the parent's size and sets canSwing; setImageBitmap and size changes both call it. zoomIn
 * fits the bitmap into twice that size, and any move or zoomIn clears canSwing.
 */
package cmsp.fbphotos.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Vibrator;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import cmsp.fbphotos.adapter.adPhotoInfo;
import cmsp.fbphotos.appMain;
import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.Size;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.exception.SourceException;

/**
 * 自訂 Image View 内含 Matrix 矩陣的轉換功能
 */
public class MatrixImageView extends ImageView {

    /**
     * Simple class name, used only as a prefix in the design-mode log lines.
     */
    private String className = this.getClass().getSimpleName();

    private adPhotoInfo photoInfo;
    private appMain app;
    private ViewGroup parent;

    /**
     * Live transform that is handed to the view; savedMatrix below holds its value from the start
     * of the current gesture.
     */
    private Matrix matrix;
    private Matrix savedMatrix;
    private PointF startPoint;
    private PointF middlePoint;
    /**
     * Finger spacing and angle captured when the second finger lands; ACTION_MOVE compares against
     * them.
     */
    private float oldDistance;
    private float oldAngle;

    /**
     * Gesture modes; mode stays NONE until ACTION_DOWN and drops back to NONE on any finger lift.
     */
    private final static int NONE = 0;
    private final static int DRAG = 1;
    private final static int ZOOM = 2;
    private final static int ROTA = 3;

    private int mode = NONE;
    private Size pagerSize;
    private Bitmap photoImage;
    /**
     * True only while the image sits in the zoomOut fitted state.
     */
    private boolean canSwing = false;

    private Vibrator vibrator;
    /**
     * Set by changeMode and reset by ACTION_DOWN, so it only affects the gesture in progress.
     */
    private boolean long_touch = false;

    private MatrixImageView(Context context) {
        super(context);
    }

    public MatrixImageView(appMain app, ViewGroup parent, adPhotoInfo photoInfo) {
        super(app.getBaseContext());
        this.app = app;
        this.parent = parent;
        this.photoInfo = photoInfo;
        matrix = new Matrix();
        savedMatrix = new Matrix();
        matrix.setTranslate(0, 0);
        // Matrix scale type is required, otherwise ImageView ignores the image matrix and applies
        // its own scaling.
        setScaleType(android.widget.ImageView.ScaleType.MATRIX);
        setImageMatrix(matrix);
        startPoint = new PointF();
        middlePoint = new PointF();
        oldDistance = 1f;
        // Parent's measured size at construction, which can still be zero; onSizeChanged takes it
        // again once layout has run.
        pagerSize = new Size(parent.getMeasuredWidth(), parent.getMeasuredHeight());
        setTag(photoInfo.getId());
        vibrator =
            (Vibrator) app.getBaseContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    public adPhotoInfo getPhotoInfo() {
        return photoInfo;
    }

    public Bitmap getPhotoImage() {
        return photoImage;
    }

    public Size getPagerSize() {
        return pagerSize;
    }

    public boolean IscanSwing() {
        return canSwing;
    }

    //由 View 所在的 ViewGroup 改變觸發
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Refits the image to the new parent size, which also restores canSwing.
        pagerSize = new Size(parent.getMeasuredWidth(), parent.getMeasuredHeight());
        zoomOut();
    }

    // 改變觸控模式
    public void changeMode() {
        // The next second finger picks ROTA instead of ZOOM; the device vibrates for 500 ms to
        // signal the switch.
        long_touch = true;
        vibrator.vibrate(500);
    }

    public void ACTION_DOWN(MotionEvent event) {
        // Later moves are applied to this copy, so each move replaces the previous offset rather
        // than adding to it.
        savedMatrix.set(matrix);
        startPoint.set(event.getX(), event.getY());
        mode = DRAG;
        long_touch = false;
    }

    public void ACTION_POINTER_DOWN(MotionEvent event) {
        oldDistance = getDistance(event);
        oldAngle = getDegree(event);

        // Fingers closer than 10 px give an unreliable distance and angle, so mode stays DRAG and
        // no pivot is taken.
        if (oldDistance > 10f) {
            savedMatrix.set(matrix);
            middlePoint = midPoint(event);
            if (!long_touch) {
                mode = ZOOM;
            } else {
                mode = ROTA;
            }
        }
    }

    public void ACTION_UP() {
        mode = NONE;
    }

    public void ACTION_POINTER_UP() {
        mode = NONE;
    }

    public void ACTION_MOVE(MotionEvent event) {
        //手指移動
        if (mode == DRAG) {
            float dx = event.getX() - startPoint.x;
            float dy = event.getY() - startPoint.y;
            // Example: a press at (100,100) moved to (130,90) translates the saved matrix by
            // (30,-10).
            matrix.set(savedMatrix);
            matrix.postTranslate(dx, dy);
        }

        //縮放
        if (mode == ZOOM) {
            float distance = getDistance(event);
            if (distance > 10f) {
                matrix.set(savedMatrix);
                // Ratio to the starting spacing. Example: fingers that start 100 px apart and are
                // now 150 px apart scale by 1.5 around the saved midpoint. The 10 px guard keeps a
                // near-zero distance from collapsing the image.
                float scale = distance / oldDistance;
                matrix.postScale(scale, scale, middlePoint.x, middlePoint.y);
            }
        }

        //旋轉
        if (mode == ROTA) {
            float degree = getDegree(event);
            matrix.set(savedMatrix);
            // Rotates by the change in the finger-line angle since ACTION_POINTER_DOWN, around the
            // fixed midpoint. Example: 20° at start and 50° now rotates by 30°.
            matrix.postRotate(degree - oldAngle, middlePoint.x, middlePoint.y);
        }

        // Any move leaves the fitted state.
        canSwing = false;
    }

    // 處理觸控事件
    public void onTouch(MotionEvent event) {
        if (Common.isDesignMode()) {
            Log.d(PackageUtil.TagName, String.format("%s:onTouchEvent canSwing=%s,actionMask=%d,PointerCount=%d",
                this.className, Boolean.toString(this.canSwing), (event.getAction() & MotionEvent.ACTION_MASK),
                event.getPointerCount()));
        }

        // Pointer down and up return at once; for every other action the method only logs.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                return;
            case MotionEvent.ACTION_POINTER_UP:
                return;
        }
    }

    /**
     * ACTION_MOVE only changes the field; this call pushes the matrix to the view and schedules a
     * repaint.
     */
    public void reDraw() {
        setImageMatrix(matrix);
        invalidate();
    }

    // 改變成最小顯示大小
    public void zoomOut() {
        try {
            if (photoImage != null && !photoImage.isRecycled()) {
                Size bmpSize = new Size(photoImage.getWidth(), photoImage.getHeight());
                // getInsideFitSize supplies the single scale factor used on both axes.
                float scale = bmpSize.getInsideFitSize(pagerSize);
                // Centring offset. Example: a pager 480 wide and a bitmap 800 wide at scale 0.6
                // gives (480-480)/2 = 0; for the height, a pager 800 tall and a 600 tall bitmap
                // gives (800-360)/2 = 220.
                float x = (pagerSize.Width - (bmpSize.Width * scale)) / 2;
    
                if (Common.isDesignMode()) {
                    Log.d(PackageUtil.TagName, String.format("%s:zoomOut bmpSize=%d,%d scale=%.3f x=%.2f y=%.2f",
                        this.className, bmpSize.Width, bmpSize.Height, scale, x, ((pagerSize.Height - (bmpSize.Height * scale)) / 2)));
                }
    
                // The scale is applied first and the translate after it, so the offsets are in
                // screen pixels.
                matrix.reset();
                matrix.setScale(scale, scale);
                matrix.postTranslate(x, (pagerSize.Height - (bmpSize.Height * scale)) / 2);
                setImageMatrix(matrix);
                canSwing = true;
            }
        } catch (Exception e) {
            exceptionTool.ignoreException(app, new MatrixImageViewException(e), null, false);
        }
    }

    // 改變成最大顯示大小
    public void zoomIn() {
        try {
            if (photoImage != null && !photoImage.isRecycled()) {
                Size bmpSize = new Size(photoImage.getWidth(), photoImage.getHeight());
                // Fits against a doubled pager. The centring offset then goes negative when the
                // scaled bitmap is wider than the pager: a width of 960 in a pager 480 wide gives
                // x = -240.
                float scale = bmpSize.getInsideFitSize(new Size(pagerSize.Width * 2, pagerSize.Height * 2));
                float x = (pagerSize.Width - (bmpSize.Width * scale)) / 2;
    
                if (Common.isDesignMode()) {
                    Log.d(PackageUtil.TagName, String.format("%s:zoomIn bmpSize=%d,%d scale=%.3f x=%.2f y=%.2f",
                        this.className, bmpSize.Width, bmpSize.Height, scale, x, ((pagerSize.Height - (bmpSize.Height * scale)) / 2)));
                }
    
                matrix.reset();
                matrix.setScale(scale, scale);
                matrix.postTranslate(x, (pagerSize.Height - (bmpSize.Height * scale)) / 2);
                setImageMatrix(matrix);
                canSwing = false;
            }
        } catch (Exception e) {
            exceptionTool.ignoreException(app, new MatrixImageViewException(e), null, false);
        }
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // The bitmap is stored before zoomOut runs because zoomOut reads photoImage. A null or
        // recycled bitmap is stored but not fitted.
        super.setImageBitmap(bitmap);
        try {
            photoImage = bitmap;
            if (photoImage != null && !photoImage.isRecycled()) {
                zoomOut();
            }
        } catch (Exception e) {
            exceptionTool.ignoreException(app, new MatrixImageViewException(e), null, false);
        }
    }

    /**
     * Reads pointers 0 and 1, so the event must carry at least two pointers. Example: points (0,0)
     * and (30,40) are 50 px apart.
     */
    private float getDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);

        return FloatMath.sqrt(x * x + y * y);
    }

    private float getDegree(MotionEvent event) {
        float delta_x = event.getX(1) - event.getX(0);
        float delta_y = event.getY(1) - event.getY(0);
        // atan of the slope gives the angle of the line through both fingers, between -90° and
        // 90°. Example: dx=100, dy=100 gives 45°.
        double radians = Math.atan(delta_y / delta_x);

        return (float) (radians * 180 / Math.PI);
    }

    /**
     * Returns a new PointF each time, so assigning it replaces middlePoint instead of changing the
     * old object.
     */
    private PointF midPoint(MotionEvent event) {
        PointF point = new PointF();
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);

        point.set(x / 2, y / 2);

        return point;
    }

    /**
     * Wraps errors from this view so exceptionTool.ignoreException can report them without
     * stopping the app.
     */
    class MatrixImageViewException extends SourceException {

        private static final long serialVersionUID = 2015880800078513116L;

        public MatrixImageViewException(String detailMessage) {
            super(detailMessage);
        }

        public MatrixImageViewException(Throwable throwable) {
            super(throwable);
        }

        public MatrixImageViewException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }

    }

}
