/*
 * Converts the slide show option directive to and from a slide_show_option element whose
 * allow_download attribute holds the flag as an integer.
 */
package com.meldevo.beam.sketch.parser;

import com.meldevo.beam.sketch.model.Sketch;
import com.meldevo.beam.sketch.model.SketchDtvSlideShowOption;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SketchSlideShowOptionParser extends SketchParser {
	public static final String NAME = "slide_show_option";
	
	public static final String TAG_ALLOW_DOWNLOAD = "allow_download";
	
	public SketchSlideShowOptionParser(Element element) {
		super(element);
	}
	
	public SketchSlideShowOptionParser(SketchDtvSlideShowOption sketch) {
		super(sketch);
	}
	
	@Override
	public Sketch parse() {
		if (getElement() == null) return null;
		
		// Starts false, so a missing, empty or non-integer attribute denies download instead of
		// throwing.
		boolean allowDownload = false;
		// Only exactly 1 counts: "1" gives true, "0" or "2" give false, and "true" fails parseInt
		// and stays false.
		try { allowDownload = Integer.parseInt(getElement().getAttribute(TAG_ALLOW_DOWNLOAD)) == 1; }
		catch (NumberFormatException n) {}
		
		SketchDtvSlideShowOption.Builder builder = new SketchDtvSlideShowOption.Builder()
				.setAllowDownload(allowDownload);
		
		return builder.build();
	}

	@Override
	public Element sketchToElement(Document document) {
		if (getSketch() == null) return null;
		
		Element slideShowOption = document.createElement(NAME);
		SketchDtvSlideShowOption sssd = (SketchDtvSlideShowOption) getSketch();
		
		// The model returns the flag as an int, written in decimal, so parse above maps 1 back to
		// true and any other number to false.
		slideShowOption.setAttribute(TAG_ALLOW_DOWNLOAD, Integer.toString(sssd.getAllowDownload()));
		
		return slideShowOption;
	}
}
