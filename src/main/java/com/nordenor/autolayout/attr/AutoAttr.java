package com.nordenor.autolayout.attr;

import android.view.View;

/**
 * A px value from a layout that is scaled against the design size. baseWidth and baseHeight hold
 * the attribute's own flag (attrVal()) when the value scales by width or by height.
 */
public abstract class AutoAttr {

    protected int pxVal;
    protected int baseWidth;
    protected int baseHeight;

    public AutoAttr(int pxVal, int baseWidth, int baseHeight) {
        this.pxVal = pxVal;
        this.baseWidth = baseWidth;
        this.baseHeight = baseHeight;
    }

    protected abstract int attrVal();

    protected abstract boolean defaultBaseWidth();

    protected abstract void execute(View view, int val);
}
