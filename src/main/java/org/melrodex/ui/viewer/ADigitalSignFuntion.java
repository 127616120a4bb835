/*
 * Places, verifies and revokes seal signatures on an open PDF through the DecodeService of the
 * current DocumentModel, and reports outcomes to the caller's Handler as Messages whose what code
 * and Bundle carry the result. Network and native-document work runs on a new Thread per call,
 * while the methods that build dialogs (setSealList, setSealImage, showSignatureList,
 * verifOrDelectMenu) need the UI thread. The bundles of messages 1, 2 and 12 hold exactly the
 * arguments those protected methods take. Placing a seal runs readCertFile, then optionally
 * getSealList, setSealList, getSealImage and setSealImage, then addSealImgOrgWriterSignImg, which
 * picks a signing time and ends in a save through updataPDFView. The background threads and dialog
 * callbacks share m_Dialog, isFileAlert, the keyword placement fields and the two hit lists.
 */
package org.melrodex.ui.viewer;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.widget.EditText;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.obravik.sign.R;
import com.obravik.sign.bean.BatchValidationBean;
import com.obravik.sign.tool.BaseTool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.melrodex.core.DecodeService;
import org.melrodex.core.models.DocumentModel;
import org.melrodex.droids.mupdf.codec.exceptions.MuPdfCoreRuntimeException;
import org.melrodex.droids.mupdf.codec.exceptions.MuPdfCoreStatusException;
import org.melrodex.pdfdroid.analysis.FileUtils;
import org.melrodex.pdfdroid.analysis.PFXControl;
import org.melrodex.pdfdroid.analysis.UtilsInfo;
import org.melrodex.pdfdroid.analysis.Xmlread;
import org.melrodex.pdfdroid.entiy.SealImag;
import org.melrodex.pdfdroid.entiy.SealList;
import org.melrodex.pdfdroid.entiy.SignSealList;
import org.melrodex.pdfdroid.servert.ConnectionDetector;
import org.melrodex.pdfdroid.servert.ConnectionService;
import org.melrodex.pdfdroid.sql.SqlServlet;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.json.JSONObject;

/**
 * One instance serves one viewer. It keeps the document, the handler and the server settings it
 * was built with, and every result leaves it as a Message on myHandler rather than as a return
 * value, except for getSignNumber, getIsFileAlert and getLocalMacAddress.
 */
public class ADigitalSignFuntion {
	/**
	 * Held as a plain Context, although the constructor takes a ViewerActivity. It is used for
	 * dialogs, string resources, preferences and starting SignInfoActivity.
	 */
	private Context activity;
	/**
	 * Filled only when getPfxDataBase64 first falls back to the preference file.
	 */
	SharedPreferences mPre = null;
	/**
	 * batchValidation overwrites this for each SIG element it adds, so it ends up holding the
	 * subject of the last one.
	 */
	private String sujectName;
	private String docId;
	 /**
	  * Name of the private preference file where getPfxDataBase64 looks for a stored PFX under the
	  * key "pfxDataBase64".
	  */
	 private static String DATASTORAGE_Preference_FILE_NAME = "preferenceTest";
	/**
	 * 加盖印章时需要的PDF文档
	 */
	DocumentModel documentModel;
	private String isSystemOutputOrInput = "1";
	/**
	 * 添加印章的高
	 */
	private final int height = 0;
	/**
	 * 添加印章的宽
	 */
	private final int weigth = 0;
	/**
	 * mupdf的比例值
	 */
	float bilizhi;
	/**
	 * 时间格式
	 */
	private final String timeFormat = "yyyy-MM-dd HH:mm:ss";

	/**
	 * The path every save writes back to. Both updataPDFView and addsearchTextAndAddOneSeal save
	 * the PDF in place over it and report this same name.
	 */
	private String m_fileName;

	/**
	 * Server base address. When it is null or empty, readCertFile has no seal list to offer, and
	 * the signing time always comes from the device clock.
	 */
	private String conUrl;
	/**
	 * Document-change flag read through getIsFileAlert. A successful seal sets "1" and a
	 * revocation sets "2". The "3" here is always replaced by the constructor argument.
	 */
	private String isFileAlert = "3";
	private final String login = "1";

	/**
	 * getSealList replaces a null or empty value with "" before building its request, so the field
	 * can change under a running thread.
	 */
	private String loginname;

	private String userId;

	private final String[] arrSealMenu = { "验证签名", "撤销签名", "取消" };

	/**
	 * Chooses the tap action in verifOrDelectMenu: "2" goes straight to verification, and any
	 * other value offers verify and revoke. It must not be null, because equals is called on it.
	 */
	private String module;

	/**
	 * pfx证书的密码
	 */
	private String certPassword;
	/**
	 * The most recently shown progress dialog. addSealTip, batchValidationTip, getPFXCertTip and
	 * the seal-choice OK button all replace it.
	 */
	private ProgressDialog m_Dialog;
	/**
	 * Every outcome is delivered with obtainMessage and sendMessage. From the worker threads this
	 * queues the work onto the handler's own thread, which is where the UI reaction happens.
	 */
	private Handler myHandler;
	/**
	 * Placement mode used by addSealImgOrgWriterSignImg's callers: 1 places by coordinates and 2
	 * by keyword. Any other value makes the worker thread do nothing.
	 */
	private int ocationMode;
	/**
	 * theKeyword, offX, offY and position are written by addSealFormOcationMode. They are read
	 * later on the signing thread, so a second call before that thread reaches them changes the
	 * first placement.
	 */
	String theKeyword = "";
	int offX = 0;
	int offY = 0;
	int position = 0;
	/**
	 * verifOrDelect fills this and signaturelist in step, one entry per hit annotation. Both lists
	 * are cleared at the start of every verifOrDelect and by clearArrayList, and are sent out in
	 * message 12.
	 */
	ArrayList<Integer> docHanldlist = new ArrayList<Integer>();

	ArrayList<Integer> signaturelist = new ArrayList<Integer>();

	/**
	 * Only stores its arguments. No dialog, thread or I/O starts until a public method is called.
	 */
	public ADigitalSignFuntion(ViewerActivity activity, Handler myHandler,
			String m_fileName, int ocationMode, String conUrl,
			String loginname, String userId, String isFileAlert,
			DocumentModel documentModel, float bilizhi, String module,
			String certPassword) {
		super();
		this.activity = activity;
		this.myHandler = myHandler;
		this.m_fileName = m_fileName;
		this.ocationMode = ocationMode;
		this.conUrl = conUrl;
		this.loginname = loginname;
		this.userId = userId;
		this.isFileAlert = isFileAlert;
		this.documentModel = documentModel;
		this.bilizhi = bilizhi;
		this.module = module;
		this.certPassword = certPassword;
	}

	/**
	 * Replaces the scale later passed to addSignOrWriteAnnotation. A signing thread already
	 * running reads the field only when it reaches that call.
	 */
	public void setBilizhi(float bilizhi) {
		this.bilizhi = bilizhi;
	}

	/**
	 * Workers read documentModel.decodeService when they run, so a new model affects every thread
	 * that has not yet reached that read.
	 */
	public void setDocumentModel(DocumentModel documentModel) {
		this.documentModel = documentModel;
	}

	/**
	 * Each progress dialog replaces m_Dialog, so dismissDialog can only dismiss the latest one.
	 */
	private void getPFXCertTip() {
		m_Dialog = ProgressDialog.show(activity,
				activity.getString(R.string.get_serverCert),
				activity.getString(R.string.wait), true);
		m_Dialog.setCancelable(true);

	}

	/**
	 * The progress dialog is shown on the calling thread, which must therefore be the UI thread;
	 * the dialog is never dismissed here. On the worker: no SD card posts 25, a null or empty
	 * certUrl posts 15, and otherwise the download result goes through the 13-argument backData
	 * with functionNum 3, ending in message 41.
	 */
	public void getServiceCertData(final String certUrl, final int isInputPwd,
			final int num, final int isSupportHW) {
		getPFXCertTip();
		Thread getServiceCertDataThread = new Thread(new Runnable() {

			@Override
			public void run() {
				boolean sdCardExist = FileUtils.isSdCardExist();
				if (sdCardExist) {

					Message msg = myHandler.obtainMessage();
					if (UtilsInfo.isNUll(certUrl)) {
						msg.what = 15;
						myHandler.sendMessage(msg);
					} else {
						String xmlDoc = ConnectionService
								.downLoadORUploadPDFFile(certUrl, null);
						// The isFileAlert field is read at the moment the thread runs, not when
						// getServiceCertData was called.
						backData(xmlDoc, 3, null, 0, 0, 0, null, null, false,
								isFileAlert, num, isInputPwd, isSupportHW);
					}
				} else {
					Message msg = myHandler.obtainMessage();
					msg.what = 25;
					myHandler.sendMessage(msg);
				}

			}
		});
		getServiceCertDataThread.start();
	}

	/**
	 * Maps the transport sentinels to messages: "1" posts 9, "4" posts 24 and "TIMEOUT" posts 3. A
	 * null xmlDoc posts nothing. Because the sentinels are taken by the earlier branches, the
	 * final test amounts to xmlDoc != null. Any other string is dispatched by functionNum: 1 to
	 * the seal list, 2 to the seal image and 3 to the certificate reply. Other functionNum values
	 * post nothing.
	 */
	public void backData(String xmlDoc, int functionNum, byte[] certDate,
			float page, float zx, float zy, byte[] pfxCertData,
			String certPassword, boolean isFileSaveExectSysterm,
			String isFileAlert, int num, int isInputPwd, int isSupportHW) {
		Message msg = myHandler.obtainMessage();
		if ("1".equals(xmlDoc)) {
			msg.what = 9;
			myHandler.sendMessage(msg);
		} else if ("4".equals(xmlDoc)) {
			msg.what = 24;
			myHandler.sendMessage(msg);
		} else if ("TIMEOUT".equals(xmlDoc)) {
			msg.what = 3;
			myHandler.sendMessage(msg);
		} else if (xmlDoc != null && !"1".equals(xmlDoc)
				&& !"4".equals(xmlDoc) && !"TIMEOUT".equals(xmlDoc)) {
			if (functionNum == 1) {
				getSealListAnalysis(xmlDoc, certDate, page, zx, zy,
						pfxCertData, certPassword, num);
			} else if (functionNum == 2) {
				getSealImageAnalysis(xmlDoc, certDate, page, zx, zy,
						pfxCertData, certPassword, num);
			} else if (functionNum == 3) {
				getServiceCertDataAnalysis(xmlDoc, num, isInputPwd, isSupportHW);
			}

		}
	}

	/**
	 * Packs the server reply and the caller's three flags into message 41 without parsing the
	 * reply.
	 */
	private void getServiceCertDataAnalysis(String xmlDoc, int num,
			int isInputPwd, int isSupportHW) {
		Message msg = myHandler.obtainMessage();
		Bundle b = new Bundle();
		msg.what = 41;
		b.putString("xmlDoc", xmlDoc);
		b.putInt("num", num);
		b.putInt("isInputPwd", isInputPwd);
		b.putInt("isSupportHW", isSupportHW);
		msg.setData(b);
		myHandler.sendMessage(msg);
	}

	/**
	 * Forwards unchanged to readCertFile, as addSealCoorFormSignSystem does. The ints widen to
	 * float there and are truncated back to int before signing.
	 */
	public void addSealCoorFormBusiness(int page, int zx, int zy, int weigth,
			int height, byte[] pfxCertData, String certPassword,
			byte[] bitmap, int isSignOrWriterOrdelelect, byte[] certDate) {
		readCertFile(page, zx, zy, weigth, height, pfxCertData, certPassword,
				bitmap, isSignOrWriterOrdelelect, certDate);

	}

	public void addSealCoorFormSignSystem(int page, int zx, int zy,
			int weigth, int height, byte[] pfxCertData, String certPassword,
			byte[] bitmap, int isSignOrWriterOrdelelect, byte[] certDate) {
		readCertFile(page, zx, zy, weigth, height, pfxCertData, certPassword,
				bitmap, isSignOrWriterOrdelelect, certDate);
	}

	/**
	 * num chooses the seal type handed on. 1 and 2 use type 0 and need a bitmap, or a server to
	 * pick a seal from, 3 and 6 use type 5, and 5 uses type 6. 4 and any other value do nothing
	 * and show no dialog. Widths and heights are truncated to int.
	 */
	private void readCertFile(float page, float zx, float zy, float weigth,
			float height, byte[] pfxCertData, String certPassword,
			byte[] bitmap, int num, byte[] certDate) {
		if (num == 1 || num == 2) {
			if (bitmap != null) {
				// addSealTip builds a dialog, so readCertFile must be called on the UI thread. The
				// dialog stays up until dismissDialog is called.
				addSealTip();
				addSealImgOrgWriterSignImg(page, zx, zy, (int) weigth,
						(int) height, pfxCertData, certPassword, bitmap, 0,
						num, "", "", certDate, ocationMode);

			} else if (!UtilsInfo.isNUll(conUrl)) {
				// No image but a server: the user picks one of its seals (messages 1 and 2).
				getSealList(page, zx, zy, pfxCertData, certPassword, certDate, num);
			} else {
				HintMessage.presentation(activity,
						activity.getString(R.string.no_bitmap));
			}

		} else if (num == 3) {
			// num 3 and 6 skip the bitmap check, so a null bitmap reaches the signing call as it
			// is.
			addSealTip();
			addSealImgOrgWriterSignImg(page, zx, zy, (int) weigth,
					(int) height, pfxCertData, certPassword, bitmap, 5, num,
					"", "", certDate, ocationMode);
		} else if (num == 4) {

		} else if (num == 5) {
			addSealTip();
			addSealImgOrgWriterSignImg(page, zx, zy, (int) weigth,
					(int) height, pfxCertData, certPassword, bitmap, 6, num,
					"", "", certDate, ocationMode);
		} else if (num == 6) {
			addSealTip();
			addSealImgOrgWriterSignImg(page, zx, zy, (int) weigth,
					(int) height, pfxCertData, certPassword, bitmap, 5, num,
					"", "", certDate, ocationMode);
		}
	}

	/**
	 * Worker thread for the online seal list. No SD card posts 25, and a null or empty URL from
	 * SqlServlet posts 15. Otherwise the certificate and user are sent as request XML, and the
	 * reply goes through backData with functionNum 1, which posts message 1 for setSealList.
	 */
	private void getSealList(final float page, final float zx, final float zy,
			final byte[] pfxCertData, final String certPassword,
			final byte[] certDate, final int num) {
		Thread sealListThread = new Thread(new Runnable() {
			@Override
			public void run() {
				boolean sdCardExist = FileUtils.isSdCardExist();
				if (sdCardExist) {
					if (UtilsInfo.isNUll(loginname)) {
						loginname = "";
					}
					if (UtilsInfo.isNUll(userId)) {
						userId = "";
					}
					Message msg = myHandler.obtainMessage();
					String url = SqlServlet.getURLSealFileList(conUrl,
							loginname);
					if (UtilsInfo.isNUll(url)) {
						msg.what = 15;
						myHandler.sendMessage(msg);
					} else {
						// The certificate bytes pass through Xmlread.getFromBASE64ByteEncode and
						// become a String in the platform default charset before they go into the
						// request XML.
						byte[] basedata = Xmlread
								.getFromBASE64ByteEncode(certDate);
						String certdata = new String(basedata);
						byte[] createXMLData = FileUtils.createGetSealListXml(
								loginname, certdata, userId);
						String xmlDoc = ConnectionService
								.getOutputStreamexternal(url, createXMLData);
							
						// Uses the 11-argument backData, which knows only functionNum 1 and 2.
						backData(xmlDoc, 1, certDate, page, zx, zy,
								pfxCertData, certPassword, false, isFileAlert,
								num);
					}
				} else {
					Message msg = myHandler.obtainMessage();
					msg.what = 25;
					myHandler.sendMessage(msg);
				}

			}
		});
		sealListThread.start();
	}

	/**
	 * Takes the same sentinel-to-message path as the 13-argument overload but dispatches only
	 * functionNum 1 and 2. Any other value, such as the 0 used by addSealImgOrgWriterSignImg,
	 * posts only the sentinel messages.
	 */
	public void backData(String xmlDoc, int functionNum, byte[] certDate,
			float page, float zx, float zy, byte[] pfxCertData,
			String certPassword, boolean isFileSaveExectSysterm,
			String isFileAlert, int num) {
		Message msg = myHandler.obtainMessage();
		if ("1".equals(xmlDoc)) {
			msg.what = 9;
			myHandler.sendMessage(msg);
		} else if ("4".equals(xmlDoc)) {
			msg.what = 24;
			myHandler.sendMessage(msg);
		} else if ("TIMEOUT".equals(xmlDoc)) {
			msg.what = 3;
			myHandler.sendMessage(msg);
		} else if (xmlDoc != null && !"1".equals(xmlDoc)
				&& !"4".equals(xmlDoc) && !"TIMEOUT".equals(xmlDoc)) {
			if (functionNum == 1) {
				getSealListAnalysis(xmlDoc, certDate, page, zx, zy,
						pfxCertData, certPassword, num);
			} else if (functionNum == 2) {
				getSealImageAnalysis(xmlDoc, certDate, page, zx, zy,
						pfxCertData, certPassword, num);
			}
		}
	}

	/**
	 * Puts the reply and the pending placement into message 1. The bundle keys match setSealList's
	 * parameters, so the handler can pass them straight back.
	 */
	public void getSealListAnalysis(String xmlDoc, byte[] certDate,
			float page, float zx, float zy, byte[] pfxCertData,
			String certPassword, int num) {
		Message msg = myHandler.obtainMessage();
		Bundle b = new Bundle();

		msg.what = 1;
		b.putString("xmlDoc", xmlDoc);
		b.putByteArray("pfxCertData", pfxCertData);
		b.putString("certPassword", certPassword);
		b.putByteArray("certDate", certDate);
		b.putFloat("page", page);
		b.putInt("num", num);
		b.putFloat("zx", zx);
		b.putFloat("zy", zy);
		msg.setData(b);
		myHandler.sendMessage(msg);
	}

	/**
	 * Index of the seal picked in setSealList's dialog, where -1 means none. Each button resets
	 * it, so a reopened dialog starts with nothing chosen.
	 */
	int numCert;

	/**
	 * Must run on the UI thread, since it builds an AlertDialog. An error code other than "0"
	 * posts 20 with the code under the key "falg". An empty list posts 11 with an empty bundle.
	 * Items are labelled from 1, so seals A and B show as "1-A" and "2-B", and choosing the second
	 * sets numCert to 1, so OK fetches seallist.get(1).getSealId().
	 */
	protected void setSealList(final float page, final float zx,
			final float zy, final byte[] pfxCertData,
			final String certPassword, String xmlDoc, final byte[] certDate,
			final int num) {
		numCert = -1;
		Message msg = myHandler.obtainMessage();
		Bundle b = new Bundle();
		SignSealList signSealList = Xmlread.sealFileListAnalysis(xmlDoc);
		String err = signSealList.getError();
		if ("0".equals(err)) {
			final ArrayList<SealList> seallist = signSealList.getSeList();
			if (seallist.size() > 0) {
				String[] sealdata = new String[seallist.size()];
				for (int i = 0; i < seallist.size(); i++) {
					sealdata[i] = (i + 1) + "-" + seallist.get(i).getName();
				}
				AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
				dialog.setTitle(activity.getString(R.string.seal_list));
				// -1 starts the list with no item checked, so OK without a tap reaches the
				// no-selection hint.
				dialog.setSingleChoiceItems(sealdata, -1,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								numCert = which;
							}
						});
				dialog.setPositiveButton(activity.getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (numCert > -1) {
									String sealId = seallist.get(numCert)
											.getSealId();
									numCert = -1;
									// A new progress dialog covers the image download. It replaces
									// m_Dialog and stays up until dismissDialog.
									m_Dialog = ProgressDialog
											.show(activity,
													activity.getString(R.string.gain_seal),
													activity.getString(R.string.wait),
													true);
									m_Dialog.setCancelable(true);
									getSealImage(sealId, certDate, page, zx,
											zy, pfxCertData, certPassword, num);
								} else {
									HintMessage.presentation(activity,
											activity.getString(R.string.no_select_Seal));
								}
							}
						});
				dialog.setNegativeButton(activity.getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								numCert = -1;
							}
						});
				dialog.create();
				dialog.show();
			} else {
				msg.what = 11;
				msg.setData(b);
				myHandler.sendMessage(msg);
			}

		} else {
			msg.what = 20;
			b.putString("falg", err);
			msg.setData(b);
			myHandler.sendMessage(msg);
		}
	}

	/**
	 * Same worker pattern as getSealList: 25 for no SD card, 15 for a null URL, and otherwise a
	 * request with no body whose reply goes through backData with functionNum 2 to message 2.
	 */
	public void getSealImage(final String sealId, final byte[] certDate,
			final float page, final float zx, final float zy,
			final byte[] pfxCertData, final String certPassword, final int num) {
		Thread getSealImageThread = new Thread(new Runnable() {
			@Override
			public void run() {
				boolean sdCardExist = FileUtils.isSdCardExist();
				if (sdCardExist) {
					Message msg = myHandler.obtainMessage();
					String url = SqlServlet.getURLSealImg(conUrl, sealId);
					if (UtilsInfo.isNUll(url)) {
						msg.what = 15;
						myHandler.sendMessage(msg);
					} else {
						String xmlDoc = ConnectionService
								.getOutputStreamexternal(url, null);
						backData(xmlDoc, 2, certDate, page, zx, zy,
								pfxCertData, certPassword, false, isFileAlert,
								num);
					}
				} else {
					Message msg = myHandler.obtainMessage();
					msg.what = 25;
					myHandler.sendMessage(msg);
				}

			}
		});
		getSealImageThread.start();
	}

	/**
	 * Message 2 carries the image reply and the same placement fields as message 1, for
	 * setSealImage.
	 */
	private void getSealImageAnalysis(String xmlDoc, byte[] certDate,
			float page, float zx, float zy, byte[] pfxCertData,
			String certPassword, int num) {
		Message msg = myHandler.obtainMessage();
		Bundle b = new Bundle();
		msg.what = 2;
		b.putString("xmlDoc", xmlDoc);
		b.putByteArray("pfxCertData", pfxCertData);
		b.putString("certPassword", certPassword);
		b.putByteArray("certDate", certDate);
		b.putFloat("zx", zx);
		b.putFloat("page", page);
		b.putFloat("zy", zy);
		b.putInt("num", num);
		msg.setData(b);
		myHandler.sendMessage(msg);
	}

	/**
	 * Runs on the thread that handles message 2 and starts signing. A missing seal type defaults
	 * to "1". A non-numeric type makes Integer.parseInt throw NumberFormatException, which this
	 * method does not catch.
	 */
	protected void setSealImage(float page, float zx, float zy,
			byte[] pfxCertData, String certPassword, String xmlDoc,
			byte[] certDate, int num) {
		SealImag sealImag = Xmlread.sealImgAnalysis(xmlDoc);
		String sealTypeServert = sealImag.getSealType();
		String sealId = sealImag.getSealId();
		String sealName = sealImag.getSealName();
		if (sealTypeServert == null || "".equals(sealTypeServert)) {
			sealTypeServert = "1";
		}

		int sealType = Integer.parseInt(sealTypeServert);
		byte[] sealImgData = sealImag.getSealImg();
		// Width and height are passed as 0 on this path because the server reply carries no size,
		// and the progress dialog is shown before the signing thread starts.
		addSealTip();
		addSealImgOrgWriterSignImg(page, zx, zy, 0, 0, pfxCertData,
				certPassword, sealImgData, sealType, num, sealId, sealName,
				certDate, ocationMode);
	}

	/**
	 * The keyword settings must be stored before readCertFile, because the signing thread reads
	 * them from the fields. They only take effect when the ocationMode field is 2. The x, y, width
	 * and height passed are all 0.
	 */
	public void addSealFormOcationMode(int page, String theKeyword,
			int offX, int offY, int position, byte[] pfxCertData,
			String certPassword, byte[] bitmap, int isSignOrWriterOrdelelect,
			byte[] certDate) {
		this.theKeyword = theKeyword;
		this.offX = offX;
		this.offY = offY;
		this.position = position;
		readCertFile(page, 0, 0, 0, 0, pfxCertData, certPassword, bitmap,
				isSignOrWriterOrdelelect, certDate);
	}

	/**
	 * Runs synchronously on the calling thread. The native call gets an empty second argument and
	 * a time equal to UtilsInfo.dateToLong of the device clock divided by 1000. A nonzero result
	 * saves the file and posts 42 with the file name and the result as a string, or 7 if the save
	 * fails. A zero result posts 43 with sealState as a string. Exceptions become message 17.
	 */
	public void addsearchTextAndAddOneSeal(String text, int width, int height,
			byte[] img_array, byte[] pfxByte, String pfxPassword, int sealType,
			byte[] certDate, int sealState) {
		try {
			DecodeService ds = documentModel.decodeService;
			Date data = getNativeTime();
			int signresult = ds.addsearchTextAndAddOneSeal(text, "", width,
					height, img_array, pfxByte, pfxPassword, sealType,
					UtilsInfo.dateToLong(data) / 1000, 0);
			Message msg = myHandler.obtainMessage();
			if (signresult != 0) {
				// Set before the save, so the flag stays "1" even when savePDFFile then fails.
				isFileAlert = "1";
				boolean isSaveAs = ds.savePDFFile(m_fileName);
				if (isSaveAs) {
					Bundle b = new Bundle();
					msg.what = 42;
					b.putString("m_fileName", m_fileName);
					b.putString("signresult", signresult + "");
					msg.setData(b);
					myHandler.sendMessage(msg);
				} else {
					msg.what = 7;
					myHandler.sendMessage(msg);
				}
			} else {
				msg.what = 43;
				Bundle b = new Bundle();
				b.putString("sealState", sealState + "");
				msg.setData(b);
				myHandler.sendMessage(msg);
			}
		} catch (MuPdfCoreStatusException pex) {
			MuPdfException(pex.getMessage());

		} catch (MuPdfCoreRuntimeException pex) {
			MuPdfException(pex.getMessage());

		} catch (RuntimeException pex) {
			MuPdfException(pex.getMessage());

		} catch (Exception e) {
			MuPdfException(activity.getString(R.string.client_unknown_error));

		}
	}

	/**
	 * Builds a dialog, so it must be called on the UI thread. It replaces m_Dialog and stays up
	 * until dismissDialog is called.
	 */
	public void addSealTip() {
		m_Dialog = ProgressDialog.show(activity,
				activity.getString(R.string.add_Seal_img),
				activity.getString(R.string.wait), true);
		m_Dialog.setCancelable(true);
	}

	/**
	 * Same as addSealTip but with the batch-validation title. batchValidation itself never shows
	 * or dismisses it.
	 */
	public void batchValidationTip() {
		m_Dialog = ProgressDialog.show(activity,
				activity.getString(R.string.gain_batchValidation),
				activity.getString(R.string.wait), true);
		m_Dialog.setCancelable(true);
	}

	/**
	 * Worker that walks pages 1 to totalpage and collects every annotation whose sign type is 0,
	 * 1, 2, 3, 5, 6 or 9 into one SEAL element with one SIG child each. It posts message 40 with
	 * the pretty-printed UTF-8 XML. A totalpage of 0 still yields the empty root element.
	 */
	public void batchValidation(final int totalpage) {
		Thread verifOrDelectThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String batchValidationXml = null;
					Element element;
					Document document;
					element = new Element("SEAL");
					document = new Document(element);
					for (int j = 0; j < totalpage; j++) {
						int curpage = j + 1;
						DecodeService ds = documentModel.decodeService;
						ArrayList<Long> listAnnotation = ds
								.findCurPageAllAnnotation(curpage);
						for (int i = 0; i < listAnnotation.size(); i++) {
							long docHanld = listAnnotation.get(i);
							int annotVObjID = ds.getannotVObjID(curpage,
									docHanld);
							int isSign = ds.isCurAnnotationForSign(curpage,
									docHanld);
							if (isSign == 0 || isSign == 1 || isSign == 2
									|| isSign == 3 || isSign == 5 || isSign == 6
									|| isSign == 9) {
								// Duplicates are recognised by annotVObjID through a linear scan
								// of the SIG elements already added. If two handles on any page
								// share object id 7, only the first becomes a SIG.
								Boolean Flag = true;
								@SuppressWarnings("unchecked")
								List<Element> list = element.getChildren();
								for (Element e : list) {

									if (e.getAttributeValue("annotVObjID")
											.equals(annotVObjID + "")) {
										Flag = false;
										break;
									}
								}
								if (Flag) {
									int signatureId = ds.annotID(curpage,
											docHanld);

									boolean fal = ds.verifUserAnnotationSign(
											curpage, docHanld);
									String isValidation;
									// result is "0" when verifUserAnnotationSign returns true and
									// "1" when it returns false.
									if (fal) {
										isValidation = "0";
									} else {
										isValidation = "1";
									}
									SignInfo signinfo = ds
											.findCurPageAnnotation(curpage,
													docHanld);
									Element content = new Element("SIG");
									content.setAttribute("id",
											"Signature" + signatureId);
									content.setAttribute("result",
											isValidation);
									content.setAttribute("type",
											String.valueOf(signinfo.getFlag()));
									content.setAttribute("datetime",
											signinfo.getSignDate());
									content.setAttribute("annotVObjID",
											annotVObjID + "");
									sujectName=signinfo.getCert_subject();																	
									content.setAttribute("cert_subject",
											sujectName);
									content.setAttribute("cert_issuer",
											signinfo.getCert_issuer());
									element.addContent(content);

								}

							}

						}

					}
					// If output or toString fails, the exception is only printed and
					// batchValidationXml stays null, so no message 40 is sent.
					Format format = Format.getPrettyFormat();
					XMLOutputter xmlout = new XMLOutputter(format);
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					try {
						xmlout.output(document, out);
						batchValidationXml = out.toString("UTF-8");
						out.close();
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

					if (!UtilsInfo.isNUll(batchValidationXml)) {
						Message msg = myHandler.obtainMessage();
						Bundle b = new Bundle();

						msg.what = 40;
						b.putString("batchValidationXml", batchValidationXml);
						msg.setData(b);
						myHandler.sendMessage(msg);
					}
				} catch (MuPdfCoreStatusException pex) {
					MuPdfException(pex.getMessage());

				} catch (MuPdfCoreRuntimeException pex) {
					MuPdfException(pex.getMessage());

				} catch (RuntimeException pex) {
					MuPdfException(pex.getMessage());

				} catch (Exception e) {
					MuPdfException(activity
							.getString(R.string.client_unknown_error));

				}
			}
		});
		verifOrDelectThread.start();
	}

	/**
	 * The parameter ocationMode shadows the field. Mode 1 places the seal by coordinates and mode
	 * 2 by keyword, using theKeyword, offX, offY and position from the fields. Any other mode does
	 * nothing, and the progress dialog is left open. The page is truncated to long. Online with a
	 * server, the time signed is the server's (flag 97), and its sentinels give messages 9, 24, 3.
	 */
	@SuppressLint("SimpleDateFormat")
	public void addSealImgOrgWriterSignImg(final float page, final float zx,
			final float zy, final int weigth, final int height,
			final byte[] pfxCertData, final String certPassword,
			final byte[] sealImgData, final int sealType, final int num,
			final String sealId, final String sealName, final byte[] certDate,
			final int ocationMode) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Offline, or with no service-time URL, url is null and the signing time falls
				// back to the device clock below.
				String url = isInternetPresent() ? SqlServlet.getURLServiceTime(conUrl) : null;
				if (!UtilsInfo.isNUll(url)) {
					String xmlDoc = ConnectionService.getOutputStreamexternal(url, null);
					// functionNum 0 only turns the sentinels into their messages
					backData(xmlDoc, 0, certDate, page, zx, zy, pfxCertData, certPassword,
							false, isFileAlert, num);
					if (xmlDoc != null && !"1".equals(xmlDoc) && !"4".equals(xmlDoc)
							&& !"TIMEOUT".equals(xmlDoc)) {
						getServiceTimeAnalysis(page, zx, zy, weigth, height, pfxCertData,
								certPassword, sealImgData, sealType, num, sealId, sealName,
								certDate, xmlDoc, ocationMode);
					}
					// Returning here keeps a second, local-time signature from being added after
					// the server path has already handled the request.
					return;
				}
				// Offline path: the device clock is converted by UtilsInfo.dateToLong and the seal
				// is placed by the mode passed in.
				Date data = getNativeTime();
				long time = UtilsInfo.dateToLong(data);
				if (ocationMode == 1) {
					addSealFormCoorAddServiceTime(page, zx, zy, weigth, height,
							pfxCertData, certPassword, sealImgData, sealType,
							num, sealId, sealName, certDate, time);
				} else if (ocationMode == 2) {

					addSealFormOcationModeAddServiceTime(theKeyword, "",
							(long) page, offX, offY, position, weigth, height,
							sealImgData, pfxCertData, certPassword, sealType,
							num, sealId, sealName, certDate, time);
				}
			}
		}).start();
	}

	/**
	 * The server time string is parsed with timeFormat, yyyy-MM-dd HH:mm:ss. An empty string, or
	 * one that throws ParseException, falls back to the device clock, so signing goes ahead
	 * without a server time. A null sealId becomes "".
	 */
	private void getServiceTimeAnalysis(float page, float zx, float zy,
			int weigth, int height, byte[] pfxCertData, String certPassword,
			byte[] sealImgData, int sealType, int num, String sealId,
			String sealName, byte[] certDate, String xmlDoc, int ocationMode) {
		long time;
		String timeStr = Xmlread.getServiceTimeAnalysis(xmlDoc);
		if (UtilsInfo.isNUll(timeStr)) {
			Date data = getNativeTime();
			time = UtilsInfo.dateToLong(data);
		} else {
			try {
				time = UtilsInfo.stringToLong(timeStr, timeFormat);
			} catch (ParseException e) {
				Date data = getNativeTime();
				time = UtilsInfo.dateToLong(data);
			}
		}
		if (UtilsInfo.isNUll(sealId)) {
			sealId = "";
		}
		if (ocationMode == 1) {
			addSealFormCoorAddServiceTime(page, zx, zy, weigth, height,
					pfxCertData, certPassword, sealImgData, sealType, num,
					sealId, sealName, certDate, time);
		} else if (ocationMode == 2) {
			addSealFormOcationModeAddServiceTime(theKeyword, "", (long) page,
					offX, offY, position, weigth, height, sealImgData,
					pfxCertData, certPassword, sealType, num, sealId, sealName,
					certDate, time);
		}

	}
	/**
	 * Reads the device clock once per call; the server time path replaces it when available.
	 */
	@SuppressLint("SimpleDateFormat")
	private Date getNativeTime() {
		return new Date(System.currentTimeMillis());
	}

	/**
	 * Success always saves with num 4, whatever num was passed, and marks the file changed.
	 * bilizhi is passed so the native side can scale the view coordinates.
	 */
	private void addSealFormCoorAddServiceTime(float page, float zx, float zy,
			int weigth, int height, byte[] pfxCertData, String certPassword,
			byte[] sealImgData, int sealType, int num, String sealId,
			String sealName, byte[] certDate, long time) {
		try {

			DecodeService ds = documentModel.decodeService;
			boolean isSign;

				// Page and coordinates are truncated toward zero, for example 12.9 becomes 12. The
				// time is divided by 1000 before the native call.
				isSign = ds.addSignOrWriteAnnotation((int) page, "", (int) zx,
						(int) zy, weigth, height, sealImgData, sealType,
						pfxCertData, certPassword, time / 1000, bilizhi);


			if (isSign) {
				isFileAlert = "1";
				updataPDFView(ds, 4);
			} else {
				MuPdfException(activity
						.getString(R.string.sign_failure));
			}
		} catch (MuPdfCoreStatusException pex) {
			MuPdfException(pex.getMessage());

		} catch (MuPdfCoreRuntimeException pex) {
			MuPdfException(pex.getMessage());

		} catch (RuntimeException pex) {
			MuPdfException(pex.getMessage());

		} catch (Exception e) {
			MuPdfException(activity
					.getString(R.string.client_unknown_error));

		}
	}

	/**
	 * Posts message 17 with the text under "strException". It can be called from any thread, and
	 * the text may be null when an exception has no message.
	 */
	public void MuPdfException(String strException) {
		Message msg = myHandler.obtainMessage();
		Bundle b = new Bundle();
		msg.what = 17;
		b.putString("strException", strException);
		msg.setData(b);
		myHandler.sendMessage(msg); 
	}

	/**
	 * Keyword placement: a true result goes to addSealWriterLog, so its message-6 branch is never
	 * reached from here. A false result reports the string resource R.string.theKeyword through
	 * message 17. The time is divided by 1000, as in the coordinate path.
	 */
	private void addSealFormOcationModeAddServiceTime(String text,
			String inkAnnotName, long pageNuber, int offX, int offY,
			int position, int width, int height, byte[] img_array,
			byte[] pfxByte, String pfxPassword, int sealType, int num,
			String sealId, String sealName, byte[] certDate, long time) {
		boolean isSign;
		try {
			DecodeService ds = documentModel.decodeService;
			isSign = ds.addSealFormOcationModeAnnotation(text, inkAnnotName,
					pageNuber, offX, offY, position, width, height, img_array,
					pfxByte, pfxPassword, sealType, time / 1000);
			if (isSign) {
				addSealWriterLog(isSign, certDate, num, sealId, sealName, ds);
			} else {
				MuPdfException(activity
						.getString(R.string.theKeyword));
			}
		} catch (MuPdfCoreStatusException pex) {
			MuPdfException(pex.getMessage());

		} catch (MuPdfCoreRuntimeException pex) {
			MuPdfException(pex.getMessage());

		} catch (RuntimeException pex) {
			MuPdfException(pex.getMessage());

		} catch (Exception e) {
			MuPdfException(activity
					.getString(R.string.client_unknown_error));

		}

	}

	/**
	 * A signature is only saved when PFXControl finds a certificate id in certDate. Otherwise
	 * message 18 is posted and the signed document stays unsaved. Unlike the coordinate path, the
	 * caller's num is passed on to updataPDFView.
	 */
	private void addSealWriterLog(boolean isSign, byte[] certDate, int num,
			final String sealId, final String sealName, DecodeService ds) {
		Message msg = myHandler.obtainMessage();

		if (isSign) {
			PFXControl pfxc = new PFXControl();
			String certId = pfxc.getCertId(certDate);
			if (certId != null) {
				isFileAlert = "1";
				updataPDFView(ds, num);
			} else {
				msg.what = 18;
				myHandler.sendMessage(msg);
			}

		} else {
			msg.what = 6;
			myHandler.sendMessage(msg);
		}
	}

	/**
	 * A new ConnectionDetector is created from the application context on each call, so the check
	 * reflects the connection state at that moment.
	 */
	public boolean isInternetPresent() {
		// 后台联网检测
		ConnectionDetector cd = new ConnectionDetector(
				activity.getApplicationContext());

		// 有联网则返回true，没有则返回false
		return cd.isConnectingToInternet();
	}

	/**
	 * Runs on whatever thread called it, which is usually a worker. It saves over m_fileName and
	 * posts 4 with the file name on success or 7 on failure. The num argument is not read here.
	 */
	public void updataPDFView(final DecodeService ds, int num) {
		Message msg = myHandler.obtainMessage();
		boolean isSaveAs = ds.savePDFFile(m_fileName);
		if (isSaveAs) {
			Bundle b = new Bundle();
			msg.what = 4;
			b.putString("m_fileName", m_fileName);
			msg.setData(b);
			myHandler.sendMessage(msg);
		} else {
			msg.what = 7;
			myHandler.sendMessage(msg);
		}

	}

	/**
	 * 获取当前设备mac地址
	 */
	public String getLocalMacAddress() {
		// Reads the address from the current Wi-Fi connection info through WifiManager.
		WifiManager wifi = (WifiManager) activity
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	/**
	 * Opens SignInfoActivity with the given strings as extras. The overload below adds the
	 * verification result under the key "isverifSucceed".
	 */
	public void signInfo(String subjectName, String issuerName,
			String contactInfo, String signDate, String signReason,
			String sealFlag) {
		Intent intent = new Intent();
		intent.setClass(activity, SignInfoActivity.class);
		intent.putExtra("subjectName", subjectName);
		intent.putExtra("issuerName", issuerName);
		intent.putExtra("contactInfo", contactInfo);
		intent.putExtra("signDate", signDate);
		intent.putExtra("signReason", signReason);
		intent.putExtra("sealFlag", sealFlag);
		activity.startActivity(intent);

	}

	public void signInfo(String subjectName, String issuerName,
			String contactInfo, String signDate, String signReason,
			String sealFlag, boolean isVerifSucceed) {
		Intent intent = new Intent();
		intent.setClass(activity, SignInfoActivity.class);
		intent.putExtra("subjectName", subjectName);
		intent.putExtra("issuerName", issuerName);
		intent.putExtra("contactInfo", contactInfo);
		intent.putExtra("signDate", signDate);
		intent.putExtra("signReason", signReason);
		intent.putExtra("sealFlag", sealFlag);
		intent.putExtra("isverifSucceed", isVerifSucceed);
		activity.startActivity(intent);

	}

	/**
	 * Worker that hit-tests the tap against each annotation's image rectangle with strict
	 * inequalities, so a point exactly on an edge misses. Hits with sign type 0, 1, 2, 5, 6 or 9
	 * are collected; type 3 is not. Message 12 is posted only when something was hit, so a tap on
	 * empty space posts nothing.
	 */
	public void verifOrDelect(final float zx, final float zy, final int page) {
		Thread verifOrDelectThread = new Thread(new Runnable() {
			@Override
			public void run() {
				boolean sdCardExist = FileUtils.isSdCardExist();
				if (sdCardExist) {
					try {
						docHanldlist.clear();
						signaturelist.clear();
						DecodeService ds = documentModel.decodeService;
						ArrayList<Long> listAnnotation = ds
								.findCurPageAllAnnotation(page);
						for (int i = 0; i < listAnnotation.size(); i++) {
							long docHanld = listAnnotation.get(i);
							Rect rect = ds.imageRect(page, docHanld);
							if (rect.left < zx && zx < rect.right
									&& rect.top < zy && zy < rect.bottom) {
								int isSign = ds.isCurAnnotationForSign(page,
										docHanld);
								if (isSign == 0 || isSign == 1 || isSign == 2
										|| isSign == 5 || isSign == 6
										|| isSign == 9) {

									int signatureId = ds
											.annotID(page, docHanld);
									// The native handle is stored as an int, and showSignatureList
									// widens it back to long.
									docHanldlist.add((int) docHanld);
									signaturelist.add(signatureId);
								}

							}

						}
						if (docHanldlist.size() > 0
								&& signaturelist.size() > 0) {
							Message msg = myHandler.obtainMessage();
							Bundle b = new Bundle();

							msg.what = 12;
							b.putInt("page", page);
							b.putIntegerArrayList("docHanldlist", docHanldlist);
							b.putIntegerArrayList("signaturelist",
									signaturelist);
							msg.setData(b);
							myHandler.sendMessage(msg);
						}
					} catch (MuPdfCoreStatusException pex) {
						MuPdfException(pex.getMessage());

					} catch (MuPdfCoreRuntimeException pex) {
						MuPdfException(pex.getMessage());

					} catch (RuntimeException pex) {
						MuPdfException(pex.getMessage());

					} catch (Exception e) {
						MuPdfException(activity
								.getString(R.string.client_unknown_error));

					}
				} else {
					Message msg = myHandler.obtainMessage();
					msg.what = 25;
					myHandler.sendMessage(msg);
				}

			}
		});
		verifOrDelectThread.start();
	}

	/**
	 * UI thread. Exactly one hit opens the menu directly. Two or more show a list labelled by page
	 * and annotation id, so page 3 with ids 4 and 7 shows "Signature3-4" and "Signature3-7". An
	 * empty list takes the else branch and shows a dialog with no items.
	 */
	protected void showSignatureList(final int page,
			final ArrayList<Integer> docHanldlist,
			ArrayList<Integer> signaturelist) {
		int len = signaturelist.size();
		if (len <= 1 && len > 0) {
			long docHanld = docHanldlist.get(0);
			verifOrDelectMenu(docHanld, page);

		} else {
			String[] signature = new String[len];
			for (int i = 0; i < len; i++) {
				signature[i] = "Signature" + page + "-"
						+ signaturelist.get(i);
			}
			AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
			dialog.setTitle(activity.getString(R.string.signature_list));
			dialog.setSingleChoiceItems(signature, -1,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							final long docHanld = docHanldlist.get(which);
							verifOrDelectMenu(docHanld, page);
							// The list closes once a choice has been passed to verifOrDelectMenu.
							dialog.cancel();
						}
					});
			dialog.create();
			dialog.show();
		}

	}

	/**
	 * UI thread. Position 0 of the action sheet verifies and position 1 revokes; cancelling does
	 * nothing. Revoking needs a stored PFX and a password that opens it before delectInkAnnotation
	 * runs.
	 */
	protected void verifOrDelectMenu(final long docHanld, final int page) {
		if (module.equals("2")) {
			verifUserAnnotationSignAndInfo(page, docHanld);
		} else {
			new AlertView("签章", null, "取消", null, new String[] { "验证签名", "撤销签名" }, activity, AlertView.Style.ActionSheet, new OnItemClickListener() {
				public void onItemClick(Object o, int position) {
					if (position == 0) {
						verifUserAnnotationSignAndInfo(page, docHanld);
					} else if (position == 1) {
						// This 4 goes to delectInkAnnotation as num and comes back in message 16.
						int isSignOrWriterOrdelelect=4;
						// Revoking takes the password held by ViewerActivityController and
						// overwrites the field with it. With no password held, the user is asked
						// for one.
						certPassword=ViewerActivityController.certPassword;
						
						byte[] pfxCertData=getPfxDataBase64();

						if (pfxCertData == null) {
							HintMessage.presentation(activity,
									activity.getString(R.string.cannot_find_cert));
						} else {
							
							if (certPassword != null&& !"".equals(certPassword)) {
								// A null certificate from getCertificate is reported as a wrong
								// password.
								PFXControl rpfx = new PFXControl();
								Certificate cert = rpfx.getCertificate(
										pfxCertData, null, certPassword);
								if (cert != null) {
									try {
										byte[] certDate = cert.getEncoded();
										delectInkAnnotation(page, docHanld,
												pfxCertData, certPassword,
												isSignOrWriterOrdelelect,
												certDate);
									} catch (CertificateEncodingException e) {
										HintMessage
												.presentation(
														activity,
														activity.getString(R.string.analysis_cert_Exception));
									}

								} else {
									HintMessage
											.presentation(
													activity,
													activity.getString(R.string.password_error));
								}
							} else {
								setUserCertPassword(page, docHanld, isSignOrWriterOrdelelect);
							}
						}
					}
				}
			}).show();
		}
	}

	
	/**
	 * The PFX handed to the open viewer, else the one read as Base64 under "pfxDataBase64" in the
	 * private preference file. Callers treat a null result as no certificate stored.
	 */
	private byte[] getPfxDataBase64() {
		if (ViewerActivityController.pfxData != null) {
			return ViewerActivityController.pfxData;
		}
		mPre=activity.getSharedPreferences(DATASTORAGE_Preference_FILE_NAME, Context.MODE_PRIVATE);
		String pfxDataBase64 = mPre.getString("pfxDataBase64", null);
		return Xmlread.getFromBASE64Byte(pfxDataBase64);
	}

	/**
	 * Password prompt used when no password is held. An empty entry closes the dialog without any
	 * hint. The entered password is a local variable, so the certPassword field keeps its earlier
	 * value.
	 */
	protected void setUserCertPassword(final int page, final long docHanld,
			final int num) {
		final EditText view = new EditText(activity);
		view.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);

		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle(activity.getString(R.string.password_tip))
				.setView(view)
				.setPositiveButton(activity.getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								String certPassword = view.getText().toString()
										.trim();
								byte[] pfxCertData=getPfxDataBase64();
								if (pfxCertData == null) {
									HintMessage
											.presentation(
													activity,
													activity.getString(R.string.cannot_find_cert));
								} else {
									if (certPassword != null
											&& !"".equals(certPassword)) {
										PFXControl rpfx = new PFXControl();
										Certificate cert = rpfx.getCertificate(pfxCertData, null, certPassword);
										if (cert != null) {
											try {
												byte[] certDate = cert
														.getEncoded();
												delectInkAnnotation(page,
														docHanld,
														pfxCertData,
														certPassword, num,
														certDate);
											} catch (CertificateEncodingException e) {
												HintMessage
														.presentation(
																activity,
																activity.getString(R.string.analysis_cert_Exception));
											}
										} else {
											HintMessage
													.presentation(
															activity,
															activity.getString(R.string.password_error));
										}
									}

								}
							}
						})
				.setNegativeButton(activity.getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create();
		dialog.show();

	}

	/**
	 * Worker that posts message 19 with "fal". The signer details, handle and page are added only
	 * when verification returns true, so a failed check carries "fal" alone.
	 */
	public void verifUserAnnotationSignAndInfo(final int page, final long docHanld) {
		Thread readSignInfoThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					DecodeService ds = documentModel.decodeService;
					boolean fal = ds.verifUserAnnotationSign(page, docHanld);
					Message msg = myHandler.obtainMessage();
					Bundle b = new Bundle();
					msg.what = 19;
					b.putBoolean("fal", fal);
					if (fal) {
						SignInfo signinfo = ds.findCurPageAnnotation(page,
								docHanld);
						b.putLong("docHanld", docHanld);
						b.putString("subjectName", signinfo.getCert_subject());
						b.putString("issuerName", signinfo.getCert_issuer());
						b.putString("contactInfo", signinfo.getContactInfo());
						b.putString("signDate", signinfo.getSignDate());
						b.putString("signReason", signinfo.getSignReason());
						b.putInt("sealFlag", signinfo.getFlag());
						b.putInt("page", page);
					}
					msg.setData(b);
					myHandler.sendMessage(msg);
				} catch (MuPdfCoreStatusException pex) {
					MuPdfException(pex.getMessage());

				} catch (MuPdfCoreRuntimeException pex) {
					MuPdfException(pex.getMessage());

				} catch (RuntimeException pex) {
					MuPdfException(pex.getMessage());

				} catch (Exception e) {
					MuPdfException(activity
							.getString(R.string.client_unknown_error));

				}
			}
		});
		readSignInfoThread.start();
	}

	/**
	 * Unlike verifUserAnnotationSignAndInfo, this one checks the SD card first and reports only the
	 * result, as message 13.
	 */
	public void verifUserAnnotationSign(final int page, final long docHanld) {
		Thread verifUserAnnotationSignThread = new Thread(new Runnable() {
			@Override
			public void run() {
				boolean sdCardExist = FileUtils.isSdCardExist();
				if (sdCardExist) {
					try {
						DecodeService ds = documentModel.decodeService;
						boolean fal = ds.verifUserAnnotationSign(page, docHanld);
						Message msg = myHandler.obtainMessage();
						Bundle b = new Bundle();
						msg.what = 13;
						b.putBoolean("fal", fal);
						msg.setData(b);
						myHandler.sendMessage(msg);
					} catch (MuPdfCoreStatusException pex) {
						MuPdfException(pex.getMessage());

					} catch (MuPdfCoreRuntimeException pex) {
						MuPdfException(pex.getMessage());

					} catch (RuntimeException pex) {
						MuPdfException(pex.getMessage());

					} catch (Exception e) {
						MuPdfException(activity
								.getString(R.string.client_unknown_error));

					}
				} else {
					Message msg = myHandler.obtainMessage();
					msg.what = 25;
					myHandler.sendMessage(msg);
				}
			}
		});
		verifUserAnnotationSignThread.start();

	}

	/**
	 * This uses the same message 19 as verifUserAnnotationSignAndInfo but never sets "fal".
	 */
	public void readSignInfo(final int page, final long docHanld) {
		Thread readSignInfoThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					DecodeService ds = documentModel.decodeService;
					SignInfo signinfo = ds.findCurPageAnnotation(page, docHanld);
					Message msg = myHandler.obtainMessage();
					Bundle b = new Bundle();
					msg.what = 19;
					b.putLong("docHanld", docHanld);
					b.putString("subjectName", signinfo.getCert_subject());
					b.putString("issuerName", signinfo.getCert_issuer());
					b.putString("contactInfo", signinfo.getContactInfo());
					b.putString("signDate", signinfo.getSignDate());
					b.putString("signReason", signinfo.getSignReason());
					b.putInt("sealFlag", signinfo.getFlag());
					b.putInt("page", page);
					msg.setData(b);
					myHandler.sendMessage(msg);
				} catch (MuPdfCoreStatusException pex) {
					MuPdfException(pex.getMessage());

				} catch (MuPdfCoreRuntimeException pex) {
					MuPdfException(pex.getMessage());

				} catch (RuntimeException pex) {
					MuPdfException(pex.getMessage());

				} catch (Exception e) {
					MuPdfException(activity
							.getString(R.string.client_unknown_error));

				}
			}
		});
		readSignInfoThread.start();
	}

	/**
	 * Worker with no SD card check. The native delete result goes into message 16 as "delectNum",
	 * together with num, the PFX bytes, the encoded certificate and the password, so the receiver
	 * can go on to delectSealOrWriteUpdataPDFView.
	 */
	public void delectInkAnnotation(final int page, final long docHanld,
			final byte[] pfxCertData, final String certPassword,
			final int num, final byte[] certDate) {
		Thread verifUserAnnotationSignThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					DecodeService ds = documentModel.decodeService;
					int delectNum = ds.delectInkAnnotation(page, docHanld,
							pfxCertData, certPassword);
					Message msg = myHandler.obtainMessage();
					Bundle b = new Bundle();
					b.putInt("delectNum", delectNum);
					b.putInt("num", num);
					b.putByteArray("pfxCertData", pfxCertData);
					b.putByteArray("certDate", certDate);
					b.putString("certPassword", certPassword);
					msg.what = 16;
					msg.setData(b);
					myHandler.sendMessage(msg);
				} catch (MuPdfCoreStatusException pex) {
					MuPdfException(pex.getMessage());
				} catch (MuPdfCoreRuntimeException pex) {
					MuPdfException(pex.getMessage());

				} catch (RuntimeException pex) {
					MuPdfException(pex.getMessage());

				} catch (Exception e) {
					MuPdfException(activity
							.getString(R.string.client_unknown_error));

				}
			}
		});
		verifUserAnnotationSignThread.start();
	}

	/**
	 * Worker that saves after a revocation. A certificate id must be readable from certDate, or
	 * message 18 is posted and nothing is saved. The sealId and sealName parameters are not read.
	 */
	public void delectSealOrWriteUpdataPDFView(final int num,
			final byte[] pfxCertData, final String certPassword,
			final String sealId, final String sealName, final byte[] certDate) {
		Thread updataPDFViewThread = new Thread(new Runnable() {
			@Override
			public void run() {
				DecodeService ds = documentModel.decodeService;
				PFXControl pfxc = new PFXControl();
				String certId = pfxc.getCertId(certDate);
				if (certId != null) {
					isFileAlert = "2";// 说明该印章被删除过
					updataPDFView(ds, num);
				} else {
					Message msg = myHandler.obtainMessage();
					msg.what = 18;
					myHandler.sendMessage(msg);
				}
			}
		});
		updataPDFViewThread.start();

	}

	/**
	 * Returns "1" after a successful seal, "2" after a revocation save was attempted, and
	 * otherwise the constructor's value.
	 */
	public String getIsFileAlert() {
		return isFileAlert;
	}

	/**
	 * Dismisses only the latest m_Dialog, and does nothing when no dialog was ever shown.
	 */
	public void dismissDialog() {
		if (m_Dialog != null) {
			m_Dialog.dismiss();
		}
	}

	/**
	 * Empties the same list objects that verifOrDelect fills and sends in message 12.
	 */
	public void clearArrayList() {
		docHanldlist.clear();
		signaturelist.clear();
	}

	/**
	 * Runs synchronously. It returns the annotation id of the last annotation with sign type 0, 1,
	 * 2, 5 or 6 in page and list order, not a count. With ids 2 and 5 on page 1 and id 3 on page 2
	 * it returns 3. It returns 0 when totalpage is 0, when nothing matches, or when a
	 * MuPdfCoreRuntimeException stops the scan.
	 */
	public int getSignNumber(final int totalpage) {
		int signatureId = 0;
		for (int j = 0; j < totalpage; j++) {
			try {
				int curpage = j + 1;
				DecodeService ds = documentModel.decodeService;
				ArrayList<Long> listAnnotation = ds
						.findCurPageAllAnnotation(curpage);
				for (int i = 0; i < listAnnotation.size(); i++) {
					long docHanld = listAnnotation.get(i);

					int isSign = ds.isCurAnnotationForSign(curpage, docHanld);
					if (isSign == 0 || isSign == 1 || isSign == 2 || isSign == 5
							|| isSign == 6) {
						signatureId = ds.annotID(curpage, docHanld);
					}
				}
			} catch (MuPdfCoreRuntimeException pex) {
				signatureId = 0;
				break;
			}
		}
		return signatureId;
	}

	/**
	 * Worker that reads the native batch result as JSON. DOCSIGNINFO is decoded by
	 * BaseTool.getFromBASE64StringUft and DOCSTATUS is copied as it is, and both go into a
	 * BatchValidationBean sent with isVerify in message 500. A missing key or malformed JSON
	 * throws JSONException, a checked exception, which the final catch reports as the
	 * unknown-error message 17.
	 */
	public void getSignVerifyNumber(final int totalpage, final boolean isVerify) {
		Thread verifOrDelectThread = new Thread(new Runnable() {
			@Override
			public void run() {
				
					try {
						
						DecodeService ds = documentModel.decodeService;
						
						String batchValidationXml = ds.batchValiAnnotation(totalpage);
						JSONObject object=new JSONObject(batchValidationXml);
						
						BatchValidationBean batchVali=new BatchValidationBean();
						batchVali.setDOCSIGNINFO(BaseTool.getFromBASE64StringUft(object.getString("DOCSIGNINFO")));
						batchVali.setDOCSTATUS(object.getString("DOCSTATUS"));
						Message msg = myHandler.obtainMessage();
						Bundle b = new Bundle();
						msg.what = 500;
						b.putSerializable("batchValidationXml", batchVali);
						b.putBoolean("isVerify", isVerify);
						msg.setData(b);
						myHandler.sendMessage(msg);
						
					} catch (MuPdfCoreStatusException pex) {
						MuPdfException(pex.getMessage());

					} catch (MuPdfCoreRuntimeException pex) {
						MuPdfException(pex.getMessage());

					} catch (RuntimeException pex) {
						MuPdfException(pex.getMessage());

					} catch (Exception e) {
						MuPdfException(activity
								.getString(R.string.client_unknown_error));

					}
				}
			});
		verifOrDelectThread.start();
		
	}

}
