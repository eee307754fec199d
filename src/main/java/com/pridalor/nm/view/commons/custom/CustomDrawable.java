/*
 * Draws a filled rounded rectangle in one colour. The constructor fixes the colour, intrinsic size
 * and corner radius, and draw stretches the shape to whatever bounds are current, so the intrinsic
 * size only matters to callers that ask for it.
 */
package com.pridalor.nm.view.commons.custom;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Solid rounded rectangle in one colour (badge background). Its intrinsic size is width x height
 * pixels; it fills whatever bounds it gets, with corners of the given radius.
 */
public class CustomDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final int width;
    private final int height;
    private final int radius;

    public CustomDrawable(int color, int width, int height, int radius) {
        paint.setColor(color);
        this.width = width;
        this.height = height;
        this.radius = radius;
    }

    @Override
    public void draw(Canvas canvas) {
        // The bounds are copied into the reused RectF on each draw, so the shape follows setBounds
        // without a new allocation.
        rect.set(getBounds());
        canvas.drawRoundRect(rect, radius, radius, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent, because the rounded corners and any alpha that is set leave see-through
        // pixels.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }
}
