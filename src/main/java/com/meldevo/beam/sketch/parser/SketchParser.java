package com.meldevo.beam.sketch.parser;

import com.meldevo.beam.sketch.model.Sketch;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The SketchParser class defines the implementation interface for Sketch type 
 * parsers.
 *
 */
public abstract class SketchParser {
    /**
     * Placeholder tag name; each subclass hides it with its own NAME constant.
     */
    public static final String NAME = "???";

    private Element mElement = null;
    private Sketch mSketch;

    /**
     * Kept private so every subclass must supply either an element or a sketch.
     */
    private SketchParser() {
    }

/**
 * Create a new SketchParser object using an XML element representing
 * the Sketch object.
 *
 * @param element       An XML element to parse.
 */
    public SketchParser(Element element) {
        // Only one of element and sketch is set, so parse and sketchToElement each return null for
        // a parser built the other way.
        mElement = element;
    }

/**
 * Create a new SketchParser object using an Sketch object to 
 * convert to an XML element representation.
 *
 * @param sketch        A Sketch object to transform.
 */
    public SketchParser(Sketch sketch) {
        mSketch = sketch;
    }

/**
 * Gets the Element object of this Sketch class.
 *
 * @return      An Element object for this Sketch type. Returns null if not
 *              valid.
 */
    public Element getElement() {
        return mElement;
    }

/**
 * Gets the Sketch object of this Sketch class.
 *
 * @return      A Sketch type. Returns null if not valid.
 */
    public Sketch getSketch() {
        return mSketch;
    }

/**
 * Abstract method to parse the Element object passed to this parser class into
 * a Sketch object.
 *
 * @return      A Sketch object. Returns null if not valid.
 */
    public abstract Sketch parse();

/**
 * Abstract method to convert a Sketch object into an Element object.
 *
 * @param doc       A Document object used to create an Element object.
 *
 * @return      An Element object that represents the Sketch. Returns
 *              null if not valid.
 */
    public abstract Element sketchToElement(Document doc);
}
