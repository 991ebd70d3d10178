/*
 * Draws the QR scanner overlay on top of the camera preview, taking its scanning rectangle from
 * the CameraFrameManager passed to setCameraManager, which must be set before the first draw. Each
 * onDraw dims everything outside that rectangle. It then either paints a held result bitmap over
 * the rectangle, or draws a white border, corner brackets and a scan-line image that steps down
 * five pixels per frame. While scanning it requests a redraw of the rectangle 30 ms later, which
 * keeps the line moving; holding a result bitmap stops this loop until clearResultBitmap removes
 * it.
 */
package com.lorlebex.recovery.zxing.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.lorlebex.recovery.R;
import com.lorlebex.recovery.zxing.camera.CameraFrameManager;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 描述: 二维码扫描框View
 */
public final class ViewfinderView extends View {

    private static float density;
    /**
     * False until the first draw with a non-null framing rectangle, which starts the scan line at
     * the rectangle's top.
     */
    boolean boundsInitialized;
    /**
     * 画笔
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 扫描框区域之外的空间背景颜色
     */
    private final int maskColor = 0x60000000;
    /**
     * 扫描结果背景颜色
     */
    private final int resultMaskColor = 0xB0000000;
    /**
     * 扫描框边角颜色
     */
    private final int frameColor = 0xC0FFFF00;
    /**
     * 扫描结果图片
     */
    private Bitmap resultBitmap;
    /**
     * 扫描线偏移量
     */
    private int scanLineY;
    /**
     * 扫描框底部
     */
    private int frameBottom;
    /**
     * 相机管理器
     */
    private CameraFrameManager cameraManager;
    /**
     * 二维码可以能点集合
     */
    private Collection<ResultPoint> possibleResultPoints;
    /**
     * 最后一次二维码点集合
     */
    private Collection<ResultPoint> lastPossibleResultPoints;
    /**
     * 边角长度
     */
    private int cornerLength;


    /**
     * 描述:构造函数
     *
     * @param context 上下文对象
     */
    public ViewfinderView(Context context) {
        this(context, null);
    }

    /**
     * 描述: 构造函数
     *
     * @param context 上下文对象
     * @param attrs   属性集合
     */
    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        possibleResultPoints = new ArrayList<ResultPoint>(5);
        lastPossibleResultPoints = null;
        // 屏幕密度，用于将dp转为px
        density = context.getResources().getDisplayMetrics().density;
        // 将边角宽设置为20dp
        cornerLength = (int) (20 * density);
    }

    public void clearResultBitmap() {
        // The field is cleared before the bitmap is recycled, so a draw never reaches a recycled
        // bitmap through it. invalidate then redraws with the lighter mask and restarts the scan
        // animation.
        Bitmap toRecycle = resultBitmap;
        resultBitmap = null;
        if (toRecycle != null) {
            toRecycle.recycle();
        }
        invalidate();
    }

    public void addPossibleResultPoint(ResultPoint point) {
        possibleResultPoints.add(point);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Without a framing rectangle nothing is drawn, and no further redraw is scheduled from
        // here.
        Rect frame = cameraManager.getFramingRect();

        if (frame == null) {
            return;
        }
        if (!boundsInitialized) {
            boundsInitialized = true;
            scanLineY = frame.top;
            frameBottom = frame.bottom;
        }

        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // The mask alpha is 0x60 while scanning and 0xB0 while a result bitmap is shown, so the
        // result screen is darker.
        paint.setColor(resultBitmap != null ? resultMaskColor : maskColor);
        canvas.drawRect(0, 0, width, frame.top, paint);// 扫描区域上方
        // The four strips leave the rectangle uncovered, treating its right and bottom edges as
        // inclusive. For example, for a frame of (100,200,400,500) the left strip covers x 0..100
        // and y 200..501, and the right strip starts at x 401.
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);// 扫描区域左边
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);// 扫描区域右边
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);// 扫描区域下方

        if (resultBitmap != null) {
            // Draw the opaque result bitmap over the scanning rectangle
            paint.setAlpha(0xFF);
            canvas.drawBitmap(resultBitmap, frame.left, frame.top, paint);
        } else {
            paint.setColor(Color.WHITE);
            canvas.drawRect(frame.left, frame.top, frame.right + 1, frame.top + 2, paint);
            canvas.drawRect(frame.left, frame.top + 2, frame.left + 2, frame.bottom - 1, paint);
            canvas.drawRect(frame.right - 1, frame.top, frame.right + 1, frame.bottom - 1, paint);
            canvas.drawRect(frame.left, frame.bottom - 1, frame.right + 1, frame.bottom + 1, paint);

            paint.setColor(0xFF0EC3FF);
            paint.setAntiAlias(true);
            // The corner brackets sit outside the border, offset by spaceToLine - 2 = 8 px. For
            // example, with left 100, top 200 and cornerLength 40, the top-left horizontal bar
            // spans x 92..132, y 192..202, and the vertical bar spans x 92..102, y 192..232.
            int spaceToLine = 10;
            // 左上角
            canvas.drawRect(frame.left - spaceToLine + 2, frame.top - spaceToLine + 2, frame.left + cornerLength - spaceToLine + 2,
                    frame.top + 2, paint);
            canvas.drawRect(frame.left - spaceToLine + 2, frame.top - spaceToLine + 2, frame.left + 2,
                    frame.top + cornerLength - spaceToLine + 2, paint);

            // 右上角
            canvas.drawRect(frame.right - cornerLength + spaceToLine - 2, frame.top - spaceToLine + 2, frame.right + spaceToLine - 2,
                    frame.top + 2, paint);
            canvas.drawRect(frame.right - 2, frame.top - spaceToLine + 2, frame.right + spaceToLine - 2, frame.top + cornerLength - spaceToLine + 2, paint);

            // 左下角
            canvas.drawRect(frame.left - spaceToLine + 2, frame.bottom - 2, frame.left + cornerLength - spaceToLine + 2, frame.bottom + spaceToLine - 2, paint);
            canvas.drawRect(frame.left - spaceToLine + 2, frame.bottom - cornerLength + spaceToLine - 2, frame.left + 2, frame.bottom + spaceToLine - 2, paint);

            // 右下角
            canvas.drawRect(frame.right - cornerLength + spaceToLine - 2, frame.bottom - 2, frame.right + spaceToLine - 2,
                    frame.bottom + spaceToLine - 2, paint);
            canvas.drawRect(frame.right - 2, frame.bottom - cornerLength + spaceToLine - 2, frame.right + spaceToLine - 2,
                    frame.bottom + spaceToLine - 2, paint);

            // 每次刷新界面，扫描线往下移动5像素
            scanLineY += 5;
            // Wraps back to the top once the line reaches the bottom. For example, with top 200
            // and bottom 500 the line is drawn at y 205, 210 … 495, and then 500 resets it to 200.
            if (scanLineY >= frame.bottom) {
                scanLineY = frame.top;
            }
            Rect lineRect = new Rect();
            lineRect.left = frame.left;
            lineRect.right = frame.right;
            lineRect.top = scanLineY;
            // The line image is stretched to the rectangle's width and 18 px of height, so near
            // the bottom it extends past the rectangle.
            lineRect.bottom = scanLineY + 18;
            canvas.drawBitmap(((BitmapDrawable) (getResources().getDrawable(R.drawable.qr_scan_line))).getBitmap(), null, lineRect, paint);

            // 只刷新矩形框的部分
            postInvalidateDelayed(30, frame.left, frame.top, frame.right, frame.bottom);
        }
    }

    public void setCameraManager(CameraFrameManager cameraManager) {
        this.cameraManager = cameraManager;
    }
}
