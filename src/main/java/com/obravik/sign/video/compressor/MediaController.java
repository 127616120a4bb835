package com.obravik.sign.video.compressor;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.nio.ByteBuffer;

/**
 * The on-device video compressor. A transcoder is out of reach, so convertVideo re-muxes the
 * recorded MP4: every track's samples are copied as they are into a new MP4 file.
 */
public class MediaController {
	private static volatile MediaController instance;

	public static MediaController getInstance() {
		if (instance == null) {
			synchronized (MediaController.class) {
				if (instance == null) {
					instance = new MediaController();
				}
			}
		}
		return instance;
	}

	/** Writes the tracks of the video at sourcePath into an MP4 at destinationPath; false on failure. */
	public boolean convertVideo(String sourcePath, String destinationPath) {
		MediaExtractor extractor = new MediaExtractor();
		MediaMuxer muxer = null;
		try {
			extractor.setDataSource(sourcePath);
			int count = extractor.getTrackCount();
			if (count == 0) {
				return false;
			}
			muxer = new MediaMuxer(destinationPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
			int[] tracks = new int[count];
			int bufferSize = 1024 * 1024;
			for (int i = 0; i < count; i++) {
				MediaFormat format = extractor.getTrackFormat(i);
				if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
					bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
				}
				// the recorder's orientation hint, so that the copy plays upright too
				if (format.containsKey(MediaFormat.KEY_ROTATION)) {
					muxer.setOrientationHint(format.getInteger(MediaFormat.KEY_ROTATION));
				}
				extractor.selectTrack(i);
				tracks[i] = muxer.addTrack(format);
			}
			muxer.start();
			ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
			MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
			while (true) {
				buffer.clear();
				info.size = extractor.readSampleData(buffer, 0);
				if (info.size < 0) {
					break;
				}
				info.offset = 0;
				info.presentationTimeUs = extractor.getSampleTime();
				info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
						? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
				muxer.writeSampleData(tracks[extractor.getSampleTrackIndex()], buffer, info);
				extractor.advance();
			}
			muxer.stop();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			extractor.release();
			if (muxer != null) {
				try {
					muxer.release();
				} catch (Exception e) {
				}
			}
		}
	}
}
