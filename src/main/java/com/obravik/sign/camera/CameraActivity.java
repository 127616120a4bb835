/*
 * Camera capture screen that prefers the front camera, saves one JPEG to external storage and
 * hands its path back to the caller. The camera is opened in surfaceCreated, configured in
 * surfaceChanged, and released in surfaceDestroyed, back() or onDestroy; each release sets the
 * shared camera field to null. Taking a photo swaps the shutter button for a choose/retake panel.
 * Choosing returns RESULT_OK with a path extra, while back returns P_CAMERA with a RESULT message.
 */
package com.obravik.sign.camera;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obravik.sign.R;
import com.obravik.sign.tool.SdTool;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressWarnings("deprecation")
public class CameraActivity extends Activity implements View.OnClickListener, SurfaceHolder.Callback {
    /**
     * Result code set by back(), kept distinct from the RESULT_OK used when a photo is chosen.
     */
    public static final int P_CAMERA = 100;
    private Camera camera;
    private ImageView deleteBtn;
    private Button takePhotoBtn, chooseBtn, againBtn;
    private LinearLayout photoLin;

    private SurfaceView mSurfaceView;
    private SurfaceHolder holder;
    /**
     * Copy of the most recent JPEG bytes, replaced on each capture.
     */
    private byte[] buffer;
    Camera.Parameters params;
    /**
     * Holds the path of the last saved file. Retake does not reset it, so it keeps the previous
     * path until a new save succeeds.
     */
    String photoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_activity);
        initView();
    }

    private void initView() {
        deleteBtn = (ImageView) findViewById(R.id.delete_btn);
        mSurfaceView = (SurfaceView) findViewById(R.id.surfaceView_photo);
        takePhotoBtn = (Button) findViewById(R.id.take_photo_button);
        // Initial state: the shutter button is visible and the choose/retake panel is hidden;
        // onClick toggles the two.
        takePhotoBtn.setVisibility(View.VISIBLE);
        photoLin = (LinearLayout) findViewById(R.id.photo_lin);
        photoLin.setVisibility(View.GONE);
        chooseBtn = (Button) findViewById(R.id.choose_photo_button);
        againBtn = (Button) findViewById(R.id.again_take_photo_btn);
        chooseBtn.setOnClickListener(this);
        againBtn.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);
        takePhotoBtn.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity for surface callbacks on each resume; the camera itself opens
        // only once the surface exists.
        holder = mSurfaceView.getHolder();// 取得holder
        holder.addCallback(this); // holder加入回调接口
        // setType is deprecated; the class-level @SuppressWarnings covers this call and the old
        // Camera API.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the camera only if the surface callbacks or back() have not already done so;
        // the null check prevents a second release.
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {// SurfaceView创建时,开启相机
        try {
            // 打开摄像头
            int cameraIndex = CameraUtil.findFrontCamera();// 前置
            // A -1 index from findFrontCamera falls back to findBackCamera.
            if (cameraIndex == -1) {
                cameraIndex = CameraUtil.findBackCamera();// 后置
            }
            // If open throws, the exception is only printed and camera stays null, so later
            // shutter presses do nothing.
            camera = Camera.open(cameraIndex);
            camera.setPreviewDisplay(holder);

            camera.startPreview(); // 开启预览
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {// SurfaceView改变时,重新开启预览
        // 设置参数,并开始预览
        try {
            Camera.Parameters parameters = camera.getParameters();
            // Captured images carry a 270-degree rotation and the preview is turned 90 degrees;
            // both settings apply to every capture until the camera is released.
            parameters.setRotation(270);
            camera.setParameters(parameters);
            camera.setDisplayOrientation(90);
            camera.startPreview();
        } catch (Exception e) {
            // When open failed, camera is null and getParameters throws into this block. Releasing
            // and nulling here means later clicks find no camera.
            if (camera != null) {
                camera.release();
                camera = null;
            }
            e.printStackTrace();
            Toast.makeText(CameraActivity.this, "相机异常", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {// SurfaceView销毁时,释放资源
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Closing through this button goes through back(), the same path as the hardware back
            // key.
            case R.id.delete_btn:
                back();
                break;
            case R.id.take_photo_button:
                // Without a camera (it did not open) there is nothing to take.
                if (camera == null) {
                    break;
                }
                // The capture is asynchronous. photoPath is set later in pictureCallback, only after
                // the file is written.
                camera.takePicture(null, null, pictureCallback);
                deleteBtn.setVisibility(View.GONE);
                photoLin.setVisibility(View.VISIBLE);
                takePhotoBtn.setVisibility(View.GONE);
                break;
            case R.id.choose_photo_button:
                Intent intent = new Intent();
                intent.putExtra("path", photoPath);
                // Returns RESULT_OK with photoPath under the path extra.
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.again_take_photo_btn:
                // Restarts the preview that pictureCallback stopped after the capture.
                if (camera != null) {
                    camera.startPreview();
                }
                deleteBtn.setVisibility(View.VISIBLE);
                photoLin.setVisibility(View.GONE);
                takePhotoBtn.setVisibility(View.VISIBLE);
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for every key consumes all key events, so the system's default back
        // handling never runs and back() does the work.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        return true;
    }

    private void back() {// 回退
        if (camera != null) {
            camera.release();
            camera = null;
        }
        Intent mIntent = new Intent();
        // The caller can tell a cancel from a capture by the P_CAMERA result code and this RESULT
        // text.
        mIntent.putExtra("RESULT", "用户点击返回");
        // 设置结果，并进行传送
        CameraActivity.this.setResult(P_CAMERA, mIntent);
        CameraActivity.this.finish();
    }

    /**
     * Creates the folder if needed, then writes the bytes to a file named by the time of day; a
     * capture at 14:05:09 is saved as 14_05_09.jpg.
     */
    public void saveBitmap(String path, byte[] data) {
        File fileFolder = new File(path);
        if (!fileFolder.exists()) { // 如果目录不存在，则创建一个目录
            fileFolder.mkdirs();
        }
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("HH_mm_ss");
        File f = new File(fileFolder, sdf.format(date) + ".jpg");
        FileOutputStream fos;
        try {
            // On any exception the error is printed and photoPath keeps its previous value.
            fos = new FileOutputStream(f);
            fos.write(data);
            fos.close();
            photoPath = f.getPath();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // The file is written synchronously in this callback, and stopPreview runs only after
            // the write.
            buffer = data.clone();
            // Files go under a photo subfolder of the path SdTool.getSDPath returns.
            saveBitmap(SdTool.getSDPath() + "/zoomlioncache/photo/", buffer);
            camera.stopPreview();
        }
    };

}
