/*
 * Tests the video capture, upload and playback plugins against a local BackendServer.
 * CustomVideoPlugin opens VideoCaptureActivity, and the clip path it hands back leads to
 * VideoUploadActivity, which compresses and uploads the clip and answers JS with the server's
 * JSON. CustomVideoPlayPlugin downloads a video once into the SD cache and opens a player. Each
 * test registers two cameras and a 720p profile, clears FileProvider's cache and starts a fresh
 * server. The surface is driven by hand, leaveClip writes the recorder's file and media shadows,
 * and await idles the main looper while worker threads finish.
 */
package com.obravik.sign.cordova;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.obravik.sign.R;
import com.obravik.sign.tool.SdTool;
import com.obravik.sign.video.VideoCaptureActivity;
import com.obravik.sign.video.VideoUploadActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class VideoPluginsTest {

    /**
     * Written as the clip file and registered as its track's samples, so uploaded and downloaded
     * files can be compared byte for byte.
     */
    private static final byte[] SAMPLES = "h264 samples of the clip".getBytes(StandardCharsets.UTF_8);

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private BackendServer backend;
    private Path folder;

    @Before
    public void devicesAndBackend() throws Exception {
        // External storage is reported mounted for the clip and cache folders under
        // SdTool.getSDPath().
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Camera 0 faces back and 1 faces front; the first test expects id 1 to be opened first.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        // Camera 0's 720p profile: 20 s maximum duration, MPEG-4 with H264 at 1280x720, 4 Mbit/s
        // and 30 fps, and AAC mono at 96 kbit/s and 44.1 kHz. The 20 s is what the countdown first
        // shows as 00:20.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_720P, ShadowCamcorderProfile.createProfile(
                20, CamcorderProfile.QUALITY_720P, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                4000000, 30, 1280, 720, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
        // FileProvider keeps the storage folder it first saw for the process; each test has its own
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // The server stores uploads under this folder and serves downloads from it, so tests write
        // and read the files directly here.
        folder = tmp.getRoot().toPath();
        backend = new BackendServer(0, folder);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private String address(String path) {
        return "http://127.0.0.1:" + backend.port() + path;
    }

    /**
     * Takes the next activity started for result and checks that it is the expected screen.
     */
    private static Intent nextRequest(PluginHarness app, Class<? extends Activity> screen) {
        Intent request = shadowOf(app.activity).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), request.getComponent().getClassName());
        return request;
    }

    private static void handBack(PluginHarness app, Intent request, Activity screen) {
        assertTrue(screen.isFinishing());
        shadowOf(app.activity).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Runs the main looper until done holds, while the screens' worker threads run. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds of 10 ms, about 10 seconds, running posted main-thread work each
        // round.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("in time", done.getAsBoolean());
    }

    private static VideoCaptureActivity openCapture(Intent request) {
        return openCapture(Robolectric.buildActivity(VideoCaptureActivity.class, request).setup());
    }

    /**
     * Robolectric creates no surface by itself, so every registered callback gets surfaceCreated
     * and then a 480x640 surfaceChanged, as a device would send them.
     */
    private static VideoCaptureActivity openCapture(ActivityController<VideoCaptureActivity> screen) {
        VideoCaptureActivity capture = screen.get();
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) capture.findViewById(R.id.mysurfaceView)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(0, 480, 640);
        return capture;
    }

    /** The size a player, another app, learns of the file behind the intent's data. */
    private static long size(Uri data) {
        // Queries the content URI through the resolver, as an outside player would, and reads
        // OpenableColumns.SIZE; it fails if the cursor has no row.
        try (Cursor file = RuntimeEnvironment.getApplication().getContentResolver().query(data, null, null, null, null)) {
            assertTrue(data.toString(), file.moveToFirst());
            return file.getLong(file.getColumnIndexOrThrow(OpenableColumns.SIZE));
        }
    }

    /** What the device's recorder leaves at clip: one video track, a frame for the thumbnail. */
    private static void leaveClip(String clip, boolean withTrack, boolean withFrame) throws Exception {
        // The file on disk always holds SAMPLES; the flags decide what the media shadows know
        // about it.
        Files.write(new File(clip).toPath(), SAMPLES);
        if (withTrack) {
            // An AVC 640x480 track with the same samples, for the MediaExtractor that compression
            // reads.
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(clip),
                    MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 640, 480), SAMPLES);
        }
        // Without a frame there is nothing to make a thumbnail from, and the capture is expected
        // to be answered with an error.
        if (!withFrame) {
            return;
        }
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "480");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        Bitmap frame = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLUE);
        // The blue frame sits at 2,000,000 µs, which is 2 s, the middle of the 4000 ms duration
        // registered above.
        ShadowMediaMetadataRetriever.addFrame(clip, 2000000, frame);
    }

    /** Records a clip on the capture screen and hands it back. */
    private static void record(PluginHarness app, boolean withTrack, boolean withFrame) throws Exception {
        Intent request = nextRequest(app, VideoCaptureActivity.class);
        VideoCaptureActivity capture = openCapture(request);
        // The first click starts recording and the second stops it, so the result intent then
        // carries the clip path in RESULT.
        capture.findViewById(R.id.recordButton).performClick();
        capture.findViewById(R.id.recordButton).performClick();
        // The path is only known once recording stops, so the recorder's output is written there
        // afterwards.
        leaveClip(shadowOf(capture).getResultIntent().getStringExtra("RESULT"), withTrack, withFrame);
        handBack(app, request, capture);
    }

    private PluginHarness.Callback customVideo(PluginHarness app, String uploadUrl) throws Exception {
        // The upload URL and the user id u1, which names the clip's folder.
        return app.exec("CustomVideoPlugin", "customVideo", new JSONArray().put(uploadUrl).put("u1"));
    }

    @Test
    public void recordsShowsAndUploadsTheClipAndAnswersTheServersData() throws Exception {
        PluginHarness app = new PluginHarness();
        PluginHarness.Callback js = customVideo(app, address("/video/upload"));
        Intent request = nextRequest(app, VideoCaptureActivity.class);
        VideoCaptureActivity capture = openCapture(request);
        assertEquals("front camera first", 1, ShadowCamera.getLastOpenedCameraId());
        // The switch control moves to the back camera, id 0.
        capture.findViewById(R.id.switchImageView).performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        capture.findViewById(R.id.recordButton).performClick();
        TextView time = capture.findViewById(R.id.videotime);
        // Recording starts the countdown at the profile's 20 s, and after 7.5 s of main-looper
        // time it must show 00:13.
        assertEquals("00:20", time.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7500));
        assertEquals("00:13", time.getText().toString());
        capture.findViewById(R.id.recordButton).performClick();
        String clip = shadowOf(capture).getResultIntent().getStringExtra("RESULT");
        // Clips are expected under zoomlioncache/video/u1 on the SD path, that is, per user id.
        assertTrue(clip, clip.startsWith(SdTool.getSDPath() + "/zoomlioncache/video/u1/"));
        leaveClip(clip, true, true);
        handBack(app, request, capture);

        request = nextRequest(app, VideoUploadActivity.class);
        VideoUploadActivity upload = Robolectric.buildActivity(VideoUploadActivity.class, request).setup().get();
        ImageView thumbnail = upload.findViewById(R.id.thumbnailIv);
        // The thumbnail exists only because leaveClip registered a frame for this clip.
        assertNotNull("the thumbnail is shown", ((BitmapDrawable) thumbnail.getDrawable()).getBitmap());
        upload.findViewById(R.id.videoplay).performClick();
        // The player intent's data must resolve through the content resolver to a file of
        // SAMPLES.length bytes.
        assertEquals("the player finds the clip", SAMPLES.length, size(shadowOf(upload).getNextStartedActivity().getData()));
        upload.findViewById(R.id.uploadvideo).performClick();
        // The upload runs on a worker thread, so this waits until it finishes the screen.
        await(upload::isFinishing);
        handBack(app, request, upload);

        assertTrue(js.message(), js.ok());
        JSONObject data = new JSONObject(js.message());
        // The server answers paths starting with /files/; stripping that prefix gives the file
        // under the temporary folder, whose bytes must equal SAMPLES.
        assertArrayEquals(SAMPLES, Files.readAllBytes(folder.resolve(data.getString("video").substring("/files/".length()))));
        assertTrue(Files.isRegularFile(folder.resolve(data.getString("image").substring("/files/".length()))));
        // A successful upload must delete the local recording.
        assertFalse("the recording is removed once uploaded", new File(clip).exists());
    }

    @Test
    public void rerecordGoesBackToTheCameraAndBackAnswersAnError() throws Exception {
        PluginHarness app = new PluginHarness();
        PluginHarness.Callback js = customVideo(app, address("/video/upload"));
        record(app, true, true);
        Intent request = nextRequest(app, VideoUploadActivity.class);
        VideoUploadActivity upload = Robolectric.buildActivity(VideoUploadActivity.class, request).setup().get();
        // Re-recording finishes the upload screen; the plugin opens the camera again and leaves JS
        // unanswered.
        upload.findViewById(R.id.rerecording).performClick();
        await(upload::isFinishing);
        handBack(app, request, upload);
        assertNull("JS waits for the new recording", js.result);

        request = nextRequest(app, VideoCaptureActivity.class);
        VideoCaptureActivity capture = openCapture(request);
        // The delete control finishes the capture screen like back, and JS then gets an error.
        capture.findViewById(R.id.deleteImageView).performClick();
        handBack(app, request, capture);
        assertFalse(js.ok());
        assertEquals("用户点击返回", js.message());
    }

    @Test
    public void aClipWithoutThumbnailAFailedCompressionOrUploadAnswersAnError() throws Exception {
        PluginHarness app = new PluginHarness();
        PluginHarness.Callback noThumbnail = customVideo(app, address("/video/upload"));
        // Without a frame the error comes right after capture, and no upload screen is opened.
        record(app, true, false);
        assertFalse(noThumbnail.ok());
        assertEquals("录像失败", noThumbnail.message());

        // Without a track compression fails; with a track but a path the server doesn't serve, the
        // request fails.
        assertEquals("压缩失败", uploadFailure(app, "/video/upload", false));
        assertEquals("服务器请求失败", uploadFailure(app, "/nothing", true));
    }

    /** Records a clip (with or without a track to compress) and uploads it to path; answers JS's error. */
    private String uploadFailure(PluginHarness app, String path, boolean withTrack) throws Exception {
        PluginHarness.Callback js = customVideo(app, address(path));
        record(app, withTrack, true);
        Intent request = nextRequest(app, VideoUploadActivity.class);
        VideoUploadActivity upload = Robolectric.buildActivity(VideoUploadActivity.class, request).setup().get();
        upload.findViewById(R.id.uploadvideo).performClick();
        await(upload::isFinishing);
        handBack(app, request, upload);
        assertFalse(js.ok());
        return js.message();
    }

    @Test
    public void aNewSurfaceGetsAFreshCameraAndALostOneEndsTheRecording() throws Exception {
        PluginHarness app = new PluginHarness();
        customVideo(app, address("/video/upload"));
        VideoCaptureActivity capture = openCapture(nextRequest(app, VideoCaptureActivity.class));
        // camera is private, so ReflectionHelpers reads the instance opened on the first surface.
        Camera first = ReflectionHelpers.getField(capture, "camera");
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) capture.findViewById(R.id.mysurfaceView)).getFakeSurfaceHolder();
        // A second surfaceChanged must release the first camera before another is opened.
        holder.emitSurfaceChanged(0, 480, 640);
        assertTrue("the first camera is let go", shadowOf(first).isReleased());

        capture.findViewById(R.id.recordButton).performClick();
        // Losing the surface while recording must finish the screen and hand back the clip so far,
        // with RESULTFLAG true.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceDestroyed(holder);
        }
        assertTrue(capture.isFinishing());
        assertTrue("the clip so far is handed back", shadowOf(capture).getResultIntent().getBooleanExtra("RESULTFLAG", false));
    }

    @Test
    public void theTimerStopsWithTheScreen() {
        Bundle data = new Bundle();
        data.putString("userid", "u1");
        // Launched directly with a data bundle carrying userid, with no plugin involved.
        ActivityController<VideoCaptureActivity> screen =
                Robolectric.buildActivity(VideoCaptureActivity.class, new Intent().putExtra("data", data)).setup();
        VideoCaptureActivity capture = openCapture(screen);
        capture.findViewById(R.id.recordButton).performClick();
        // Once the screen is destroyed, three further seconds of main-looper time must leave the
        // shown time unchanged.
        screen.pause().stop().destroy();
        TextView time = capture.findViewById(R.id.videotime);
        String shown = time.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(shown, time.getText().toString());
    }

    private PluginHarness.Callback customVideoPlay(PluginHarness app, String file) throws Exception {
        // The download URL, user id, file name and extension; the cached copy becomes
        // zoomlioncache/video/u1/clip.mp4 on the SD path.
        return app.exec("CustomVideoPlayPlugin", "customVideoPlay",
                new JSONArray().put(address("/video/download?file=" + file)).put("u1").put("clip").put(".mp4"));
    }

    @Test
    public void playDownloadsTheVideoOnceThenPlaysTheCachedFile() throws Exception {
        // upload1.mp4 under the server folder is what /files/video/upload1.mp4 serves.
        Files.createDirectories(folder.resolve("video"));
        Files.write(folder.resolve("video/upload1.mp4"), SAMPLES);
        PluginHarness app = new PluginHarness();
        customVideoPlay(app, "/files/video/upload1.mp4");
        // The download runs on a worker thread, so this waits until the player intent is started.
        await(() -> shadowOf(app.activity).peekNextStartedActivity() != null);
        Intent play = shadowOf(app.activity).getNextStartedActivity();
        String cached = SdTool.getSDPath() + "/zoomlioncache/video/u1/clip.mp4";
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertEquals(SAMPLES.length, size(play.getData()));
        assertArrayEquals(SAMPLES, Files.readAllBytes(new File(cached).toPath()));

        // With the server copy deleted, the second play can only use the cache, and it must open
        // the same content URI.
        Files.delete(folder.resolve("video/upload1.mp4"));
        customVideoPlay(app, "/files/video/upload1.mp4");
        assertEquals("played from the cache", play.getData(), shadowOf(app.activity).getNextStartedActivity().getData());
    }

    @Test
    public void aFailedDownloadAnswersTheServersMessage() throws Exception {
        PluginHarness app = new PluginHarness();
        // none.mp4 does not exist; the server's message is forwarded to JS as an error, and no
        // player is started.
        PluginHarness.Callback js = customVideoPlay(app, "/files/video/none.mp4");
        await(() -> js.result != null);
        assertFalse(js.ok());
        assertEquals("视频不存在", js.message());
        assertNull(shadowOf(app.activity).getNextStartedActivity());
    }
}
