/*
 * Converts a remove directive to and from a remove element that wraps an id element, handing the
 * id itself to SketchIdParser in both directions.
 */
package com.meldevo.beam.sketch.parser;

import com.meldevo.beam.sketch.model.Sketch;
import com.meldevo.beam.sketch.model.SketchDtvRemove;
import com.meldevo.beam.sketch.model.SketchId;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SketchRemoveParser extends SketchParser {
	public static final String NAME = "remove";
	
	public SketchRemoveParser(Element element) {
		super(element);
	}
	
	public SketchRemoveParser(SketchDtvRemove sketch) {
		super(sketch);
	}
	
	@Override
	public Sketch parse() {
		if (getElement() == null) return null;
		
		// getElementsByTagName searches all descendants, so the first id element in document order
		// is used even when nested deeper, and any further ones are ignored.
		Element el = (Element) getElement().getElementsByTagName("id").item(0);
		
		SketchDtvRemove.Builder builder = new SketchDtvRemove.Builder();
		builder.setSketchId((SketchId) new SketchIdParser(el).parse());
		return builder.build();
	}

	@Override
	public Element sketchToElement(Document document) {
		if (getSketch() == null) return null;
		
		Element root = document.createElement(NAME);
		
		SketchDtvRemove sketch = (SketchDtvRemove) getSketch();
		// The id parser builds its element with the same document, which lets it be appended under
		// root.
		Element id = new SketchIdParser(sketch.getSketchId()).sketchToElement(document);
		// The id is added only when the id parser returns an element, so the result can be an
		// empty remove element.
		if (id != null) root.appendChild(id);
	
		return root;
	}
}
