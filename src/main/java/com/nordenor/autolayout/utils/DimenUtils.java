/*
 * Tests whether a TypedValue holds a dimension given in raw pixels, by pulling the unit bits out
 * of its packed data.
 */
package com.nordenor.autolayout.utils;

import android.util.TypedValue;

public class DimenUtils {

    private static int getComplexUnit(int data) {
        // Shifts the packed data right and masks it, leaving only the unit field.
        return (data >> TypedValue.COMPLEX_UNIT_SHIFT) & TypedValue.COMPLEX_UNIT_MASK;
    }

    public static boolean isPxVal(TypedValue typedValue) {
        return typedValue != null
                && typedValue.type == TypedValue.TYPE_DIMENSION
                && getComplexUnit(typedValue.data) == TypedValue.COMPLEX_UNIT_PX;
    }
}
