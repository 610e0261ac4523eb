/*
 * Maps between a "version" XML element, whose id attribute holds an integer, and a
 * SketchDtvVersion sketch. parse reads the attribute from the base-class element, and
 * sketchToElement writes the sketch's version back as a decimal string.
 */
package com.meldevo.beam.sketch.parser;

import com.meldevo.beam.sketch.model.Sketch;
import com.meldevo.beam.sketch.model.SketchDtvVersion;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>Title: SketchVersionParser</p>
 * <p>Description: Parser for the version sketch element</p>
 * 
 */

public class SketchVersionParser extends SketchParser {

	public static final String NAME = "version";
	
	public static final String TAG_ID 		= "id";
	
	public SketchVersionParser(Element element) {
		super(element);
	}
	
	public SketchVersionParser(SketchDtvVersion sketch) {
		super(sketch);
	}

	@Override
	public Sketch parse() {
		if (getElement() == null)
			return null;
		
		// A missing or non-numeric id, such as "v2", makes parseInt throw, so setVersion is
		// skipped and the sketch is still built.
		String versionID = getElement().getAttribute(TAG_ID);
		SketchDtvVersion.Builder builder = new SketchDtvVersion.Builder();
			
		int intVersionID = 0;
		try {
			intVersionID = Integer.parseInt(versionID);
			builder.setVersion(intVersionID);
		} catch (NumberFormatException e) {
			// keep the builder's default version
		}
		return builder.build();
	}
	
	@Override
	public Element sketchToElement(Document document) {

		// argument null point check
		if (getSketch() == null)
			return null;
		
		Element element = document.createElement(NAME);
		
		SketchDtvVersion sketch = (SketchDtvVersion)getSketch();
		
		// For example, version 3 is written as id="3", which parse reads back as 3.
		element.setAttribute(TAG_ID, Integer.toString(sketch.getVersionId()));
		
		return element;
	}

}
