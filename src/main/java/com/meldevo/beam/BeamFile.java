/*
 * Holds one browsable item's display strings, a numeric type and selection flags. The adapters
 * read these through the getters and also read fields such as path directly. Every string starts
 * out empty rather than null.
 */
package com.meldevo.beam;

public class BeamFile {
	String name="";
	String filePath="";
	String path="";
	String description="";
	String date="";
	int type;
	public String getName() {
		return name;
	}
	public void setChecked(boolean view) {
		
		checked=view;
	}

	boolean flagged = false;
	public void setName(String name) {
		this.name = name;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	boolean checked=false;

	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	/**
	 * Stays -1 until a count is set. FileThumbAdapter shows the count badge only when it is above
	 * -1 and the activity is in folder mode.
	 */
	public int subfileCount=-1;
	/**
	 * While this is -1, FileThumbAdapter reads the media id from the activity's mediaIds map
	 * instead.
	 */
	public long videoId=-1L;
}
