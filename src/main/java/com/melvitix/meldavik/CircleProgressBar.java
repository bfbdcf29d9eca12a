/*
 * Draws a progress ring with the current progress number in its centre, fitted to the view's
 * shorter side. A pale full ring is painted first. Over it goes an arc in the circle colour that
 * starts at twelve o'clock and shrinks as progress nears the maximum, and then the number. Callers
 * set the maximum and then the progress. Only the progress setters trigger a redraw, so a new
 * maximum appears on the next progress update.
 */
package com.melvitix.meldavik;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.meldavik.phoneface.ui.view.Tools;
import com.meldavik.utils.Logs;

public class CircleProgressBar extends View {
    // 最大进度
    private int maxProgress = 10;
    // 当前进度
    private int progress = maxProgress;
    // 字体颜色
    private int mTextColor = Color.WHITE;
    // 圆圈颜色
    private int mCircleColor = 0xff63b8ff;
    // 圆环颜色
    private int mCircleRollColor = Color.parseColor("#0039ff");
    // 圆环背景颜色
    private int mCircleBgColor = Color.parseColor("#55e4eaff");

    /**
     * Ring thickness in pixels: both constructors convert 4dp through Tools.dipToPx.
     */
    private int progressStrokeWidth;
    /**
     * Last maximum passed to setMaxProgress. It starts at 0, so the first non-zero maximum is
     * always applied.
     */
    private int mTempMaxProgress;

    RectF oval = new RectF();
    Paint paint = new Paint();

    public CircleProgressBar(Context context) {
        super(context);
        this.progressStrokeWidth = Tools.dipToPx(context, 4);
        Logs.i("info", "dipToPx(context, 3):" + progressStrokeWidth);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.progressStrokeWidth = Tools.dipToPx(context, 4);
        Logs.i("info", "dipToPx(context, 3):" + progressStrokeWidth);
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = this.getHeight(); //获取当前高度
        int width = this.getWidth();  //获取当前宽度
        // Uses the shorter side for both, so the ring stays round and sits in the top-left square
        // of the view.
        if (width != height) {   //判断得到的高度、宽度的值是否相等
            width = height = Math.min(width, height); //如果不相等取最小值，得到一个边长相等的矩形
        }
        paint.setAntiAlias(true);  // 消除锯齿
        paint.setColor(mCircleBgColor);
        canvas.drawColor(Color.TRANSPARENT);
        paint.setStrokeWidth(progressStrokeWidth); // 设置圆环的宽度
        paint.setStyle(Paint.Style.STROKE);  // 设置空心
        // Insets the bounds by half the stroke because the stroke is centred on the path and would
        // otherwise be clipped. With an 8px stroke the oval runs from 4 to the side minus 4.
        oval.left = progressStrokeWidth / 2;
        oval.top = progressStrokeWidth / 2;
        // 定义的圆弧的形状和大小的界限
        oval.right = width - progressStrokeWidth / 2;
        oval.bottom = height - progressStrokeWidth / 2;
        paint.setColor(mCircleBgColor);
        canvas.drawArc(oval, -90, 360, true, paint);
        paint.setStrokeCap(Paint.Cap.ROUND);
        canvas.drawArc(oval, -90, 360, true, paint);
        paint.setColor(
                mCircleColor);  // 设置进度的颜色
        paint.setStrokeCap(Paint.Cap.ROUND);//画笔线头设置为圆形
        // Multiplying before dividing keeps integer precision. Progress 3 of 10 gives 360*3/10 =
        // 108, a sweep of 252 degrees clockwise from the top. Progress equal to the maximum gives
        // a sweep of 0.
        canvas.drawArc(oval, -90, 360 - 360 * progress / maxProgress, false, paint); //根据进度画圆弧
        // 设置描边的粗细为屏幕密度
        paint.setStrokeWidth(getContext().getResources().getDisplayMetrics().density);
        String progressStr = progress + "";
        // Example: a 300px square gives 100px text. Its baseline at 150 + 33 = 183 roughly centres
        // the digits vertically, and the x offset subtracts half the measured width to centre them
        // horizontally.
        int textSize = height / 3;  //圆环内文字的大小
        paint.setTextSize(textSize);
        paint.setColor(mTextColor);
        int textWidth = (int) paint.measureText(progressStr, 0,
            progressStr.length()); //圆环内文字的长度
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawText(progressStr, width / 2 - textWidth / 2, height / 2 + textSize / 3, paint);
        paint.setStrokeWidth(1);  //指的是画笔的粗细
        int percentTextSize = height / 4;  // 百分号大小
        int percentTextWidth = (int) paint.measureText("%", 0, "%".length());

        paint.setTextSize(height / 4);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * 设置进度条颜色
     */
    public void setCircleColor(int mCircleColor) {
        this.mCircleColor = mCircleColor;
    }

    /**
     * 设置圆环颜色
     */
    public void setCircleRollColor(int mCircleRollColor) {
        this.mCircleRollColor = mCircleRollColor;
    }

    /**
     * 设置最大进度
     */
    public void setMaxProgress(int maxProgress) {
        // Does not invalidate, so the ring keeps its old arc until setProgress or
        // setProgressNotInUiThread runs.
        if (this.mTempMaxProgress != maxProgress) {
            this.mTempMaxProgress = maxProgress;
            this.maxProgress = this.mTempMaxProgress;
        }
    }

    /**
     * 设置进度
     */
    public void setProgress(int progress) {
        this.progress = progress;
        // invalidate must be called on the UI thread; from worker threads use
        // setProgressNotInUiThread.
        this.invalidate(); // 刷新view，执行onDraw方法
    }

    // 非ui线程去刷新UI
    public void setProgressNotInUiThread(int progress) {
        this.progress = progress;
        // postInvalidate queues the redraw on the UI thread, so this may be called from any
        // thread.
        this.postInvalidate(); // 刷新view，执行onDraw方法
    }

    /**
     * 更改字体颜色
     */
    public void setTextColor(int textColor) {
        this.mTextColor = textColor;
    }
}
