/*
 * Shows the result of a signature check on one screen: onCreate reads a verification flag and four
 * strings from the launching Intent and writes each into a TextView of the azt_sign_info layout.
 */
package org.melrodex.ui.viewer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.obravik.sign.R;

public class SignInfoActivity extends Activity {
	  TextView title;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, otherwise they return no
		// views.
		setContentView(R.layout.azt_sign_info);
		title=(TextView) findViewById(R.id.title);
		Intent intent  = getIntent();
		// A missing extra reads as false, so the failure message is shown by default.
		boolean isverifSucceed=intent.getBooleanExtra("isverifSucceed", false);
		String isverif;
		if (isverifSucceed) {
			isverif="验签成功，文档未被篡改";
		}else {
			isverif="验签失败,文档已被篡改";
		}
		// These extras are shown as passed, without checking or formatting.
		String subjectName=intent.getStringExtra("subjectName");
		String  issuerName=intent.getStringExtra("issuerName");
		String  signDate=intent.getStringExtra("signDate");
		String  sealFlag=intent.getStringExtra("sealFlag");
		TextView cert_subject_name_textView=(TextView) findViewById(R.id.cert_subject_name);
		cert_subject_name_textView.setText(subjectName);
		TextView cert_issuer_name_textView=(TextView) findViewById(R.id.cert_issuer_name);
		cert_issuer_name_textView.setText(issuerName);
		TextView signDate_textView=(TextView) findViewById(R.id.signDate);
		signDate_textView.setText(signDate);
		TextView flag_textView=(TextView) findViewById(R.id.flag);
		flag_textView.setText(sealFlag);
		TextView isverifSucceed_textView=(TextView) findViewById(R.id.isverifSucceed);
		isverifSucceed_textView.setText(isverif);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Hands every key to the default Activity handling unchanged.
		return super.onKeyDown(keyCode, event);
	}
}
