package com.meldevo.beam.sketch.parser;

import com.meldevo.beam.sketch.model.Sketch;
import com.meldevo.beam.sketch.model.SketchDtvBounds;
import com.meldevo.beam.sketch.model.SketchPoints;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The SketchBoundsParser class performs the parsing of a SketchDtvBounds 
 * Element and the converting of a SketchDtvBounds Sketch into an Element Node.
 * 
 */
public class SketchBoundsParser extends SketchParser {

    public static final String TAG_ENCODING = "encoding"; 
    /**
     * Tag name for a bounds directive, which wraps a single points element.
     */
    public static final String NAME = "bounds";

/**
 * Create a new SketchBoundsParser object using an XML element representing
 * the SketchDtvBounds object.
 *
 * @param element       An XML element to parse.
 */
    public SketchBoundsParser(Element element) {

        super(element);
    }

/**
 * Create a new SketchBoundsParser object using an SketchDtvBounds 
 * object to convert to an XML element representation.
 *
 * @param sketch        A SketchDtvBounds object to transform.
 */
    public SketchBoundsParser(SketchDtvBounds sketch) {

        super(sketch);
    }

/**
 * Parse the Element object passed to this parser class into a SketchDtvBounds 
 * object.
 *
 * @return      A SketchDtvBounds object. Returns null on error.
 */
    @Override
    public Sketch parse() {
        //sanity check for element
        if (getElement() == null) {
            return null;
        }
        
        SketchDtvBounds.Builder sketchBoundsBuilder= new SketchDtvBounds.Builder();
        
        //Parse out the points tag
        Element pointsElement = (Element) getElement().getElementsByTagName(SketchPointsParser.NAME).item(0);
        //Create an empty sketchpoints object and use the parse method to load it with info
        SketchPoints sketchPoints = (SketchPoints) new SketchPointsParser(pointsElement).parse();
        //Load the encoding and the encoded points into the bounds builder object
        if (sketchPoints != null) {
            sketchBoundsBuilder.setEncoding(sketchPoints.getEncoding());
            sketchBoundsBuilder.setEncodedPoints(sketchPoints.getEncodedPoints());
        }
        
        return sketchBoundsBuilder.build();
    }

/**
 * Converts a SketchDtvBounds object into an Element object.
 *
 * @param doc       A Document object used to create an Element object.
 *
 * @return      An Element object that represents the SketchDtvBounds. Returns
 *              null on error.
 */
    @Override
    public Element sketchToElement(Document doc) {

        if (getSketch() == null) {
            return null;
        }
        //Create the sketch bounds element
        Element SketchBoundsEle = doc.createElement(NAME);

        // Extract SketchBounds info
        SketchDtvBounds sketch = (SketchDtvBounds) getSketch();
        
        // Generate SketchPoints element
        Element pointsElement = doc.createElement(SketchPointsParser.NAME);
        // The encoding is always written as "Base64", whatever encoding was read in.
        pointsElement.setAttribute(TAG_ENCODING, "Base64");
        pointsElement.appendChild(doc.createTextNode(sketch.getEncodedPoints()));
        SketchBoundsEle.appendChild(pointsElement);

        return SketchBoundsEle;
    }

}
