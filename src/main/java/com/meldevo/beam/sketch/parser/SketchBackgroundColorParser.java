package com.meldevo.beam.sketch.parser;

import com.meldevo.beam.sketch.model.Sketch;
import com.meldevo.beam.sketch.model.SketchDtvBackgroundColor;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The SketchBackgroundColorParser class performs the parsing of a 
 * SketchDtvBackgroundColor Element and the converting of a 
 * SketchDtvBackgroundColor Sketch into an Element Node.
 * 
 */
public class SketchBackgroundColorParser extends SketchParser {

    public static final String TAG_COLOR = "color";
    /**
     * Tag name for a background color directive; the color itself lives in the color attribute.
     */
    public static final String NAME = "background_color";

/**
 * Create a new SketchBackgroundColorParser object using an XML element 
 * representing the SketchDtvBackgroundColor object.
 *
 * @param element       An XML element to parse.
 */
    public SketchBackgroundColorParser(Element element) {
        super(element);
    }

/**
 * Create a new SketchBackgroundColorParser object using a SketchDtvBackgroundColor
 * object to convert to an XML element representation.
 *
 * @param sketch        A SketchDtvBackgroundColor object to transform.
 */
    public SketchBackgroundColorParser(SketchDtvBackgroundColor sketch) {
        super(sketch);
    }

/**
 * Parse the Element object passed to this parser class into a 
 * SketchDtvBackgroundColor object.
 *
 * @return      A SketchDtvBackgroundColor object. Returns null on error.
 */
    @Override
    public Sketch parse() {
        if (getElement() == null) {
                return null;
        }

        // Parse out the background color
        String colorAttribute = getElement().getAttribute(TAG_COLOR);

        // Build it
        SketchDtvBackgroundColor.Builder builder = new SketchDtvBackgroundColor.Builder();
        builder.setColor(colorAttribute);
        return builder.build();
    }

/**
 * Converts a SketchDtvBackgroundColor object into an Element object.
 *
 * @param doc       A Document object used to create an Element object.
 *
 * @return      An Element object that represents the SketchDtvBackgroundColor. 
 *              Returns null on error.
 */
    @Override
    public Element sketchToElement(Document doc) {
        if (getSketch() == null) {
            return null;
        }

        // Sketch element
        Element colorElement = doc.createElement(NAME);
        // Color
        SketchDtvBackgroundColor sketch = (SketchDtvBackgroundColor) getSketch();
        // The color is written as its integer form from getColorInt, while parse hands the raw
        // attribute string to setColor, so the builder must accept that integer text.
        colorElement.setAttribute(TAG_COLOR, Integer.toString(sketch.getColorInt()));

        return colorElement;
    }
}
