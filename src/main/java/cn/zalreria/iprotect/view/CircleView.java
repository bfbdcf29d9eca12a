/*
 * Draws a filled, anti-aliased circle centred in the view, sized to the smaller half-dimension
 * unless a positive radius has been set.
 */
package cn.zalreria.iprotect.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleView extends View {
    private float circleRadius = 0;
    private int cirCleColor = Color.BLACK;

    public CircleView(Context context) {
        super(context);
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int y = getHeight() / 2;
        int x = getWidth() / 2;
        // The radius defaults to half the smaller side: a 200x120 view gives x=100 and y=60, so
        // the radius is 60.
        float radius = x < y ? x : y;


        // Radii at or below 0.0001, including the default 0 and negatives, fall back to the fitted
        // radius.
        if (circleRadius > 0.0001f)
            radius = circleRadius;


        Paint paint = new Paint();

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(cirCleColor);

        canvas.drawCircle(x, y, radius, paint);
    }

    /**
     * Neither setter calls invalidate, so a change appears only on the next draw.
     */
    public void setCirCleColor(int cirCleColor) {
        this.cirCleColor = cirCleColor;
    }

    public void setCircleRadius(float radius){
        circleRadius = radius;
    }
}
