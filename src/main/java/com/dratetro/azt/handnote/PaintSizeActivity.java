/*
 * Screen where the user picks a size on a seek bar, which is then sent back to the caller. The
 * start value comes from the maxSize extra, or from maxSizeScreen when maxSize is 0, and a nonzero
 * maxSize also locks the screen to landscape. The label mirrors the bar and is the text parsed
 * back later. The Back key and setPaint return it under maxSize with result code 1, while
 * connButtonZ finishes without setting a result.
 */
package com.dratetro.azt.handnote;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obravik.sign.R;

public class PaintSizeActivity extends Activity {

    
    private LinearLayout connButtonZ;
    

	private SeekBar seekBar;
	TextView title;
	int maxSize;
	float rate;
	private TextView textView;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.azt_paintsize);
		Intent intent=this.getIntent();
    	maxSize=intent.getIntExtra("maxSize", 0);
    	// A maxSize of 0 means the extra was not supplied.
    	if(maxSize==0){
    		maxSize=intent.getIntExtra("maxSizeScreen", 0);
    	}else{
    		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    	}
    		textView=(TextView) findViewById(R.id.description);
    		textView.setText(maxSize+" ");
    		connButtonZ = (LinearLayout) findViewById(R.id.connButtonZ);
    		connButtonZ.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});

    		seekBar=(SeekBar) findViewById(R.id.seekBar);
    		seekBar.setProgress(maxSize);
    		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

    			@Override
    			public void onStopTrackingTouch(SeekBar seekBar) {
    			}

    			@Override
    			public void onStartTrackingTouch(SeekBar seekBar) {
    			}
    			
    			@Override
    			public void onProgressChanged(SeekBar seekBar,int progress, boolean fromUser) {
    				textView.setText(progress+" ");
    			}
    		});
    	}

    /**
     * 返回 
     */
	private void fanhui() {
		// Reads the value back from the label rather than the bar; trim removes the space appended
		// when the label is set.
		maxSize=Integer.parseInt(textView.getText().toString().trim());
		Intent intent = new Intent();
		intent.putExtra("maxSize", maxSize);
		setResult(1, intent);
		finish();
	}

    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
    		fanhui();
		}
		return false;
    }
    /**
     * 点击返回
     */
    public void setPaint(View v){
    	// Returns the chosen size the same way the Back key does.
    	fanhui();
    }
}
