/*
 * Records a short video clip from the device camera into a per-user folder and hands the file path
 * back to the calling activity as its result. onCreate wires the buttons and registers this class
 * as the surface callback, and surfaceChanged then opens a camera and starts the preview. The
 * camera, the recorder, the surface holder, the recording flag and the output path are shared by
 * all handlers, and the record and switch buttons assume surfaceChanged has already opened the
 * camera. The record button toggles between startRecording and stopRecording, and the recorder's
 * max-duration notice also calls stopRecording. Stopping always ends in updateUIRecordingFinished,
 * which returns the path and finishes the activity, while a timer Runnable on customHandler
 * refreshes a countdown until then.
 */
package com.obravik.sign.video;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obravik.sign.R;
import com.obravik.sign.base.BaseActivity;
import com.obravik.sign.camera.CameraUtil;
import com.obravik.sign.tool.DateTool;
import com.obravik.sign.tool.SdTool;

import java.io.File;
import java.util.List;

/**
 * Implementing the surface, click and recorder listener interfaces lets every callback be routed
 * to methods of this same activity instance.
 */
public class VideoCaptureActivity extends BaseActivity implements
		SurfaceHolder.Callback, View.OnClickListener,
		MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener {
	// 是否正在录像
	private boolean mRecording = false;
	// 是否使用前置摄像头
	private boolean iscamerafront = false;
	// 录像的视图
	private SurfaceView mysurfaceView;
	// 摄像头的额外参数属性
	Camera.Parameters params;
	// 摄像头对象
	private Camera camera;
	// 删除按钮
	private ImageView deleteImageView;
	// 切换前后摄像头的按钮
	private ImageView switchImageView;
	// 预览界面的holder
	private SurfaceHolder mSurfaceHolder;
	// 录像对象
	private MediaRecorder mRecorder;
	// 录像按钮
	private Button recordButton;
	// 录像时间
	private TextView videotime;
	// 视频存储的位置
	private String filePath = "";
	// 获取计时的Handler
	private Handler customHandler = new Handler();

	// 开始录像的时间点
	private long startTime = 0L;

	/**
	 * Read from the launching intent and used as the last folder of the output path, so each
	 * user's clips land in a separate directory.
	 */
	private String userid;



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_capture);
		initView();
	}

	public void initView() {
		deleteImageView = (ImageView) findViewById(R.id.deleteImageView);
		switchImageView = (ImageView) findViewById(R.id.switchImageView);
		deleteImageView.setOnClickListener(this);
		switchImageView.setOnClickListener(this);
		recordButton = (Button) findViewById(R.id.recordButton);
		recordButton.setOnClickListener(this);
		videotime = (TextView) findViewById(R.id.videotime);
		mysurfaceView = (SurfaceView) findViewById(R.id.mysurfaceView);
		// The launching intent must carry a bundle under "data"; a missing "userid" key only falls
		// back to an empty string.
		userid = getIntent().getBundleExtra("data").getString("userid","");
		SurfaceHolder holder = mysurfaceView.getHolder();// 取得holder
		holder.addCallback(this); // holder加入回调接口
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);// 设置Surface不维护自己的缓冲区
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceHolder = holder;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// The front camera is preferred whenever one exists, and it is opened again on every
		// surface change, once the camera still open is released.
		if (camera != null) {
			camera.release();
			camera = null;
		}
		if (CameraUtil.findFrontCamera() != -1) {
			iscamerafront = true;
			camera = Camera.open(CameraUtil.findFrontCamera());
			params = camera.getParameters();
		} else {
			iscamerafront = false;
			camera = Camera.open(CameraUtil.findBackCamera());
			params = camera.getParameters();
		}
		try {
			camera.setPreviewDisplay(holder);
			if (mysurfaceView != null) {
				// The preview view is resized to the width and height the surface reports, so the
				// preview fills exactly that area.
				mysurfaceView.setLayoutParams(new FrameLayout.LayoutParams(
						width, height));
			}
			Camera.Parameters parameters = camera.getParameters();
			// The JPEG rotation parameter is set both through the typed setter and by raw key;
			// setDisplayOrientation separately turns the on-screen preview 90 degrees for a
			// portrait layout.
			parameters.setRotation(90);
			parameters.set("rotation", 90);
			camera.setParameters(parameters);
			camera.setDisplayOrientation(90);
			camera.startPreview();
			mSurfaceHolder = holder;// 将holder赋值给mSurfaceHolder
		} catch (Exception e) {
			if (camera != null) {
				camera.release();
				camera = null;
			}
			e.printStackTrace();
			Toast.makeText(this, "相机异常", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The view and holder references are cleared so that later handlers do not reach a surface
		// that no longer exists.
		mysurfaceView = null;
		mSurfaceHolder = null;
		// A recording still running ends here as at its time limit, and its clip is handed back.
		if (mRecording) {
			stopRecording();
		}
		if (mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
		}
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onClick(View v) {
		// The three checks are independent, but a click carries one view id, so at most one
		// handler runs.
		if (v.getId() == R.id.deleteImageView) {
			deleteImageViewClick();
		}
		if (v.getId() == R.id.switchImageView) {
			switchImageViewClick();
		}
		if (v.getId() == R.id.recordButton) {
			recordImageViewClick();
		}
	}

	/**
	 * 未录像界面状态的封装。
	 */
	public void updateUINotRecording() {
		// 切换摄像头按钮设置为可见。
		switchImageView.setVisibility(View.VISIBLE);
		deleteImageView.setVisibility(View.VISIBLE);
		videotime.setVisibility(View.GONE);
	}

	/**
	 * 进行录像界面状态的封装。
	 */
	public void updateUIRecordingOngoing() {
		recordButton.setText("完成");
		videotime.setVisibility(View.VISIBLE);
		switchImageView.setVisibility(View.GONE);
		deleteImageView.setVisibility(View.GONE);
		// Uptime milliseconds are taken as the baseline from which updateTimerThread measures
		// elapsed recording time.
		startTime = SystemClock.uptimeMillis();

		// 设置显示的初始时间
		updateRecordingTime(0, 0);

		// 每一秒更新一次录像的时间值
		customHandler.postDelayed(updateTimerThread, 1000);
	}

	// 通过传递的秒数和分钟数 更新界面的时间textView（秒数以20秒倒计时显示）
	private void updateRecordingTime(int seconds, int minutes) {
		String minutesString = String.format("%02d", minutes);
		// Seconds are shown counting down from 20 to match the recorder's 20 second limit; for
		// example, 7 elapsed seconds display as "00:13".
		String secondsString = String.format("%02d", 20 - seconds);
		String text = minutesString + ":" + secondsString;
		videotime.setText(text);
	}

	// 设置计时的获取时间的方法
	private Runnable updateTimerThread = new Runnable() {
		public void run() {
			// Elapsed time is split into minutes and seconds; for example, 65000 ms gives secs 65,
			// then mins 1 and secs 5, though the 20 second cap keeps mins at 0 in practice.
			long timeInMilliseconds = SystemClock.uptimeMillis() - startTime;
			int secs = (int) (timeInMilliseconds / 1000);
			int mins = secs / 60;
			secs = secs % 60;

			updateRecordingTime(secs, mins);

			// Re-posts itself every second until updateUIRecordingFinished or onDestroy removes it.
			customHandler.postDelayed(this, 1000);
		}
	};

	/**
	 * 录像完成后所执行的操作 通过事件处理把路径传给UI部分执行下一步。
	 */
	public void updateUIRecordingFinished() {
		switchImageView.setVisibility(View.GONE);
		deleteImageView.setVisibility(View.GONE);
		// The countdown is stopped before leaving, so the Runnable does not keep re-posting itself
		// on the handler.
		customHandler.removeCallbacks(updateTimerThread);
		Intent mIntent = new Intent();
		mIntent.putExtra("RESULT", filePath);
		mIntent.putExtra("RESULTFLAG", true);
		// Result code 1 carries the clip path with RESULTFLAG true; the back button uses the same
		// code without RESULTFLAG, so callers tell the two apart by that flag.
		setResult(1, mIntent);
		finish();
	}

	// 返回按钮的事件处理
	public void deleteImageViewClick() {
		Intent mIntent = new Intent();
		// RESULT holds a fixed message here instead of a path.
		mIntent.putExtra("RESULT", "用户点击返回");
		setResult(1, mIntent);
		finish();
	}

	/**
	 * 切换摄像头的事件处理
	 */
	public void switchImageViewClick() {
		// The switch happens only if the other facing camera exists; the code treats -1 from
		// CameraUtil as none. Otherwise the current camera is kept and its preview is simply set
		// up again below.
		if (iscamerafront) {
			if (CameraUtil.findBackCamera() != -1) {
				if (camera != null) {
					camera.stopPreview();
					camera.release();
					camera = null;
				}
				iscamerafront = false;
				camera = Camera.open(CameraUtil.findBackCamera());
			}
		} else {
			if (CameraUtil.findFrontCamera() != -1) {
				if (camera != null) {
					camera.stopPreview();
					camera.release();
					camera = null;
				}
				iscamerafront = true;
				camera = Camera.open(CameraUtil.findFrontCamera());
			}
		}
		try {
			// The holder saved by surfaceCreated or surfaceChanged is reused, because a fresh
			// camera must be attached to the surface before its preview starts.
			camera.setPreviewDisplay(mSurfaceHolder);
			updateUINotRecording();
			Camera.Parameters parameters = camera.getParameters();
			parameters.setRotation(90);
			parameters.set("rotation", 90);
			camera.setParameters(parameters);
			camera.setDisplayOrientation(90);
			camera.startPreview();
		}

		catch (Exception e) {
			if (camera != null) {
				camera.release();
				camera = null;
			}
			e.printStackTrace();
			Toast.makeText(this, "相机异常", Toast.LENGTH_LONG).show();
		}

	}

	// 录像事件处理
	public void recordImageViewClick() {
		// One button serves as both start and stop, selected by the recording flag.
		if (mRecording) {
			stopRecording();
		} else {
			startRecording();
		}
	}

	protected void stopRecording() {
		// 停止录像
		mRecorder.stop();
		// Resetting after stop returns the recorder to its initial state so it can be configured
		// again; it is released only in surfaceDestroyed or onDestroy.
		mRecorder.reset();
		mRecording = false;
		updateUIRecordingFinished();
	}

	/**
	 * 视频的实时录制
	 */
	protected void startRecording() {
		if (mRecorder == null) {
			mRecorder = new MediaRecorder();
		}

		try {
			// 解锁Camera 留给MediaRecorder使用
			camera.unlock();
			// The recorder takes over the unlocked camera, and the audio and video sources must be
			// set before setProfile, as MediaRecorder's state order requires.
			mRecorder.setCamera(camera);
			// 设置声音来源
			mRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
			// 设置来源为摄像头
			mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			// 设置文件输出格式及音视频编码
			CamcorderProfile cProfile = this.getBaseRecordingProfile();
			// The chosen profile's container and codecs are overwritten, so every clip is MPEG-4
			// with AAC audio and H.264 video whatever quality level was picked.
			cProfile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
			cProfile.audioCodec = MediaRecorder.AudioEncoder.AAC;
			cProfile.videoCodec = MediaRecorder.VideoEncoder.H264;
			mRecorder.setProfile(cProfile);// 设置视频录制的分辨率，编码
			// Because it is called after setProfile, this 20 fps value replaces the profile's own
			// frame rate.
			mRecorder.setVideoFrameRate(20);// 设置视频帧率
			// 20000 ms gives a 20 second limit; reaching it makes the recorder send
			// MEDIA_RECORDER_INFO_MAX_DURATION_REACHED to onInfo, which stops recording.
			mRecorder.setMaxDuration(20000);
			String basepath=SdTool.getSDPath()
					+ "/zoomlioncache"
					+ "/video"
					+"/"+userid;
			// Each directory level is created in turn by rebuilding the path piece by piece; when
			// basepath starts with "/", the first piece is empty, so path begins as "/".
			String [] paths=basepath.split("/");
			String path="";
			for (int i = 0; i <paths.length ; i++) {
				path=path+paths[i]+"/";
				File file=new File(path);
				if(!file.exists()){
					file.mkdir();
				}
			}
			// 设置输出文件存放路径
			if (basepath != null) {
				// The file name is a DateTool timestamp followed by "videotemp.mp4", stored so
				// updateUIRecordingFinished can return it.
				filePath = new File(basepath) + "/" + DateTool.getDate()
						+ "videotemp.mp4";
				mRecorder.setOutputFile(filePath);
				if (iscamerafront) {
					// 像素旋转 保持生成的视频是竖着的
					mRecorder.setOrientationHint(270);
				} else {
					// The back camera needs a 90 degree hint for portrait output, where the front
					// camera above needs 270.
					mRecorder.setOrientationHint(90);
				}
				// 准备、开始
				mRecorder.prepare();
				mRecorder.start();
				// Start callbacks
				mRecorder.setOnErrorListener(this);
				mRecorder.setOnInfoListener(this);
				mRecording = true;
				updateUIRecordingOngoing();
			}
		} catch (Exception e) {
			if (mRecorder != null) {
				mRecorder.reset();
				mRecording = false;
			}
			// The camera unlocked for the recorder is taken back.
			if (camera != null) {
				camera.lock();
			}
			e.printStackTrace();
			Toast.makeText(this, "录像异常", Toast.LENGTH_LONG).show();
		}
	}

	// *********************************************以下是对获取最佳视频设置的封装
	// *****************************************//
	public RecordingSize getSupportedRecordingSize(int default_width,
			int default_height) {
		// Picks the supported size closest to the requested dimensions, and falls back to the
		// requested width and height when none is found.
		RecordingSize result = null;
		int currentAPI = Build.VERSION.SDK_INT;
		List<Camera.Size> sizes = getSupportedVideoSizes(currentAPI);
		CameraSize prefferedSize = getOptimalSize(sizes, default_width,
				default_height);
		// 使用推荐使用的录制的大小作为结果
		if (prefferedSize != null) {
			result = new RecordingSize(prefferedSize.getWidth(),
					prefferedSize.getHeight());
		} else {
			result = new RecordingSize(default_width, default_height);
		}

		return result;
	}

	// 获取录像的大小集合
	protected List<Camera.Size> getSupportedVideoSizes(int currentAPI) {
		List<Camera.Size> sizes;
		// Before API 11 Camera.Parameters has no video-size list, so preview sizes stand in for
		// it.
		if (currentAPI < 11) {
			sizes = params.getSupportedPreviewSizes();
		} else {
			if (params.getSupportedVideoSizes() == null) { // 有些设备调用此方法为空NULL
				sizes = params.getSupportedPreviewSizes();
			} else {
				sizes = params.getSupportedVideoSizes();
			}
		}
		return sizes;
	}

	// 获取最佳的录像大小
	public CameraSize getOptimalSize(List<Camera.Size> sizes, int w, int h) {
		// Sizes within 0.1 of the target ratio compete on height first. For example, a 640x480
		// target (1.333) skips 1280x720 (1.778) and prefers 640x480 over 320x240 because its
		// height difference is 0 rather than 240.
		final double ASPECT_TOLERANCE = 0.1;
		double targetRatio = (double) w / h;
		if (sizes == null)
			return null;

		Camera.Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;

		int targetHeight = h;

		// 尝试找匹配所需要的长宽比
		for (Camera.Size size : sizes) {
			double ratio = (double) size.width / size.height;
			if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
				continue;
			if (Math.abs(size.height - targetHeight) < minDiff) {
				optimalSize = size;
				minDiff = Math.abs(size.height - targetHeight);
			}
		}

		// 如果找到不长宽比例不匹配 那就只匹配一下高度吧
		if (optimalSize == null) {
			// The tolerance is dropped in this second pass, and the size whose height is nearest
			// the target wins regardless of shape.
			minDiff = Double.MAX_VALUE;
			for (Camera.Size size : sizes) {
				if (Math.abs(size.height - targetHeight) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - targetHeight);
				}
			}
		}
		return new CameraSize(optimalSize.width, optimalSize.height);
	}

	/**
	 * 通过相机的选项来初始化录制选项。
	 */
	public PredefinedCaptureConfigurations.CaptureQuality getQuality(int qualitySelected) {
		// Index 0 maps to HIGH, 1 to MEDIUM and 2 to LOW; any other index throws
		// ArrayIndexOutOfBoundsException.
		PredefinedCaptureConfigurations.CaptureQuality[] possibleQuality = {
				PredefinedCaptureConfigurations.CaptureQuality.HIGH,
				PredefinedCaptureConfigurations.CaptureQuality.MEDIUM,
				PredefinedCaptureConfigurations.CaptureQuality.LOW };

		return possibleQuality[qualitySelected];
	}

	/**
	 * 通过相机的选项来初始化最后的分辨率选项。
	 */
	public PredefinedCaptureConfigurations.CaptureResolution getResolution(int fixedResolutionSelected) {
		// Index 0 maps to 1080p, 1 to 720p and 2 to 480p; any other index throws
		// ArrayIndexOutOfBoundsException.
		PredefinedCaptureConfigurations.CaptureResolution[] possibleResolution = {
				PredefinedCaptureConfigurations.CaptureResolution.RES_1080P,
				PredefinedCaptureConfigurations.CaptureResolution.RES_720P,
				PredefinedCaptureConfigurations.CaptureResolution.RES_480P };
		return possibleResolution[fixedResolutionSelected];
	}

	/**
	 * 获取相机基本配置信息：优先720P，其次480P，否则使用默认配置。
	 */
	public CamcorderProfile getBaseRecordingProfile() {
		CamcorderProfile returnProfile = null;
		// Below API 11 the 720p and 480p checks are skipped and the default profile is used
		// instead.
		if (Build.VERSION.SDK_INT < 11) {
			returnProfile = this.getDefaultRecordingProfile();
		} else {
			if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P)) {
				returnProfile = CamcorderProfile
						.get(CamcorderProfile.QUALITY_720P);
			} else if (CamcorderProfile
					.hasProfile(CamcorderProfile.QUALITY_480P)) {
				returnProfile = CamcorderProfile
						.get(CamcorderProfile.QUALITY_480P);
			} else {
				returnProfile = this.getDefaultRecordingProfile();
			}
		}

		return returnProfile;

	}

	/**
	 * 获得默认的相机的资料信息，优先采用QUALITY_HIGH，否则采用QUALITY_LOW。
	 */
	private CamcorderProfile getDefaultRecordingProfile() {
		CamcorderProfile returnProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
		if (returnProfile == null) {
			returnProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
		}
		if (returnProfile == null) {
			// When neither profile exists, this exception propagates to startRecording's catch
			// block, which shows the recording error toast.
			throw new RuntimeException("No quality level found");
		}
		return returnProfile;

	}

	@Override
	public void onError(MediaRecorder mr, int what, int extra) {
	}

	@Override
	public void onInfo(MediaRecorder mr, int what, int extra) {
		// Only the max-duration notice is acted on; other info codes are ignored.
		switch (what) {
		case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:// 达到最大录像时长 停止录像
			stopRecording();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer is removed before releasing the hardware, so no countdown update runs on a
		// finished activity.
		customHandler.removeCallbacks(updateTimerThread);
		// Release failures are swallowed so that teardown always completes.
		try {
			if (mRecorder != null) {
				mRecorder.release();
				mRecorder = null;
			}
			if (camera != null) {
				camera.release();
				camera = null;
			}
		} catch (Exception e) {
		}

	}


	/**
	 * 收到消息123时绑定声音服务的Handler
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A message with what 123 binds SoundService, creating it automatically if needed; the
			// result arrives in conn.
			case 123:
				Intent serviceIntent = new Intent(VideoCaptureActivity.this,
						SoundService.class);
				bindService(serviceIntent, conn, Context.BIND_AUTO_CREATE);
				break;
			}
		}
	};



	// 声音服务的连接
	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// The binder is cast to SoundService's own binder type to reach the service instance.
			SoundService.ServiceBinder sb = (SoundService.ServiceBinder) binder;
			sb.getService();
		}
	};

}
