package com.meldevo.beam.sketch.parser;

import com.meldevo.beam.sketch.model.Sketch;
import com.meldevo.beam.sketch.model.SketchId;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * The SketchIdParser class performs the parsing of a SketchId Element
 * and the converting of a SketchId Sketch into an Element Node.
 * 
 */
public class SketchIdParser extends SketchParser {

    /**
     * Tag name for an identifier element whose text content is the UUID.
     */
    public static final String NAME = "id";

/**
 * Create a new SketchIdParser object using an XML element representing
 * the SketchId object.
 *
 * @param element       An XML element to parse.
 */
    public SketchIdParser(Element element) {
        super(element);
    }

/**
 * Create a new SketchIdParser object using a SketchId object to 
 * convert to an XML element representation.
 *
 * @param sketch        A SketchId object to transform.
 */
    public SketchIdParser(SketchId sketch) {
        super(sketch);
    }

/**
 * Parse the Element object passed to this parser class into a SketchId
 * object.
 *
 * @return      A SketchId object. Returns null on error.
 */
    @Override
    public Sketch parse() {
        if (getElement() == null) {
            return null;
        }

        // The UUID is the first text node
        Text uuidNode = (Text) getElement().getFirstChild();
        String uuid = uuidNode.getTextContent();

        // Build it
        SketchId.Builder builder = new SketchId.Builder();

        builder.setUUID(uuid);

        return builder.build();
    }

/**
 * Converts a SketchId object into an Element object.
 *
 * @param doc       A Document object used to create an Element object.
 *
 * @return      An Element object that represents the SketchId. Returns
 *              null on error.
 */
    @Override
    public Element sketchToElement(Document doc) {
        if (getSketch() == null) {
            return null;
        }

        Element sketchIdElement = doc.createElement(NAME);

        SketchId sketch = (SketchId) getSketch();
        // The identifier is written as the only text child, the form that parse expects to read
        // back.
        Node uuid = doc.createTextNode(sketch.getUUID());
        sketchIdElement.appendChild(uuid);

        return sketchIdElement;
    }
}
