package com.meldevo.beam.sketch.parser;

import com.meldevo.beam.sketch.model.Sketch;
import com.meldevo.beam.sketch.model.SketchDtvDraw;
import com.meldevo.beam.sketch.model.SketchPoints;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The SketchDrawParser class performs the parsing of a SketchDtvDraw Element
 * and the converting of a SketchDtvDraw Sketch into an Element Node.
 * 
 */
public class SketchDrawParser extends SketchParser {

    public static final String TAG_WIDTH = "width";
    public static final String TAG_COLOR = "color";
    public static final String TAG_ERASE = "erase";
    /**
     * Tag name for a drawing directive carrying width, color, an optional erase flag and a points
     * child.
     */
    public static final String NAME = "drawing";

/**
 * Create a new SketchDrawParser object using an XML element representing
 * the SketchDtvDraw object.
 *
 * @param element       An XML element to parse.
 */
    public SketchDrawParser(Element element) {
        super(element);
    }

/**
 * Create a new SketchDrawParser object using an SketchDtvDraw object to 
 * convert to an XML element representation.
 *
 * @param sketch        A SketchDtvDraw object to transform.
 */
    public SketchDrawParser(SketchDtvDraw sketch) {
        super(sketch);
    }

/**
 * Parse the Element object passed to this parser class into a SketchDtvDraw
 * object.
 *
 * @return      A SketchDtvDraw object. Returns null on error.
 */
    @Override
    public Sketch parse() {
        if (getElement() == null) {
            return null;
        }

        String width = getElement().getAttribute(TAG_WIDTH);
        String color = getElement().getAttribute(TAG_COLOR);
        String isErase = getElement().getAttribute(TAG_ERASE);
        
        SketchDtvDraw.Builder builder = new SketchDtvDraw.Builder();
        builder.setColor(color);
        // Width is parsed as a float and truncated, so "2.9" gives 2; a missing width attribute
        // throws NumberFormatException.
        builder.setWidth((int)Float.parseFloat(width));
        // An absent or non-numeric erase attribute falls back to 0, so older drawings without the
        // flag still parse.
        try {
            builder.setIsErase(Integer.parseInt(isErase));
        }
        catch (NumberFormatException exception) {
            builder.setIsErase(0);
        }

        //Pull out the path tag
        Element pathElement = (Element) getElement().getElementsByTagName(SketchPointsParser.NAME).item(0);
        //Create an empty sketchpoints object and use the parse method to load it with info
        SketchPoints sketchPoints = (SketchPoints) new SketchPointsParser(pathElement).parse();
        //Load the points into the draw builder object
        builder.setSketchPoint(sketchPoints);
        
        //If this is null then try 'point'
        if (sketchPoints == null) {
            pathElement = (Element) getElement().getElementsByTagName("point").item(0);
            sketchPoints = (SketchPoints) new SketchPointsParser(pathElement).parse();
            builder.setSketchPoint(sketchPoints);
        }
        
        return builder.build();
    }

/**
 * Converts a SketchDtvDraw object into an Element object.
 *
 * @param doc       A Document object used to create an Element object.
 *
 * @return      An Element object that represents the SketchDtvDraw. Returns
 *              null on error.
 */
    @Override
    public Element sketchToElement(Document doc) {
        if (getSketch() == null) {
            return null;
        }

        // Sketch draw element
        Element drawElement = doc.createElement(NAME);
        // Extract draw info
        SketchDtvDraw draw = (SketchDtvDraw) getSketch();
        // Width
        drawElement.setAttribute(TAG_WIDTH, Integer.toString(draw.getWidth()));
        // Color
        drawElement.setAttribute(TAG_COLOR, Integer.toString(draw.getColorInt()));
        
        // The erase attribute is written only when nonzero, which the parse fallback to 0 reads
        // back as the same value.
        if (draw.isErase() != 0){
            drawElement.setAttribute(TAG_ERASE, Integer.toString(draw.isErase()));
        }

        Element pointsElement = new SketchPointsParser(draw.getSketchPoint()).sketchToElement(doc);
        // A drawing with no points is written without a points child instead of failing.
        if (pointsElement != null) {
            drawElement.appendChild(pointsElement);
        }
        
        return drawElement;
    }
}
