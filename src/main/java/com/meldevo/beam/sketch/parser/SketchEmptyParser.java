package com.meldevo.beam.sketch.parser;

import com.meldevo.beam.sketch.model.Sketch;
import com.meldevo.beam.sketch.model.SketchDtvEmpty;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The SketchEmptyParser class performs the parsing of a SketchDtvEmpty Element
 * and the converting of a SketchDtvEmpty Sketch into an Element Node.
 * 
 */
public class SketchEmptyParser extends SketchParser {

    /**
     * Tag name for an empty directive, which has no attributes or children.
     */
    public static final String NAME = "empty";

/**
 * Create a new SketchEmptyParser object using an XML element representing
 * the SketchDtvEmpty object.
 *
 * @param element       An XML element to parse.
 */
    public SketchEmptyParser(Element element) {
        super(element);
    }

/**
 * Create a new SketchEmptyParser object using an SketchDtvEmpty object to 
 * convert to an XML element representation.
 *
 * @param sketch        A SketchDtvEmpty object to transform.
 */
    public SketchEmptyParser(SketchDtvEmpty sketch) {
        super(sketch);
    }

/**
 * Parse the Element object passed to this parser class into a SketchDtvEmpty
 * object.
 *
 * @return      A SketchDtvEmpty object. Returns null on error.
 */
    @Override
    public Sketch parse() {
        if (getElement() == null) {
            return null;
        }

        // An empty directive carries no data, so only the element's presence matters.
        SketchDtvEmpty.Builder builder = new SketchDtvEmpty.Builder();

        return builder.build();
    }

/**
 * Converts a SketchDtvEmpty object into an Element object.
 *
 * @param doc       A Document object used to create an Element object.
 *
 * @return      An Element object that represents the SketchDtvEmpty. Returns
 *              null on error.
 */
    @Override
    public Element sketchToElement(Document doc) {
        if (getSketch() == null) {
            return null;
        }

        Element emptyElement = doc.createElement(NAME);

        // The cast fails early if the parser was built around a different sketch type; the value
        // itself is not used.
        SketchDtvEmpty empty = (SketchDtvEmpty) getSketch();

        return emptyElement;
    }
}
