/*
 * Shows the thumbnail of a just-recorded video and lets the user play it, throw it away, or
 * compress and upload it, then reports the outcome to the calling activity. Upload runs in stages:
 * an AsyncTask compresses videoPath into compressorPath, a worker thread sends the compressed
 * video and the thumbnail as Base64 fields to url, and myHandler brings the server reply back to
 * the main thread. There, callback closes the shared loadDialog and finishes with a result.
 * Throwing the video away deletes both files off the main thread and finishes through the same
 * handler.
 */
package com.obravik.sign.video;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.obravik.sign.R;
import com.obravik.sign.base.BaseActivity;
import com.obravik.sign.httpHelper.HttpHelper;
import com.obravik.sign.tool.BaseTool;
import com.obravik.sign.tool.FileUtil;
import com.obravik.sign.tool.SdTool;
import com.obravik.sign.video.compressor.MediaController;
import com.obravik.sign.view.WaitingDialog;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

public class VideoUploadActivity extends BaseActivity implements View.OnClickListener {
	private Button rerecording;
	private ImageView thumbnailIv;
	private Button uploadvideo;
	private ImageView videoplay;
	private String thumbnailIvPath;
	private String videoPath;
	private String url;
	private String userid;
	private String cmd;
	private LinearLayout button_back;
	private Dialog loadDialog;
	private String compressorPath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_playupload);
		initView();
		// The caller must put a bundle under "data", or the getString calls below fail; its
		// "result" entry is the recorded video's path.
		Bundle bundle = getIntent().getBundleExtra("data");
		thumbnailIvPath = bundle.getString("thumbnailIvPath");
		videoPath = bundle.getString("result");
		url = bundle.getString("url");
		userid = bundle.getString("userid");
		// decodeFile gives null for a missing or undecodable thumbnail, which leaves the image
		// view empty.
		Bitmap bitmap = BitmapFactory.decodeFile(thumbnailIvPath);
		thumbnailIv.setImageBitmap(bitmap);

	}

	public void initView() {
		thumbnailIv = (ImageView) findViewById(R.id.thumbnailIv);
		videoplay = (ImageView) findViewById(R.id.videoplay);
		videoplay.setOnClickListener(this);
		button_back = (LinearLayout) findViewById(R.id.button_back);
		button_back.setOnClickListener(this);
		rerecording = (Button) findViewById(R.id.rerecording);
		rerecording.setOnClickListener(this);
		uploadvideo = (Button) findViewById(R.id.uploadvideo);
		uploadvideo.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// The back view and the re-record button take the same path, which deletes the recording.
		switch (v.getId()) {
		case R.id.button_back:
			rerecording();
			break;
		case R.id.videoplay:
			videoPlay();
			break;
		case R.id.rerecording:
			rerecording();
			break;
		case R.id.uploadvideo:
			uploadvideo();
			break;
		}
	}

	private void videoPlay() {
		if (videoPath == null || videoPath.equals("")) {
			Toast.makeText(VideoUploadActivity.this, "视频路劲不存在", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		File file = new File(videoPath);
		if (!file.exists()) {
			Toast.makeText(VideoUploadActivity.this, "视频不存在", Toast.LENGTH_SHORT)
					.show();
		} else {
			Intent videoIntent = new Intent(Intent.ACTION_VIEW);
			// The player, another app, reads the file through the app's FileProvider.
			videoIntent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file), "video/*");
			videoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			try {
				startActivity(videoIntent);
			} catch (ActivityNotFoundException e) {

			}
		}
	}

	/**
	 * Shows a non-cancelable waiting dialog, then deletes the video and thumbnail on a worker
	 * thread; message 1 then closes the dialog and finishes with result flag 2.
	 */
	private void rerecording() {
		loadDialog = new Dialog(VideoUploadActivity.this, R.style.loading_dialog);
		loadDialog = WaitingDialog.createCustomDialog(VideoUploadActivity.this, loadDialog);
		loadDialog.show();
		Thread rerecordingThread = new Thread(new Runnable() {
			public void run() {
				try {
					File file = new File(videoPath);
					FileUtil.deletesingleFile(file);
					file = new File(thumbnailIvPath);
					FileUtil.deletesingleFile(file);
					Message msg = myHandler.obtainMessage();
					msg.what = 1;
					myHandler.sendMessage(msg);

				} catch (Exception e) {
				}
			}
		});
		rerecordingThread.start();

	}

	/**
	 * Every key press is reported as handled, so Back skips the default finish and goes through
	 * rerecording, which deletes the files first.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			rerecording();
			break;
		default:
			break;
		}
		return true;
	}
	private void uploadvideo() {
		loadDialog = new Dialog(VideoUploadActivity.this, R.style.loading_dialog);
		loadDialog = WaitingDialog.createCustomDialog(VideoUploadActivity.this, loadDialog);
		loadDialog.show();
		// Every "videotemp" in the path is removed to name the compressed output, so
		// "/sd/video/videotemp123.mp4" compresses to "/sd/video/123.mp4".
		compressorPath = videoPath.replace("videotemp", "");
		VideoCompressor videoCompressor = new VideoCompressor();
		videoCompressor.execute();
	}

	/**
	 * Flag 0 carries the server's data and flag 1 an error text, both under result code 2.
	 * loadDialog must already exist, as uploadvideo creates it.
	 */
	public void callback(int flag, String msg) {
		if (loadDialog.isShowing()) {
			loadDialog.cancel();
		}
		Intent mIntent = new Intent();
		mIntent.putExtra("RESULT", msg);
		mIntent.putExtra("RESULTFLAG", flag);
		setResult(2, mIntent);
		finish();
	}

	/** callback(1, msg) on the main thread, as the handler hands on the server's answer. */
	private void postFailure(final String msg) {
		myHandler.post(new Runnable() {
			public void run() {
				callback(1, msg);
			}
		});
	}

	public void uplaodVideo(final String path) {
		Thread videoupdateThread = new Thread(new Runnable() {
			public void run() {
				String temppath;
				String result;
				byte[] fileByte;
				byte[] imageByte;
				fileByte = FileUtil.readFileByte(path);
				imageByte = FileUtil.readFileByte(thumbnailIvPath);
				// Stripped from both paths so the server gets bare names: temppath + "123.mp4" is
				// sent as fileName "123".
				temppath = SdTool.getSDPath() + "/zoomlioncache/video/" + userid
						+ "/";
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("format", ".mp4");
				map.put("content", BaseTool.getFromBASE64StringEncode(fileByte));
				map.put("fileName", path.replace(temppath, "").replace(".mp4", ""));
				map.put("imageFormat", ".jpg");
				map.put("imageContent",
						BaseTool.getFromBASE64StringEncode(imageByte));				
				map.put("imageName",
						thumbnailIvPath.replace(temppath, "").replace(".jpg", ""));
				map.put("description", "userid:" + userid + "上传的视频");
				Message msg = myHandler.obtainMessage();
				Bundle message = new Bundle();
				try {
					result = HttpHelper.request(url, map);
					// Both source files are deleted as soon as the request returns, before the
					// reply is checked, so they are gone whatever the reply says.
					FileUtil.deletesingleFile(new File(videoPath));
					FileUtil.deletesingleFile(new File(thumbnailIvPath));
					if (result.equals("")) {
						postFailure("服务器请求失败");
					} else {
						JSONObject jsonObject = new JSONObject(result);
						message.putString("code", jsonObject.getString("code"));
						// Only code "0000" counts as success, and only then is "data" read; a
						// missing "code" or "message" makes getString throw, which leads to the
						// failure path below.
						if (jsonObject.getString("code").equals("0000")) {
							message.putString("data", jsonObject.getString("data"));
						}
						message.putString("message", jsonObject.getString("message"));
						msg.setData(message);
						msg.what = 2;
						myHandler.sendMessage(msg);

					}
						
							
				} catch (Exception e) {
					e.printStackTrace();
					postFailure("服务器请求失败");
				}
			}
		});
		videoupdateThread.start();
	}
	/**
	 * Built during activity construction on the main thread, so messages and posted runnables run
	 * there and may touch views and finish the activity.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (loadDialog != null && loadDialog.isShowing()) {
				loadDialog.cancel();
			}
			// what 1 comes from rerecording and finishes with flag 2 and no text; what 2 carries
			// the server's code, message and, on success, data.
			if (msg.what == 1) {
				Intent mIntent = new Intent();
				mIntent.putExtra("RESULTFLAG", 2);
				setResult(2, mIntent);
				finish();
			}
			if (msg.what == 2) {
				Bundle result = msg.getData();
				if (result.getString("code").equals("0000")) {
					callback(0, result.getString("data"));
				} else {
					callback(1, result.getString("message"));
				}
			}
		};
	};
	/**
	 * doInBackground does the compression off the main thread; onPostExecute runs on the main
	 * thread and either starts the upload thread or reports failure with flag 1.
	 */
	class VideoCompressor extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... voids) {			
			return MediaController.getInstance().convertVideo(videoPath,
					compressorPath);
		}

		@Override
		protected void onPostExecute(Boolean compressed) {
			super.onPostExecute(compressed);
			if (compressed)
				uplaodVideo(compressorPath);
			else
				callback(1, "压缩失败");
		}
	}
}
