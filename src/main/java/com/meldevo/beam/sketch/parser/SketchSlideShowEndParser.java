/*
 * Maps the slide show end directive to an empty slide_show_end element and back; the directive has
 * no fields, so the tag alone carries the message.
 */
package com.meldevo.beam.sketch.parser;

import com.meldevo.beam.sketch.model.Sketch;
import com.meldevo.beam.sketch.model.SketchDtvSlideShowEnd;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SketchSlideShowEndParser extends SketchParser {
	public static final String NAME = "slide_show_end";
	
	public SketchSlideShowEndParser(Element element) {
		super(element);
	}
	
	public SketchSlideShowEndParser(SketchDtvSlideShowEnd sketch) {
		super(sketch);
	}
	
	@Override
	public Sketch parse() {
		if (getElement() == null) return null;
		
		// Attributes and children are not read, so every slide_show_end element yields the same
		// directive.
		SketchDtvSlideShowEnd.Builder builder = new SketchDtvSlideShowEnd.Builder();
		return builder.build();
	}

	@Override
	public Element sketchToElement(Document document) {
		if (getSketch() == null) return null;
		
		// No attributes or children are written.
		Element slideShowEnd = document.createElement(NAME);
		SketchDtvSlideShowEnd sssend = (SketchDtvSlideShowEnd) getSketch();
		
		return slideShowEnd;
	}
}
