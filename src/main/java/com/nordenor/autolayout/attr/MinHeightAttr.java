/*
 * Applies a scaled minimum height to a view as an AutoAttr subclass, and reads a view's current
 * minimum height back. generate picks which base slot receives the attrVal() value. getMinHeight
 * uses the View API on SDK 16 and up, and reflection below that.
 */
package com.nordenor.autolayout.attr;

import android.os.Build;
import android.view.View;

import java.lang.reflect.Field;

public class MinHeightAttr extends AutoAttr {

    public MinHeightAttr(int pxVal, int baseWidth, int baseHeight) {
        super(pxVal, baseWidth, baseHeight);
    }

    @Override
    protected int attrVal() {
        // This is the same value that generate passes as baseWidth or baseHeight.
        return 32768;
    }

    @Override
    protected boolean defaultBaseWidth() {
        // Returns false here, where MinWidthAttr returns true.
        return false;
    }

    @Override
    protected void execute(View view, int val) {
        // Any exception from setMinimumHeight is swallowed and not reported.
        try {
            view.setMinimumHeight(val);
        } catch (Exception ignored) {
        }
    }

    public static MinHeightAttr generate(int val, int baseFlag) {
        MinHeightAttr attr = null;
        // Flag 1 puts 32768 in baseWidth, 2 puts it in baseHeight, and 3 leaves both 0; for
        // example generate(40, 2) builds (40, 0, 32768). Any other flag returns null, so callers
        // must check.
        switch (baseFlag) {
            case 1:
                attr = new MinHeightAttr(val, 32768, 0);
                break;
            case 2:
                attr = new MinHeightAttr(val, 0, 32768);
                break;
            case 3:
                attr = new MinHeightAttr(val, 0, 0);
                break;
        }
        return attr;
    }

    public static int getMinHeight(View view) {
        int minHeight = 0;
        // getMinimumHeight exists from API 16. Older versions read the field by reflection, and
        // any failure there returns 0.
        if (Build.VERSION.SDK_INT >= 16) {
            minHeight = view.getMinimumHeight();
        } else {
            try {
                Field field = view.getClass().getField("mMinHeight");
                field.setAccessible(true);
                minHeight = (Integer) field.get(view);
            } catch (Exception ignored) {
            }
        }
        return minHeight;
    }
}
