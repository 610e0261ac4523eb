/*
 * Maps the slide show start directive to an empty slide_show_start element and back; having no
 * fields, the directive is fully described by its tag.
 */
package com.meldevo.beam.sketch.parser;

import com.meldevo.beam.sketch.model.Sketch;
import com.meldevo.beam.sketch.model.SketchDtvSlideShowStart;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SketchSlideShowStartParser extends SketchParser {
	public static final String NAME = "slide_show_start";
	
	public SketchSlideShowStartParser(Element element) {
		super(element);
	}
	
	public SketchSlideShowStartParser(SketchDtvSlideShowStart sketch) {
		super(sketch);
	}
	
	@Override
	public Sketch parse() {
		if (getElement() == null) return null;
		
		// Nothing in the element is read, so extra attributes or children are ignored.
		SketchDtvSlideShowStart.Builder builder = new SketchDtvSlideShowStart.Builder();
		return builder.build();
	}

	@Override
	public Element sketchToElement(Document document) {
		if (getSketch() == null) return null;
		
		Element slideShowStart = document.createElement(NAME);
		SketchDtvSlideShowStart ssst = (SketchDtvSlideShowStart) getSketch();
		
		return slideShowStart;
	}
}
