/*
 * Builds a SendFileRunnable from a probe node's attributes: a file path, a comma-separated
 * recipient list, and repeat, interval and parallel settings. parse first rejects any attribute
 * outside its fixed set, then reads each optional value over its default. When a non-empty
 * generate size is given, it calls generateBinaryFile to write a zero-filled file and uses that
 * file's path in place of filepath. Bad values throw, but a missing filepath or recipients makes
 * parse return null.
 */
package com.meldevo.oblafen.test.probeparser;

import com.meldevo.oblafen.test.proberunnable.SendFileRunnable;
import com.meldevo.oblafen.test.proberunnable.Test;
import com.meldevo.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

public class SendFileParser implements ParserInterface {

	@Override
	public Test parse(Node node) throws Exception {
		
		Log.log("SendFileParser: parse: start");
		
		// Whitelist check: a single unknown key, such as "delay", fails the whole node before any
		// value is read.
		for(Map.Entry<String, String> it : node.attributes.entrySet()) {
			if(!(it.getKey().equals("repeat") || it.getKey().equals("interval") || it.getKey().equals("filepath") || 
					it.getKey().equals("recipients") || it.getKey().equals("parallel") || it.getKey().equals("generate"))) {				
				Log.log("SendFileParser: parse: error (attribute not in the list)");
				throw new Exception();
			}
		}

		int numberOfRepetitions = 1;
		long interval = 100;
		boolean isParallel = true;
		long generateKo = 0;
		String filePath = null;
		if(node.attributes.get("filepath") != null){
			filePath = node.attributes.get("filepath");
		}
		String uri = null;
		if(node.attributes.get("recipients") != null){
			uri = node.attributes.get("recipients");
		}

		if(node.attributes.get("repeat") != null) {
			// Parse errors from Integer.parseInt propagate; -1 is the lowest accepted value, so
			// "-2" throws.
			numberOfRepetitions = Integer.parseInt(node.attributes.get("repeat"));
			if(numberOfRepetitions < -1) {
				Log.log("SendFileParser: parse: error (iteration under -1)");
				throw new Exception();
			}
		}
		if(node.attributes.get("interval") != null) {
			interval = Long.parseLong(node.attributes.get("interval"));
			if(interval < 0) {
				Log.log("SendFileParser: parse: error (interval under 0)");
				throw new Exception();
			}
		}
		if(node.attributes.get("parallel") != null) {
			// Boolean.parseBoolean gives true only for "true" in any case; any other text, such as
			// "yes", turns parallel off.
			isParallel = Boolean.parseBoolean(node.attributes.get("parallel"));
		}
		
		if(node.attributes.get("generate") != null) {
			String generate = node.attributes.get("generate");
			if(!(generate == null || "".equals(generate))){ 
				generateKo = Long.parseLong(generate);
				// A negative size throws; with generate set, filepath names the directory that
				// receives the generated file, so it must be present and non-empty.
				if(generateKo < 0 || filePath == null || "".equals(filePath)) {
					Log.log("SendFileParser: parse: error(Generate or filepath not good)");
					throw new Exception();
				} else { 					
					filePath =  generateBinaryFile(generateKo, filePath);
				}
				
			}
		}

		if(filePath == null || uri == null) {
			Log.log("SendFileParser: parse: error(Uri)");
			return null;
		} else {

			// The existence check runs after generation, so a generated file is checked too.
			File file = new File(filePath);
			if(!file.exists()) {
				Log.log("SendFileParser: parse: error(File not existing)");
				throw new Exception();
			}

			// The split is on bare commas with no trimming: "a, b" yields "a" and " b".
			String[] uriList = uri.split(",");
			
			Log.log("SendFileParser: parse: "
					+ "numberOfRepetitions: " + numberOfRepetitions 
					+ " interval: " + interval
					+ " filepath: " + filePath
					+ " uri: " + uri
					+ " parallel: " + Boolean.toString(isParallel));

			Log.log("SendFileParser: parse: Done");
			return new SendFileRunnable(uriList, filePath, numberOfRepetitions, interval, isParallel);
		} 
	}  

	public String generateBinaryFile(long generateKo, String filePath) throws Exception {
		Log.log("SendFileParser: generateBinaryFile: start");
		// The size is in KB of 1024 bytes: generate=512 gives 524288 zero bytes.
		int fileSize = (int) (generateKo * 1024);
		File fileDirApp = null;
		File fileBinary = null;

		// The path must contain no dot, since it is used as a directory rather than a file name.
		if(filePath.contains(".")) {
			Log.log("SendFileParser: generateBinaryFile: Error, file path contains a comma");
			throw new Exception();
		} else {

			// zero-filled content of the requested size
			byte[] byteBuffer = new byte[fileSize];

			fileDirApp = new File(filePath);
			fileDirApp.mkdirs();
			// The name is built from the size: "probes" and 512 give "probes/512KB.gen"; an
			// existing file of that name is reused and overwritten.
			fileBinary = new File(fileDirApp.getPath() + File.separator + generateKo + "KB" + ".gen");
			fileBinary.createNewFile();
			Log.log("SendFileParser: generateBinaryFile: generateKB: " + generateKo + " filePath: " + fileBinary.getPath());
			if(!fileBinary.exists()) {
				Log.log("SendFileParser: generateBinaryFile: file does not exist");
				throw new Exception();
			} else {				
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(fileBinary);
					out.write(byteBuffer);
					out.close();
					Log.log("SendFileParser: generateBinaryFile: filePath = "+fileBinary.getPath()+" fileSize: " + fileBinary.length()/1024);
					return fileBinary.getPath();
				} catch(Exception e) {					
					Log.log("SendFileParser: generateBinaryFile: error while writing generated file");
					// A partly written file is removed, so a later run doesn't pick it up.
					fileBinary.delete();
					
					// Close the file
					if (out != null) {
						out.close();
					}
					
					throw new Exception();
				}
			}
		}
	}
}
