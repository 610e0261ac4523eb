/*
 * Reads and writes a points element that carries a whole encoded point list as text plus an
 * encoding attribute, the bulk counterpart of SketchPointParser; both directions copy the strings
 * unchanged.
 */
package com.meldevo.beam.sketch.parser;

import com.meldevo.beam.sketch.model.Sketch;
import com.meldevo.beam.sketch.model.SketchPoints;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class SketchPointsParser extends SketchParser {
	public static String NAME = "points";
	
	public static final String TAG_ENCODING = "encoding";
	
	public SketchPointsParser(Element element) {
		super(element);
	}
	
	public SketchPointsParser(SketchPoints sketch) {
		super(sketch);
	}
	
	@Override
	public Sketch parse() {
		// Null when this parser wraps a model instead of an element.
		if (getElement() == null) return null;
		
		SketchPoints.Builder builder = new SketchPoints.Builder();
		builder.setEncoding(getElement().getAttribute(TAG_ENCODING));
		// Only the first child is read, so the list must arrive as one leading text node; text
		// after another node is ignored, and an empty element throws here.
		builder.setEncodedPoints(((Text) getElement().getFirstChild()).getTextContent());
		
		return builder.build();
	}

	@Override
	public Element sketchToElement(Document document) {
		if (getSketch() == null) return null;
		
		Element points = document.createElement(NAME);
		
		SketchPoints sp = (SketchPoints) getSketch();
		
		// The attribute is written with the encoding the model holds.
		points.setAttribute(TAG_ENCODING,sp.getEncoding());
		// Written as a single text node so that parse reads it back whole through getFirstChild.
		points.appendChild(document.createTextNode(sp.getEncodedPoints()));
		
		return points;
	}
}
