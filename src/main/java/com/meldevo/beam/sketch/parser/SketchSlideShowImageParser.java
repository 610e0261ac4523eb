/*
 * Converts a slide show image directive to and from a slide_show_image element that holds the
 * image as text, with its encoding and rotation as attributes. Rotation is written as a decimal
 * integer but read through a float, so both "90" and "90.0" parse.
 */
package com.meldevo.beam.sketch.parser;

import com.meldevo.beam.sketch.model.Sketch;
import com.meldevo.beam.sketch.model.SketchDtvSlideShowImage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class SketchSlideShowImageParser extends SketchParser {
	public static final String NAME = "slide_show_image";
	
	public static final String TAG_ENCODING = "encoding";
	public static final String TAG_ROTATION = "rotation";
	
	public SketchSlideShowImageParser(Element element) {
		super(element);
	}
	
	public SketchSlideShowImageParser(SketchDtvSlideShowImage sketch) {
		super(sketch);
	}
	
	@Override
	public Sketch parse() {
		if (getElement() == null) return null;
		
		String encoding = getElement().getAttribute(TAG_ENCODING);
		// The cast truncates toward zero, so "89.9" becomes 89 and "-0.5" becomes 0; a missing
		// attribute is an empty string and throws NumberFormatException.
		int rotation = (int) Float.parseFloat(getElement().getAttribute(TAG_ROTATION));
		// The encoded image must be the element's first child and a text node, otherwise this
		// throws.
		String encodedImage = ((Text) getElement().getFirstChild()).getTextContent();
		
		SketchDtvSlideShowImage.Builder builder = 
				new SketchDtvSlideShowImage.Builder().setEncoding(encoding)
				.setRotation(rotation).setEncodedImage(encodedImage);
		
		return builder.build();
	}

	@Override
	public Element sketchToElement(Document document) {
		if (getSketch() == null) return null;
		
		Element slideShowImage = document.createElement(NAME);
		SketchDtvSlideShowImage sssi = (SketchDtvSlideShowImage) getSketch();
		
		slideShowImage.setAttribute(TAG_ENCODING, sssi.getEncoding());
		// Written as plain digits, which the float parse above reads back unchanged.
		slideShowImage.setAttribute(TAG_ROTATION, Integer.toString(sssi.getRotation()));
		slideShowImage.appendChild(document.createTextNode(sssi.getEncodedImage()));
		
		return slideShowImage;
	}
}
