/*
 * Sends a bug report as a multipart/form-data HTTPS POST. postReport writes text fields from a
 * ReportData. When logs are requested, createZip packs the listed log and trace files into the
 * app's private files directory, and that zip is streamed back out as a file part. Each helper
 * writes a part in the same layout: boundary line, Content-Disposition header, blank line, body,
 * CRLF. Parts go between connect and the closing boundary, and the response is read only after the
 * request body is closed.
 */
package com.oblafen.service.diagnostics;

import android.content.Context;

import com.meldevo.utils.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.HttpsURLConnection;

public class ReportController {

    private static final String LOG_TAG = "c";
    private final Context context;

    public ReportController(Context context) {
        this.context = context;
    }

    /**
     * A null content is sent as the literal text null rather than as an empty field.
     */
    private void writeTextPart(DataOutputStream os, String boundary, String key, String content) throws IOException {
        os.writeBytes("--");
        os.writeBytes(boundary);
        os.writeBytes("\r\n");
        os.writeBytes("Content-Disposition: form-data;name=\"" + key + "\"");
        os.writeBytes("\r\n");
        os.writeBytes("\r\n");
        if (content == null) {
        	content = "null";
        }
        os.writeBytes(content);
        os.writeBytes("\r\n");
    }

    /**
     * filename names a file in the app's private files directory, opened with openFileInput, so it
     * must be a bare name without path separators; its bytes are copied in 5 KB chunks until read
     * returns -1.
     */
    private void writeFilePart(DataOutputStream os, String boundary, String key, String filename) throws IOException {
        os.writeBytes("--");
        os.writeBytes(boundary);
        os.writeBytes("\r\n");
        os.writeBytes("Content-Disposition: form-data;name=\"" + key + "\"; filename=\"" + filename + "\"");
        os.writeBytes("\r\n");
        os.writeBytes("\r\n");
        // copy file into os
        FileInputStream streamIn = context.openFileInput(filename);

        byte databuff[] = new byte[5 * 1024];
        int size = 0;

        while (size > -1) {
            size = streamIn.read(databuff);
            if (size > 0) {
                os.write(databuff, 0, size);
            }
        }

        streamIn.close();
        os.writeBytes("\r\n");
    }

    public void postReport(Context context, ReportData report) throws IOException {
        HttpsURLConnection connPost = (HttpsURLConnection) new URL("https://bugs.example/post_bug.php").openConnection();
        String boundary = "*****MyMultiPartBoundary";

        connPost.setDoInput(true);
        connPost.setDoOutput(true);
        connPost.setUseCaches(false);
        // Set the content type to multipart, the boundary
        connPost.setRequestMethod("POST");
        connPost.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + boundary);

        connPost.connect();

        DataOutputStream os = new DataOutputStream(connPost.getOutputStream());
        writeTextPart(os, boundary, "user_id", "80");
        writeTextPart(os, boundary, "summary", report.summary);
        writeTextPart(os, boundary, "description", report.buildDescription(context));
        writeTextPart(os, boundary, "client_version", report.eabVersion);
        writeTextPart(os, boundary, "svn_version", report.nativeVersion);
        writeTextPart(os, boundary, "severity", report.severity);

        // Log paths come first, then trace paths, then the system ANR traces file if it exists;
        // all go into one zip saved under the same name that writeFilePart then reads back.
        if (report.includeLogs){
        	List<String> listpaths = new ArrayList<String>();
        	if (report != null && report.logFiles != null) {
	            for (String file : report.logFiles) {
	                Log.logToSinks("ReportController: postReport: adding log file: ",file);
	                listpaths.add(file);
	            }
            }
            if (report != null && report.traceFiles != null) {
                for (String file : report.traceFiles) {
                    Log.logToSinks("ReportController: postReport: adding trace file: ",file);
                    listpaths.add(file);
                }
            }
            String anrTracePath = "/data/anr/traces.txt";
            if(anrTracePath != null && new File(anrTracePath).exists()){
	            listpaths.add(anrTracePath);
	        }
            createZip(listpaths, "summit_log.zip");
            writeFilePart(os, boundary, "file", "summit_log.zip");
        }
        /* Write end of boundary */
        os.writeBytes("--");
        // The closing delimiter is the boundary wrapped in -- on both sides, as the multipart
        // format requires.
        os.writeBytes(boundary);
        os.writeBytes("--");
        os.flush();
        os.close();

        /* Read the response */
        DataInputStream in = new DataInputStream(connPost.getInputStream());
        byte inData[] = new byte[1024];
        // Reads at most one 1024-byte chunk of the response and discards it; only the status code
        // is logged.
        in.read(inData, 0, 1024);
        in.close();

        int code = connPost.getResponseCode();
        android.util.Log.d(LOG_TAG, "ReportController: postReport: "	+ "status code = "	+ code);
    }

	/**
	 * Adds each non-null path as a top-level entry named by its last path segment, overwriting any
	 * earlier zip of that name (mode 0 is MODE_PRIVATE). A file that cannot be opened, or whose
	 * base name repeats an earlier entry so that putNextEntry throws, is skipped, and the
	 * remaining files are still added. Errors are printed, not thrown, so postReport goes on to
	 * upload whatever the zip holds.
	 */
	public void createZip(List<String> listOfFilesPath, String zipFilename) {
		try {
			BufferedInputStream origin = null;
			android.util.Log.d(LOG_TAG, "zipFilename = "+zipFilename);
			FileOutputStream dest = context.openFileOutput(zipFilename, 0);
			ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
					dest));
			byte data[] = new byte[2048];

			for (String filePath : listOfFilesPath) {
				android.util.Log.d(LOG_TAG, "Compress: Adding:" + filePath);
				if (filePath != null) {
					try {
						FileInputStream fi = new FileInputStream(filePath);
						origin = new BufferedInputStream(fi, 2048);
						ZipEntry entry = new ZipEntry(filePath.substring(filePath.lastIndexOf("/")+1));
						out.putNextEntry(entry);
						int count;

						while ((count = origin.read(data, 0, 2048)) != -1) {
							out.write(data, 0, count);
						}
						origin.close();
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
			}
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
