/*
 * Draws one filled rounded rectangle scaled to the view's current size.
 */
package com.bradator.android.euicc.widget.system;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The insert-SIM illustration: a placeholder that draws one solid SIM-card shape.
 */
public class IllustrationVideoView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IllustrationVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The colour includes alpha FF, so the shape is opaque.
        paint.setColor(0xFF1A73E8);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth(), h = getHeight();
        // A 200 by 400 view gives a shape from x 60 to 140 and y 40 to 360, with corner radius 8.
        canvas.drawRoundRect(w * 0.3f, h * 0.1f, w * 0.7f, h * 0.9f, w * 0.04f, w * 0.04f, paint);
    }
}
