/*
 * Reads and writes a single point element whose encoding attribute and text content hold an
 * encoded point; both stay strings in the model, so nothing is decoded here.
 */
package com.meldevo.beam.sketch.parser;

import com.meldevo.beam.sketch.model.Sketch;
import com.meldevo.beam.sketch.model.SketchPoint;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class SketchPointParser extends SketchParser {
	public static final String NAME = "point";
	
	public static final String TAG_ENCODING = "encoding";
	
	public SketchPointParser(Element element) {
		super(element);
	}
	
	public SketchPointParser(SketchPoint sketch) {
		super(sketch);
	}
	
	@Override
	public Sketch parse() {
		// Returns null when this parser was built around a model rather than an element.
		if (getElement() == null) return null;
		
		SketchPoint.Builder builder = new SketchPoint.Builder();
		// A missing attribute comes back from getAttribute as an empty string, not null.
		builder.setEncoding(getElement().getAttribute(TAG_ENCODING));
		// The first child must be a text node: an empty element makes getFirstChild null, and a
		// leading comment or child element fails the Text cast.
		builder.setEncodedPoint(((Text) getElement().getFirstChild()).getTextContent());
		
		return builder.build();
	}

	@Override
	public Element sketchToElement(Document document) {
		if (getSketch() == null) return null;
		
		SketchPoint sp = (SketchPoint) getSketch();
		
		Element point = document.createElement(NAME);
		point.setAttribute(TAG_ENCODING,sp.getEncoding());
		point.appendChild(document.createTextNode(sp.getEncodedPoint()));
		
		return point;
	}
}
