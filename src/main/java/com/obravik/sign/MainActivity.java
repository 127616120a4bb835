/*
 * Start screen whose two buttons both open MyCordovaActivity. One passes the URL typed in the edit
 * field; the other sets a PLUGIN flag instead. initView prefills the field with a default server
 * URL, which the user can edit before pressing the button.
 */
package com.obravik.sign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obravik.sign.cordova.MyCordovaActivity;

public class MainActivity extends Activity implements View.OnClickListener {

    private Button obravik;
    private Button pluginTest;
    private EditText urlEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // initView must run after setContentView, because findViewById searches the inflated
        // layout.
        initView();
    }

    private void initView() {
        obravik = (Button) findViewById(R.id.obravik);
        obravik.setOnClickListener(this);
        pluginTest = (Button) findViewById(R.id.pluginTest);
        pluginTest.setOnClickListener(this);
        urlEditText = (EditText) findViewById(R.id.urlEditText);
        urlEditText.setText("http://203.0.113.10:8080/contract/");
    }

    @Override
    public void onClick(View v) {
        // The two ids are checked with separate ifs, but a view carries one id, so at most one
        // branch runs per click.
        if (v.getId() == R.id.obravik) {
            Intent intent = new Intent();
            // An empty field shows a toast saying the address is missing, and nothing is started.
            if (urlEditText.getText().toString().equals("") || urlEditText.getText().toString() == null) {
                Toast.makeText(this, "地址不能为空", Toast.LENGTH_LONG).show();
            } else {
                // The URL is handed on under the extra key "obravikUrl".
                intent.putExtra("obravikUrl", urlEditText.getText().toString());
                intent.setClass(this, MyCordovaActivity.class);
                startActivity(intent);
            }
        }
        if (v.getId() == R.id.pluginTest) {
            Intent intent = new Intent();
            // No URL extra is sent on this path; MyCordovaActivity receives only PLUGIN set to
            // true.
            intent.putExtra("PLUGIN", true);
            intent.setClass(this, MyCordovaActivity.class);
            startActivity(intent);

        }
    }
}
