/*
 * Static helpers for random values, linear range remapping and building perspective matrices. The
 * random helpers pass uniform draws from RANDOM through the remap functions. setWarpMatrix runs
 * the corners of a square through applyRadialDistortion and hands the original and moved corners
 * to setQuadMatrix. The matrix helpers share static point arrays and a scratch vector, so calls to
 * them must not overlap across threads.
 */
package com.larvalabs.boo;

import android.graphics.Matrix;
import android.view.animation.Interpolator;

import java.util.List;
import java.util.Random;

public class MathUtil {

    public static final float SQRT_2 = (float) Math.sqrt(2.0f);
    public static final float SQRT_HALF_PI = (float) Math.sqrt(Math.PI / 2);

    /**
     * Single generator shared by every random helper below.
     */
    public static final Random RANDOM = new Random();

    private static float[] affineSrc = new float[6];
    private static float[] affineDst = new float[6];

    /**
     * Reused by setQuadMatrix to hold four interleaved (x, y) pairs each, in the layout
     * setPolyToPoly reads.
     */
    private static float[] quadSrc = new float[8];
    private static float[] quadDst = new float[8];

    /**
     * Output buffer for applyRadialDistortion. setWarpMatrix copies each result out before the
     * next call overwrites it.
     */
    private static Vec2 scratchPoint = new Vec2();

    /**
     * nextFloat lies in [0, 1), so the result lies in [min, max). For example, 0.25 with min 10
     * and max 20 gives 12.5.
     */
    public static float randomFloat(float min, float max) {
        return remap(RANDOM.nextFloat(), 0.0f, 1.0f, min, max);
    }

    /**
     * Maps a value from the input range to the output range, with no clamping performed.
     */
    public static float remap(float value, float inMin, float inMax, float outMin, float outMax) {
        // If inMin equals inMax, this divides by zero and yields infinity or NaN. Example: 5 in
        // [0, 10] mapped to [100, 200] gives 0.5 * 100 + 100 = 150.
        return (value - inMin) / (inMax - inMin) * (outMax - outMin) + outMin;
    }

    public static float remapInterpolated(float value, float inMin, float inMax, float outMin, float outMax, Interpolator interpolator) {
        // t is not clamped, so the interpolator receives values outside [0, 1] whenever value
        // leaves the input range.
        float t = (value - inMin) / (inMax - inMin);
        return interpolator.getInterpolation(t) * (outMax - outMin) + outMin;
    }

    /**
     * Returns how far the value is into its current period, as a fraction from 0 to 1.
     */
    public static float modFraction(long value, float period) {
        // Java's % keeps the sign of value, so a negative value gives a negative fraction.
        // Example: 2500 with period 1000 leaves 500, which maps to 0.5.
        return remap(value % period, 0.0f, period, 0.0f, 1.0f);
    }

    public static int remapInt(float value, float inMin, float inMax, int outMin, int outMax) {
        // The cast truncates toward zero, so 2.9 becomes 2 and -2.9 becomes -2.
        return (int) ((value - inMin) / (inMax - inMin) * (outMax - outMin) + outMin);
    }

    public static int randomInt(int min, int max) {
        // Maps [0, 1) onto [min, max + 1) and truncates, so each integer from min to max gets an
        // equal share. Example: min 1, max 6 and a draw of 0.99 give 1 + 0.99 * 6 = 6.94, which
        // truncates to 6.
        int result = remapInt(RANDOM.nextFloat(), 0.0f, 1.0f, min, max + 1);
        // Just in case we get the maximum value from rounding the input.
        return result != (max + 1) ? result : max;
    }

    public static long remapLong(double value, double inMin, double inMax, long outMin, long outMax) {
        return (long) ((value - inMin) / (inMax - inMin) * (outMax - outMin) + outMin);
    }

    public static long randomLong(long min, long max) {
        // Same scheme as randomInt, but with a double draw and long arithmetic.
        long result = remapLong(RANDOM.nextDouble(), 0.0, 1.0, min, max + 1);
        // Just in case we get the maximum value from rounding the input.
        return result != (max + 1) ? result : max;
    }

    public static <T> T randomElement(List<T> elements) {
        // Throws for an empty list, because nextInt requires a positive bound.
        return elements.get(RANDOM.nextInt(elements.size()));
    }

    /** Sets the matrix to map the four source corners onto the four destination corners. */
    public static void setQuadMatrix(float s1x,
                                     float s1y,
                                     float s2x,
                                     float s2y,
                                     float s3x,
                                     float s3y,
                                     float s4x,
                                     float s4y,
                                     float d1x,
                                     float d1y,
                                     float d2x,
                                     float d2y,
                                     float d3x,
                                     float d3y,
                                     float d4x,
                                     float d4y,
                                     Matrix matrix) {
        quadSrc[0] = s1x;
        quadSrc[1] = s1y;

        quadSrc[2] = s2x;
        quadSrc[3] = s2y;

        quadSrc[4] = s3x;
        quadSrc[5] = s3y;

        quadSrc[6] = s4x;
        quadSrc[7] = s4y;

        quadDst[0] = d1x;
        quadDst[1] = d1y;

        quadDst[2] = d2x;
        quadDst[3] = d2y;

        quadDst[4] = d3x;
        quadDst[5] = d3y;

        quadDst[6] = d4x;
        quadDst[7] = d4y;

        // A count of 4 makes setPolyToPoly fit a full perspective transform rather than an affine
        // one, so corners must be listed in the same order for source and destination.
        matrix.setPolyToPoly(quadSrc, 0, quadDst, 0, 4);
    }

    /**
     * Corners are taken in the order (-,-), (+,-), (+,+), (-,+) relative to the center. The
     * distortion measures angle and distance from the origin, not from centerX and centerY.
     */
    public static void setWarpMatrix(float centerX, float centerY, float halfSize, float warpFactor, float squareRadiusFactor, Matrix matrix) {
        float s1x = centerX - halfSize;
        float s1y = centerY - halfSize;
        float s2x = centerX + halfSize;
        float s2y = centerY - halfSize;
        float s3x = centerX + halfSize;
        float s3y = centerY + halfSize;
        float s4x = centerX - halfSize;
        float s4y = centerY + halfSize;

        applyRadialDistortion(s1x, s1y, warpFactor, squareRadiusFactor, scratchPoint);
        float d1x = scratchPoint.x;
        float d1y = scratchPoint.y;

        applyRadialDistortion(s2x, s2y, warpFactor, squareRadiusFactor, scratchPoint);
        float d2x = scratchPoint.x;
        float d2y = scratchPoint.y;

        applyRadialDistortion(s3x, s3y, warpFactor, squareRadiusFactor, scratchPoint);
        float d3x = scratchPoint.x;
        float d3y = scratchPoint.y;

        applyRadialDistortion(s4x, s4y, warpFactor, squareRadiusFactor, scratchPoint);
        float d4x = scratchPoint.x;
        float d4y = scratchPoint.y;

        setQuadMatrix(s1x, s1y, s2x, s2y, s3x, s3y, s4x, s4y, d1x, d1y, d2x, d2y, d3x, d3y, d4x, d4y, matrix);
    }

    private static void applyRadialDistortion(float x, float y, float warpFactor, float squareRadiusFactor, Vec2 result) {
        // Works in polar form around the origin: the angle is kept and only the distance is
        // reshaped.
        double angle = Math.atan2(y, x);
        // The distance is normalized by warpFactor and capped at 1, so every point beyond
        // warpFactor lands exactly warpFactor from the origin.
        double distance = Math.min(1.0, Math.hypot(x, y) / warpFactor);
        // Blends sqrt(d) and d by squareRadiusFactor: 0 leaves d unchanged, and 1 pushes it out to
        // sqrt(d). Example: d 0.25 with factor 0.5 gives 0.5 * 0.5 + 0.5 * 0.25 = 0.375.
        distance = Math.sqrt(distance) * squareRadiusFactor + (1.0f - squareRadiusFactor) * distance;
        distance *= warpFactor;
        x = (float) (distance * Math.cos(angle));
        y = (float) (distance * Math.sin(angle));

        result.x = x;
        result.y = y;
    }

    public static boolean randomChance(float chance) {
        // nextFloat lies in [0, 1), so a chance of 0 never passes and a chance of 1 or more always
        // passes.
        return (MathUtil.RANDOM.nextFloat() < chance);
    }

    public static float clampedRemap(float input, float inMin, float inMax, float outMin, float outMax) {
        // Inputs at or beyond either end return that end exactly. When inMin equals inMax every
        // input hits one of these branches, so the formula never divides by zero.
        if (input <= inMin) {
            return outMin;
        } else if (input >= inMax) {
            return outMax;
        } else {
            return outMin + (input - inMin) / (inMax - inMin) * (outMax - outMin);
        }
    }

    public static int clampedRemapInt(float input, float inMin, float inMax, int outMin, int outMax) {
        // Unlike clampedRemap, the comparisons are strict, so inputs equal to inMin or inMax go
        // through the formula. They still yield outMin or outMax before truncation.
        if (input < inMin) {
            return outMin;
        } else if (input > inMax) {
            return outMax;
        } else {
            return (int) (outMin + (input - inMin) / (inMax - inMin) * (outMax - outMin));
        }
    }

}
