/*
 * Gatekeeper activity that another app starts to run an eSIM download. It checks the caller
 * against an allow-list of package names and signing-certificate hashes, which it parses from an
 * XML resource, and then hands a QR code string to DownLoadESIMActivity. onCreate starts the
 * progress animation and runs the check at once. A pass schedules launchDownload after a delay,
 * and a failure finishes right away. Every exit goes through finishWithResult, which always sets
 * RESULT_OK and carries the outcome as a CheckResult code under the DOWNLOAD_RESULT extra.
 */
package com.bradator.android.euicc.activity.crossApp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import butterknife.BindView;

import com.bradator.android.euicc.R;
import com.bradator.android.euicc.activity.DownLoadESIMActivity;
import com.bradator.android.euicc.base.BaseActivity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import euicc.NetworkChecker;

public class CheckForCallingActivity extends BaseActivity {

	@BindView(R.id.progress_img)
	ImageView progressImg;

	/**
	 * Request code used both to start DownLoadESIMActivity and to recognise its reply in
	 * onActivityResult.
	 */
	private final int downloadRequestCode = 1001;

	/**
	 * Extra key under which finishWithResult returns the integer CheckResult code to the caller.
	 */
	final String resultExtraKey = "DOWNLOAD_RESULT";

	@Override
	public int getLayoutId() {
		return R.layout.activity_download_pre_check_network;
	}


	/**
	 * Turns each byte into two lowercase hex digits and treats it as unsigned, so {0x0a, (byte)
	 * 0xff} gives "0aff" and a 20-byte SHA-1 digest gives 40 characters.
	 */
	private static String bytesToHex(byte[] hash) {
		StringBuilder hexString = new StringBuilder();
		for (byte b : hash) {
			hexString.append(String.format("%02x", b));
		}
		return hexString.toString();
	}



	/**
	 * One parsed Application element. Either field stays null when its element is missing or
	 * empty, and failed marks a structure error that aborts the whole list.
	 */
	private static class AppEntry {
		public String packageName;
		public String signatureHash;
		boolean failed;
	}

	/**
	 * Kept as a single instance because removeCallbacks in onDestroy only removes the exact
	 * Runnable that was posted.
	 */
	private final Runnable downloadStart = this::launchDownload;

	private void scheduleDownloadStart() {
		// Waits 3 * 600 = 1800 ms, then runs launchDownload on the view's thread; onDestroy drops it.
		progressImg.postDelayed(downloadStart, 3 * 600);
	}

	// Reads the allow-list of calling apps from res/xml/applist and checks the caller against it.
	private boolean loadAppList() {
		try (XmlResourceParser parser = getResources().getXml(R.xml.applist)) {
			Map<String, String> allowedApps = new HashMap<>();
			// Advance once from the start of the document, then skip events until the opening
			// Entries tag is the current one.
			parser.next();
			if (parser.getEventType() == XmlPullParser.START_DOCUMENT) {
				String name = parser.getName();
				while (name == null || !name.equals("Entries")) {
					parser.next();
					name = parser.getName();
				}
			}

			// Throws unless the parser now sits on the Entries start tag; the exception is caught
			// below and becomes a false result.
			parser.require(XmlPullParser.START_TAG, null, "Entries");
			boolean parseError = false;
			// Walks the children of Entries until an end tag. Any event other than an Application
			// start tag sets parseError and stops the loop, so one bad child rejects the whole
			// list.
			for (int event = parser.next(); event != XmlPullParser.END_TAG; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					String tagName = parser.getName();
					if (tagName.equals("Application")) {
						AppEntry app = parseApplication(parser);
						if (app.failed) {
							Log.e("CheckForCallingActivity", "parse fail");
							parseError = true;
							break;
						}

						// An entry with neither field is dropped, and a repeated package name
						// overwrites the earlier hash. An entry without a hash is kept but can
						// never match, because verifySignature needs a non-null expected hash.
						if (app.packageName != null || app.signatureHash != null) {
							allowedApps.put(app.packageName, app.signatureHash);
							Log.e("CheckForCallingActivity", "appname: "+app.packageName+ " appkey: "+app.signatureHash);
						}

					} else {
						parseError = true;
						Log.e("CheckForCallingActivity", "parse fail"+tagName);
						break;
					}
				} else {
					parseError = true;
					Log.e("CheckForCallingActivity", "parse fail");
					break;
				}
			}

			// The loop ends normally only on an end tag, and that tag must be Entries' own. An
			// empty list or any parse error gives false, so the caller is rejected.
			if (!parseError && parser.getName().equals("Entries")) {
				if (!allowedApps.isEmpty()) {
					return verifySignature(Collections.unmodifiableMap(allowedApps));
				}
				return false;
			} else {
				Log.e("CheckForCallingActivity", "FAIL");
				return false;
			}
		} catch (Exception e) {
			// Any parse or resource exception rejects the caller instead of propagating.
			Log.e("CheckForCallingActivity", "Exception: " +e);
		}
		return false;
	}

	/**
	 * Runs synchronously from onCreate. Only a passed check leads to the delayed download start;
	 * otherwise the caller gets AUTH_FAIL at once.
	 */
	private void checkCallingApp() {
		if (loadAppList()) {
			scheduleDownloadStart();
			return;
		} else {
			finishWithResult(CheckResult.AUTH_FAIL);
		}
	}

	/**
	 * Runs after the delay and checks, in order, that the network is connected and that the
	 * launching intent carries a "qrcode" extra. It forwards that string to DownLoadESIMActivity
	 * as "scan_result", and each failed check ends with its own CheckResult instead.
	 */
	private void launchDownload() {
		if (NetworkChecker.isConnected(CheckForCallingActivity.this)) {
			String qrcodeString = getIntent().getStringExtra("qrcode");
			if (qrcodeString != null) {
				Intent downloadIntent = new Intent(CheckForCallingActivity.this, DownLoadESIMActivity.class);
				downloadIntent.putExtra("scan_result", qrcodeString);
				startActivityForResult(downloadIntent, downloadRequestCode);
			} else {
				finishWithResult(CheckResult.QR_NULL);
			}
		} else {
			finishWithResult(CheckResult.NETWORK_ERROR);
		}
	}

	/**
	 * Precondition: the parser is on an Application start tag. PackageName and SignatureHash
	 * children are read in any order, so
	 * <Application><PackageName>p</PackageName><SignatureHash>h</SignatureHash></Application>
	 * yields "p" and "h" and leaves the parser on the Application end tag. A repeated child
	 * overwrites the earlier value.
	 */
	private AppEntry parseApplication(XmlResourceParser parser) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, null, "Application");
		AppEntry app = new AppEntry();
		int event = parser.next();

		loop:
		while (event != XmlPullParser.END_TAG) {
			if (event == XmlPullParser.START_TAG) {
				String tagName = parser.getName();
				switch (tagName) {
					case "SignatureHash":
						event = parser.next();
						// Text is optional, so an empty element leaves the field null. After it,
						// the next event must be this element's own end tag or the entry fails.
						if (event == XmlPullParser.TEXT) {
							app.signatureHash = parser.getText();
							event = parser.next();
						}
						if (event != XmlPullParser.END_TAG || !parser.getName().equals("SignatureHash")) {
							app.failed = true;
							Log.e("CheckForCallingActivity", "parse fail");
							break loop;
						}
						break;
					case "PackageName":
						event = parser.next();
						if (event == XmlPullParser.TEXT) {
							app.packageName = parser.getText();
							event = parser.next();
						}
						if (event != XmlPullParser.END_TAG || !parser.getName().equals("PackageName")) {
							app.failed = true;
							Log.e("CheckForCallingActivity", "parse fail");
							break loop;
						}
						break;
					// Any other child tag, or a non-tag event such as text directly inside
					// Application, marks the entry failed.
					default:
						app.failed = true;
						Log.e("CheckForCallingActivity", "parse fail"+tagName);
						break loop;
				}
			} else {
				app.failed = true;
				Log.e("CheckForCallingActivity", "parse fail");
				break;
			}
			event = parser.next();
		}

		// Reached both on normal loop exit and after a break. The check also catches an end tag
		// that belongs to something other than Application.
		if (event != XmlPullParser.END_TAG || !parser.getName().equals("Application")) {
			app.failed = true;
		}
		return app;
	}

	/**
	 * The outcome travels only in the extra; the activity result code is RESULT_OK for every
	 * outcome, failures included.
	 */
	private void finishWithResult(CheckResult result) {
		Intent resultIntent = new Intent();
		resultIntent.putExtra(resultExtraKey, result.getCode());

		setResult(RESULT_OK, resultIntent);
		finish();
	}

	// Accepts the caller if the SHA-1 of one of its signing certificates matches the listed hash.
	private boolean verifySignature(Map<String, String> allowedApps) {
		// getCallingPackage returns null when this activity was not started for a result, so such
		// callers always fail here.
		if (allowedApps != null && !allowedApps.isEmpty()) {
			String callingPkg = getCallingPackage();
			if (callingPkg != null && allowedApps.containsKey(callingPkg)) {
				String expectedHash = allowedApps.get(callingPkg);

				try {
					PackageManager packageManager = getPackageManager();
					PackageInfo packageInfo = packageManager.getPackageInfo(callingPkg, PackageManager.GET_SIGNATURES);
					Signature[] signatures = packageInfo.signatures;


					// The listed hash is compared case-insensitively, so upper- or lowercase hex
					// in the XML both match the lowercase output of bytesToHex.
					for (Signature signature : signatures) {
						byte[] signatureBytes = signature.toByteArray();
						ByteArrayInputStream inputStream = new ByteArrayInputStream(signatureBytes);
						CertificateFactory certFactory = CertificateFactory.getInstance("X509");
						X509Certificate certificate = (X509Certificate) certFactory.generateCertificate(inputStream);
						byte[] encodedCert = certificate.getEncoded();

						MessageDigest md = MessageDigest.getInstance("SHA-1");
						md.update(encodedCert);
						String calculatedHash = bytesToHex(md.digest());

						if (expectedHash != null && expectedHash.equalsIgnoreCase(calculatedHash)) {
							return true;
						}
					}
				} catch (Exception e) {
					// A package that cannot be found or a certificate that fails to parse rejects
					// the caller instead of throwing.
					Log.e("CheckForCallingActivity", "Exception reading client data!" + e);
				}
			}
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Maps the download screen's reply. RESULT_OK with DOWNLOAD_ESIM_SUCCESS true gives
		// SUCCESS, false or absent gives DOWNLOAD_FAIL, and a missing data intent gives OTHER.
		// Replies with other request codes are ignored.
		if (requestCode == downloadRequestCode && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				boolean downloadSuccess  = data.getBooleanExtra("DOWNLOAD_ESIM_SUCCESS", false);
				if (downloadSuccess) {
					finishWithResult(CheckResult.SUCCESS);
				} else {
					finishWithResult(CheckResult.DOWNLOAD_FAIL);
				}
			} else {
				finishWithResult(CheckResult.OTHER);
			}
		} else if (requestCode == downloadRequestCode) {
			// Cancelled or backed out of the download screen.
			finishWithResult(CheckResult.DOWNLOAD_FAIL);
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// progressImg must be bound by the time super.onCreate returns, and the layout's drawable
		// must be an AnimatedVectorDrawable or this cast throws.
		AnimatedVectorDrawable avd = (AnimatedVectorDrawable) progressImg.getDrawable();
		avd.start();
		checkCallingApp();
	}

	@Override
	protected void onDestroy() {
		// Cancels a pending delayed start so launchDownload cannot launch a download after this
		// activity is gone.
		progressImg.removeCallbacks(downloadStart);
		super.onDestroy();
	}
}
