/*
 * Mutable 2D float vector with value equality. Its public fields are written in place by the
 * physics and math code, so the shared ZERO must not be modified.
 */
package com.larvalabs.boo;

public class Vec2 {

    public static final Vec2 ZERO = new Vec2(0, 0);
    public float x;
    public float y;

    public Vec2() {
        this.x = 0.0f;
        this.y = 0.0f;
    }

    public Vec2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = true;
        if (this == o) {
        } else if (o != null && getClass() == o.getClass()) {

            Vec2 vec2 = (Vec2) o;

            // Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0.
            if (Float.compare(vec2.x, x) != 0) {
                result = false;
            } else if (Float.compare(vec2.y, y) != 0) {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Both 0.0 and -0.0 hash as 0, because != treats them as equal.
        int result = x != +0.0f ? Float.floatToIntBits(x) : 0;
        result = 31 * result + (y != +0.0f ? Float.floatToIntBits(y) : 0);
        return result;
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ")";
    }
}
