// Stand-in for the AlertView library (com.bigkoo:alertview), which no registry serves: an action
// sheet over android.app.AlertDialog with only the members this project calls. Items are
// numbered from 0 in the order the "others" and then the "destructive" entries are given; the
// cancel button just closes it.
package com.bigkoo.alertview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AlertView {

    public enum Style {
        ActionSheet
    }

    private final AlertDialog.Builder builder;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
            Context context, Style style, final OnItemClickListener onItemClickListener) {
        List<String> items = new ArrayList<String>();
        if (others != null) {
            items.addAll(Arrays.asList(others));
        }
        if (destructive != null) {
            items.addAll(Arrays.asList(destructive));
        }
        builder = new AlertDialog.Builder(context).setTitle(title);
        builder.setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(AlertView.this, which);
                }
            }
        });
        if (cancel != null) {
            builder.setNegativeButton(cancel, null);
        }
    }

    public void show() {
        builder.show();
    }
}
