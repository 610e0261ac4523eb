package com.meldevo.beam.sketch.parser;

import com.meldevo.beam.sketch.model.Sketch;
import com.meldevo.beam.sketch.model.SketchDtvBackgroundImage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * The SketchBackgroundImageParser class performs the parsing of a 
 * SketchDtvBackgroundImage Element and the converting of a 
 * SketchDtvBackgroundImage Sketch into an Element Node.
 * 
 */
public class SketchBackgroundImageParser extends SketchParser {

    public static final String TAG_ENCODING = "encoding";
    public static final String TAG_ROTATION = "rotation";
    /**
     * Tag name for a background image directive, with encoding and rotation as attributes and the
     * image as text content.
     */
    public static final String NAME = "image";

/**
 * Create a new SketchBackgroundImageParser object using an XML element 
 * representing the SketchDtvBackgroundImage object.
 *
 * @param element       An XML element to parse.
 */
    public SketchBackgroundImageParser(Element element) {
        super(element);
    }

/**
 * Create a new SketchBackgroundImageParser object using an 
 * SketchDtvBackgroundImage object to convert to an XML element representation.
 *
 * @param sketch        A SketchDtvBackgroundImage object to transform.
 */
    public SketchBackgroundImageParser(SketchDtvBackgroundImage sketch) {
        super(sketch);
    }

/**
 * Parse the Element object passed to this parser class into a 
 * SketchDtvBackgroundImage object.
 *
 * @return      A SketchDtvBackgroundImage object. Returns null on error.
 */
    @Override
    public Sketch parse() {
        if (getElement() == null) {
            return null;
        }

        // Parse out the encoding type and rotation.
        String encoding = getElement().getAttribute(TAG_ENCODING);
        String rotating = getElement().getAttribute(TAG_ROTATION);
        // Rotation is parsed as a float and truncated toward zero, so "90.7" gives 90; a missing
        // attribute yields an empty string, which makes parseFloat throw.
        int rotation = (int)Float.parseFloat(rotating);
        // Then grab the text node containing the image encoded
        Text encodedImage = (Text) getElement().getFirstChild();
        
        String encodedImageString = encodedImage.getTextContent();

        // Build it
        SketchDtvBackgroundImage.Builder builder = new SketchDtvBackgroundImage.Builder();
        builder.setEncoding(encoding);
        builder.setRotation(rotation);
        builder.setEncodedImage(encodedImageString);
        return builder.build();
    }

/**
 * Converts a SketchDtvBackgroundImage object into an Element object.
 *
 * @param doc       A Document object used to create an Element object.
 *
 * @return      An Element object that represents the SketchDtvBackgroundImage. 
 *              Returns null on error.
 */
    @Override
    public Element sketchToElement(Document doc) {
        if (getSketch() == null) {
            return null;
        }

        // Sketch element
        Element backgroundImageElement = doc.createElement(NAME);
        // Image encoding
        SketchDtvBackgroundImage sketch = (SketchDtvBackgroundImage) getSketch();
        backgroundImageElement.setAttribute(TAG_ENCODING, sketch.getEncoding());
        // Rotation
        backgroundImageElement.setAttribute(TAG_ROTATION, Integer.toString(sketch.getRotation()));
        // Encoded image
        Node imageNode = doc.createTextNode(sketch.getEncodedImage());
        backgroundImageElement.appendChild(imageNode);
        
        return backgroundImageElement;
    }
}
