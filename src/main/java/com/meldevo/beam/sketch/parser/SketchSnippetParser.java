/*
 * Converts a snippet to and from a snippet element whose only content is the snippet's title as
 * text.
 */
package com.meldevo.beam.sketch.parser;

import com.meldevo.beam.sketch.model.Sketch;
import com.meldevo.beam.sketch.model.SketchSnippet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class SketchSnippetParser extends SketchParser {
	public static final String NAME = "snippet";
	
	public SketchSnippetParser(Element element) {
		super(element);
	}
	
	public SketchSnippetParser(SketchSnippet sketch) {
		super(sketch);
	}

	@Override
	public Sketch parse() {
		if (getElement() == null) return null;
		
		// Takes only the first child as text; an element with no child has a null first child and
		// throws here.
		String title = ((Text) getElement().getFirstChild()).getTextContent();
		
		SketchSnippet.Builder builder = new SketchSnippet.Builder();
		builder.setTitle(title);
		
		return builder.build();
	}

	@Override
	public Element sketchToElement(Document document) {
		if (getSketch() == null) return null;
		
		Element sketchSnippet = document.createElement(NAME);
		SketchSnippet sss = (SketchSnippet) getSketch();
		
		// The title becomes one text node so that parse can read it as the first child.
		sketchSnippet.appendChild(document.createTextNode(sss.getTitle()));
		
		return sketchSnippet;
	}
	
}
