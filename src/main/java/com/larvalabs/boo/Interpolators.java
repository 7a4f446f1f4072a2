/*
 * Holds three shared easing curves. Each is a cubic Bézier interpolator whose start is fixed at
 * (0, 0) and end at (1, 1), and whose two inner control points are the arguments.
 */
package com.larvalabs.boo;

import android.support.v4.view.animation.PathInterpolatorCompat;
import android.view.animation.Interpolator;

public class Interpolators {

    public static final Interpolator FAST_OUT_SLOW_IN = PathInterpolatorCompat.create(0.4f, 0.0f, 0.2f, 1.0f);
    public static final Interpolator LINEAR_OUT_SLOW_IN = PathInterpolatorCompat.create(0.0f, 0.0f, 0.2f, 1.0f);
    public static final Interpolator FAST_OUT_LINEAR_IN = PathInterpolatorCompat.create(0.4f, 0.0f, 1.0f, 1.0f);

}
