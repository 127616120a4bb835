/*
 * Runs a handwriting screen. onCreate reads the page geometry and the signing data from the
 * launching Intent, sets OverlayInputView's static sign-area bounds and pen radius, and picks the
 * input mode: "2" draws on the overlay and is the default, while "1" uses HandTextView. The
 * options menu changes pen color and width, clears, finishes or exits. Finishing and exiting both
 * end in setValue, which returns the image bytes, the overlay's bounds and the pass-through extras
 * with result code 3. Pen width and stroke mode live in a preferences file and are reapplied by
 * setModePath.
 */
package com.dratetro.azt.handnote;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenmevo.signature.selectcolor.AnimatedColorPickerDialog;
import com.obravik.sign.R;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.melrodex.ui.viewer.HintMessage;

public class HandNoteActivity extends Activity implements
		ColorPickerDialog.OnColorChangedListener {

    private HandTextView handTextView;

    Paint mPaint;
    private MaskFilter  mEmboss;   
    private MaskFilter  mBlur;
    
    private static final int EXIT_MENU_ID = 4;
    private static final int SAVEASIMG_MENU_ID = 3;
    private static final int COLOR_MENU_ID = 1;
    private static final int CLEAR_MENU_ID = 5;
    private static final int Size_MENU_ID = 6;

	/**
	 * Read from the Intent and returned unchanged by setValue.
	 */
	private int page,num;
	
	private float zx,zy;
	
	/**
	 * pfxData and certPassword are only copied from the incoming Intent into the result Intent.
	 */
	private byte[] pfxData;
    private String certPassword;

    private static final int BLUR_MENU_ID = 2;

    private OverlayInputView overlay ;
    
    /**  判断屏幕上能用来手写的区域的高  */
    float viewWidth,viewHeight;
    /**  页面放大的倍数  */
    float zoom;
    /**  页面移动的x方向的坐标   */
    float currentmoblieScrollX;
    /**  页面移动的y方向的坐标   */
    float currentmoblieScrollY;
    /** 本页对应屏幕的高度*/
    float screenheight;
    /** 本页以下高度（底部附加按钮的高度）*/
    float bottomHeight;

    /**
     *   设置参数返回标识
     *   */
    String isIdeaOrWriteSign;

    SharedPreferences mPre = null;

    /**
     * Preferences file holding pathMode and maxSizeScreen, separate from the handnote file that
     * holds the image type and quality.
     */
    private static String DATASTORAGE_Preference_FILE_NAME = "preferenceTest";

    ProgressDialog mProgressDialog;

    LinearLayout menulinearLayout;
    /**
     * Labels for pathMode 0 and 1, listed in that order in the mode dialog.
     */
    private final String[] modeNames = new String[]{"笔峰模式","常规模式"};
    private int pathMode = 0;
    /**
     * Index last tapped in the mode dialog; it is stored as pathMode only when OK is pressed.
     */
    private int whichMode = 0;

    /**
     * Palette offered by the color menu item; the hex entries are opaque ARGB colors.
     */
    public int[] styleColors = {Color.BLACK, Color.RED, 0xFFFF9600, Color.YELLOW, Color.GREEN, 0xFF00FF96, Color.BLUE, Color.MAGENTA, 0xFF8F8F8F};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.azt_handtext);
        overlay = (OverlayInputView) findViewById(R.id.handtextinputview);
        handTextView = (HandTextView) findViewById(R.id.handtextview);
        Intent intent = getIntent();
        setWriteRect(intent);
        setModePath();
        isIdeaOrWriteSign = intent.getStringExtra("isIdeaOrWriteSign");

        // The overlay gets the extra as sent, before the default below is applied, so it sees null
        // when the caller omitted it, while this activity treats that case as "2".
        OverlayInputView.isIdeaOrWriteSign = isIdeaOrWriteSign;
        // A missing or empty extra means the drawing mode "2". With any value other than "1" or
        // "2", save and clear do nothing.
        if (isEmpty(isIdeaOrWriteSign)) {
            isIdeaOrWriteSign = "2";
        }
        // The text view blinks its caret in mode "1"; for a note it would cover the page and
        // publish its own sign area over the page's.
        if ("1".equals(isIdeaOrWriteSign)) {
            handTextView.initInterTime();
        } else {
            handTextView.setVisibility(View.GONE);
        }
        
        // 增加笔画滤镜
        mEmboss = new EmbossMaskFilter(new float[] { 1, 1, 1 },0.4f, 6, 3.5f);
        mBlur = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);
    }

    /**
     *  设置手写文字的实例化参数。
     **/
    private void setWriteRect(Intent intent){
        // Missing extras read as 0, except zoom, which defaults to 1.
        viewWidth = intent.getFloatExtra("viewWidth",0);
        viewHeight = intent.getFloatExtra("viewHeight",0);
        currentmoblieScrollX = intent.getFloatExtra("currentmoblieScrollX",0);
        zoom = intent.getFloatExtra("zoom",1);
        currentmoblieScrollY = intent.getFloatExtra("currentmoblieScrollY",0);
        page = intent.getIntExtra("page",0);
        num = intent.getIntExtra("num",0);
        zx = intent.getFloatExtra("zx",0);
        zy = intent.getFloatExtra("zy",0);
        // Read as an int extra and then widened to float; a float sent under this key would come
        // back as the default 0.
        screenheight = intent.getIntExtra("screenheight",0);
        pfxData =intent.getByteArrayExtra("pfxData");
        certPassword =intent.getStringExtra("certPassword");

        bottomHeight = intent.getFloatExtra("bottomHeight",0);
        // The top bound is -scrollY, or 0 when scrollY is positive, and both branches compute the
        // bottom the same way. With viewHeight 800, scrollY -100 and screenheight 1000, top is 100
        // and isBottom is 1000-900=100, so the bottom is 899.
        if(currentmoblieScrollY<=0){
            OverlayInputView.signAreaTopHeight = (int)-currentmoblieScrollY;
            // isBottom is positive when screenheight exceeds viewHeight - scrollY, and then the
            // bottom bound is one less; the int casts truncate toward zero.
            int isBottom = (int)(screenheight-(viewHeight-currentmoblieScrollY));
            if(isBottom>0){
                OverlayInputView.signAreaBottomHeight = (int) (viewHeight-currentmoblieScrollY -1);
            }else if(isBottom <= 0){
                OverlayInputView.signAreaBottomHeight = (int) (viewHeight-currentmoblieScrollY );
            }

        }else if(currentmoblieScrollY>0){
            OverlayInputView.signAreaTopHeight = 0;
            // With scrollY 200, viewHeight 800 and screenheight 500, isBottom is 500-600=-100, so
            // the bottom stays at 600 and the top is 0.
            int isBottom = (int)(screenheight-(viewHeight-currentmoblieScrollY));
            if(isBottom>0){
                OverlayInputView.signAreaBottomHeight =  (int) (viewHeight-currentmoblieScrollY -1);
            }else if(isBottom <= 0){
                OverlayInputView.signAreaBottomHeight = (int) (viewHeight-currentmoblieScrollY );
            }
        }
    }
	/**
	 * Writes maxSizeScreen back so it exists after the first run, and gives both radius limits
	 * half of it, so width 6 yields equal limits of 3.0. pathMode is only kept here as the mode
	 * dialog's initial choice.
	 */
	private void setModePath(){
        mPre = getSharedPreferences(DATASTORAGE_Preference_FILE_NAME, 0);
        pathMode = mPre.getInt("pathMode",0);
        //笔峰
        int maxSize = mPre.getInt("maxSizeScreen", 6);
        mPre.edit().putInt("maxSizeScreen", maxSize).commit();
        OverlayInputView.mRadiusMax = 0.5f*maxSize;
        OverlayInputView.mRadiusMin = 0.5f*maxSize;
	}

	
	
    /**
     * Timers are stopped only in mode "1", the only mode in which onCreate calls initInterTime on
     * the text view.
     */
    protected void onDestroy() {
        super.onDestroy();
        if("1".equals(isIdeaOrWriteSign)) {
        	overlay.destroyTimer();
            handTextView.destroyTimer();
        }
    }


    /**
     * ColorPickerDialog callback; it sets the color on the paint returned by overlay.getPaint().
     */
    public void colorChanged(int color) {
    	overlay.getPaint().setColor(color);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(0, COLOR_MENU_ID, 0, "颜色").setShortcut('3', 'c');
        menu.add(0, Size_MENU_ID, 0, "笔宽");
        menu.add(0, SAVEASIMG_MENU_ID, 0, "完成签名");
        menu.add(0, CLEAR_MENU_ID, 0, "清除");
        menu.add(0, EXIT_MENU_ID, 0, "退出").setShortcut('9', 'x');
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Before every item, exit included, the paint drops any transfer mode, returns to full
        // opacity, and the overlay's filter data is cleared.
        mPaint = overlay.getPaint();
        mPaint.setXfermode(null);
        mPaint.setAlpha(0xFF);
        overlay.setFilterDatas(null);
    	
        switch (item.getItemId()) {
        case COLOR_MENU_ID:
            // The listener writes to mPaint, the object fetched above, so a tapped color lands on
            // that same paint.
            new AnimatedColorPickerDialog.Builder(HandNoteActivity.this)
                    .setTitle("选择一种颜色")
                    .setColors(styleColors)
                    .setOnColorClickListener(new AnimatedColorPickerDialog.ColorClickListener() {
                        public void onColorClick(int color) {
                            mPaint.setColor(color);
                        }
                    }).create().show();  
            break;
        case Size_MENU_ID:
        	//修改笔宽设定
        	mPre = getSharedPreferences(DATASTORAGE_Preference_FILE_NAME, 0);
        	int maxSize = mPre.getInt("maxSizeScreen", 6);
        	// A stored 0 is treated as the default width 6 before it is handed to
        	// PaintSizeActivity.
        	if (maxSize == 0)
        		maxSize = 6;
			Intent intent = new Intent();
			intent.setClass(HandNoteActivity.this, PaintSizeActivity.class);                                                                   
	       	intent.putExtra("maxSizeScreen", maxSize);
			// The reply is matched in onActivityResult by its result code 1, not by this request
			// code.
			startActivityForResult(intent, 1);
			break;
        case BLUR_MENU_ID:
        	setModedialog();
            break;
        case SAVEASIMG_MENU_ID:
        	 // Mode "2" takes the overlay's bitmap and mode "1" the text view's image; both end in
        	 // setValue, which finishes the activity.
        	 if("2".equals(isIdeaOrWriteSign)){
        		 saveDrawing();
        	 }else if("1".equals(isIdeaOrWriteSign)){
        		 saveDraw();
        	 }
            break;
        case CLEAR_MENU_ID:
            // Mode "2" resets the overlay's coordinates first and then clears its content; mode
            // "1" only removes the text.
            if("2".equals(isIdeaOrWriteSign)) {
            	overlay.initCoordinate();
                overlay.clear();
            } else if("1".equals(isIdeaOrWriteSign)){
                handTextView.removeAllText();
            }
            break;
        case EXIT_MENU_ID:
            close();
            break;
        default:
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    public void saveAsImage() {
        // Asks for a file name and writes the text view's image to HandNote/<name>.<type> on
        // external storage, confirming before any overwrite. When the storage is not mounted, only
        // a toast appears.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            final SharedPreferences settings = getSharedPreferences(
                    "net.flyingwind.handnote_preferences", 0);
            // Type and quality come from the handnote preferences file that HandNoteSettings
            // edits; PNG is used when no type is stored.
            final String type = settings.getString("imagetype", "PNG");

            final String path = Environment.getExternalStorageDirectory()
                    .getAbsolutePath();
            final EditText text = new EditText(this);
            new AlertDialog.Builder(this).setTitle("请输入文件名").setIcon(
                    android.R.drawable.ic_dialog_info).setView(text)
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    // The typed text is used as is, so an empty entry yields a
                                    // file named only by its extension, such as ".PNG".
                                    String fileName = text.getText()
                                            + "." + type;
                                    final File file = new File(path
                                            + "/HandNote/" + fileName);

                                    // Parent folders are created before the existence check, so
                                    // the write can go into a new HandNote folder.
                                    if (!file.getParentFile().exists()) {
                                        file.getParentFile().mkdirs();
                                    }
                                    DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            saveAsImage(settings, type, file);
                                        }
                                    };
                                    // An existing file is overwritten only after the user
                                    // confirms; choosing no leaves it untouched.
                                    if (file.exists()) {
                                        new AlertDialog.Builder(
                                                HandNoteActivity.this).setTitle(
                                                "提示").setIcon(
                                                android.R.drawable.ic_dialog_alert)
                                                .setMessage("同名文件已经存在是否覆盖？")
                                                .setPositiveButton("是",
                                                        clickListener)
                                                .setNegativeButton("否", null)
                                                .show();
                                    } else {
                                        saveAsImage(settings, type, file);
                                    }
                                }
                            }).setNegativeButton("取消", null).show();
        } else {
            Toast
                    .makeText(this, "存储卡没有加载或是只读的。",
                            1000).show();
        }

    }

    private void saveAsImage(SharedPreferences settings, String type, File file) {
        // Only the exact string "JPEG" selects JPEG, and any other stored type falls back to PNG.
        // Quality defaults to 80 and matters only for JPEG.
        if (handTextView.saveAsImage(file, type.equals("JPEG") ? Bitmap.CompressFormat.JPEG
                : Bitmap.CompressFormat.PNG, settings.getInt("imagequality", 80))) {
            Toast.makeText(this, "保存文件成功", 1000).show();
        } else {
            Toast.makeText(this, "保存文件失败", 1000).show();
        }
    }

    /**
     * 获取手写文字数据
     */
    public void saveDraw() {
        // Gets the text view's image as bytes in the configured format; a null result shows the
        // sign-first hint and leaves the activity open.
        SharedPreferences settings = getSharedPreferences(
                "net.flyingwind.handnote_preferences", 0);
        String type = settings.getString("imagetype", "PNG");

        final byte[] localBits = handTextView.saveAsImage(type.equals("JPEG") ? Bitmap.CompressFormat.JPEG
                        : Bitmap.CompressFormat.PNG, settings.getInt("imagequality", 80)
        );
        if(localBits!=null){
        	setValue(localBits);
        }else{
              HintMessage.presentation(this, "你没有签名，请签名");
              return ;
        }
    }

    public void saveDrawing() {
                // Unlike saveDraw, this always encodes PNG and ignores the imagetype setting; a
                // null bitmap shows the same hint and keeps the activity open.
                final Bitmap localBits = overlay.saveBitmap();
                if (localBits != null) {
                	setValue(convertBitmap2Bytes(localBits));
                } else {
                    HintMessage.presentation(HandNoteActivity.this, "你没有签名，请签名");
                }
    }
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Switches on the result code, so PaintSizeActivity must reply with code 1 and a maxSize
        // extra. A missing or zero maxSize falls back to 6, and setModePath then applies the new
        // radius.
        switch (resultCode) {
        case 1:
        	//设置最大屏幕值绘制
        	int maxSize = data.getExtras().getInt("maxSize");
        	if (maxSize == 0)
        		maxSize = 6;
        	mPre = getSharedPreferences(DATASTORAGE_Preference_FILE_NAME, 0);
            mPre.edit().putInt("maxSizeScreen", maxSize).commit();
            setModePath();
			break;
        }
	}

    /**
     * 将byte数组转为Bimap
     * @param b
     * @return
     */
	public static Bitmap convertBytes2Bimap(byte[] b) {
	    // An empty array gives null without a decode attempt; a null array throws
	    // NullPointerException at the length check.
	    if (b.length == 0) {
	        return null;
	    }
	    return BitmapFactory.decodeByteArray(b, 0, b.length);
	}

    /**
     * 将Bitmap转为byte字节数组
     * @param bm
     * @return
     */
	public static byte[] convertBitmap2Bytes(Bitmap bm) {
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    // PNG is lossless, so the quality of 100 has no effect; the whole encoding is held in
	    // memory.
	    bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
	    return baos.toByteArray();
	} 

    /**
     * 将手写好的字符用byte数组经意图回传给页面处理
     * @param buffer
     */
    public void setValue(byte[] buffer) {
        // Result code 3 is set on every path, exit included, where buffer is null and the caller
        // gets the same geometry and pass-through extras with a null handWrittenData. The bounds
        // and bitmap size come from the overlay even in mode "1".
        Intent returnIntent = new Intent();
        returnIntent.putExtra("handWrittenData", buffer);
        returnIntent.putExtra("minX", overlay.minX);
        returnIntent.putExtra("minY", overlay.minY);
        returnIntent.putExtra("maxX", overlay.maxX);
        returnIntent.putExtra("maxY", overlay.maxY);
        returnIntent.putExtra("pfxData", pfxData);
        returnIntent.putExtra("certPassword", certPassword);
        returnIntent.putExtra("page", page);
        returnIntent.putExtra("isIdeaOrWriteSign", isIdeaOrWriteSign);
        returnIntent.putExtra("zx", zx);
        returnIntent.putExtra("zy", zy);
        returnIntent.putExtra("bitmapWidth", overlay.bitmapWidth);
        returnIntent.putExtra("bitmapHeight", overlay.bitmapHeight);
        returnIntent.putExtra("num",num);
        setResult(3, returnIntent);
        // finish() comes after setResult so the caller receives this Intent.
        finish();
    }

    /**
     * 退出手写文字对话框
     */
    private void close() {
		// Exit sends a result with no image rather than cancelling the activity.
		setValue(null);
	}
    
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Only the first back event closes, so a held, repeating key does not call setValue again.
    	// Every key returns false, so none is reported as consumed.
    	if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){
    		close();
    	}
    	
    	return false;
    }
	
	private boolean isEmpty(String string) {
		return string == null || "".equals(string);
	}
	
	/**
	 * 展示模式等dialog
	 */
	public void setModedialog(){
		// The list opens on pathMode, but OK saves whichMode, which changes only when an item is
		// tapped.
		AlertDialog.Builder meundialog = new AlertDialog.Builder(this);
		meundialog.setTitle("模式设置");
		meundialog.setSingleChoiceItems(modeNames, pathMode,  
		    new DialogInterface.OnClickListener() {  
		        public void onClick(DialogInterface dialog, int which) {  
		        	whichMode = which;  
		        }  
		});
		meundialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				mPre = getSharedPreferences(DATASTORAGE_Preference_FILE_NAME, 0);
				Log.d("signdev","=============="+"whichMode"+"============"+whichMode);
				mPre.edit().putInt("pathMode", whichMode).commit();
				// setModePath reloads pathMode, so the next dialog opens on the saved choice.
				setModePath();
			}
		});
		meundialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		meundialog.create();
		meundialog.show();
	}
}
