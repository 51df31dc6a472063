/*
 * Fills a drop-shaped path centred in the view. The shape is a circle of the configured radius,
 * drawn as four cubic quarter arcs, whose two upper arcs start from a tip 25 px above the circle's
 * top. The path is built once in the constructor and only drawn in onDraw.
 */
package com.drasatro.moji.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.drasatro.moji.R;

public class WaterView extends View {

    private final Paint paint=new Paint();
    private final Path path=new Path();
    /**
     * Circle radius in pixels; it is final, so the path never changes after construction.
     */
    private final float radius;

    public WaterView(Context context){
        this(context, null);
    }

    public WaterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Index 0 of the styleable is read as the fill colour (default black) and index 1 as the
        // radius (default 20 px).
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WaterView);
        paint.setColor(a.getColor(0, Color.BLACK));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        radius = a.getDimension(1, 20f);
        a.recycle();
        buildWavePath();
    }

    private void buildWavePath() {
        path.reset();
        // 0.5522848 为用三次贝塞尔曲线近似四分之一圆的系数
        // 构建右半部分
        path.lineTo(0, -radius -25f);
        // The upper-right arc ends at (radius, 0), and the lines back through the origin close
        // each quarter wedge so the fill has no gaps at the centre.
        path.cubicTo(radius * 0.5522848f, -radius, radius, -radius * 0.5522848f, radius, 0);
        path.lineTo(0, 0);
        path.lineTo(0, radius);
        path.cubicTo(radius * 0.5522848f, radius, radius, radius * 0.5522848f, radius, 0);
        path.lineTo(0, 0);
        // 构建左半部分
        path.lineTo(0, -radius-25f);
        path.cubicTo(-radius * 0.5522848f, -radius, -radius, -radius * 0.5522848f, -radius, 0);
        path.lineTo(0, 0);
        path.lineTo(0, radius);
        path.cubicTo(-radius * 0.5522848f, radius, -radius, radius * 0.5522848f, -radius, 0);
        path.lineTo(0, 0);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Path coordinates are centred on (0,0), so the origin is moved to the view's centre; save
        // and restore keep the translation from affecting other drawing.
        canvas.translate(getWidth() / 2, getHeight() / 2);
        canvas.drawPath(path, paint);
        canvas.restore();
    }
}
