/*
 * Maps the undo directive to an empty undo element and back; the directive carries no data, so the
 * tag is the whole message.
 */
package com.meldevo.beam.sketch.parser;

import com.meldevo.beam.sketch.model.Sketch;
import com.meldevo.beam.sketch.model.SketchDtvUndo;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SketchUndoParser extends SketchParser {
	public static final String NAME = "undo";
	
	public SketchUndoParser(Element element) {
		super(element);
	}
	
	public SketchUndoParser(SketchDtvUndo sketch) {
		super(sketch);
	}
	
	@Override
	public Sketch parse() {
		// Null only when this parser wraps a model; otherwise any undo element, whatever it
		// contains, yields a fresh undo directive.
		if (getElement() == null) return null;
		
		SketchDtvUndo.Builder builder = new SketchDtvUndo.Builder();
		return builder.build();
	}

	@Override
	public Element sketchToElement(Document document) {
		if (getSketch() == null) return null;
		
		// The element gets no attributes or children.
		Element undo = document.createElement(NAME);
		SketchDtvUndo su = (SketchDtvUndo) getSketch();
		
		return undo;
	}
}
