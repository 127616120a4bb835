/*
 * Shows the photo named by the photoUrl intent extra and reports the user's choice with result
 * code 2 and a RESULTFLAG extra. The flag is 1 to use the photo (with its path), 2 to retake and 3
 * when back is pressed.
 */
package com.obravik.sign.camera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.obravik.sign.R;

public class ChoosePhotoActivity extends Activity implements View.OnClickListener {
    private ImageView photo;
    private Button chooseBtn, againBtn;
    private String photoUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_choose_photo);
        chooseBtn = (Button) findViewById(R.id.choose_photo_button);
        againBtn = (Button) findViewById(R.id.again_take_photo_btn);
        photo = (ImageView) findViewById(R.id.photo);
        chooseBtn.setOnClickListener(this);
        againBtn.setOnClickListener(this);
        // Read once here; the same string is returned as the path extra when the photo is chosen.
        photoUrl = getIntent().getStringExtra("photoUrl");
        photo.setImageURI(Uri.parse(photoUrl));
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.choose_photo_button:
                intent.putExtra("path", photoUrl);
                intent.putExtra("RESULTFLAG", 1);
                // All three outcomes share result code 2, and only RESULTFLAG tells them apart.
                this.setResult(2, intent);
                finish();
                break;
            case R.id.again_take_photo_btn:
                // No path is sent on retake.
                intent.putExtra("RESULTFLAG", 2);
                this.setResult(2, intent);
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("RESULTFLAG", 3);
            this.setResult(2, intent);
            finish();
        }
        // Every key event is consumed, not only back.
        return true;
    }

}
