/*
 * Adds seal, handwriting and signature images to the open PDF through the document model's decode
 * service, and finds, verifies, reads and deletes signature annotations on a page. Each operation
 * runs on a new thread and reports only through Handler messages: 4 means saved, 7 save failed, 17
 * error text and 25 no SD card. Adding goes from readCertFile to the progress dialog, then a
 * worker thread that takes the time from the server or the device, places the image by coordinates
 * or keyword, and ends in updataPDFView, which saves to m_fileName. The keyword fields set by
 * addSealFormOcationMode and the isFileAlert flag are shared by the caller and these worker
 * threads.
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

import com.obravik.sign.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import org.melrodex.core.DecodeService;
import org.melrodex.core.models.DocumentModel;
import org.melrodex.droids.mupdf.codec.exceptions.MuPdfCoreRuntimeException;
import org.melrodex.droids.mupdf.codec.exceptions.MuPdfCoreStatusException;
import org.melrodex.pdfdroid.analysis.FileUtils;
import org.melrodex.pdfdroid.analysis.PFXControl;
import org.melrodex.pdfdroid.analysis.UtilsInfo;
import org.melrodex.pdfdroid.servert.ConnectionDetector;
import org.melrodex.pdfdroid.servert.ConnectionService;
import org.melrodex.pdfdroid.sql.SqlServlet;

public class InsertBitmapFuntion {
	/**
	 * Holds the ViewerActivity given to the constructor; it is used for strings, dialogs, system
	 * services and starting activities.
	 */
	private Context activity;
	/**
	 * Path the modified PDF is saved to by updataPDFView; the same name is sent back in message 4.
	 */
	private String m_fileName;
	/**
	 * Only the most recent progress dialog is kept; each addSealTip call replaces it.
	 */
	private ProgressDialog m_Dialog;
	int numCert;
	SharedPreferences mPre = null;
	private static String DATASTORAGE_Preference_FILE_NAME = "preferenceTest";
	DocumentModel documentModel;
	private String docId;
	private String isSystemOutputOrInput = "1";
	private final int weigth = 0;// 文档印章图片宽
	private final int height = 0;// 文档印章图片高
	private final String timeFormat = "yyyy-MM-dd HH:mm:ss";// 时间格式
	/**
	 * Document change state: "3" until something changes, "1" after an image is added, "2" after a
	 * deletion is saved.
	 */
	private String isFileAlert = "3"; // 3:默认值
	private final String login = "1";
	/**
	 * Receives every result of this class; all worker threads report through it.
	 */
	private Handler myHandler;
	/**
	 * Menu labels whose indexes 0, 1 and 2 match the which values handled in verifOrDelectMenu.
	 */
	private final String[] arrSealMenu = new String[] { "验证签名", "查看签名", "退出菜单" };
	/**
	 * 1 places images by page coordinates and 2 by keyword; other values add nothing.
	 */
	private int ocationMode;
	/**
	 * Keyword placement state written by addSealFormOcationMode and read later on the worker
	 * thread.
	 */
	String theKeyword = "";
	int offX = 0;
	int offY = 0;
	int position = 0;
	// 登录名loginname
	private String loginname;
	/**
	 * Server address handed to SqlServlet.getURLServiceTime before each add.
	 */
	private String conUrl;
	private String userId;
	private String module;

	/**
	 * Leaves module null; the other constructor is the same but also sets module.
	 */
	public InsertBitmapFuntion(ViewerActivity activity, Handler myHandler,
			String m_fileName, int ocationMode, String conUrl,
			String loginname, String userId, String isFileAlert,
			DocumentModel documentModel) {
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
	}

	public InsertBitmapFuntion(ViewerActivity activity, Handler myHandler,
			String m_fileName, int ocationMode, String conUrl,
			String loginname, String userId, String isFileAlert,
			DocumentModel documentModel, String module) {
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
		this.module = module;
	}

	public String getLoginname() {
		return loginname;
	}

	public void setLoginname(String loginname) {
		this.loginname = loginname;
	}

	public String getConUrl() {
		return conUrl;
	}

	public void setConUrl(String conUrl) {
		this.conUrl = conUrl;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public void setDocumentModel(DocumentModel documentModel) {
		this.documentModel = documentModel;
	}

	/**
	 * Both coordinate entry points pass straight to readCertFile, and the int arguments widen to
	 * float there. Coordinates only matter when ocationMode is 1.
	 */
	public void addSealCoorFormBusiness(int page, int zx, int zy, int weigth,
			int height, byte[] bitmap, int isSignOrWriterOrdelelect) {
		readCertFile(page, zx, zy, weigth, height, bitmap,
				isSignOrWriterOrdelelect);
	}

	public void addSealCoorFormSignSystem(int page, int zx, int zy, int weigth,
			int height, byte[] bitmap, int isSignOrWriterOrdelelect) {
		readCertFile(page, zx, zy, weigth, height, bitmap,
				isSignOrWriterOrdelelect);
	}

	/**
	 * Maps num to the seal type passed on: 1 and 2 give 0, 3 and 6 give 5, 5 gives 6. For example,
	 * num 5 shows the dialog and passes sealType 6. Values 1 and 2 do nothing when bitmap is null,
	 * and any num outside 1 to 6 shows no dialog and starts no thread.
	 */
	private void readCertFile(float page, float zx, float zy, float weight,
			float height, byte[] bitmap, int num) {
		if (num == 1 || num == 2) {
			if (null != bitmap) {
				addSealTip();
				addSealImgOrgWriterSignImg(page, zx, zy, (int) weight,
						(int) height, bitmap, 0, num, "", "",
						ocationMode);
			}
		} else if (num == 3) {
			addSealTip();
			addSealImgOrgWriterSignImg(page, zx, zy, (int) weight, (int) height,
					bitmap, 5, num, "", "", ocationMode);
		} else if (num == 4) {

		} else if (num == 5) {
			addSealTip();
			addSealImgOrgWriterSignImg(page, zx, zy, (int) weight, (int) height,
					bitmap, 6, num, "", "", ocationMode);
		} else if (num == 6) {
			addSealTip();
			addSealImgOrgWriterSignImg(page, zx, zy, (int) weight, (int) height,
					bitmap, 5, num, "", "", ocationMode);
		}
	}

	/**
	 * The keyword fields must be stored before readCertFile, because the worker thread reads them
	 * from the fields when it runs. Page and zero coordinates go through unchanged.
	 */
	public void addSealFormOcationMode(int page, String theKeyword, int offX,
			int offY, int position, byte[] bitmap, int isSignOrWriterOrdelelect) {
		this.theKeyword = theKeyword;
		this.offX = offX;
		this.offY = offY;
		this.position = position;
		readCertFile(page, 0, 0, 0, 0, bitmap, isSignOrWriterOrdelelect);
	}

	/**
	 * Shows an indeterminate, cancelable progress dialog; dismissDialog closes it when the worker
	 * finishes.
	 */
	private void addSealTip() {
		m_Dialog = ProgressDialog.show(activity,
				activity.getString(R.string.add_Seal_img),
				activity.getString(R.string.wait), true);
		m_Dialog.setCancelable(true);
	}

	/**
	 * Returns right after starting the thread; callers learn the outcome only through myHandler
	 * messages.
	 */
	@SuppressLint("SimpleDateFormat")
	private void addSealImgOrgWriterSignImg(final float page, final float zx,
			final float zy, final int weight, final int height,
			final byte[] sealImgData, final int sealType, final int num,
			final String sealId, final String sealName, final int ocationMode) {
		Thread addSealImgOrgWriterSignImgThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Online with a server address, the server reply decides the outcome: "1" sends 9,
				// "4" sends 24, "TIMEOUT" sends 3. A null reply sends no message and adds nothing.
				// Whatever the outcome, the progress dialog closes when this work ends.
				if (isInternetPresent() && !UtilsInfo.isNUll(SqlServlet.getURLServiceTime(conUrl))) {
					// The message is obtained first but sent only on the "1", "4" and "TIMEOUT"
					// replies (and the 15 branch); other replies leave it unsent.
					Message msg = myHandler.obtainMessage();
					String url = SqlServlet.getURLServiceTime(conUrl);
					if (UtilsInfo.isNUll(url)) {
						msg.what = 15;
						myHandler.sendMessage(msg);
					} else {
						// The server reply is either a status word or a time document; anything
						// else non-null goes to getServiceTimeAnalysis.
						String xmlDoc = ConnectionService
								.getOutputStreamexternal(url, null);
						if ("1".equals(xmlDoc)) {
							msg.what = 9;
							myHandler.sendMessage(msg);
						} else if ("4".equals(xmlDoc)) {
							msg.what = 24;
							myHandler.sendMessage(msg);
						} else if ("TIMEOUT".equals(xmlDoc)) {// 服务器超时
							msg.what = 3;
							myHandler.sendMessage(msg);
						} else {
							if (xmlDoc != null && !"1".equals(xmlDoc)
									&& !"4".equals(xmlDoc)
									&& !"TIMEOUT".equals(xmlDoc)) {
								getServiceTimeAnalysis(page, zx, zy, weight,
										height, sealImgData, sealType, num,
										sealId, sealName, xmlDoc, ocationMode);
							}
						}
					}
				} else {
					// Offline or with no server, the device clock supplies the time. ocationMode 1 places by
					// coordinates and 2 by keyword; other modes add nothing. page came from an
					// int, so the cast to long keeps page numbers exact.
					Date data = getNativeTime();
					long time = UtilsInfo.dateToLong(data);
					if (ocationMode == 1) {
						addSealFormCoorAddServiceTime(page, zx, zy, weight,
								height, sealImgData, sealType, num, sealId,
								sealName, time);
					} else if (ocationMode == 2) {
						// Keyword placement passes an empty ink annotation name and uses the
						// stored keyword, offsets and position instead of zx and zy.
						addSealFormOcationModeAddServiceTime(theKeyword, "",
								(long) page, offX, offY, position, weight,
								height, sealImgData, sealType, num, sealId,
								sealName, time);
					}
				}
				dismissDialog();
			}
		});
		addSealImgOrgWriterSignImgThread.start();
	}

	/**
	 * Resolves a time, then dispatches by ocationMode exactly as the offline branch does.
	 */
	private void getServiceTimeAnalysis(float page, float zx, float zy,
			int weight, int height, byte[] sealImgData, int sealType, int num,
			String sealId, String sealName, String xmlDoc, int ocationMode) {
		String timeStr = null;
		long time;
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
		// A sealId that UtilsInfo.isNUll reports is replaced with an empty string before it is
		// passed on.
		if (UtilsInfo.isNUll(sealId)) {
			sealId = "";
		}
		if (ocationMode == 1) {
			addSealFormCoorAddServiceTime(page, zx, zy, weight, height,
					sealImgData, sealType, num, sealId, sealName, time);
		} else if (ocationMode == 2) {
			addSealFormOcationModeAddServiceTime(theKeyword, "", (long) page,
					offX, offY, position, weight, height, sealImgData,
					sealType, num, sealId, sealName, time);
		}
	}

	@SuppressLint("SimpleDateFormat")
	private Date getNativeTime() {
		return new Date(System.currentTimeMillis());
	}

	/**
	 * The file is marked changed, saved and the view refreshed only when the annotation was added;
	 * a false result sends no message. Exceptions from the decoder become message 17. The text may be null when
	 * the exception carries no message.
	 */
	private void addSealFormCoorAddServiceTime(float page, float zx, float zy,
			int weight, int height, byte[] sealImgData, int sealType, int num,
			String sealId, String sealName, long time) {
		try {
			DecodeService ds = documentModel.decodeService;
			// The float page and coordinates are truncated toward zero by the int casts; for
			// example zx 12.9 becomes 12.
			if (ds.addSignOrWriteAnnotation((int) page, (int) zx, (int) zy,
					weight, height, sealImgData)) {
				isFileAlert = "1";
				updataPDFView(ds, num); // 更新画面内容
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
	 * Sends message 17 with the text under "strException". It can be called from any worker
	 * thread, because the Handler delivers on its own looper.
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
	 * 印章列表OCATION_MODE模式添加图像
	 * 
	 * @param text
	 *            定位关键字
	 * @param pageNuber
	 *            添加到第几页
	 * @param offX
	 *            关键字定位模式 X偏移坐标
	 * @param offY
	 *            关键字定位模式 Y偏移坐标
	 * @param position
	 *            关键字定位模式 相对关键字的位置
	 * @param width
	 *            添加图像的宽
	 * @param height
	 *            添加图像的高
	 * @param img_array
	 *            要添加图片的byte[]数据
	 */
	private void addSealFormOcationModeAddServiceTime(String text,
			String inkAnnotName, long pageNuber, int offX, int offY,
			int position, int width, int height, byte[] img_array,
			int sealType, int num, String sealId, String sealName, long time) {
		try {
			DecodeService ds = documentModel.decodeService;
			// The decode service finds the keyword on page pageNuber and places the image offX and
			// offY from it at the given relative position.
			if (ds.addSealFormOcationModeAddImage(text, inkAnnotName,
					pageNuber, offX, offY, position, width, height, img_array)) {
				isFileAlert = "1";
				updataPDFView(ds, num); // 更新画面内容
			} else {
				Message msg = myHandler.obtainMessage();
				msg.what = 43;
				Bundle b = new Bundle();
				b.putString("sealState", num + "");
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

	// 判断网络连接是否存在
	public boolean isInternetPresent() {
		// Builds a new detector on the application context for each check.
		ConnectionDetector cd = new ConnectionDetector(
				activity.getApplicationContext());
		return cd.isConnectingToInternet();
	}

	/**
	 * 保存PDF文件并通知更新画面
	 * 
	 * @param ds
	 * @param num
	 */
	public void updataPDFView(DecodeService ds, int num) {
		// Runs on whichever thread calls it and overwrites the file at m_fileName; success sends 4
		// carrying that name, failure sends 7.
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
	 * 获取本机Mac地址
	 * 
	 * @return
	 */
	public String getLocalMacAddress() {
		// Reads the address from the current Wi-Fi connection info through the WIFI_SERVICE system
		// service.
		WifiManager wifi = (WifiManager) activity
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	/**
	 * Opens SignInfoActivity with the signature details as string extras. sealFlag is a String
	 * here, while readSignInfo puts it in its bundle as an int.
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

	/**
	 * 鼠标事件，查询当前位置下文档是否有注释，如果有注释，然后判断注释是不是签名或手写类型，如果不是返回错误，如果是则启动验证删除菜单
	 * 
	 * @param zx
	 * @param zy
	 * @param page
	 */
	public void verifOrDelect(final float zx, final float zy, final int page) {
		Thread verifOrDelectThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// No SD card means no lookup at all, only message 25.
				boolean sdCardExist = FileUtils.isSdCardExist(); // 判断sd卡是否存在
				if (sdCardExist) {
					try {
						DecodeService ds = documentModel.decodeService;
						ArrayList<Long> listAnnotation = ds
								.findCurPageAllAnnotation(page);
						// Walks every annotation on the page; a point that hits none sends no
						// message.
						for (int i = 0; i < listAnnotation.size(); i++) {
							long docHanld = listAnnotation.get(i);
							Rect rect = ds.imageRect(page, docHanld);
							// The bounds are strict, so a point on an edge misses. For example,
							// with left 10 and right 50, zx 10 misses and zx 11 hits.
							if (rect.left < zx && zx < rect.right
									&& rect.top < zy && zy < rect.bottom) {
								// 判断当前注释所属签名类型，如果是非打印签名类型的注释，返回错误
								int isSign = ds.isCurAnnotationForSign(page,
										docHanld);
								// The first hit of type 0, 1, 2, 5 or 6 sends 12 with its handle
								// and page and stops the loop. A hit of any other type sends 17
								// and the loop keeps checking later annotations.
								if (isSign == 0
										|| isSign == 1
										|| isSign == 2
										|| isSign == 5
										|| isSign == 6) {
									Message msg = myHandler.obtainMessage();
									Bundle b = new Bundle();
									msg.what = 12;
									b.putLong("docHanld", docHanld);
									b.putInt("page", page);
									msg.setData(b);
									myHandler.sendMessage(msg);
									break;
								} else {
									MuPdfException(activity.getString(R.string.is_sign_status));
								}
							}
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
	 * Shows a single-choice menu with nothing preselected: item 0 starts verification, item 1
	 * reads the signature details, and item 2 only closes the menu.
	 */
	protected void verifOrDelectMenu(final long docHanld, final int page) {
		AlertDialog.Builder meundialog = new AlertDialog.Builder(activity);
		meundialog.setTitle(activity.getString(R.string.menu));
		meundialog.setSingleChoiceItems(arrSealMenu, -1,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							verifUserAnnotationSign(page, docHanld);
							dialog.cancel();
						} else if (which == 1) {
							readSignInfo(page, docHanld);
							dialog.cancel();
						} else if (which == 2) {
							dialog.cancel();
						} else if (which == 3) {
							dialog.cancel();
						}
					}
				});
		meundialog.create();
		meundialog.show();
	}

	/**
	 * 验证用户签名，验证结果通过消息发送
	 */
	public void verifUserAnnotationSign(final int page, final long docHanld) {
		Thread verifUserAnnotationSignThread = new Thread(new Runnable() {
			@Override
			public void run() {
				boolean sdCardExist = FileUtils.isSdCardExist(); // 判断sd卡是否存在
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
	 * 读取当前注释信息
	 * 
	 * @param page
	 * @param docHanld
	 */
	public void readSignInfo(final int page, final long docHanld) {
		// Sends 19 with the certificate subject, issuer, contact, date, reason, flag, handle and
		// page; a decoder failure sends 17.
		Thread readSignInfoThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					DecodeService ds = documentModel.decodeService;
					// A null result or a null flag makes the bundle code throw a
					// NullPointerException, which the RuntimeException branch reports as 17.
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
	 * 使用证书删除指定注释，删除结果通过消息发送
	 * 
	 * @param page
	 * @param docHanld
	 *            注释句柄
	 * @param pfxCertData
	 * @param certPassword
	 * @param num
	 */
	public void delectInkAnnotation(final int page, final long docHanld,
			final byte[] pfxCertData, final String certPassword,
			final int num, final byte[] certDate) {
		Thread verifUserAnnotationSignThread = new Thread(new Runnable() {
			@Override
			public void run() {
				boolean sdCardExist = FileUtils.isSdCardExist(); // 判断sd卡是否存在
				if (sdCardExist) {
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
	 * Checks certDate through PFXControl.getCertId. A null id sends 18 and saves nothing.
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
				if (certId == null) {
					Message msg = myHandler.obtainMessage();
					msg.what = 18;
					myHandler.sendMessage(msg);
				} else {
					// Offline only sends the 21 notice; the file is still saved and the view
					// refreshed.
					isFileAlert = "2";
					if (!isInternetPresent()) {
						Message msg = myHandler.obtainMessage();
						msg.what = 21;
						myHandler.sendMessage(msg);
					}
					updataPDFView(ds, num); // 更新画面内容
				}
			}
		});
		updataPDFViewThread.start();
	}

	/**
	 * Can change on worker threads after an add or a deletion finishes.
	 */
	public String getIsFileAlert() {
		return isFileAlert;
	}

	/**
	 * Dismisses the latest progress dialog; does nothing when none has been shown.
	 */
	public void dismissDialog() {
		if (m_Dialog != null) {
			m_Dialog.dismiss();
		}
	}
}
