package org.melrodex.ui.viewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;

import com.obravik.sign.R;
import com.obravik.sign.camera.CameraActivity;
import com.obravik.sign.httpHelper.HttpHelper;
import com.obravik.sign.tool.BaseTool;
import com.obravik.sign.tool.FileUtil;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.melrodex.pdfdroid.analysis.UtilsInfo;
import org.melrodex.pdfdroid.analysis.Xmlread;
import org.melrodex.pdfdroid.entiy.Seal;
import org.melrodex.pdfdroid.sql.SqlServlet;

/**
 * What the viewer does with the two servers.
 * <p>
 * The signing server (SqlServlet, conUrl): in the short-term mode (isLongTermOrTemporary 1) the
 * certificate is fetched for the user (loginname) and handed over as message 41; a certificate
 * with no seal image takes a seal from the server's list (messages 1 and 2).
 * <p>
 * The contract backend (PDFSignaturePlugin's extras, module "-1", no image handed in): the seal
 * image comes from downCertImageUrl; when needVeriCode is "1" a code is asked of sendPhoneCodeUrl and of the user;
 * when sendMyselfPhotoBoolean is "1" a photo taken with CameraActivity goes up to
 * uploadImageFileUrl; the seal is stamped at keyWord or where the user taps; the saved PDF goes up
 * to uploadSignPdfFileUrl with the code, and the viewer ends.
 */
final class ServerSigning {

	static final int CAMERA = 10;

	private final ViewerActivity viewer;
	private final Intent intent;
	private byte[] seal;
	private String code;
	/** False while the signed document waits to go up to the backend. */
	private boolean uploaded = true;

	/** The next step with the backend's answer. */
	private interface Step {
		void next(JSONObject answer) throws JSONException;
	}

	private final Runnable takePhoto = new Runnable() {
		@Override
		public void run() {
			photo();
		}
	};

	private final Runnable upload = new Runnable() {
		@Override
		public void run() {
			saved();
		}
	};

	ServerSigning(ViewerActivity viewer, Intent intent) {
		this.viewer = viewer;
		this.intent = intent;
	}

	/**
	 * What a server starts with; false when it is the viewer's own start.
	 */
	boolean start() {
		if (intent.getIntExtra("isLongTermOrTemporary", 2) == 1) {
			viewer.aDigitalSignFuntion.getServiceCertData(SqlServlet.getURLDownloadCertInfo(
					intent.getStringExtra("conUrl"), intent.getStringExtra("loginname")), 0, 1, 0);
			return true;
		}
		String sealUrl = intent.getStringExtra("downCertImageUrl");
		if (UtilsInfo.isNUll(sealUrl) || viewer.bitmap != null
				|| "2".equals(intent.getStringExtra("module"))) {
			return sealFromList();
		}
		uploaded = UtilsInfo.isNUll(intent.getStringExtra("uploadSignPdfFileUrl"));
		request(sealUrl, null, new Step() {
			@Override
			public void next(JSONObject answer) throws JSONException {
				seal = BaseTool.getFromBASE64Byte(
						answer.getJSONObject("data").getString("imageContent"));
				if ("1".equals(intent.getStringExtra("needVeriCode"))) {
					request(intent.getStringExtra("sendPhoneCodeUrl"), null, new Step() {
						@Override
						public void next(JSONObject sent) {
							askCode(takePhoto);
						}
					}, null);
				} else {
					photo();
				}
			}
		}, null);
		return true;
	}

	/**
	 * A certificate and a server but no image: the seal is picked from the server's list where it
	 * goes.
	 */
	private boolean sealFromList() {
		if (viewer.bitmap != null || viewer.certDate == null
				|| UtilsInfo.isNUll(intent.getStringExtra("conUrl"))) {
			return false;
		}
		viewer.place(null, 1);
		return true;
	}

	/**
	 * Message 41: the signing server's certificate (Xmlread.certDataAnalysis), signed with as one
	 * handed in, with its seal image when it has one.
	 */
	void certificate(String xmlDoc) {
		Seal cert = Xmlread.certDataAnalysis(xmlDoc);
		if (!"0".equals(cert.getError()) || cert.getPfxData() == null) {
			HintMessage.presentation(viewer, viewer.getString(R.string.viewer_no_server_cert));
			return;
		}
		viewer.setCertificate(cert.getPfxData(), cert.getCertPwd());
		viewer.bitmap = cert.getSealImgData();
		if (!sealFromList()) {
			viewer.start();
		}
	}

	private void askCode(final Runnable next) {
		final EditText view = new EditText(viewer);
		view.setInputType(InputType.TYPE_CLASS_NUMBER);
		new AlertDialog.Builder(viewer).setTitle(viewer.getString(R.string.viewer_code))
				.setView(view)
				.setPositiveButton(viewer.getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								code = view.getText().toString().trim();
								next.run();
							}
						})
				.setNegativeButton(viewer.getString(R.string.cancel), null).show();
	}

	private void photo() {
		if ("1".equals(intent.getStringExtra("sendMyselfPhotoBoolean"))) {
			viewer.startActivityForResult(new Intent(viewer, CameraActivity.class), CAMERA);
		} else {
			viewer.place(seal, 1);
		}
	}

	/**
	 * The photo from CameraActivity goes up, then the seal is placed; true for the camera's result.
	 */
	boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != CAMERA) {
			return false;
		}
		String path = data == null ? null : data.getStringExtra("path");
		byte[] photo = resultCode == Activity.RESULT_OK && path != null ? FileUtil.readFileByte(path)
				: null;
		if (photo == null) {
			HintMessage.presentation(viewer, viewer.getString(R.string.viewer_photo_needed));
			return true;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("imageFormat", ".jpg");
		map.put("imageContent", BaseTool.getFromBASE64StringEncode(photo));
		request(intent.getStringExtra("uploadImageFileUrl"), map, new Step() {
			@Override
			public void next(JSONObject answer) {
				viewer.place(seal, 1);
			}
		}, null);
		return true;
	}

	/**
	 * The document was saved: when the backend waits for it, it goes up, and the viewer ends. A
	 * refusal asks for the code again when one is needed.
	 */
	void saved() {
		if (uploaded) {
			return;
		}
		String name = new File(viewer.getIntent().getData().getPath()).getName();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("fileNameTitle", name.replaceFirst("\\.pdf$", ""));
		map.put("format", ".pdf");
		map.put("content", BaseTool.getFromBASE64StringEncode(
				FileUtil.readFileByte(viewer.getIntent().getData().getPath())));
		map.put("code", code);
		request(intent.getStringExtra("uploadSignPdfFileUrl"), map, new Step() {
			@Override
			public void next(JSONObject answer) {
				uploaded = true;
				viewer.finish();
			}
		}, "1".equals(intent.getStringExtra("needVeriCode")) ? new Runnable() {
			@Override
			public void run() {
				askCode(upload);
			}
		} : null);
	}

	boolean uploaded() {
		return uploaded;
	}

	/**
	 * HttpHelper's request off the main thread; a "0000" answer goes on to the step, any other
	 * shows its message (or that the server can't be reached) and goes on to failed.
	 */
	private void request(final String url, final HashMap<String, String> map, final Step step,
			final Runnable failed) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String reply = HttpHelper.request(url, map);
				viewer.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						answer(reply, step, failed);
					}
				});
			}
		}).start();
	}

	private void answer(String reply, Step step, Runnable failed) {
		if (viewer.isFinishing()) {
			return;
		}
		String message = viewer.getString(R.string.viewer_server_failure);
		try {
			JSONObject answer = new JSONObject(reply);
			if ("0000".equals(answer.getString("code"))) {
				step.next(answer);
				return;
			}
			message = answer.optString("message", message);
		} catch (JSONException e) {
			// no answer from the server
		}
		HintMessage.presentation(viewer, message);
		if (failed != null) {
			failed.run();
		}
	}
}
