/*
 * Draws a rule-of-thirds grid: two horizontal and two vertical lines in the accent colour split
 * the view into nine equal cells, drawn over whatever the base View draws.
 */
package com.qualetro.cooldp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.qualetro.cooldp.R;

public class PicLineView extends View {
    public PicLineView(Context context) {
        this(context, null);
    }

    public PicLineView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public PicLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void drawGrid(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        // Stroke width 1 is in pixels, not density-independent units, so the line looks thinner on
        // denser screens.
        paint.setStrokeWidth(1);
        paint.setColor(getResources().getColor(R.color.color_accent));
        paint.setAntiAlias(true);

        // Lines sit at one and two thirds of each side, e.g. a 300 x 600 view gets horizontal
        // lines at y 200 and 400 and vertical ones at x 100 and 200.
        canvas.drawLine(0, height / 3, width, height / 3, paint);
        canvas.drawLine(0, height * 2 / 3, width, height * 2 / 3, paint);
        canvas.drawLine(width / 3, 0, width / 3, height, paint);
        canvas.drawLine(width * 2 / 3, 0, width * 2 / 3, height, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawGrid(canvas);
    }
}
