/*
 * onCreate reads the extras into fields, opens the file with DecodeService, and builds both
 * helpers around one DocumentModel and myHandler. It then lists the pages and lets ServerSigning
 * start, falling back to start(). An image reaches a helper through place: in keyword mode
 * directly, with given coordinates through placeAt, or else it waits in the pending fields until a
 * tap, which onItemClick turns into page points. With pfxData set, ADigitalSignFuntion signs;
 * without it, InsertBitmapFuntion only stamps. The helpers report back as numbered messages to
 * myHandler, and finish returns RESULTFLAG from changed and ServerSigning.uploaded.
 */
package org.melrodex.ui.viewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dratetro.azt.handnote.HandNoteActivity;
import com.fenmevo.signature.SignatureActivity;
import com.obravik.sign.R;
import com.obravik.sign.bean.BatchValidationBean;

import java.io.File;
import java.util.ArrayList;

import org.melrodex.core.DecodeService;
import org.melrodex.core.models.DocumentModel;
import org.melrodex.pdfdroid.analysis.PFXControl;
import org.melrodex.pdfdroid.analysis.UtilsInfo;
import org.melrodex.pdfdroid.analysis.Xmlread;

/**
 * Shows a PDF (the intent's file:// data) page under page, and does what JarOpenPDFSignInface's
 * extras ask: places a seal image at docX/docY, at a keyword, or where the user taps; signs with
 * the PKCS#12 given as pfxData/certPassword (ADigitalSignFuntion), or stamps the image alone
 * (InsertBitmapFuntion); takes a handwritten signature (SignatureActivity, result 5) or a note or
 * text (HandNoteActivity, result 3) when it has no image; validates every signature for
 * infaceType "7". A long press on a seal offers to verify it (and to revoke it when a certificate
 * is at hand). With a server, ServerSigning takes the certificate or the seal from it, or signs a
 * contract for PDFSignaturePlugin. It ends with result 1, RESULTFLAG telling whether the document
 * was changed (and, for the contract, uploaded).
 */
public class ViewerActivity extends Activity {

	/**
	 * Private preferences file handed to UtilsInfo.importPFXCert and read for the pfxDataBase64
	 * key when hasStoredCert is worked out.
	 */
	private static final String DATASTORAGE_Preference_FILE_NAME = "preferenceTest";

	DocumentModel documentModel;
	ADigitalSignFuntion aDigitalSignFuntion;
	InsertBitmapFuntion insertBitmapFuntion;

	/**
	 * Filesystem path of the intent's data URI, or null when there is none; it is what
	 * DecodeService opens and what both helpers are built with.
	 */
	private String m_fileName;
	/**
	 * A missing extra becomes "-1"; with "2", start() neither asks for a signature nor places
	 * bitmap, and the value also goes to both helpers.
	 */
	private String module;
	private String infaceType;
	private String theKeyword;
	/**
	 * 2 means placing by keyword; place honours it only together with a non-empty keyword.
	 */
	private int ocationMode;
	private int page;
	private int docX;
	private int docY;
	private int offX;
	private int offY;
	private int position;
	/**
	 * True means docX/docY on page are used directly; false, outside keyword mode, means the user
	 * taps a spot.
	 */
	private boolean isPassSignLocation;
	/**
	 * Package-visible because ServerSigning sets it from a server certificate and tests it to
	 * choose its path.
	 */
	byte[] bitmap;
	private byte[] pfxData;
	private String certPassword;
	/** The certificate of pfxData, when it opens with certPassword. */
	byte[] certDate;
	/**
	 * Chooses which helper answers a long press: the signing one when a certificate is given now
	 * or kept in preferences, the image one otherwise.
	 */
	private boolean hasStoredCert;
	/**
	 * An image (or none, for a seal from the server) waiting for a tap on the page, and its kind
	 * (the helpers' num).
	 */
	private boolean pending;
	/**
	 * Read and cleared by onItemClick; place overwrites both with each new image, so only the
	 * latest one waits.
	 */
	private byte[] pendingImage;
	private int pendingNum;
	/** The work with the signing server and the contract backend. */
	private ServerSigning servers;
	/**
	 * Set when a helper reports a save (messages 4 and 42); it feeds RESULTFLAG.
	 */
	private boolean changed;
	private ListView pages;
	private BaseAdapter pageAdapter;
	/**
	 * Last ACTION_DOWN position in the ListView's coordinates, recorded before the click or long
	 * click that reads it.
	 */
	private float touchX;
	private float touchY;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.azt_viewer);
		Intent intent = getIntent();
		m_fileName = intent.getData() == null ? null : intent.getData().getPath();
		module = intent.getStringExtra("module");
		if (module == null) {
			module = "-1";
		}
		infaceType = intent.getStringExtra("infaceType");
		theKeyword = intent.getStringExtra("theKeyword");
		if (UtilsInfo.isNUll(theKeyword)) {
			theKeyword = intent.getStringExtra("keyWord");
		}
		// Without an ocationMode extra, a keyword picks 2 and no keyword picks 1; an explicit
		// extra wins either way.
		ocationMode = intent.getIntExtra("ocationMode", UtilsInfo.isNUll(theKeyword) ? 1 : 2);
		page = intent.getIntExtra("page", 1);
		docX = intent.getIntExtra("docX", 0);
		docY = intent.getIntExtra("docY", 0);
		offX = intent.getIntExtra("offX", 0);
		offY = intent.getIntExtra("offY", 0);
		position = intent.getIntExtra("position", 0);
		isPassSignLocation = intent.getBooleanExtra("isPassSignLocation", false);
		bitmap = intent.getByteArrayExtra("Bitmap");
		// Must run before the helpers are built: ADigitalSignFuntion takes certPassword in its
		// constructor, and certDate must be ready before any placement.
		setCertificate(intent.getByteArrayExtra("pfxData"), intent.getStringExtra("certPassword"));

		TextView title = (TextView) findViewById(R.id.title);
		String fileName = intent.getStringExtra("fileName");
		// An empty fileName extra falls back to the file's own name.
		title.setText(UtilsInfo.isNUll(fileName) && m_fileName != null
				? new File(m_fileName).getName() : fileName);
		title.setVisibility(intent.getBooleanExtra("isTitleShow", true) ? View.VISIBLE : View.GONE);

		DecodeService decodeService = new DecodeService(this);
		// A file that won't open is reported with the exception's message, and the return keeps
		// the helpers and page list from being built on it.
		try {
			decodeService.open(m_fileName);
		} catch (RuntimeException e) {
			HintMessage.presentation(this, e.getMessage());
			finish();
			return;
		}
		documentModel = new DocumentModel(decodeService);
		String conUrl = intent.getStringExtra("conUrl");
		String loginname = intent.getStringExtra("loginname");
		// Both helpers share myHandler, the file and one DocumentModel, so all they do later
		// reaches this activity as messages to that handler.
		aDigitalSignFuntion = new ADigitalSignFuntion(this, myHandler, m_fileName, ocationMode,
				conUrl, loginname, null, "3", documentModel, 1f, module, certPassword);
		insertBitmapFuntion = new InsertBitmapFuntion(this, myHandler, m_fileName, ocationMode,
				conUrl, loginname, null, "3", documentModel, module);
		// The page list exists before ServerSigning starts, because its paths can end in place(),
		// whose tap mode relies on the list.
		showPages();
		servers = new ServerSigning(this, intent);
		// Runs only when ServerSigning declines; on the certificate path ServerSigning calls
		// start() itself once the certificate arrives.
		if (!servers.start()) {
			start();
		}
	}

	/**
	 * The PKCS#12 to sign with (handed in, or from the signing server) and its password.
	 */
	void setCertificate(byte[] pfx, String password) {
		// Mirrored into ViewerActivityController's statics so the helpers can read them; onDestroy
		// clears the statics.
		pfxData = pfx;
		certPassword = password;
		ViewerActivityController.pfxData = pfxData;
		ViewerActivityController.certPassword = certPassword;
		SharedPreferences mPre = getSharedPreferences(DATASTORAGE_Preference_FILE_NAME,
				Context.MODE_PRIVATE);
		if (pfxData != null) {
			// The PKCS#12 is encoded into certDate only after importPFXCert accepts it with this
			// password; a failure at either step is shown as a message and nothing more.
			if (UtilsInfo.importPFXCert(pfxData, certPassword, mPre, this)) {
				try {
					certDate = new PFXControl().getCertificate(pfxData, null, certPassword)
							.getEncoded();
				} catch (Exception e) {
					HintMessage.presentation(this, getString(R.string.analysis_cert_Exception));
				}
			} else {
				HintMessage.presentation(this, getString(R.string.password_error));
			}
		}
		// True with a certificate given now, even one that failed to import, or with a
		// pfxDataBase64 entry already in the preferences.
		hasStoredCert = pfxData != null || mPre.getString("pfxDataBase64", null) != null;
	}

	private void showPages() {
		pages = (ListView) findViewById(R.id.pages);
		pageAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return documentModel.getPageCount();
			}

			@Override
			public Object getItem(int position) {
				return position + 1;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView view = convertView instanceof ImageView ? (ImageView) convertView
						: new ImageView(ViewerActivity.this);
				// Before layout the list can report width 0, so the screen width stands in then.
				int width = parent.getWidth() > 0 ? parent.getWidth()
						: getResources().getDisplayMetrics().widthPixels;
				DecodeService ds = documentModel.decodeService;
				float[] size = ds.getPageSize(position + 1);
				// Fits the page to the row width: a 612 by 792 point page in a 1080 pixel row
				// gives scale 1.765 and a row 1398 pixels high.
				float scale = width / size[0];
				view.setLayoutParams(new AbsListView.LayoutParams(width,
						Math.round(size[1] * scale)));
				// Each getView renders the page afresh, so notifyDataSetChanged after a save shows
				// the changed page.
				view.setImageBitmap(ds.renderPage(position + 1, scale));
				return view;
			}
		};
		pages.setAdapter(pageAdapter);
		pages.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
					touchX = event.getX();
					touchY = event.getY();
				}
				// Returning false leaves the event to the ListView, so its click and long-click
				// listeners still fire.
				return false;
			}
		});
		pages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap places only while an image is pending; the pending fields are cleared
				// before placing, so a second tap does nothing.
				if (pending) {
					float[] at = pagePoint(view, position);
					byte[] image = pendingImage;
					pending = false;
					pendingImage = null;
					placeAt(position + 1, (int) at[0], (int) at[1], image, pendingNum);
				}
			}
		});
		pages.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The point is taken from the same touch as the press; revoking needs a
				// certificate, hence the helper choice by hasStoredCert.
				float[] at = pagePoint(view, position);
				if (hasStoredCert) {
					aDigitalSignFuntion.verifOrDelect(at[0], at[1], position + 1);
				} else {
					insertBitmapFuntion.verifOrDelect(at[0], at[1], position + 1);
				}
				return true;
			}
		});
		// page is one-based; values below 1 open at the first page.
		pages.setSelection(Math.max(0, page - 1));
	}

	/**
	 * The last touch on a page's view, in page points from the page's top left.
	 */
	private float[] pagePoint(View view, int position) {
		// Undoes getView's scale: with a view 1080 pixels wide, a 540 point page (scale 2) and the
		// row's top at 500, a touch at (300, 900) gives (150, 200), measured down from the page's
		// top.
		float scale = view.getWidth() / documentModel.decodeService.getPageSize(position + 1)[0];
		return new float[] { (touchX - view.getLeft()) / scale, (touchY - view.getTop()) / scale };
	}

	/**
	 * What the extras ask for once the document is open.
	 */
	void start() {
		if ("7".equals(infaceType)) {
			aDigitalSignFuntion.batchValidationTip();
			aDigitalSignFuntion.getSignVerifyNumber(documentModel.getPageCount(), true);
		} else if ("3".equals(infaceType) || "6".equals(infaceType)) {
			DisplayMetrics screen = getResources().getDisplayMetrics();
			Intent intent = new Intent(this, HandNoteActivity.class);
			intent.putExtra("isIdeaOrWriteSign", "3".equals(infaceType) ? "2" : "1");
			intent.putExtra("num", Integer.parseInt(infaceType));
			intent.putExtra("page", page);
			intent.putExtra("zx", (float) docX);
			intent.putExtra("zy", (float) docY);
			intent.putExtra("viewWidth", (float) screen.widthPixels);
			intent.putExtra("viewHeight", (float) screen.heightPixels);
			intent.putExtra("screenheight", screen.heightPixels);
			intent.putExtra("pfxData", pfxData);
			intent.putExtra("certPassword", certPassword);
			// Request code 3; onActivityResult tells results apart by result code, not by request
			// code.
			startActivityForResult(intent, 3);
		} else if (!"2".equals(module)) {
			if (bitmap == null) {
				startActivityForResult(new Intent(this, SignatureActivity.class), 5);
			} else {
				place(bitmap, 1);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ServerSigning claims its camera request first; every other result needs handWrittenData
		// or is ignored.
		if (servers.onActivityResult(requestCode, resultCode, data)) {
			return;
		}
		byte[] image = data == null ? null : data.getByteArrayExtra("handWrittenData");
		if (image == null) {
			return;
		}
		// Result code 5 is a handwritten signature; 3 carries its kind in num, 3 when absent; any
		// other code is dropped.
		if (resultCode == 5) {
			place(image, 5);
		} else if (resultCode == 3) {
			place(image, data.getIntExtra("num", 3));
		}
	}

	/**
	 * Places an image of kind num (1 seal, 3 note, 5 handwritten signature, 6 text) where the
	 * extras say, or keeps it for the next tap on a page.
	 */
	void place(byte[] image, int num) {
		// ocationMode 2 without a keyword falls through to the coordinate cases below.
		if (ocationMode == 2 && !UtilsInfo.isNUll(theKeyword)) {
			if (pfxData != null) {
				aDigitalSignFuntion.addSealFormOcationMode(page, theKeyword, offX, offY, position,
						pfxData, certPassword, image, num, certDate);
			} else {
				insertBitmapFuntion.addSealFormOcationMode(page, theKeyword, offX, offY, position,
						image, num);
			}
		} else if (isPassSignLocation) {
			placeAt(page, docX, docY, image, num);
		} else {
			// No place given: the image waits, replacing any earlier one, until onItemClick
			// supplies page and point.
			pending = true;
			pendingImage = image;
			pendingNum = num;
			HintMessage.presentation(this, getString(R.string.viewer_tap_to_place));
		}
	}

	/**
	 * Given a PKCS#12, the image is signed with it (a wrong password is reported, not stamped).
	 */
	private void placeAt(int page, int zx, int zy, byte[] image, int num) {
		// Same split as the keyword path: pfxData decides whether the point is signed or only
		// stamped.
		if (pfxData != null) {
			aDigitalSignFuntion.addSealCoorFormBusiness(page, zx, zy, 0, 0, pfxData,
					certPassword, image, num, certDate);
		} else {
			insertBitmapFuntion.addSealCoorFormBusiness(page, zx, zy, 0, 0, image, num);
		}
	}

	/**
	 * Either helper may have a dialog open, so each outcome closes both.
	 */
	private void dismissDialogs() {
		aDigitalSignFuntion.dismissDialog();
		insertBitmapFuntion.dismissDialog();
	}

	private void hint(int resId) {
		dismissDialogs();
		HintMessage.presentation(this, getString(resId));
	}

	/**
	 * A null list shows as empty; a null docStatus leaves out the verdict, "0" reads as valid and
	 * any other value as invalid.
	 */
	private void showBatchValidation(ArrayList<BatchValidation> list, String docStatus) {
		ListView view = new ListView(this);
		view.setAdapter(new BatchValidationListViewAdapter(this,
				list == null ? new ArrayList<BatchValidation>() : list));
		AlertDialog.Builder dialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.viewer_batch_title)).setView(view)
				.setPositiveButton(getString(R.string.ok), null);
		if (docStatus != null) {
			dialog.setMessage(getString("0".equals(docStatus) ? R.string.viewer_doc_valid
					: R.string.viewer_doc_invalid));
		}
		dialog.show();
	}

	/**
	 * Bound to the main looper, so helpers may send from worker threads while handling stays on
	 * the UI thread.
	 */
	private final Handler myHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive once the activity is closing are dropped instead of touching
			// its views.
			if (isFinishing() || isDestroyed()) {
				return;
			}
			Bundle b = msg.getData();
			switch (msg.what) {
			// 1 and 2 hand the signing server's seal list or seal image back to the signing helper
			// with the page, point, certificate and kind asked for.
			case 1:
				dismissDialogs();
				aDigitalSignFuntion.setSealList(b.getFloat("page"), b.getFloat("zx"),
						b.getFloat("zy"), b.getByteArray("pfxCertData"),
						b.getString("certPassword"), b.getString("xmlDoc"),
						b.getByteArray("certDate"), b.getInt("num"));
				break;
			case 2:
				dismissDialogs();
				aDigitalSignFuntion.setSealImage(b.getFloat("page"), b.getFloat("zx"),
						b.getFloat("zy"), b.getByteArray("pfxCertData"),
						b.getString("certPassword"), b.getString("xmlDoc"),
						b.getByteArray("certDate"), b.getInt("num"));
				break;
			case 3:
				hint(R.string.viewer_server_timeout);
				break;
			case 4:
			// 4 and 42 mean a save: changed is set before ServerSigning.saved can upload and call
			// finish, so RESULTFLAG sees it.
			case 42:
				changed = true;
				pageAdapter.notifyDataSetChanged();
				hint(R.string.viewer_saved);
				servers.saved();
				break;
			case 6:
				hint(R.string.sign_failure);
				break;
			case 7:
				hint(R.string.viewer_save_failure);
				break;
			case 9:
				hint(R.string.viewer_server_failure);
				break;
			case 11:
				hint(R.string.viewer_no_seal);
				break;
			case 12:
				// A list of document handles goes to the signing helper's signature list; a single
				// handle goes to the image helper's menu.
				if (b.containsKey("docHanldlist")) {
					aDigitalSignFuntion.showSignatureList(b.getInt("page"),
							b.getIntegerArrayList("docHanldlist"),
							b.getIntegerArrayList("signaturelist"));
				} else {
					insertBitmapFuntion.verifOrDelectMenu(b.getLong("docHanld"), b.getInt("page"));
				}
				break;
			case 13:
				hint(b.getBoolean("fal") ? R.string.verif_succeed : R.string.verif_failure);
				break;
			case 15:
				hint(R.string.viewer_no_server);
				break;
			case 16:
				// A positive delectNum lets the signing helper delete and redraw; otherwise the
				// user is told they did not sign it.
				if (b.getInt("delectNum") > 0) {
					aDigitalSignFuntion.delectSealOrWriteUpdataPDFView(b.getInt("num"),
							b.getByteArray("pfxCertData"), b.getString("certPassword"), "", "",
							b.getByteArray("certDate"));
				} else {
					hint(R.string.viewer_not_signer);
				}
				break;
			case 17:
				dismissDialogs();
				String text = b.getString("strException");
				HintMessage.presentation(ViewerActivity.this,
						text == null ? getString(R.string.client_unknown_error) : text);
				break;
			case 18:
				hint(R.string.viewer_no_cert_id);
				break;
			case 19:
				String sealFlag = String.valueOf(b.getInt("sealFlag"));
				// The verified flag is passed only when the message carries one, which picks the
				// signInfo overload.
				if (b.containsKey("fal")) {
					aDigitalSignFuntion.signInfo(b.getString("subjectName"),
							b.getString("issuerName"), b.getString("contactInfo"),
							b.getString("signDate"), b.getString("signReason"), sealFlag,
							b.getBoolean("fal"));
				} else {
					aDigitalSignFuntion.signInfo(b.getString("subjectName"),
							b.getString("issuerName"), b.getString("contactInfo"),
							b.getString("signDate"), b.getString("signReason"), sealFlag);
				}
				break;
			case 20:
				dismissDialogs();
				HintMessage.presentation(ViewerActivity.this,
						getString(R.string.viewer_seal_list_error, b.getString("falg")));
				break;
			case 21:
				hint(R.string.viewer_offline);
				break;
			case 24:
				hint(R.string.viewer_server_refused);
				break;
			case 25:
				hint(R.string.viewer_no_sdcard);
				break;
			case 40:
				dismissDialogs();
				showBatchValidation(Xmlread.batchValidationAnalysis(b.getString("batchValidationXml")),
						null);
				break;
			case 41:
				dismissDialogs();
				servers.certificate(b.getString("xmlDoc"));
				break;
			case 43:
				hint(R.string.theKeyword);
				break;
			case 500:
				dismissDialogs();
				BatchValidationBean batch = (BatchValidationBean) b
						.getSerializable("batchValidationXml");
				// The batch list and document status show only when isVerify is set; otherwise the
				// message just closes dialogs.
				if (b.getBoolean("isVerify")) {
					showBatchValidation(Xmlread.batchValidationAnalysis(batch.getDOCSIGNINFO()),
							batch.getDOCSTATUS());
				}
				break;
			}
		}
	};

	@Override
	public void finish() {
		Intent result = new Intent();
		// The result code is always 1; RESULTFLAG is true only for a changed document whose
		// upload, if ServerSigning awaited one, went through.
		result.putExtra("RESULTFLAG", changed && servers.uploaded());
		setResult(1, result);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The statics are cleared below so a later viewer does not see this certificate.
		if (documentModel != null) {
			documentModel.decodeService.close();
		}
		ViewerActivityController.pfxData = null;
		ViewerActivityController.certPassword = null;
	}
}
