/*
 * Converts a title model to and from a title element holding the title string as its only text,
 * mirroring SketchSnippetParser under a different tag.
 */
package com.meldevo.beam.sketch.parser;

import com.meldevo.beam.sketch.model.Sketch;
import com.meldevo.beam.sketch.model.SketchTitle;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class SketchTitleParser extends SketchParser {
	public static final String NAME = "title";

	public SketchTitleParser(Element element) {
		super(element);
	}
	
	public SketchTitleParser(SketchTitle sketch) {
		super(sketch);
	}

	@Override
	public Sketch parse() {
		if (getElement() == null) return null;
		
		// Requires text as the first child; a title element with no content leaves no child to
		// cast and throws.
		String title = ((Text) getElement().getFirstChild()).getTextContent();
		
		SketchTitle.Builder builder = new SketchTitle.Builder();
		builder.setTitle(title);
		
		return builder.build();
	}

	@Override
	public Element sketchToElement(Document document) {
		if (getSketch() == null) return null;
		
		Element sketchSnippet = document.createElement(NAME);
		SketchTitle sss = (SketchTitle) getSketch();
		
		// Written as one text node, matching the single first-child read in parse.
		sketchSnippet.appendChild(document.createTextNode(sss.getTitle()));
		
		return sketchSnippet;
	}
	
}
