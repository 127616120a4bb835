// Stand-in for the AlertView library's item listener (see AlertView.java).
package com.bigkoo.alertview;

public interface OnItemClickListener {

    void onItemClick(Object o, int position);
}
