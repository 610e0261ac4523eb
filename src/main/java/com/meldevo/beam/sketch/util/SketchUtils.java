/*
 * Groups the enums that name canvas shapes, coordinate systems, image and map modes, and download
 * states.
 */
package com.meldevo.beam.sketch.util;

public class SketchUtils {

	public static enum CanvasSize {
		FULL,
		SQUARE,
	}
	
	public static enum SketchCoordinate {
		RELATIVE,
		ABSOLUTE,
	}
	
	public static enum SketchImageMode {
		MASTER,
		SLAVE,
	}
	
	public static enum SketchMapMode {
		MAP,
		DRAW,
	}
	
	public static enum SketchDownloadMode {
		NONE, DOWNLOAD_DISABLED, DOWNLOAD, DOWNLOADED;
	}
	
}
