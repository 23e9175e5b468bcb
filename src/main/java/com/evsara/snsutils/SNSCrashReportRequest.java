/*
 * Uploads crash reports from the report directory one file at a time. start reads the first file
 * listed, Base64-encodes its bytes into a debug text, and POSTs it with device and user details to
 * the error-report endpoint, using this object as the response handler. On success the uploaded
 * file is deleted and a new request is started, so the directory drains file by file, while a
 * failure leaves the file in place. writeToDocumentsFile is a separate static helper that saves a
 * string under the document root.
 */
package com.evsara.snsutils;

import com.loopj.android.http.RequestParams;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.apache.http.Header;

public class SNSCrashReportRequest extends AsyncHttpResponseHandlerExt {

	/**
	 * Per-request state: the report directory and the file chosen in start, which onSuccess
	 * deletes.
	 */
	String crashFilePath = "";
	File curUploadFile = null;

	/**
	 * Returns true only if both the write and the close succeed. fileName is appended directly to
	 * the document root path, so one of the two must supply the separator. The bytes come from
	 * getBytes with the platform default charset.
	 */
	public static boolean writeToDocumentsFile(String value, String fileName) {
		BufferedOutputStream outStream = null;
		boolean written = false;

		try {
			byte[] strBytes = value.getBytes();
			String docPath = SNSConfigManager.getConfigManager().getDocumentRootPath();

			FileOutputStream out = new FileOutputStream(new File(docPath + fileName));

			outStream = new BufferedOutputStream(out);
			outStream.write(strBytes);

			written = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (outStream != null) {
				try {
					outStream.close();
				} catch (Exception e) {
					e.printStackTrace();
					// a failed close counts as a failed write
					return false;
				}
			}
		}
		return written;
	}

	@Override
	public void start() {
		SNSConfigManager manager = SNSConfigManager.getConfigManager();
		crashFilePath = manager.getReportPath(); 
		File directory = new File(crashFilePath);
		if (!directory.isDirectory()) {
			return;
		}

		// listFiles gives no guaranteed order, so which file is sent first depends on the file
		// system.
		File[] files = directory.listFiles();
		if (files == null || files.length == 0) {
			return;
		}

		if (files[0] == null || !files[0].exists()) {
			return;
		}

		curUploadFile = files[0];
		
		String base64DString = "";
		try {
			FileInputStream stream = new FileInputStream(curUploadFile);
			// available() is taken as the file size, so the file is read into one buffer in a
			// single read call.
			byte[] buffer = new byte[stream.available()];			
			stream.read(buffer);
			base64DString = Base64.encode(buffer);
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		 
		String exceptionName = "android crash";
		String reason = "native code";
		String stackTrace = base64DString;
		String crashLog = String.format("Exception name:%s reason:%s stack trace:%s", 
				exceptionName, reason, stackTrace);

		if (SNSConfigManager.DEBUG_MODE)
			manager.logErrorInfo(String.format("crashLog:%s", crashLog));

		String userUID = manager.getCurrentUserID();
		String ios = SNSMiscUtil.getOSVersion();
		String country = manager.getOriginalCountryCode();
		String version = manager.getPackageVersion();
		String mac = manager.getLocalMacAddress();

		String phoneModel = SNSMiscUtil.getDeviceModel();
		String gameHost = manager.getConfigValue("kGameServerChina");

		String url = String.format("http://%s/api/errorReport.php", gameHost);

		RequestParams param = new RequestParams();
		try {
			param.put("UID", userUID);
			param.put("iOS", ios);
			param.put("ver", version);
			param.put("osType", "1");
			param.put("model", phoneModel);
			param.put("brand", "android");
			param.put("country", country);
			param.put("hmac", mac);
			param.put("debugInfo", crashLog);
			param.put("saveInfo", "none");
		} catch (Exception e) {
		}
		manager.logErrorInfo(param.toString());

		SNSHttpHelper.post(url, param, this, 30);
		SNSConfigManager.getConfigManager().logErrorInfo("start request errorReport.php, uploadFile: " + curUploadFile.getPath());
	}

	public void onSuccess(String content) {
		SNSConfigManager.getConfigManager().logErrorInfo("Success to request errorReport.php:" + content);

		// The file is deleted before the next request starts, which keeps it from being picked
		// again. The chain stops once start finds no file.
		if (curUploadFile != null && curUploadFile.exists()) {
			curUploadFile.delete();

			SNSCrashReportRequest request = new SNSCrashReportRequest();
			request.start();
		}
	}

	/**
	 * The file is kept, so a later start will send it again.
	 */
	public void onFailure(Throwable error, String content) {
		SNSConfigManager.getConfigManager().logErrorInfo("Failed to request errorReport.php:" + content);
	}

	public void onReceiveHeaders(Header[] headers) {

	}
}
