/*
 * Eases input 0 to output 0, since sin(-π/2) = -1, then overshoots and settles toward 1.
 */
package com.larvalabs.boo;

import android.view.animation.Interpolator;

public class ElasticInterpolator implements Interpolator {
	public float getInterpolation(float input) {
		return (float)(1 + (Math.pow(2, -15.0 * input * input) * Math.sin((((input * input) - 0.075f) * ((float)Math.PI * 2.0f)) / 0.3)));
	}
}
