/*
 * Fills the view with a radial gradient whose colours, centre and radius come from XML attributes,
 * and cross-fades to a new gradient on request. startTransition puts the new gradient on a second
 * paint. Each draw paints the base gradient, then the new one over it at an alpha that rises over
 * 1500. When the fade ends the two paints swap roles. onMeasure rebuilds the base shader for the
 * measured size from the stored colours.
 */
package com.larvalabs.boo;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class RadialGradientView extends View {

	private Paint basePaint;
	private Paint fadePaint;

	private boolean animating = false;
	private long animStartMillis = 0;

	private int startColor;
	private int endColor;

	// Fractions of the view's width (radius, center X) and height (center Y)
	private final float radiusPercent;
	private final float centerXPercent;
	private final float centerYPercent;

	/**
	 * Colours of the gradient being faded in; they replace startColor and endColor only when the
	 * fade completes.
	 */
	private int pendingStartColor;
	private int pendingEndColor;

	public RadialGradientView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RadialGradientView, 0, 0);
		startColor = typedArray.getColor(R.styleable.RadialGradientView_startColor, Color.RED);
		endColor = typedArray.getColor(R.styleable.RadialGradientView_endColor, Color.BLACK);
		radiusPercent = typedArray.getFloat(R.styleable.RadialGradientView_gradientRadiusWidthPercent, 1.0f);
		centerXPercent = typedArray.getFloat(R.styleable.RadialGradientView_centerX, 0.5f);
		centerYPercent = typedArray.getFloat(R.styleable.RadialGradientView_centerY, 0.5f);
		typedArray.recycle();
		
		basePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		basePaint.setDither(true);
		fadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fadePaint.setDither(true);		
	}

	/**
	 * Width 1000 and height 2000 with default attributes give centre (500, 1000) and radius 1000;
	 * null stops spread the two colours evenly, and CLAMP fills beyond the radius with endColor.
	 */
	private RadialGradient createGradient(int startColor, int endColor, int w, int h) {
		 return new RadialGradient(w * centerXPercent,
                 h * centerYPercent, w * radiusPercent,
                 new int[] {startColor, endColor}, null, Shader.TileMode.CLAMP);			
	}
	
	/**
	 * A call during a fade restarts it from zero with the new gradient. The gradient is sized from
	 * the view's current width and height.
	 */
	public void startTransition(int startColor, int endColor) {
		pendingStartColor = startColor;
		pendingEndColor = endColor;
		animStartMillis = System.currentTimeMillis();
		animating = true;
		RadialGradient gradient = createGradient(startColor, endColor, getWidth(), getHeight());
 		fadePaint.setShader(gradient);
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// The base is drawn first so the fading gradient blends over it.
		canvas.drawRect(0, 0, getWidth(), getHeight(), basePaint);
		if (animating) {
			long elapsed = System.currentTimeMillis() - animStartMillis;
			int alpha = MathUtil.clampedRemapInt(elapsed, 0f, 1500f, 0, 255);
			fadePaint.setAlpha(alpha);
			canvas.drawRect(0, 0, getWidth(), getHeight(), fadePaint);
			if (elapsed >= 1500) {
				animating = false;				
				// Full opacity again, because this paint becomes the base and is drawn without a
				// fade.
				fadePaint.setAlpha(255);
				startColor = pendingStartColor;
				endColor = pendingEndColor;
				// The finished gradient becomes the base, and its colours the ones that onMeasure
				// rebuilds it from. The old base paint is reused for the next fade.
				Paint temp = basePaint;
				basePaint = fadePaint;
				fadePaint = temp;
			} else {
				// Asks for another frame until the fade completes; afterwards no more redraws are
				// requested here.
				postInvalidate();
			}
		}
	}	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		// Only the base shader is rebuilt; during a fade the fading paint keeps the size it was
		// built with.
		RadialGradient gradient = createGradient(startColor, endColor, w, h);
		basePaint.setShader(gradient);
	}
}
