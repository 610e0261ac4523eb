package com.meldevo.beam.sketch.parser;

import com.meldevo.beam.sketch.model.Sketch;
import com.meldevo.beam.sketch.model.SketchDtvMarker;
import com.meldevo.beam.sketch.model.SketchId;
import com.meldevo.beam.sketch.model.SketchPoints;
import com.meldevo.beam.sketch.model.SketchSnippet;
import com.meldevo.beam.sketch.model.SketchTitle;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The SketchMarkerParser class performs the parsing of a SketchDtvMarker Element
 * and the converting of a SketchDtvMarker Sketch into an Element Node.
 * 
 */
public class SketchMarkerParser extends SketchParser {

    public static final String NAME = "marker";

/**
 * Create a new SketchMarkerParser object using an XML element representing
 * the SketchDtvMarker object.
 *
 * @param element       An XML element to parse.
 */
    public SketchMarkerParser(Element element) {
        super(element);
    }

/**
 * Create a new SketchMarkerParser object using an SketchDtvMarker object to 
 * convert to an XML element representation.
 *
 * @param sketch        A SketchDtvMarker object to transform.
 */
    public SketchMarkerParser(SketchDtvMarker sketch) {
        super(sketch);
    }

/**
 * Parse the Element object passed to this parser class into a SketchDtvMarker
 * object.
 *
 * @return      A SketchDtvMarker object. Returns null on error.
 */
    @Override
    public Sketch parse() {
        if (getElement() == null) {
                return null;
        }

        SketchDtvMarker.Builder builder = new SketchDtvMarker.Builder();

        // A missing title passes null to the title parser, and the result is set even when it is
        // null.
        Element titleElement = (Element) getElement().getElementsByTagName("title").item(0);
        SketchTitle sketchTitle = (SketchTitle) new SketchTitleParser(titleElement).parse();
        builder.setTitle(sketchTitle);

        Element snippetElement;
        NodeList snippetNodeList = getElement().getElementsByTagName("snippet");
        // The snippet is optional and is only set when at least one snippet element exists.
        if ((snippetNodeList != null) && (snippetNodeList.item(0) != null)) {
            snippetElement = (Element) snippetNodeList.item(0);
            SketchSnippet sketchSnippet = (SketchSnippet) new SketchSnippetParser(snippetElement).parse();
            builder.setSnippet(sketchSnippet);
        }

        //Pull out the path tag 'point'
        Element pointElement = (Element) getElement().getElementsByTagName("point").item(0);
        //Create an empty sketchpoints object and use the parse method to load it with info
        SketchPoints sketchPoint = (SketchPoints) new SketchPointsParser(pointElement).parse();
        //Load the points into the marker builder object
        builder.setSketchPoint(sketchPoint);

        //If this is null then try 'path'
        if (sketchPoint == null) {
            pointElement = (Element) getElement().getElementsByTagName(SketchPointsParser.NAME).item(0);
            sketchPoint = (SketchPoints) new SketchPointsParser(pointElement).parse();
            builder.setSketchPoint(sketchPoint);
        }
            
        
        Element idElement = (Element) getElement().getElementsByTagName(SketchIdParser.NAME).item(0);
        SketchId sketchId = (SketchId) new SketchIdParser(idElement).parse();
        builder.setSketchId(sketchId);

        return builder.build();
    }

/**
 * Converts a SketchDtvMarker object into an Element object.
 *
 * @param doc       A Document object used to create an Element object.
 *
 * @return      An Element object that represents the SketchDtvMarker. Returns
 *              null on error.
 */
    @Override
    public Element sketchToElement(Document doc) {
        if (getSketch() == null) {
            return null;
        }

        Element markerElement = doc.createElement(NAME);

        SketchDtvMarker sketch = (SketchDtvMarker) getSketch();

        Element titleElement = new SketchTitleParser(sketch.getSketchTitle()).sketchToElement(doc);
        // The title is appended without a null check, unlike the snippet, so a marker needs a
        // title when it is converted.
        markerElement.appendChild(titleElement);
        
        Element snippetElement = new SketchSnippetParser(sketch.getSketchSnippet()).sketchToElement(doc);
        if (snippetElement != null) {
            markerElement.appendChild(snippetElement);
        }

        Element pointElement;

        //Temporarily set SketchPointsParser.NAME to the 'point' tag and restore it afterwards
        String sketchPointsName = SketchPointsParser.NAME;
        SketchPointsParser.NAME = "point";
        pointElement = new SketchPointsParser(sketch.getSketchPoint()).sketchToElement(doc);
        SketchPointsParser.NAME = sketchPointsName;

        markerElement.appendChild(pointElement);
        
        Element idElement = new SketchIdParser(sketch.getSketchId()).sketchToElement(doc);
        markerElement.appendChild(idElement);

        return markerElement;
    }
}
