/*
 * Works out the CAP server base URL, either from preferences or from the Oblafen client config,
 * and uploads data to that server: probe data, call ratings with a file, probe commands, and debug
 * reports with zipped logs. getCapBaseUrl also sets the shared static apiV2 flag from the
 * configured API version. selectEndpoints reads that flag to choose the path set, so each post
 * uses the version seen by the most recent base URL lookup. Simple form posts go through Apache
 * HttpClient. File uploads build a multipart body by hand over HttpURLConnection with
 * writeFormPart and writeFilePart, using one fixed boundary string. The class also gives the
 * location of a user's probe results file and writes text to a file.
 */
package com.meldevo.portal.controllers;

import android.content.Context;
import android.text.TextUtils;

import com.oblafen.service.debuglog.DebugLogInfo;
import com.oblafen.service.diagnostics.ReportData;
import com.oblafen.service.listeners.ServiceLocator;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.utils.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import oblafen.OblafenClient;
import oblafen.Uri;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class CapUrlProvider {
	/**
	 * This flag is shared by every caller and starts as true. It is overwritten on each
	 * getCapBaseUrl call and read by selectEndpoints, so a base URL lookup has to happen before a
	 * post for the endpoint choice to match the configuration.
	 */
	private static boolean apiV2 = true;
	public static String getCapBaseUrl(Context context, OblafenClient oblafenClient) {
		try {
			String baseUrl = null;
			String apiLevel = null;
			// This flag only feeds the log line below, and shows that preferences were the source.
			boolean firstTime = false;
			if (oblafenClient == null) {
				// retrieve config from preferences
				firstTime = true;
				apiLevel = PreferencesController.getPreference(context,
						"Cap.ApiVersion", null);
				baseUrl = PreferencesController.getPreference(context,
						"Cap.BaseUrl", null);
			} else {
				 // retrieve config from Oblafen client
				baseUrl = oblafenClient.getConfig("Cap.BaseUrl");
				apiLevel = oblafenClient.getConfig("Cap.ApiVersion");
			}

			// version stays 0 when apiLevel is null or not a number, because parseInt throws and
			// the exception is caught. That gives apiV2 = false and the legacy paths. For example,
			// "3" turns on the index paths and "1" keeps the legacy ones.
			int version = 0;
			try {
				version = Integer.parseInt(apiLevel);
			} catch (Exception e) {
				e.printStackTrace();
			}
			apiV2 = version >= 2;

			// An empty string is returned unchanged, with no scheme or slash added. Callers test
			// it with TextUtils.isEmpty and then skip the post.
			if (baseUrl != null) {
				// basic validation
				if (!TextUtils.isEmpty(baseUrl)) {
					// ensure the url ends with a slash '/'
					if (!baseUrl.endsWith("/"))
						baseUrl += "/";

					// ensure the url starts with http:// or https://
					String lowerCase = baseUrl.toLowerCase();
					if (!lowerCase.startsWith("http://")
							&& !lowerCase.startsWith("https://")) {
						baseUrl = "http://" + baseUrl;
					}
				}
			}
			Log.logToSinks("CapUtilities: getCapBaseUrl: client is null: ",
					(firstTime), ", baseUrl=", baseUrl);
			return baseUrl;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * A new path object is made on every call. The choice follows apiV2 as left by the last
	 * getCapBaseUrl call.
	 */
	private static CapEndpoints selectEndpoints() {
		return apiV2 ? new IndexCapEndpoints() : new LegacyCapEndpoints();
	}

	/**
	 * An empty base URL makes this return without sending anything. Every error, including the
	 * IOException from postData, is caught and printed, and the success flag from postData is
	 * thrown away, so the caller never learns the outcome.
	 */
	public static void postProbeData(String data, String capBaseUrl) {
		Log.log("CapUtilities: postDataFromProbe: enter");
		try {
			if (TextUtils.isEmpty(capBaseUrl))
				return;
			List<NameValuePair> parameters = new ArrayList<NameValuePair>(2);
			parameters.add(new BasicNameValuePair("Action", "post"));
			parameters.add(new BasicNameValuePair("probe", data));
			Log.log("CapUtilities: postProbe: jObject.tostring=" + data);
			// With the legacy paths the probe path is empty, so the probe goes to the base URL
			// itself.
			String urlString = capBaseUrl + selectEndpoints().getProbePath();
			postData(urlString, parameters);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Returns true both after a post and when the base URL is empty and nothing is sent. It
	 * returns false only when something throws, for example when callRating is null. It adds three
	 * keys to the caller's params map, and those stay in the map after the call.
	 */
	public static boolean postCallRatingAndAnalytics(String capBaseUrl,
			HashMap<String, String> params, JSONObject callRating,
			String fileName, String capPostDataFilename) {
		try {
			Log.log("CapUtilities: postCallRatingAndAnalytics");
			if (TextUtils.isEmpty(capBaseUrl))
				return true;
			params.put("call_rating", callRating.toString());
			params.put("Action", "post");
			params.put("ios_filename", fileName);
			String capServerUrl = capBaseUrl + selectEndpoints().getCallPath();
			// fileName is only the name given to the server. capPostDataFilename is the path
			// actually read from disk, because postReport passes a null context to writeFilePart.
			postReport(capServerUrl, params, fileName, capPostDataFilename);
			return true;
		} catch (Throwable t) {
			t.printStackTrace();
			return false;
		}
	}

	/**
	 * The form is posted to capServerUrl exactly as given, with no endpoint path added; the route
	 * travels in the "r" field. When testName is set it is sent and cmd is left out, so cmd goes
	 * only when testName is null. All errors are printed, not thrown.
	 */
	public static void postCmdCapServerProbe(String cmd,
			String capServerUrl, String testName) {

		HttpClient httpClient = new DefaultHttpClient();
		JSONObject jsonObj = new JSONObject();

		try {
			// This needs a ServiceLocator client and a local user URI. If getting either throws,
			// the outer catch skips the whole post.
			String userId = new Uri(ServiceLocator.getInstance().getLocalUserUri()).getUsername();
			String manufacturer = android.os.Build.MANUFACTURER;
			String model = android.os.Build.MODEL;
			String androidVersion = Integer
					.toString(android.os.Build.VERSION.SDK_INT);
			jsonObj.put("user_id", userId);
			jsonObj.put("probe_version", "1.0");
			jsonObj.put("product", "beammeto_probe");
			jsonObj.put("manufacturer", manufacturer);
			jsonObj.put("model", model);
			jsonObj.put("os_version", androidVersion);

			HttpPost post = new HttpPost(capServerUrl);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			nameValuePairs.add(new BasicNameValuePair("r", "post/command"));
			nameValuePairs.add(new BasicNameValuePair("probe", jsonObj
					.toString()));
			if (cmd != null && testName == null)
				nameValuePairs.add(new BasicNameValuePair("cmd", cmd));
			if (testName != null)
				nameValuePairs.add(new BasicNameValuePair("testName", testName));
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse res = null;

			try {
				res = httpClient.execute(post);
				Log.log("CapUtilities: postCmdCapServerProbe: Executing POST(PUSH) url: "
						+ post.getRequestLine());
				Log.log("CapUtilities: postCmdCapServerProbe: Executing POST(PUSH) json attributes: "
						+ jsonObj.toString());
				Log.log("CapUtilities: postCmdCapServerProbe: Executing POST(PUSH) cmd: "
						+ cmd);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Each close sits in its own try, so a failure while closing the response does not
			// prevent closing the request entity's stream.
			try {
				Log.log("CapUtilities: postCmdCapServerProbe: closing response...");
				res.getEntity().getContent().close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				Log.log("CapUtilities: postCmdCapServerProbe: closing post...");
				post.getEntity().getContent().close();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns true only for HTTP 200. IOExceptions from encoding or execute reach the caller. The
	 * response body is read fully into a string, but only for the log.
	 */
	private static boolean postData(String urlString,
			List<NameValuePair> parameters) throws IOException {
		Log.log("CapUtilities: postData: url=", urlString);
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost post = new HttpPost(urlString);
		// The form is encoded as UTF-8, so non-ASCII text in the probe JSON keeps its characters.
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(parameters,
				"UTF-8");
		post.setEntity(entity);

		Log.log("CapUtilities: postData: request: contentType =",
				entity.getContentType());
		HttpResponse response = httpClient.execute(post);
		Log.log("CapUtilities: postData: response =", response.getStatusLine()
				.toString());
		StatusLine statusLine = response.getStatusLine();
		Log.log("CapUtilities: "
				+ EntityUtils.toString(response.getEntity()));
		return (statusLine != null && statusLine.getStatusCode() == 200);

	}

	/**
	 * The body is built as one text part per map entry (in the map's iteration order), then a
	 * single file part named "call", then the closing delimiter. Only the first read of the
	 * response is logged (up to 1024 bytes) along with the status code. The status is never
	 * checked, and IOExceptions propagate.
	 */
	public static void postReport(String urlString,
			Map<String, String> postParameters, String uploadFilename,
			String actualFilename) throws IOException {
		Log.log("CapUtilities: postReport: urlString=" + urlString);

		URL url = new URL(urlString);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");

		// The boundary in this header must be the same string passed to writeFormPart and
		// writeFilePart and used in the closing delimiter. If one of them changes, all must
		// change.
		conn.setRequestProperty("Content-Type",
				"multipart/form-data;boundary=*****MyMultiPartBoundary");
		conn.connect();

		DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

		// write regular parameters
		for (String key : postParameters.keySet()) {
			writeFormPart(dos, "*****MyMultiPartBoundary", key,
					postParameters.get(key));
		}

		// write file
		// context = null (do not use internal storage)
		writeFilePart(null, dos, "*****MyMultiPartBoundary", "call",
				uploadFilename, actualFilename);

		// The closing "--boundary--" marks the end of the multipart body. Without it the server
		// cannot tell where the last part ends.
		dos.writeBytes("--");
		dos.writeBytes("*****MyMultiPartBoundary");
		dos.writeBytes("--");
		dos.flush();
		dos.close();

		// read response
		DataInputStream dis = new DataInputStream(conn.getInputStream());
		byte[] buffer = new byte[1024];
		// len counts only what this single read returned. At end of stream it is -1, which makes
		// the logged response null.
		int len = dis.read(buffer, 0, buffer.length);
		dis.close();
		int code = conn.getResponseCode();
		String response = len > 0 ? new String(buffer, 0, len) : null;

		Log.log("CapUtilities: postReport: status code = " + code);
		Log.log("CapUtilities: postReport: response = " + response);
	}

	/**
	 * Writes a part header carrying the item name and upload filename, then a blank line, the raw
	 * file bytes and a closing CRLF. With a null context actualFilename is opened as a path;
	 * otherwise it is opened by name in the app's private files folder. The file is copied 5120
	 * bytes at a time until read returns -1.
	 */
	private static void writeFilePart(Context context,
			DataOutputStream dataOutputStream, String boundary, String itemName,
			String uploadFilename, String actualFilename) throws IOException {

		dataOutputStream.writeBytes("--");
		dataOutputStream.writeBytes(boundary);
		dataOutputStream.writeBytes("\r\n");

		// writeBytes writes only the low byte of each char, so itemName and uploadFilename reach
		// the server byte-for-byte only when they are ASCII.
		dataOutputStream.writeBytes("Content-Disposition: form-data;name=\"");
		dataOutputStream.writeBytes(itemName);
		dataOutputStream.writeBytes("\"");
		dataOutputStream.writeBytes("; filename=\"");
		dataOutputStream.writeBytes(uploadFilename);
		dataOutputStream.writeBytes("\"");
		dataOutputStream.writeBytes("\r\n");

		dataOutputStream.writeBytes("\r\n");

		FileInputStream fis = null;

		if (context == null)
			fis = new FileInputStream(actualFilename);
		else
			fis = context.openFileInput(actualFilename);
		byte[] buffer = new byte[5120];
		int len = 0;
		// len starts at 0 so the loop is entered. A read that returns 0 writes nothing and the
		// loop goes on until -1.
		while (len > -1) {
			len = fis.read(buffer);
			if (len > 0)
				dataOutputStream.write(buffer, 0, len);
		}
		fis.close();

		dataOutputStream.writeBytes("\r\n");
	}

	/**
	 * The header carries the key, and the value follows after a blank line. A null value is sent
	 * as the literal text "null".
	 */
	private static void writeFormPart(DataOutputStream dataOutputStream,
			String boundary, String key, String value) throws IOException {
		dataOutputStream.writeBytes("--");
		dataOutputStream.writeBytes(boundary);
		dataOutputStream.writeBytes("\r\n");

		dataOutputStream.writeBytes("Content-Disposition: form-data;name=\""
				+ key + "\"");
		dataOutputStream.writeBytes("\r\n");
		dataOutputStream.writeBytes("\r\n");

		// value may be null and in that case convert it to "null"
		if (value == null) {
			value = "null";
		}

		// The value is encoded as UTF-8 rather than through writeBytes, so text beyond ASCII
		// arrives whole.
		byte[] bytes = value.getBytes("UTF-8");
		dataOutputStream.write(bytes, 0, bytes.length);
		dataOutputStream.writeBytes("\r\n");
	}

	/**
	 * Resolve uri of local user
	 */
	private static String resolveMyUri(Context ctx) {
	    // Lookup order is OblafenController, then ServiceLocator if its client exists, then the last
	    // known preference. A failing source is logged and the next one is tried.
	    String myselfUri = null;
	    try {
	    	myselfUri = OblafenController.getInstance().getLocalUserUri();
	    }
	    catch (Exception e) {
	    	e.printStackTrace();
	    }

	    try {
		    if (myselfUri == null && ServiceLocator.isClientCreated()) {
		    	myselfUri = ServiceLocator.getInstance().getLocalUserUri();
		    }
	    }
	    catch (Exception e) {
	    	e.printStackTrace();
	    }

	    if (myselfUri == null) {
		    try{
		    	myselfUri = PreferencesController.getPreference(ctx,
		            "HIDDEN_PREF_LAST_KNOWN_LOCAL_URI", null);
		    }
	    	catch (Exception e) {
	    		e.printStackTrace();
	    	}
	    }

	    // What is returned is the username part of the URI. If parsing fails, the full URI string
	    // is returned instead.
	    if (myselfUri != null) {
	        try { myselfUri = new Uri(myselfUri).getUsername(); }
	        catch (Exception e) {
	            e.printStackTrace();
	        }
	    }
	    return myselfUri;
	}

	/**
	 * Uses OblafenController's client first and ServiceLocator's second. With neither,
	 * getCapBaseUrl falls back to preferences. Calling this also resets apiV2, so it must run
	 * before selectEndpoints.
	 */
	private static String resolveBaseUrl(Context ctx) {
		String baseUrl = null;
		try {
			OblafenClient oblafenClient = OblafenController.getOblafenClient();
			if (oblafenClient == null)
				oblafenClient = ServiceLocator.getOblafenClient();
			baseUrl = getCapBaseUrl(ctx, oblafenClient);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return baseUrl;
	}

	public static void postDebugLog(Context ctx, ReportData report)
			throws IOException {
		// The base URL must be resolved before the endpoint is chosen on the next lines, because
		// that resolution is what sets apiV2 for this post.
		String baseUrl = resolveBaseUrl(ctx);

		if (TextUtils.isEmpty(baseUrl)) {
			Log.logToSinks("CapUtilities: postDebugLog: null base url, abort");
			return;
		}

		String urlString = baseUrl + selectEndpoints().getDebugPath();
		Log.logToSinks("CapUtilities: postDebugLog: urlStr=", urlString);

		URL url = new URL(urlString);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");

		conn.setRequestProperty("Content-Type",
				"multipart/form-data;boundary=*****MyMultiPartBoundary");
		conn.connect();

		DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

		// write regular parameters
		String finalPlatform = "Android_" + "" + android.os.Build.MANUFACTURER
				+ "_" + android.os.Build.MODEL + "_" + android.os.Build.DEVICE;
		String finalVersion = android.os.Build.VERSION.SDK_INT + "";
		String version = report.eabVersion;
		String myselfUri = resolveMyUri(ctx);
		Log.logToSinks("CapUtilities: postReportToCAP: myselfUri=", myselfUri);

		writeFormPart(dos, "*****MyMultiPartBoundary", "machine", finalPlatform);
		writeFormPart(dos, "*****MyMultiPartBoundary", "systemVersion",
				finalVersion);
		writeFormPart(dos, "*****MyMultiPartBoundary", "description",
				report.buildDescription(ctx));
		// The title part is sent only when the summary is non-empty.
		if (!TextUtils.isEmpty(report.summary))
			writeFormPart(dos, "*****MyMultiPartBoundary", "title",
					report.summary);
		writeFormPart(dos, "*****MyMultiPartBoundary", "bundle",
				report.getStackProduct());
		writeFormPart(dos, "*****MyMultiPartBoundary", "version", version);
		writeFormPart(dos, "*****MyMultiPartBoundary", "revision",
				report.nativeVersion);
		// The userid part is left out when none of the three lookups produced a URI.
		if (myselfUri != null)
			writeFormPart(dos, "*****MyMultiPartBoundary", "userid", myselfUri);

		// write file
		if (report.includeLogs) {
			List<String> files = new ArrayList<String>();
			if (report != null) {
				if (report.logFiles != null) {
					for (String fn : report.logFiles) {
						Log.logToSinks(
								"CapUtilities: postReport: adding log file: ",
								fn);
						files.add(fn);
					}
				}

				if (report.traceFiles != null) {
					for (String fn : report.traceFiles) {
						Log.logToSinks(
								"CapUtilities: postReport: adding trace file: ",
								fn);
						files.add(fn);
					}
				}
			}
			// This fixed system path is added only when the file exists on the device.
			String anrFilename = "/data/anr/traces.txt";
			if (anrFilename != null) {
				File file = new File(anrFilename);
				if (file.exists())
					files.add(anrFilename);
			}
			// zipFiles writes this name into the app's private files folder, replacing any earlier
			// zip. writeFilePart, given ctx, reads the same name back from there, so both calls
			// must use the same name.
			String zipFilename = "acme_log.zip";
			String capPostDataFilename = zipFilename;
			zipFiles(ctx, files, zipFilename);
			writeFilePart(ctx, dos, "*****MyMultiPartBoundary", "usrfile",
					zipFilename, capPostDataFilename);
		}

		dos.writeBytes("--");
		dos.writeBytes("*****MyMultiPartBoundary");
		dos.writeBytes("--");
		dos.flush();
		dos.close();

		// read response
		DataInputStream dis = new DataInputStream(conn.getInputStream());
		byte[] buffer = new byte[1024];
		// The response body is read and thrown away; only the status code is logged.
		dis.read(buffer, 0, buffer.length);
		dis.close();
		int code = conn.getResponseCode();
		Log.logToSinks("CapUtilities: post debug: status code = " + code);
	}

	/**
	 * Compress the given files into a zip file in the app's internal storage.
	 */
	private static void zipFiles(Context ctx, List<String> files,
			String zipFilename) {
		// Each entry is named after the text following the path's last "/". For example,
		// "/data/anr/traces.txt" is stored as "traces.txt". A second file with the same base name
		// makes putNextEntry throw; the inner catch prints that and the file is left out.
		try {
			final int BUFFER = 2048;

			Log.logToSinks("CapUtilities: zipFilename = " + zipFilename);

			BufferedInputStream origin = null;
			FileOutputStream dest = ctx.openFileOutput(zipFilename,
					Context.MODE_PRIVATE);

			ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
					dest));
			byte data[] = new byte[BUFFER];

			for (String fileName : files) {
				Log.logToSinks("CapUtilities: Compress: Adding:" + fileName);
				// Null names are skipped. A file that cannot be read is dropped by the inner
				// catch, and the remaining files are still zipped.
				if (fileName != null) {
					try {
						FileInputStream fi = new FileInputStream(fileName);
						origin = new BufferedInputStream(fi, BUFFER);
						ZipEntry entry = new ZipEntry(
								fileName.substring(fileName.lastIndexOf("/") + 1));
						out.putNextEntry(entry);
						int count;
						while ((count = origin.read(data, 0, BUFFER)) != -1) {
							out.write(data, 0, count);
						}
						origin.close();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
			// Closing writes the zip's central directory. Without it the archive cannot be read.
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts a probe-mode debug log as a report: its title, text and, when attached, its log files.
	 */
	public static void uploadDebugLog(Context ctx, DebugLogInfo logInfo) throws IOException {
		// Only these four fields are copied from logInfo. Every other report field keeps whatever
		// a new ReportData holds.
		ReportData report = new ReportData();
		report.summary = logInfo.title;
		report.description = logInfo.description;
		report.logFiles = logInfo.logFiles;
		report.includeLogs = logInfo.attachLogs;
		postDebugLog(ctx, report);
	}

	/** Where the probe results of the user are kept: a file in the app's files folder. */
	public static String getResultsFilePath(Context context, String userId) {
		// For example, userId "u1" gives ".../files/probe_results_u1.json", and a null userId
		// gives "probe_results_null.json".
		return new File(context.getFilesDir(), "probe_results_" + userId + ".json").getAbsolutePath();
	}

	/** Writes the text (UTF-8) to the file at path, replacing what was there. */
	public static void writeToFile(String data, String path) {
		// Write failures are logged, not thrown, and errors on close are ignored. Null data raises
		// a NullPointerException, which is not an IOException and so reaches the caller.
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			out.write(data.getBytes("UTF-8"));
		} catch (IOException e) {
			Log.logError(e, "CapUrlProvider: writeToFile: path=", path);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
