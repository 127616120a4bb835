/*
 * Runs a signature screen where the user draws on a SignaturePad, picks a pen colour from nine
 * round swatches and can open PaintSizeActivity to choose a stroke size. The chosen size is kept
 * in private SharedPreferences under "maxSize" and applied as the pad's maximum width, with a
 * third of it as the minimum, both in onCreate and when a size result comes back. Completing
 * returns the drawing to the caller as PNG bytes in the "handWrittenData" extra with result code
 * 5, while cancelling just finishes. onCreate must run first, because it finds the views and
 * builds the layout params that the swatch code and click handlers use.
 */
package com.fenmevo.signature;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fenmevo.signature.views.SignaturePad;
import com.dratetro.azt.handnote.PaintSizeActivity;
import com.obravik.sign.R;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;

import org.melrodex.ui.viewer.HintMessage;

/**
 * The activity is its own click listener, so the four buttons set up in onCreate all land in
 * onClick, which tells them apart by view id.
 */
public class SignatureActivity extends Activity implements OnClickListener {
    /**
     * Cancel and complete are LinearLayouts used as buttons, so they are cast to LinearLayout
     * rather than Button.
     */
    private LinearLayout cancelButton;
    private LinearLayout completeButton;
    private Button mClearButton;
    private Button color_button;
    private Button thickness_button;
    private LinearLayout color_group;
    private LinearLayout selectColorLinear;
    private SignaturePad mSignaturePad;
    /**
     * LpBig marks the selected swatch and Lp every other one; each object is shared by several
     * swatches at once, so a swatch's size is switched by assigning one of the two, never by
     * editing it.
     */
    private LinearLayout.LayoutParams LpBig;
    private LinearLayout.LayoutParams Lp;
    /**
     * Built in onCreate as half-second vertical slides, one moving a view up from one own height
     * below into place and the other moving it back down.
     */
    private TranslateAnimation mShowAction;
    private TranslateAnimation mHiddenAction;
    private View Oval000000;
    private View Ovalff0000;
    private View Ovalff9600;
    private View Ovalffff00;
    private View Oval00ff00;
    private View Oval00ff96;
    private View Oval0000ff;
    private View Ovalff00ff;
    private View Oval8F8F8F;
    private View OvalSelected;
    /**
     * Name of the private preferences file holding the "maxSize" stroke setting, read in onCreate
     * and by the thickness button and written in onActivityResult.
     */
    private static String DATASTORAGE_Preference_FILE_NAME = "preferenceTest";
    public int[] styleColors = {-16777216, -12283425, -4311774, -16084159, -16728065, -16084159, -14204789, -3316224,
            -11303285, -6283024};
    SharedPreferences mPre = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.azt_signature_activity);
        // 获取偏好设定
        mPre = getSharedPreferences(DATASTORAGE_Preference_FILE_NAME, Context.MODE_PRIVATE);
        color_group = (LinearLayout) findViewById(R.id.color_group);
        mSignaturePad = (SignaturePad) findViewById(R.id.signature_pad);
        mClearButton = (Button) findViewById(R.id.clear_button);
        thickness_button = (Button) findViewById(R.id.thickness_button);
        cancelButton = (LinearLayout) findViewById(R.id.cancelButton);
        completeButton = (LinearLayout) findViewById(R.id.completeButton);
        mClearButton.setOnClickListener(this);
        thickness_button.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);
        // The sizes come from dimension resources and are truncated to whole pixels; centre
        // gravity keeps each circle in the middle of its wrapper when its size changes.
        LpBig = new LinearLayout.LayoutParams(
                (int) getResources().getDimension(R.dimen.color_circle_size),
                (int) getResources().getDimension(R.dimen.color_circle_size));
        LpBig.gravity = Gravity.CENTER;
        Lp = new LinearLayout.LayoutParams(
                (int) getResources().getDimension(R.dimen.color_circle_size1),
                (int) getResources().getDimension(R.dimen.color_circle_size1));
        Lp.gravity = Gravity.CENTER;
        // The Y offset runs from 1.0 to 0.0 of the view's own height, so the view starts one full
        // height below its place and slides up into it.
        mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
                0.0f);
        mShowAction.setDuration(500);
        // The reverse of the show slide, ending one own height below the view's place.
        mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                1.0f);
        mHiddenAction.setDuration(500);
        // Has to come after the findViewById calls and the Lp/LpBig setup, since the swatches are
        // added to color_group and sized with those params; running it earlier would fail on null
        // fields.
        createColorLinear();
        // 获取偏好设定
        mPre = getSharedPreferences(DATASTORAGE_Preference_FILE_NAME, Context.MODE_PRIVATE);
        // A missing key gives 8, so a first run draws with minimum 8 / 3 = 2 and maximum 8;
        // integer division drops the remainder.
        int maxSize = mPre.getInt("maxSize", 8);
        mSignaturePad.setMinWidth(maxSize / 3);
        mSignaturePad.setMaxWidth(maxSize);
        // Ties the clear button to the pad's state, enabling it once something is drawn and
        // disabling it after the pad is cleared.
        mSignaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {
            }

            @Override
            public void onSigned() {
                mClearButton.setEnabled(true);
            }

            @Override
            public void onClear() {
                mClearButton.setEnabled(false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The ids are distinct, so at most one of these separate checks matches a given click.
        if (v.getId() == R.id.cancelButton) {
            finish();
        }
        if (v.getId() == R.id.clear_button) {
            mSignaturePad.clear();
        }
        if (v.getId() == R.id.completeButton) {
            // A null bitmap is taken to mean nothing was drawn, in which case a prompt asking the
            // user to sign is shown and the screen stays open.
            Bitmap signature = mSignaturePad.getSignatureBitmap();
            if (signature == null) {
                HintMessage.presentation(SignatureActivity.this, "你没有签名，请签名");
            } else {
                Intent intent = new Intent();
                // The caller reads the signature as PNG-encoded bytes from the "handWrittenData"
                // extra.
                intent.putExtra("handWrittenData",convertBitmap2Bytes(signature));
                setResult(5, intent);
                finish();
            }
        }
        if (v.getId() == R.id.thickness_button) {
            mPre = getSharedPreferences(DATASTORAGE_Preference_FILE_NAME,
                    Context.MODE_PRIVATE);
            // A stored 0 is turned into 8 before launching, the same default used in onCreate and
            // onActivityResult.
            int maxSize = mPre.getInt("maxSize", 8);
            if (maxSize == 0) {
                maxSize = 8;
            }
            Intent intent = new Intent();
            intent.setClass(this, PaintSizeActivity.class);
            intent.putExtra("maxSize", maxSize);
            // The current size goes to PaintSizeActivity as the "maxSize" extra; the answer comes
            // back through onActivityResult.
            startActivityForResult(intent, 0);
        }
    }

    public void createColorLinear() {
        // The null check on the first swatch makes repeat calls do nothing, so the row is never
        // added to color_group twice.
        if (Oval000000 == null) {
            // Black is created with LpBig and so starts out shown as selected, while the other
            // eight use Lp.
            Oval000000 = createOval(1, "#000000", true);
            Ovalff0000 = createOval(2, "#ff0000", false);
            Ovalff9600 = createOval(3, "#ff9600", false);
            Ovalffff00 = createOval(4, "#ffff00", false);
            Oval00ff00 = createOval(5, "#00ff00", false);
            Oval00ff96 = createOval(6, "#00ff96", false);
            Oval0000ff = createOval(7, "#0000ff", false);
            Ovalff00ff = createOval(8, "#ff00ff", false);
            Oval8F8F8F = createOval(9, "#8F8F8F", false);
            Oval000000.setOnClickListener(this);
            Ovalff0000.setOnClickListener(this);
            Ovalff9600.setOnClickListener(this);
            Ovalffff00.setOnClickListener(this);
            Oval00ff00.setOnClickListener(this);
            Oval00ff96.setOnClickListener(this);
            Oval0000ff.setOnClickListener(this);
            Ovalff00ff.setOnClickListener(this);
            Oval8F8F8F.setOnClickListener(this);
            // Each swatch is wrapped in its own weighted container before being added, so the nine
            // spread evenly across color_group.
            color_group.addView(addColorView(Oval000000));
            color_group.addView(addColorView(Ovalff0000));
            color_group.addView(addColorView(Ovalff9600));
            color_group.addView(addColorView(Ovalffff00));
            color_group.addView(addColorView(Oval00ff00));
            color_group.addView(addColorView(Oval00ff96));
            color_group.addView(addColorView(Oval0000ff));
            color_group.addView(addColorView(Ovalff00ff));
            color_group.addView(addColorView(Oval8F8F8F));
            // A View keeps only one click listener, so this one replaces the activity listener set
            // just above and is what runs when the swatch is tapped.
            Oval000000.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each swatch listener sets the pen colour, shrinks the other eight to Lp and
                    // enlarges the tapped view to LpBig, so only one swatch looks selected; a new
                    // swatch has to be added to every one of these lists.
                    mSignaturePad.setPenColor(Color.parseColor("#000000"));
                    Ovalff0000.setLayoutParams(Lp);
                    Ovalff9600.setLayoutParams(Lp);
                    Ovalffff00.setLayoutParams(Lp);
                    Oval00ff00.setLayoutParams(Lp);
                    Oval00ff96.setLayoutParams(Lp);
                    Oval0000ff.setLayoutParams(Lp);
                    Ovalff00ff.setLayoutParams(Lp);
                    Oval8F8F8F.setLayoutParams(Lp);
                    v.setLayoutParams(LpBig);
                }
            });
            Ovalff0000.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSignaturePad.setPenColor(Color.parseColor("#ff0000"));
                    Oval000000.setLayoutParams(Lp);
                    Ovalff9600.setLayoutParams(Lp);
                    Ovalffff00.setLayoutParams(Lp);
                    Oval00ff00.setLayoutParams(Lp);
                    Oval00ff96.setLayoutParams(Lp);
                    Oval0000ff.setLayoutParams(Lp);
                    Ovalff00ff.setLayoutParams(Lp);
                    Oval8F8F8F.setLayoutParams(Lp);
                    v.setLayoutParams(LpBig);
                }
            });
            Ovalff9600.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSignaturePad.setPenColor(Color.parseColor("#ff9600"));
                    Oval000000.setLayoutParams(Lp);
                    Ovalff0000.setLayoutParams(Lp);
                    Ovalffff00.setLayoutParams(Lp);
                    Oval00ff00.setLayoutParams(Lp);
                    Oval00ff96.setLayoutParams(Lp);
                    Oval0000ff.setLayoutParams(Lp);
                    Ovalff00ff.setLayoutParams(Lp);
                    Oval8F8F8F.setLayoutParams(Lp);
                    v.setLayoutParams(LpBig);
                }
            });
            Ovalffff00.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSignaturePad.setPenColor(Color.parseColor("#ffff00"));
                    Oval000000.setLayoutParams(Lp);
                    Ovalff0000.setLayoutParams(Lp);
                    Ovalff9600.setLayoutParams(Lp);
                    Oval00ff00.setLayoutParams(Lp);
                    Oval00ff96.setLayoutParams(Lp);
                    Oval0000ff.setLayoutParams(Lp);
                    Ovalff00ff.setLayoutParams(Lp);
                    Oval8F8F8F.setLayoutParams(Lp);
                    v.setLayoutParams(LpBig);
                }
            });
            Oval00ff00.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSignaturePad.setPenColor(Color.parseColor("#00ff00"));
                    Oval000000.setLayoutParams(Lp);
                    Ovalff0000.setLayoutParams(Lp);
                    Ovalff9600.setLayoutParams(Lp);
                    Ovalffff00.setLayoutParams(Lp);
                    Oval00ff96.setLayoutParams(Lp);
                    Oval0000ff.setLayoutParams(Lp);
                    Ovalff00ff.setLayoutParams(Lp);
                    Oval8F8F8F.setLayoutParams(Lp);
                    v.setLayoutParams(LpBig);
                }
            });
            Oval00ff96.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSignaturePad.setPenColor(Color.parseColor("#00ff96"));
                    Oval000000.setLayoutParams(Lp);
                    Ovalff0000.setLayoutParams(Lp);
                    Ovalff9600.setLayoutParams(Lp);
                    Ovalffff00.setLayoutParams(Lp);
                    Oval00ff00.setLayoutParams(Lp);
                    Oval0000ff.setLayoutParams(Lp);
                    Ovalff00ff.setLayoutParams(Lp);
                    Oval8F8F8F.setLayoutParams(Lp);
                    v.setLayoutParams(LpBig);
                }
            });
            Oval0000ff.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSignaturePad.setPenColor(Color.parseColor("#0000ff"));
                    Oval000000.setLayoutParams(Lp);
                    Ovalff0000.setLayoutParams(Lp);
                    Ovalff9600.setLayoutParams(Lp);
                    Ovalffff00.setLayoutParams(Lp);
                    Oval00ff00.setLayoutParams(Lp);
                    Oval00ff96.setLayoutParams(Lp);
                    Ovalff00ff.setLayoutParams(Lp);
                    Oval8F8F8F.setLayoutParams(Lp);
                    v.setLayoutParams(LpBig);
                }
            });
            Ovalff00ff.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSignaturePad.setPenColor(Color.parseColor("#ff00ff"));
                    Oval000000.setLayoutParams(Lp);
                    Ovalff0000.setLayoutParams(Lp);
                    Ovalff9600.setLayoutParams(Lp);
                    Ovalffff00.setLayoutParams(Lp);
                    Oval00ff00.setLayoutParams(Lp);
                    Oval00ff96.setLayoutParams(Lp);
                    Oval0000ff.setLayoutParams(Lp);
                    Oval8F8F8F.setLayoutParams(Lp);
                    v.setLayoutParams(LpBig);
                }
            });
            Oval8F8F8F.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSignaturePad.setPenColor(Color.parseColor("#8F8F8F"));
                    Oval000000.setLayoutParams(Lp);
                    Ovalff0000.setLayoutParams(Lp);
                    Ovalff9600.setLayoutParams(Lp);
                    Ovalffff00.setLayoutParams(Lp);
                    Oval00ff00.setLayoutParams(Lp);
                    Oval00ff96.setLayoutParams(Lp);
                    Oval0000ff.setLayoutParams(Lp);
                    Ovalff00ff.setLayoutParams(Lp);
                    v.setLayoutParams(LpBig);
                }
            });
        }
    }

    public LinearLayout addColorView(View colorView) {
        // The wrapper centres its single child, so a swatch stays centred in its share of the row
        // when it switches between Lp and LpBig.
        LinearLayout linear = new LinearLayout(this);
        // Weight 1.0 on every wrapper makes color_group divide its space equally along its
        // orientation, e.g. nine wrappers each get a ninth.
        LinearLayout.LayoutParams linearparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        linearparams.gravity = Gravity.CENTER;
        linear.setGravity(Gravity.CENTER);
        linear.setLayoutParams(linearparams);
        linear.addView(colorView);
        return linear;
    }

    /**
     * Builds one round swatch filled with the given colour string, sized by isBig;
     * Color.parseColor throws IllegalArgumentException for a string it can't parse.
     */
    public View createOval(int tag, String color, Boolean isBig) {
        View item = new View(this);
        if (isBig)
            item.setLayoutParams(LpBig);
        else
            item.setLayoutParams(Lp);
        // The same oval drawable is used for the enabled state and for the empty state set, which
        // matches any state, so the swatch looks the same whether or not it is enabled.
        ShapeDrawable drawableNormal = new ShapeDrawable(new OvalShape());
        drawableNormal.getPaint().setColor(Color.parseColor(color));
        StateListDrawable sd = new StateListDrawable();
        sd.addState(new int[]{android.R.attr.state_enabled}, drawableNormal);
        sd.addState(new int[]{}, drawableNormal);
        item.setBackground(sd);
        item.setTag(1);
        return item;
    }
    /**
     * Encodes the bitmap as PNG into memory and returns the resulting bytes.
     */
    public static byte[] convertBitmap2Bytes(Bitmap bm) {
        final int IO_BUFFER_SIZE  = bm.getWidth()*bm.getHeight();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 does not change the output.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        BufferedOutputStream bos = new BufferedOutputStream(baos, IO_BUFFER_SIZE);
        // The array holds the complete PNG file, ready to put into an Intent extra.
        return baos.toByteArray();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1 changes the stroke size; any other code, such as the cancelled result
        // the system gives when the size screen is left with Back, goes to default and leaves the
        // size and stored value as they were.
        switch (resultCode) {
            case 1:
                // getInt gives 0 when the extra is absent, and 0 is replaced by 8 so the pad never
                // gets a zero maximum width.
                int maxSize = data.getExtras().getInt("maxSize");
                if (maxSize == 0) {
                    maxSize = 8;
                }
                mPre = getSharedPreferences(DATASTORAGE_Preference_FILE_NAME,
                        Context.MODE_PRIVATE);
                // commit writes synchronously, so the new size is already stored when the
                // thickness button or a later onCreate reads it.
                mPre.edit().putInt("maxSize", maxSize).commit();
                // Applies the same one-third rule as onCreate, e.g. a size of 12 gives widths 4 to
                // 12, while a size of 2 gives a minimum of 0.
                mSignaturePad.setMinWidth(maxSize / 3);
                mSignaturePad.setMaxWidth(maxSize);
                break;
            default:
                break;
        }
    }
}
