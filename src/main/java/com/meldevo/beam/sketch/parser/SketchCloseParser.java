package com.meldevo.beam.sketch.parser;

import com.meldevo.beam.sketch.model.Sketch;
import com.meldevo.beam.sketch.model.SketchDtvClose;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The SketchCloseParser class performs the parsing of a SketchDtvClose Element
 * and the converting of a SketchDtvClose Sketch into an Element Node.
 * 
 */
public class SketchCloseParser extends SketchParser {

    /**
     * Tag name for a close directive, which has no attributes or children.
     */
    public static final String NAME = "close";

/**
 * Create a new SketchCloseParser object using an XML element representing
 * the SketchDtvClose object.
 *
 * @param element       An XML element to parse.
 */
    public SketchCloseParser(Element element) {
        super(element);
    }

/**
 * Create a new SketchCloseParser object using an SketchDtvClose object to 
 * convert to an XML element representation.
 *
 * @param sketch        A SketchDtvClose object to transform.
 */
    public SketchCloseParser(SketchDtvClose sketch) {
        super(sketch);
    }

/**
 * Parse the Element object passed to this parser class into a SketchDtvClose
 * object.
 *
 * @return      A SketchDtvClose object. Returns null on error.
 */
    @Override
    public Sketch parse() {
        if (getElement() == null) {
            return null;
        }

        // A close directive carries no data, so only the element's presence matters.
        SketchDtvClose.Builder builder = new SketchDtvClose.Builder();

        return builder.build();
    }

/**
 * Converts a SketchDtvClose object into an Element object.
 *
 * @param doc       A Document object used to create an Element object.
 *
 * @return      An Element object that represents the SketchDtvClose. Returns
 *              null on error.
 */
    @Override
    public Element sketchToElement(Document doc) {
        if (getSketch() == null) {
            return null;
        }

        Element closeElement = doc.createElement(NAME);

        // The cast fails early if the parser was built around a different sketch type; the value
        // itself is not used.
        SketchDtvClose close = (SketchDtvClose) getSketch();

        return closeElement;
    }
}
