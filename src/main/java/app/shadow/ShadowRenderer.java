/*
 * Draws soft shadows for rounded shapes in two parts: radial gradients for corners and linear
 * gradients for straight edges. setShadowColor derives three alpha levels from one color, and
 * drawCorner and drawEdge both build their shaders from these. Both draw methods change the RectF
 * they are given, so callers must pass a copy if they still need the original bounds.
 */
package app.shadow;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

import androidx.core.graphics.ColorUtils;

public class ShadowRenderer {
    private final Path path = new Path();
    private final Paint fillPaint;
    private Paint clipPaint = new Paint();
    private final Paint cornerPaint;
    private final Paint edgePaint;
    private int shadowStartColor;
    private int shadowMidColor;
    private int shadowEndColor;
    /**
     * Static and shared by every instance; drawCorner overwrites entries 1 and 2 on each call, so
     * a call's stops depend only on its own arguments.
     */
    private static final float[] radialStops = {0.0F, 0.0F, 0.5F, 1.0F};
    private static final float[] linearStops = {0.0F, 0.5F, 1.0F};
    private static final int[] radialColors = new int[4];
    private static final int[] linearColors = new int[3];

    public ShadowRenderer() {
        // setShadowColor replaces the alpha, so only this value's RGB part (black) matters.
        this(-16777216);
    }

    public void drawCorner(Canvas canvas, Matrix transform, RectF bounds, int size, float startAngle, float sweepAngle) {
        // A negative sweep draws the gradient reversed, without building the wedge path and
        // without growing the bounds.
        boolean drawShadowmapForward = sweepAngle < 0.0F;
        Path arcShadowPath = this.path;
        if (drawShadowmapForward) {
            radialColors[0] = 0;
            radialColors[1] = this.shadowEndColor;
            radialColors[2] = this.shadowMidColor;
            radialColors[3] = this.shadowStartColor;
        } else {
            arcShadowPath.rewind();
            arcShadowPath.moveTo(bounds.centerX(), bounds.centerY());
            arcShadowPath.arcTo(bounds, startAngle, sweepAngle);
            arcShadowPath.close();
            // Grows the bounds outward by size on every side, so the gradient runs from the arc's
            // edge out to size beyond it.
            bounds.inset((float)(-size), (float)(-size));
            radialColors[0] = 0;
            radialColors[1] = this.shadowStartColor;
            radialColors[2] = this.shadowMidColor;
            radialColors[3] = this.shadowEndColor;
        }

        float radius = bounds.width() / 2.0F;
        if (radius > 0.0F) {
            // Fraction of the radius where the shadow begins, e.g. width 40 after the inset and
            // size 10 give radius 20, stop 0.5 and a mid stop of 0.75.
            float shadowRadius = 1.0F - (float)size / radius;
            radialStops[1] = shadowRadius;
            radialStops[2] = shadowRadius + (1.0F - shadowRadius) / 2.0F;
            RadialGradient radialGradient = new RadialGradient(bounds.centerX(), bounds.centerY(), radius, radialColors, radialStops, Shader.TileMode.CLAMP);
            this.cornerPaint.setShader(radialGradient);
            canvas.save();
            canvas.concat(transform);
            // Stretches the circular gradient vertically to the bounds' height-to-width ratio.
            canvas.scale(1.0F, bounds.height() / bounds.width());
            if (!drawShadowmapForward) {
                // Cuts out the wedge inside the original arc, so the shadow only appears outside
                // the shape.
                canvas.clipPath(arcShadowPath, Region.Op.DIFFERENCE);
                canvas.drawPath(arcShadowPath, clipPaint);
            }

            canvas.drawArc(bounds, startAngle, sweepAngle, true, cornerPaint);
            canvas.restore();
        }
    }

    public void drawEdge(Canvas canvas, Matrix transform, RectF bounds, int size) {
        // Together with the offset, this moves the top up by size and leaves the bottom where it
        // was, so the rect grows upward by size.
        bounds.bottom += (float)size;
        bounds.offset(0.0F, (float)(-size));
        linearColors[0] = this.shadowEndColor;
        linearColors[1] = this.shadowMidColor;
        linearColors[2] = this.shadowStartColor;
        // Runs vertically from transparent at the new top to the strongest shadow at the bottom.
        Shader shader = new LinearGradient(bounds.left, bounds.top, bounds.left, bounds.bottom, linearColors, linearStops, Shader.TileMode.CLAMP);
        this.edgePaint.setShader(shader);
        canvas.save();
        canvas.concat(transform);
        canvas.drawRect(bounds, this.edgePaint);
        canvas.restore();
    }

    public void setShadowColor(int shadowColor) {
        // Alphas out of 255 give a falloff from about 27% through 8% to fully transparent.
        this.shadowStartColor = ColorUtils.setAlphaComponent(shadowColor, 68);
        this.shadowMidColor = ColorUtils.setAlphaComponent(shadowColor, 20);
        this.shadowEndColor = ColorUtils.setAlphaComponent(shadowColor, 0);
        fillPaint.setColor(this.shadowStartColor);
    }

    public ShadowRenderer(int shadowColor) {
        // Must exist before setShadowColor, which sets its color.
        this.fillPaint = new Paint();
        this.setShadowColor(shadowColor);
        this.clipPaint.setColor(0);
        // Flag 4 is Paint.DITHER_FLAG, which smooths the gradient banding.
        this.cornerPaint = new Paint(4);
        this.cornerPaint.setStyle(Paint.Style.FILL);
        // Copies the corner paint's flags and fill style; its shader is set separately in
        // drawEdge.
        this.edgePaint = new Paint(this.cornerPaint);
    }

    public Paint getFillPaint() {
        return fillPaint;
    }
}
