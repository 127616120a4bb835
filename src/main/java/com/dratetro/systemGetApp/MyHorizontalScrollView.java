/*
 * Fills its one child row with views from a HorizontalScrollViewAdapter and wires each view to two
 * optional listeners. The listeners must be set before initDatas for the first item's report to
 * reach them.
 */
package com.dratetro.systemGetApp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * A horizontal row of the adapter's items in the layout's single child; a tap makes the item the
 * current one and reports it.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

    public interface CurrentImageChangeListener {
        void onCurrentImgChanged(int position, View viewIndicator);
    }

    public interface OnItemClickListener {
        void onClick(View view, int position);
    }

    private CurrentImageChangeListener currentListener;
    private OnItemClickListener itemClickListener;

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCurrentImageChangeListener(CurrentImageChangeListener listener) {
        currentListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void initDatas(HorizontalScrollViewAdapter adapter) {
        // The layout must give this view a ViewGroup as its first child; earlier items are
        // removed, so calling again replaces the row.
        ViewGroup row = (ViewGroup) getChildAt(0);
        row.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A final copy is made for each item, so each click listener reports its own position.
            final int position = i;
            View item = adapter.getView(i, null, row);
            item.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // The current-item listener hears of a tap before the click listener does.
                    if (currentListener != null) {
                        currentListener.onCurrentImgChanged(position, v);
                    }
                    if (itemClickListener != null) {
                        itemClickListener.onClick(v, position);
                    }
                }
            });
            row.addView(item);
        }
        // With at least one item, the first is reported as current right away; an empty adapter
        // reports nothing.
        if (row.getChildCount() > 0 && currentListener != null) {
            currentListener.onCurrentImgChanged(0, row.getChildAt(0));
        }
    }
}
