/*
 * Mirrors MinHeightAttr for minimum width: execute sets the view's minimum width, getMinWidth
 * reads it back, and generate builds an instance from a base flag.
 */
package com.nordenor.autolayout.attr;

import android.os.Build;
import android.view.View;

import java.lang.reflect.Field;

public class MinWidthAttr extends AutoAttr {

    public MinWidthAttr(int pxVal, int baseWidth, int baseHeight) {
        super(pxVal, baseWidth, baseHeight);
    }

    @Override
    protected int attrVal() {
        return 8192;
    }

    @Override
    protected boolean defaultBaseWidth() {
        // Returns true, the opposite of MinHeightAttr.
        return true;
    }

    @Override
    protected void execute(View view, int val) {
        // Unlike MinHeightAttr.execute, exceptions here are not caught and reach the caller.
        view.setMinimumWidth(val);
    }

    public static int getMinWidth(View view) {
        int minWidth = 0;
        // Below API 16 the value comes from reflection, and any exception leaves the result at 0.
        if (Build.VERSION.SDK_INT >= 16) {
            minWidth = view.getMinimumWidth();
        } else {
            try {
                Field field = view.getClass().getField("mMinWidth");
                field.setAccessible(true);
                minWidth = (Integer) field.get(view);
            } catch (Exception ignored) {
            }
        }
        return minWidth;
    }

    public static MinWidthAttr generate(int val, int baseFlag) {
        MinWidthAttr attr = null;
        // Flag 1 yields (val, 8192, 0), 2 yields (val, 0, 8192) and 3 yields (val, 0, 0); any
        // other flag returns null.
        switch (baseFlag) {
            case 1:
                attr = new MinWidthAttr(val, 8192, 0);
                break;
            case 2:
                attr = new MinWidthAttr(val, 0, 8192);
                break;
            case 3:
                attr = new MinWidthAttr(val, 0, 0);
                break;
        }
        return attr;
    }
}
