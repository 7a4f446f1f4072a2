/*
 * Draws a wobbling closed blob. Eight points 45° apart on a unit circle are joined by cubic curves
 * and scaled by the given radius. The static block computes each point's two control points once,
 * a fixed distance along its tangent on either side. Each point drifts around its own small circle
 * with a per-instance period, so the outline shifts over time. draw fills the path with the
 * caller's paint.
 */
package com.larvalabs.boo;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

public class PetalBlob {

	private static final float SQRT_HALF = (float)Math.sqrt(0.5);
	
	private static final int petals = 8;
	private static final float[] petalX = new float[] { 0f, SQRT_HALF, 1.0f, SQRT_HALF, 0f, -SQRT_HALF, -1.0f, -SQRT_HALF };
	private static final float[] petalY = new float[] { 1.0f, SQRT_HALF, 0f, -SQRT_HALF, -1.0f, -SQRT_HALF, 0f, SQRT_HALF };
	private static final float[] petalAngle = new float[] { 0f, (float)-Math.PI / 4f, (float)-Math.PI / 2f, (float)-Math.PI * 0.75f, (float)Math.PI, (float)Math.PI * 0.75f, (float)Math.PI / 2f, (float)Math.PI / 4f };
	
	private static final float[] ctrlX1 = new float[8];
	private static final float[] ctrlY1 = new float[8];
	
	private static final float[] ctrlX2 = new float[8];
	private static final float[] ctrlY2 = new float[8];
	
	private static int[] petalColors = new int[petals];
	
	static {
		float[] hsv = new float[3];
		hsv[1] = 1.0f;
		hsv[2] = 1.0f;		
		for (int i = 0; i < petals; i++) {
			// Control points on either side of each petal point, along its angle
			ctrlX1[i] = (float)(petalX[i] - 0.265203088521957f * Math.cos(petalAngle[i]));		
			ctrlX2[i] = (float)(petalX[i] + 0.265203088521957f * Math.cos(petalAngle[i]));  
			ctrlY1[i] = (float)(petalY[i] - 0.265203088521957f * Math.sin(petalAngle[i]));
			ctrlY2[i] = (float)(petalY[i] + 0.265203088521957f * Math.sin(petalAngle[i]));

			hsv[0] = i * 360 / (float)petals;
			// Hues step 45° apart; the mask lowers alpha from 0xff to 0x80, about half opaque.
			petalColors[i] = (0x80ffffff & Color.HSVToColor(hsv));
		}
	}
		
	private int[] phases = new int[petals];
	
	private Path path;
	private Paint paint;
	
	public PetalBlob() {
		for (int i = 0; i < petals; i++) {
			// Each point gets its own period between 1500 and 2500, so the points drift out of
			// step with one another.
			phases[i] = MathUtil.randomInt(1500, 2500);
		}
		path = new Path();
		paint = new Paint();
		paint.setAntiAlias(true);
	}

	public void draw(Canvas canvas, Paint basePaint, float radius, long time) {
		// Reset each draw so only this frame's outline is filled.
		path.reset();
		
		for (int i = 0; i < petals; i++) {
			int nextIndex = (i + 1) % petals;
			float phase1 = MathUtil.modFraction(time, phases[i]) * ((float)Math.PI * 2.0f);
			float phase2 = MathUtil.modFraction(time, phases[nextIndex]) * ((float)Math.PI * 2.0f);
			// The offset always has length 0.035 × radius, e.g. 3.5 for radius 100, at the angle
			// given by the point's phase.
			float offset1x = (float)(Math.cos(phase1) * radius * 0.035f);
			float offset1y = (float)(Math.sin(phase1) * radius * 0.035f);
			float offset2x = (float)(Math.cos(phase2) * radius * 0.035f);
			float offset2y = (float)(Math.sin(phase2) * radius * 0.035f);						
			// The path starts at point 0 with its offset; the last curve ends at point 0 with the
			// same phase, so the outline joins up.
			if (i == 0) {
				path.moveTo((radius * petalX[i]) + offset1x, (radius * petalY[i]) + offset1y);
			}
			// The curve leaves point i toward its second control point and enters the next point
			// from its first, each moved by that point's own offset, so neighbouring curves meet
			// without a kink.
			path.cubicTo((radius * ctrlX2[i]) + offset1x, (radius * ctrlY2[i]) + offset1y, 
					(radius * ctrlX1[nextIndex]) + offset2x, (radius * ctrlY1[nextIndex]) + offset2y, 
					offset2x + (radius * petalX[nextIndex]), offset2y + (radius * petalY[nextIndex]));
		}	
		path.close();
		
		canvas.drawPath(path, basePaint);
	}

	
}
