/*
 * Plain holder of public references to one row's text, image and checkbox views; it has no logic.
 */
package org.melrodex.nativefile.activity;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {
	/**
	 * 标题 图片  选择框  时间
	 */
	public TextView title,time;	  
	public ImageView img;
	public CheckBox item_cb;
	public TextView info;
}
