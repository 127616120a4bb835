/*
 * Hosts a handwritten-signature screen. The user draws on a SignaturePad, picks one of six pen
 * colors and a stroke width, then taps complete to get the drawing back as PNG bytes. onCreate
 * wires the views and listeners, restores the saved width from shared preferences, and reads an
 * optional HEIGHT extra that later sets the output height. On completion a worker thread renders
 * and encodes the bitmap, then passes the bytes to myHandler on the main thread. The handler
 * either shows a hint when nothing was drawn or sets the result and finishes.
 */
package com.fenmevo.signature;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenmevo.signature.views.SignaturePad;
import com.nordenor.autolayout.config.AutoLayoutConifg;
import com.obravik.sign.R;
import com.obravik.sign.base.AutoBaseActivity;
import com.obravik.sign.view.WaitingDialog;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;

import org.melrodex.ui.viewer.HintMessage;

/**
 * 手写签名
 */
public class WriteSignature extends AutoBaseActivity implements View.OnClickListener {

	/**
	 * Shared-preferences file that keeps the chosen stroke width under the key maxSize across
	 * launches.
	 */
	private static String DATASTORAGE_Preference_FILE_NAME = "preferenceTest";
	private SignaturePad mSignaturePad;
	/**
	 * Each swatch has a small view and a big view; changeColorSmall shows the big view only for
	 * the selected swatch.
	 */
	private View color1, color2, color3, color4, color5, color6;
	private View color1_big, color2_big, color3_big, color4_big, color5_big,color6_big;
	private ImageView backImgBtn;
	private ImageView cleanImgBtn;
	private ImageView completeImgBtn;
	private TextView textSize;
	private SeekBar textSizeSeekbar;
	private TranslateAnimation mShowAction, mHiddenAction;
	private RelativeLayout functionRelative;
	private Button functionShowBtn;
	/**
	 * Tracks whether the function bar is shown, so the toggle button knows which animation and
	 * icon to apply next.
	 */
	private Boolean showBool=false;
	SharedPreferences mPre = null;
	/**
	 * Stroke width: the pad's maximum width equals this value and its minimum is a third of it,
	 * rounded down by integer division.
	 */
	private int paintSize;
	private Dialog loadDialog;

	/**
	 * Target height of the returned bitmap, half the HEIGHT extra; zero means the signature is
	 * returned at its drawn size.
	 */
	private int height = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//这里配置的是设计图的分辨率
		AutoLayoutConifg.getInstance().useDynamicDesignSize(1920, 1080).init(this);
		setContentView(R.layout.azt_newsignature_activity);
		mPre = getSharedPreferences(DATASTORAGE_Preference_FILE_NAME,0);
		// initView must run before initData, because initData uses the pad that initView looks up
		// and the paintSize it reads from preferences.
		initView();
		initData();
		// A missing or zero HEIGHT extra leaves height at zero, so no rescaling happens; for
		// example, HEIGHT 800 gives a target of 400 pixels.
		if(getIntent().getIntExtra("HEIGHT",0)!=0) {
			height = getIntent().getIntExtra("HEIGHT",0) / 2;
		}
	}

	private void initView() {
		mSignaturePad = (SignaturePad) findBaseViewById(R.id.signature_pad);
		backImgBtn = (ImageView) findBaseViewById(R.id.signature_back);
		cleanImgBtn = (ImageView) findBaseViewById(R.id.signature_clear_button);
		completeImgBtn = (ImageView) findBaseViewById(R.id.signature_completeButton);
		functionShowBtn = (Button) findBaseViewById(R.id.signature_function_show_btn);
		functionRelative = (RelativeLayout) findBaseViewById(R.id.signature_function_bar);
		textSize = (TextView) findBaseViewById(R.id.signature_paint_size);
		textSizeSeekbar = (SeekBar) findBaseViewById(R.id.signature_paint_size_seekbar);
		color1 = findBaseViewById(R.id.signature_color_1);
		color2 = findBaseViewById(R.id.signature_color_2);
		color3 = findBaseViewById(R.id.signature_color_3);
		color4 = findBaseViewById(R.id.signature_color_4);
		color5 = findBaseViewById(R.id.signature_color_5);
		color6 = findBaseViewById(R.id.signature_color_6);
		color1_big = findBaseViewById(R.id.signature_color_1_big);
		color2_big = findBaseViewById(R.id.signature_color_2_big);
		color3_big = findBaseViewById(R.id.signature_color_3_big);
		color4_big = findBaseViewById(R.id.signature_color_4_big);
		color5_big = findBaseViewById(R.id.signature_color_5_big);
		color6_big = findBaseViewById(R.id.signature_color_6_big);
		
		color1.setOnClickListener(this);
		color2.setOnClickListener(this);
		color3.setOnClickListener(this);
		color4.setOnClickListener(this);
		color5.setOnClickListener(this);
		color6.setOnClickListener(this);
		backImgBtn.setOnClickListener(this);
		cleanImgBtn.setOnClickListener(this);
		completeImgBtn.setOnClickListener(this);
		functionShowBtn.setOnClickListener(this);
		
		
		// The default width of 8 applies on first use; the label and the seekbar start at the
		// stored value.
		paintSize = mPre.getInt("maxSize", 8);
		textSize.setText(paintSize+"");
		textSizeSeekbar.setProgress(paintSize);
		// The listener is attached after setProgress, so the restored value does not trigger it;
		// initData applies that width to the pad instead.
		textSizeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				textSize.setText(progress+"");
				paintSize = progress;
				// Each progress step is committed synchronously so the width survives the next
				// launch; for example, progress 8 gives the pad a minimum of 2 and a maximum of 8.
				mPre.edit().putInt("maxSize", paintSize).commit();
				mSignaturePad.setMinWidth(paintSize / 3);
				mSignaturePad.setMaxWidth(paintSize);
			}
		});
	}

	private void initData() {
		loadDialog = new Dialog(this,R.style.loading_dialog);
		WaitingDialog.createCustomDialog(this, loadDialog);

		mPre = getSharedPreferences(DATASTORAGE_Preference_FILE_NAME,0);
		// Both animations slide the bar by its own height over 500 ms: show moves it from one
		// height above into place, and hide moves it from place to one height above.
		mShowAction = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f,TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, -1f , TranslateAnimation.RELATIVE_TO_SELF, 0f );
		mShowAction.setDuration(500);
		mHiddenAction = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f,TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f , TranslateAnimation.RELATIVE_TO_SELF, -1f );
		mHiddenAction.setDuration(500);
		mSignaturePad.setMinWidth(paintSize/3);
		mSignaturePad.setMaxWidth(paintSize);
		
		// SignaturePad Listener
		mSignaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
			@Override
			public void onStartSigning() {
			}

			@Override
			public void onSigned() {
				// The clear button is enabled only while the pad holds a signature, following the
				// pad's signed and cleared callbacks.
				cleanImgBtn.setEnabled(true);
			}

			@Override
			public void onClear() {
				cleanImgBtn.setEnabled(false);
			}
		});
	}

	/**
	 * 颜色设置大小
	 */
	private void changeColorSmall(int flag,String paintColor) {
		// Resets every swatch to its small form first, so only the one named by flag ends up
		// enlarged; a flag outside 1 to 6 leaves all swatches small but still changes the pen
		// color.
		color1.setVisibility(View.VISIBLE);
		color2.setVisibility(View.VISIBLE);
		color3.setVisibility(View.VISIBLE);
		color4.setVisibility(View.VISIBLE);
		color5.setVisibility(View.VISIBLE);
		color6.setVisibility(View.VISIBLE);
		color1_big.setVisibility(View.GONE);
		color2_big.setVisibility(View.GONE);
		color3_big.setVisibility(View.GONE);
		color4_big.setVisibility(View.GONE);
		color5_big.setVisibility(View.GONE);
		color6_big.setVisibility(View.GONE);
		if(flag==1) {
			color1.setVisibility(View.GONE);
			color1_big.setVisibility(View.VISIBLE);
		} else if(flag==2) {
			color2.setVisibility(View.GONE);
			color2_big.setVisibility(View.VISIBLE);
		} else if(flag==3) {
			color3.setVisibility(View.GONE);
			color3_big.setVisibility(View.VISIBLE);
		} else if(flag==4) {
			color4.setVisibility(View.GONE);
			color4_big.setVisibility(View.VISIBLE);
		} else if(flag==5) {
			color5.setVisibility(View.GONE);
			color5_big.setVisibility(View.VISIBLE);
		} else if(flag==6) {
			color6.setVisibility(View.GONE);
			color6_big.setVisibility(View.VISIBLE);
		}
		// Color.parseColor throws IllegalArgumentException for a string it cannot parse; every
		// caller here passes a fixed hex string.
		mSignaturePad.setPenColor(Color.parseColor(paintColor));
	}
	
	/**
	 * 点击事件处理
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.signature_back:
			finish();
			break;
		case R.id.signature_function_show_btn:
			if(showBool){
				functionShowBtn.setBackgroundResource(R.drawable.signature_upward_btn);
				functionRelative.startAnimation(mHiddenAction);
				// INVISIBLE rather than GONE keeps the bar's layout space reserved while it is
				// hidden.
				functionRelative.setVisibility(View.INVISIBLE);
				showBool = false;
			}else{
				functionShowBtn.setBackgroundResource(R.drawable.signature_down_btn);
				functionRelative.startAnimation(mShowAction);
				functionRelative.setVisibility(View.VISIBLE);
				showBool = true;
			}
			break;
		case R.id.signature_completeButton:
			HintMessage.presentation(this, "印模制作中，请稍等");
			// The dialog stays up until myHandler cancels it after the worker thread reports back.
			loadDialog.show();
			// Rendering, scaling and PNG encoding run off the main thread, and the result goes
			// back through myHandler so the dialog and the activity are handled on the main
			// thread.
			Thread upLoadThread = new Thread() {
				@Override
				public void run() {
					Bitmap signatureBitmap = mSignaturePad.getSignatureBitmap();
					// Scaling is skipped when the pad returns no bitmap or when no HEIGHT extra
					// was supplied.
					if(signatureBitmap!=null && height!=0) {
						signatureBitmap = changeSize(signatureBitmap,height);
					}
					Message msg = myHandler.obtainMessage();
					Bundle b = new Bundle();
					msg.what = 1;
					// A null bitmap encodes to a null array, which the handler treats as no
					// signature.
					b.putByteArray("signatureBitmap",convertBitmap2Bytes(signatureBitmap));
					msg.setData(b);
					myHandler.sendMessage(msg);
				}
			};
			upLoadThread.start();
			break;
		case R.id.signature_clear_button:
			mSignaturePad.clear();
			break;
		case R.id.signature_color_1:
			changeColorSmall(1,"#000000");
			break;
		case R.id.signature_color_2:
			changeColorSmall(2,"#fe0000");
			break;
		case R.id.signature_color_3:
			changeColorSmall(3,"#ff9900");
			break;
		case R.id.signature_color_4:
			changeColorSmall(4,"#66cc66");
			break;
		case R.id.signature_color_5:
			changeColorSmall(5,"#3366ff");
			break;
		case R.id.signature_color_6:
			changeColorSmall(6,"#999999");
			break;
		default:
			break;
		}
	}

	/**
	 * Created by the no-argument constructor while the activity is being constructed, so it
	 * processes messages on the main looper; what 1 is the only message it handles.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==1) {
				byte[] signatureBitmap = msg.getData().getByteArray("signatureBitmap");
				if (null == signatureBitmap) {
					loadDialogcancel();
					HintMessage.presentation(WriteSignature.this, "没有签名，请签名");
				} else {
					loadDialogcancel();
					Intent intent=new Intent();
					intent.putExtra("handWrittenData",signatureBitmap);
					// Returns the PNG bytes to the caller under handWrittenData with result code
					// 5, then closes the screen.
					setResult(5, intent);
					finish();
				}
			}
		}
	};

	/**
	 * Cancels the dialog only when it exists and is showing; otherwise the call has no effect.
	 */
	public void loadDialogcancel(){
		if(loadDialog != null && loadDialog.isShowing()){
			loadDialog.cancel();
		}
	}

	/**
	 * Scales both axes by the same factor, so the aspect ratio is kept and the output height
	 * equals height; for example, a 300 by 200 bitmap with height 400 gives a factor of 2.0 and a
	 * 600 by 400 filtered result.
	 */
	public static Bitmap changeSize(Bitmap b, int height) {
		int width = b.getWidth();
		int sourceHeight = b.getHeight();
		float sy = height / (float) sourceHeight;
		Matrix matrix = new Matrix();
		matrix.postScale(sy, sy);
		return Bitmap.createBitmap(b, 0, 0, width, sourceHeight, matrix, true);
	}

	public static byte[] convertBitmap2Bytes(Bitmap bm) {
		// Null input yields null rather than an exception, and the handler relies on that to
		// detect a missing signature.
		if(bm==null){
			return null;
		}
		int IO_BUFFER_SIZE = bm.getWidth()*bm.getHeight();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Encodes as PNG into memory; PNG is lossless, so the quality argument has no effect on
		// the output.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		new BufferedOutputStream(baos, IO_BUFFER_SIZE);
		return baos.toByteArray();
	}
}
