/*
 * Converts the slide show position directive to and from a slide_show_position element that
 * carries the position as a numeric attribute.
 */
package com.meldevo.beam.sketch.parser;

import com.meldevo.beam.sketch.model.Sketch;
import com.meldevo.beam.sketch.model.SketchDtvSlideShowPosition;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SketchSlideShowPositionParser extends SketchParser {
	public static final String NAME = "slide_show_position";
	
	public static final String TAG_POSITION = "position";
	
	public SketchSlideShowPositionParser(Element element) {
		super(element);
	}
	
	public SketchSlideShowPositionParser(SketchDtvSlideShowPosition sketch) {
		super(sketch);
	}
	
	@Override
	public Sketch parse() {
		if (getElement() == null) return null;
		
		// An absent attribute yields an empty string, which parseFloat rejects with
		// NumberFormatException; there is no default.
		String position = getElement().getAttribute(TAG_POSITION);
		
		SketchDtvSlideShowPosition.Builder builder = new SketchDtvSlideShowPosition.Builder();
		// Parsed as a float and then cast, so "3.7" gives 3 and "2e1" gives 20.
		builder.setPosition((int) Float.parseFloat(position));
		
		return builder.build();
	}

	@Override
	public Element sketchToElement(Document document) {
		if (getSketch() == null) return null;
		
		SketchDtvSlideShowPosition sssp = (SketchDtvSlideShowPosition) getSketch();
		Element slideShowPosition = document.createElement(NAME);
		// String.valueOf of an int writes plain digits, which the float parse reads back exactly.
		slideShowPosition.setAttribute(TAG_POSITION, String.valueOf(sssp.getPosition()));
		
		return slideShowPosition;
	}
}
