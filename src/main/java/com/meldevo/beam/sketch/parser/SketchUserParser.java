/*
 * Converts between a "user" XML element and a SketchDtvUser sketch, using the SketchParser base,
 * which holds either the element to read or the sketch to write. parse reads the first points
 * element through SketchPointsParser and falls back to the first "point" element when that yields
 * null. sketchToElement reverses this, nesting the points element that SketchPointsParser produces
 * under a new "user" element.
 */
package com.meldevo.beam.sketch.parser;

import com.meldevo.beam.sketch.model.Sketch;
import com.meldevo.beam.sketch.model.SketchDtvUser;
import com.meldevo.beam.sketch.model.SketchPoints;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>Title: SketchUserParser</p>
 * <p>Description: Parser for the user sketch element</p>
 * 
 */

public class SketchUserParser extends SketchParser {

	public static final String NAME = "user";
	
	public SketchUserParser(Element element) {
		super(element);
	}
	
	public SketchUserParser(SketchDtvUser sketch) {
		super(sketch);
	}

	@Override
	public Sketch parse() {
		if (getElement() == null)
			return null;
		
		SketchDtvUser.Builder builder = new SketchDtvUser.Builder();
		{
			// getElementsByTagName searches all descendants, not only direct children, and item(0)
			// is null when no element matches.
			Element element = (Element)getElement().getElementsByTagName(SketchPointsParser.NAME).item(0);
			SketchPoints point = (SketchPoints)(new SketchPointsParser(element)).parse();
			builder.setSketchPoint(point);
			
			// fall back to a single "point" element
			if ( point == null) {
				// This replaces the null point set already given to the builder with whatever the
				// "point" element parses to.
				element = (Element)getElement().getElementsByTagName("point").item(0);
				SketchPoints p = (SketchPoints)(new SketchPointsParser(element)).parse();
				builder.setSketchPoint(p);				
			}
		}

		return builder.build();
	}
	
	@Override
	public Element sketchToElement(Document document) {

		// argument null point check
		if (getSketch() == null)
			return null;
		
		Element element = document.createElement(NAME);
		
		SketchDtvUser sketch = (SketchDtvUser)getSketch();
		
		// points
		Element e = ((new SketchPointsParser(sketch.getSketchPoint())).sketchToElement(document));
		// The child is appended only when the points parser produced one, so a user with no points
		// is written as an empty "user" element.
		if (e != null)
			element.appendChild(e);
		
		return element;
	}

}
