/*
 * Holds references to the TextViews of one batch-validation list row.
 */
package org.melrodex.ui.viewer;

import android.widget.TextView;

public class BatchValiViewHolder {
    public TextView num;
    public TextView info;
    public TextView sealType;
}
