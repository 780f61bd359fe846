/*
 * Clamps an int into the closed range min to max and rejects a range whose min exceeds max.
 */
package mathutil;

import util.Checks;

public abstract class IntMath extends MathBase {
    public static int clamp(int value, int min, int max) {
        Checks.checkArgument(min <= max, "min (%s) must be less than or equal to max (%s)", min, max);
        // For example, clamp(15, 0, 10): max gives 15, then min gives 10.
        return Math.min(Math.max(value, min), max);
    }
}
