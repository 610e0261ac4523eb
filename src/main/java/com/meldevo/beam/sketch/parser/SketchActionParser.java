package com.meldevo.beam.sketch.parser;

import com.meldevo.beam.sketch.model.Sketch;
import com.meldevo.beam.sketch.model.SketchAction;
import com.meldevo.beam.sketch.model.SketchDirective;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The SketchActionParser class performs the parsing of a SketchAction Element
 * and the converting of a SketchAction Sketch into an Element Node.
 * 
 */
public class SketchActionParser extends SketchParser {

    /**
     * Tag name of the element that wraps a list of directive elements.
     */
    public static final String NAME = "actions";

/**
 * Create a new SketchActionParser object using an XML element representing
 * the SketchAction object.
 *
 * @param element       An XML element to parse.
 */
    public SketchActionParser(Element element) {
        super(element);
    }

/**
 * Create a new SketchActionParser object using an SketchAction object to 
 * convert to an XML element representation.
 *
 * @param sketch        A SketchAction object to transform.
 */
    public SketchActionParser(SketchAction sketch) {
        super(sketch);
    }

/**
 * Parse the Element object passed to this parser class into a SketchAction
 * object.
 *
 * @return      A SketchAction object. Returns null on error.
 */
    @Override
    public Sketch parse() {

        if (getElement() == null) {
            return null;
        }

        SketchAction.Builder actionBuilder = new SketchAction.Builder();
        // Parse each child element as a directive
        NodeList children = getElement().getChildNodes();
        // Only element children are parsed; text or whitespace nodes between directive tags
        // are skipped.
        for (int index = 0; index < children.getLength(); index++) {
            if (!(children.item(index) instanceof Element)) {
                continue;
            }
            Element child = (Element) children.item(index);
            SketchParser parser = SketchParserFactory.getParser(child);
            // Directives are added in document order, and each child's parser is chosen by the
            // factory from the child element itself.
            actionBuilder.addDirective((SketchDirective) parser.parse());
        }
        return actionBuilder.build();
    }

/**
 * Converts a SketchAction object into an Element object.
 *
 * @param doc       A Document object used to create an Element object.
 *
 * @return      An Element object that represents the SketchAction. Returns
 *              null on error.
 */
    @Override
    public Element sketchToElement(Document doc) {
        if (getSketch() == null) {
            return null;
        }

        Element actionElement = doc.createElement(NAME);
        // Action Sketch directive
        SketchDirective[] directives = 
                                    ((SketchAction) getSketch()).getSketchDirectives();
                                    
        // Directives are written back in array order, so a parse then convert round trip keeps
        // their sequence.
        for (SketchDirective nextDirective : directives) {
            SketchParser parser = SketchParserFactory.getParser(nextDirective);
            actionElement.appendChild(parser.sketchToElement(doc));
        }

        return actionElement;
    }
}
