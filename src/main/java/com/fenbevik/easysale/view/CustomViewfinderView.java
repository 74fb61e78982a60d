/*
 * Draws a barcode-scanner viewfinder over the camera preview: short bars forming corner brackets,
 * a dimmed mask outside the framing rectangle, and either the captured result bitmap or an
 * animated gradient scan line with possible result points. Each onDraw advances the scan line by
 * mScanLineDy and schedules a redraw of the frame area after CUSTOM_ANIMATION_DELAY, so the
 * animation keeps running while the framing rectangles exist. The inherited possibleResultPoints
 * and lastPossibleResultPoints lists are rotated each frame, so each detected point is drawn once
 * as a large dot and then once as a small faded one.
 */
package com.fenbevik.easysale.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.ViewfinderView;

import java.util.ArrayList;
import java.util.List;

/**
 * Replaces the parent's drawing entirely, reading its protected framingRect, previewFramingRect,
 * paint, resultBitmap, colors and result point lists.
 */
public class CustomViewfinderView extends ViewfinderView {

    // 四角线宽度占扫描区比例
    public float mLineRate = 0.1f;
    // 四角线宽度
    public float mLineDepth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.0F, this.getResources().getDisplayMetrics());
    // 四角线颜色
    public int mLineColor = Color.argb(255, 45, 233, 12);

    // 扫描线距离顶部距离
    public int mScanLinePosition = 0;
    // 扫描线厚度
    public float mScanLineDepth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.0F, this.getResources().getDisplayMetrics());
    // 每帧刷新距离
    public float mScanLineDy = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.0F, this.getResources().getDisplayMetrics());
    // 扫描线渐变位置
    public float[] mPositions = new float[]{0.0F, 0.5F, 1.0F};
    // 扫描线颜色
    public int[] mScanLineColor = new int[]{Color.argb(10, 255, 90, 95), Color.argb(255, 255, 90, 95), Color.argb(10, 255, 90, 95)};
    /**
     * Rebuilt each frame at the scan line's current y, so the gradient runs horizontally across
     * the frame, faint at both edges and opaque in the middle, as mPositions and mScanLineColor
     * set.
     */
    public LinearGradient mLinearGradient;
    // 刷新界面时间
    public static final long CUSTOM_ANIMATION_DELAY = 16L;

    /**
     * Only the two-argument constructor used by layout inflation is provided, so the view is
     * created from XML.
     */
    public CustomViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Updates framingRect and previewFramingRect from the preview; until both exist, nothing
        // is drawn and no redraw is scheduled.
        refreshSizes();
        if (this.framingRect != null && this.previewFramingRect != null) {
            Rect frame = this.framingRect;
            Rect previewFrame = this.previewFramingRect;
            int width = canvas.getWidth();
            int height = canvas.getHeight();
            paint.setColor(mLineColor);
            // Each corner gets a horizontal and a vertical bar: for a frame 600 px wide with left
            // at 100, the top-left horizontal bar spans x 100 to 160 and is mLineDepth thick.
            canvas.drawRect(frame.left, frame.top, frame.left + frame.width() * mLineRate, frame.top + mLineDepth, paint);
            canvas.drawRect(frame.left, frame.top, frame.left + mLineDepth, frame.top + frame.height() * mLineRate, paint);
            canvas.drawRect(frame.right - frame.width() * mLineRate, frame.top, frame.right, frame.top + mLineDepth, paint);
            canvas.drawRect(frame.right - mLineDepth, frame.top, frame.right, frame.top + frame.height() * mLineRate, paint);
            canvas.drawRect(frame.left, frame.bottom - mLineDepth, frame.left + frame.width() * mLineRate, frame.bottom, paint);
            canvas.drawRect(frame.left, frame.bottom - frame.height() * mLineRate, frame.left + mLineDepth, frame.bottom, paint);
            canvas.drawRect(frame.right - frame.width() * mLineRate, frame.bottom - mLineDepth, frame.right, frame.bottom, paint);
            canvas.drawRect(frame.right - mLineDepth, frame.bottom - frame.height() * mLineRate, frame.right, frame.bottom, paint);
            // The mask is four rectangles around the frame, using resultColor once a result bitmap
            // exists; the +1 offsets start the right and bottom parts one pixel beyond the frame
            // edge.
            paint.setColor(this.resultBitmap != null ? this.resultColor : this.maskColor);
            canvas.drawRect(0.0F, 0.0F, width, frame.top, paint);
            canvas.drawRect(0.0F, frame.top, frame.left, frame.bottom + 1, paint);
            canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
            canvas.drawRect(0.0F, frame.bottom + 1, width, height, paint);
            if (this.resultBitmap != null) {
                paint.setAlpha(160);
                canvas.drawBitmap(this.resultBitmap, null, frame, paint);
            } else {
                // mScanLinePosition is an int, so each compound add casts the sum back to int; a 3
                // dp step at density 2.0 moves 6 px per frame, and the line wraps to the top once
                // it passes the frame height.
                this.mScanLinePosition += this.mScanLineDy;
                if (mScanLinePosition > frame.height()) {
                    mScanLinePosition = 0;
                }

                mLinearGradient = new LinearGradient(frame.left, frame.top + mScanLinePosition, frame.right, frame.top + mScanLinePosition, mScanLineColor, mPositions, Shader.TileMode.CLAMP);
                paint.setShader(mLinearGradient);
                canvas.drawRect(frame.left, frame.top + mScanLinePosition, frame.right, frame.top + mScanLinePosition + mScanLineDepth, paint);
                paint.setShader(null);

                // Result points are in preview coordinates, so they are scaled by frame size over
                // preview size: a 600 px frame over a 300 px preview doubles each coordinate,
                // which is then offset by the frame's top-left corner.
                float scaleX = (float)frame.width() / (float)previewFrame.width();
                float scaleY = (float)frame.height() / (float)previewFrame.height();
                List<ResultPoint> currentPossible = this.possibleResultPoints;
                List<ResultPoint> currentLast = this.lastPossibleResultPoints;
                int frameLeft = frame.left;
                int frameTop = frame.top;
                // Points gathered since the last frame are drawn large and bright, then become the
                // last list while a fresh list collects new ones; when no new points arrive the
                // last list is cleared, but the local copy is still drawn faded this frame.
                if (currentPossible.isEmpty()) {
                    this.lastPossibleResultPoints = null;
                } else {
                    this.possibleResultPoints = new ArrayList<>(5);
                    this.lastPossibleResultPoints = currentPossible;
                    paint.setAlpha(160);
                    paint.setColor(this.resultPointColor);

                    for (ResultPoint point : currentPossible) {
                        canvas.drawCircle((int) (point.getX() * scaleX) + frameLeft, (int) (point.getY() * scaleY) + frameTop, 6.0F, paint);
                    }
                }

                if (currentLast != null) {
                    paint.setAlpha(80);
                    paint.setColor(this.resultPointColor);

                    for (ResultPoint point : currentLast) {
                        canvas.drawCircle((int) (point.getX() * scaleX) + frameLeft, (int) (point.getY() * scaleY) + frameTop, 3.0F, paint);
                    }
                }
            }

            // Only the frame rectangle is invalidated, about every 16 ms, and that drives the next
            // onDraw and so the animation loop.
            this.postInvalidateDelayed(CUSTOM_ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
        }
    }
}
