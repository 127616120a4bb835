/*
 * Fills a caller-made Dialog with the dialog_view layout and a ball spin-fade loading indicator,
 * makes it non-cancelable, and returns that same Dialog.
 */
package com.obravik.sign.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.obravik.sign.R;

public class WaitingDialog {
	public static Dialog createCustomDialog(Context context, Dialog loadDialog) {

		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.dialog_view, null);

		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view_lin);
		WaitingDialogAVLoadingIndicator avi = (WaitingDialogAVLoadingIndicator) v
				.findViewById(R.id.avi);
		try {
			// The indicator is created by reflection; if that fails, the stack trace is printed
			// and no indicator is set here.
			WaitingDialogIndicator indicator = WaitingDialogBallSpinFadeLoaderIndicator.class
					.newInstance();
			avi.setIndicator(indicator);
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		loadDialog.setCancelable(false);
		loadDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		return loadDialog;
	}
}
