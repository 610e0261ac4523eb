/*
 * Converts between sketch model objects and XML message strings, with one parser class for each
 * message kind. Incoming text goes through parse, which builds a DOM with external entity loading
 * switched off, picks a parser from the root element's tag name and lets it build the model.
 * Outgoing models go through sketchToElement, which picks a parser by the model's runtime type,
 * lets it create a root element in a fresh Document and serializes that Document with
 * getStringFromDocument. Every parser class sits on both paths, so a message kind round-trips only
 * when both getParser overloads know it.
 */
package com.meldevo.beam.sketch.parser;

import com.meldevo.beam.sketch.model.Sketch;
import com.meldevo.beam.sketch.model.SketchAction;
import com.meldevo.beam.sketch.model.SketchDirective;
import com.meldevo.beam.sketch.model.SketchDtvBackgroundColor;
import com.meldevo.beam.sketch.model.SketchDtvBackgroundImage;
import com.meldevo.beam.sketch.model.SketchDtvBounds;
import com.meldevo.beam.sketch.model.SketchDtvClose;
import com.meldevo.beam.sketch.model.SketchDtvDraw;
import com.meldevo.beam.sketch.model.SketchDtvEmpty;
import com.meldevo.beam.sketch.model.SketchDtvMarker;
import com.meldevo.beam.sketch.model.SketchDtvRemove;
import com.meldevo.beam.sketch.model.SketchDtvSlideShowEnd;
import com.meldevo.beam.sketch.model.SketchDtvSlideShowImage;
import com.meldevo.beam.sketch.model.SketchDtvSlideShowOption;
import com.meldevo.beam.sketch.model.SketchDtvSlideShowPosition;
import com.meldevo.beam.sketch.model.SketchDtvSlideShowStart;
import com.meldevo.beam.sketch.model.SketchDtvUndo;
import com.meldevo.beam.sketch.model.SketchDtvUser;
import com.meldevo.beam.sketch.model.SketchDtvVersion;
import com.meldevo.beam.sketch.model.SketchId;
import com.meldevo.beam.sketch.model.SketchPoint;
import com.meldevo.beam.sketch.model.SketchPoints;
import com.meldevo.beam.sketch.model.SketchSnippet;
import com.meldevo.beam.sketch.model.SketchTitle;
import com.meldevo.utils.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Holds only static methods; the two getParser overloads are the dispatch tables for the read and
 * the write direction.
 */
public class SketchParserFactory {
	
	/**
	 * Maps a DOM element to the parser that reads it by comparing the node name case-insensitively
	 * against each known tag, so "POINT" and "point" both give a SketchPointParser. The returned
	 * parser only holds the element and does no work until parse is called. A new message kind
	 * needs a branch here whose tag matches what its parser writes, or reading it fails with the
	 * exception below.
	 */
	public static SketchParser getParser(Element element) {
		
		String tagName = element.getNodeName();
		
		// Logged before matching, so an unknown tag still shows up in the log ahead of the
		// exception.
		Log.log("SketchParserFactory: getParser: name =",tagName);
		
		if (tagName.equalsIgnoreCase("close")) {
			return new SketchCloseParser(element);
		} else if (tagName.equalsIgnoreCase("drawing")) {
			return new SketchDrawParser(element);
		} else if (tagName.equalsIgnoreCase("undo")) {
			return new SketchUndoParser(element);
		} else if (tagName.equalsIgnoreCase("version")) {
			return new SketchVersionParser(element);
		} else if (tagName.equalsIgnoreCase("actions")) {
			return new SketchActionParser(element);
		} else if (tagName.equalsIgnoreCase("background_color")) {
			return new SketchBackgroundColorParser(element);
		} else if (tagName.equalsIgnoreCase("image")) {
			// The bare "image" tag selects the background image parser; slide show images have
			// their own tag further down.
			return new SketchBackgroundImageParser(element);
		} else if (tagName.equalsIgnoreCase("empty")) {
			return new SketchEmptyParser(element);
		} else if (tagName.equalsIgnoreCase("point")) {
			return new SketchPointParser(element);
		} else if (tagName.equalsIgnoreCase(SketchPointsParser.NAME)) {
			return new SketchPointsParser(element);
		} else if (tagName.equalsIgnoreCase("marker")) {
			return new SketchMarkerParser(element);
		} else if (tagName.equalsIgnoreCase("bounds")) {
			return new SketchBoundsParser(element);
		} else if (tagName.equalsIgnoreCase("user")) {
			return new SketchUserParser(element);
		} else if (tagName.equalsIgnoreCase("id")) {
			return new SketchIdParser(element);
		} else if (tagName.equalsIgnoreCase("snippet")) {
			return new SketchSnippetParser(element);
		} else if (tagName.equalsIgnoreCase("title")) {
			return new SketchTitleParser(element);
		} else if (tagName.equalsIgnoreCase(SketchRemoveParser.NAME)) {
			return new SketchRemoveParser(element);
		} else if (tagName.equalsIgnoreCase(SketchSlideShowEndParser.NAME)) {
			return new SketchSlideShowEndParser(element);
		} else if (tagName.equalsIgnoreCase(SketchSlideShowImageParser.NAME)) {
			return new SketchSlideShowImageParser(element);
		} else if (tagName.equalsIgnoreCase(SketchSlideShowPositionParser.NAME)) {
			return new SketchSlideShowPositionParser(element);
		} else if (tagName.equalsIgnoreCase(SketchSlideShowStartParser.NAME)) {
			return new SketchSlideShowStartParser(element);
		} else if (tagName.equalsIgnoreCase(SketchSlideShowOptionParser.NAME)) {
			return new SketchSlideShowOptionParser(element);
		}
		
		// Reached for any tag not listed above; the message embeds the element's toString rather
		// than just its name.
		throw new IllegalArgumentException(" error : parser was not found for element " + element);
	}
	
	/**
	 * Maps a model object to the parser that writes it by testing runtime types in order and
	 * wrapping the object in the first match. Because the first true instanceof wins, a subtype
	 * that needs its own parser must be tested before any supertype listed above it. A null sketch
	 * fails every test and ends in the exception below.
	 */
	public static SketchParser getParser(Sketch sketch) {
		
		if (sketch instanceof SketchDtvClose) {
			return new SketchCloseParser((SketchDtvClose) sketch);
		} else if (sketch instanceof SketchDtvDraw) {
			return new SketchDrawParser((SketchDtvDraw) sketch);
		} else if (sketch instanceof SketchDtvUndo) {
			return new SketchUndoParser((SketchDtvUndo) sketch);
		} else if (sketch instanceof SketchDtvVersion) {
			return new SketchVersionParser((SketchDtvVersion) sketch);
		} else if (sketch instanceof SketchAction) {
			return new SketchActionParser((SketchAction) sketch);
		} else if (sketch instanceof SketchDtvBackgroundColor) {
			return new SketchBackgroundColorParser((SketchDtvBackgroundColor) sketch);
		} else if (sketch instanceof SketchDtvBackgroundImage) {
			return new SketchBackgroundImageParser((SketchDtvBackgroundImage) sketch);
		} else if (sketch instanceof SketchDtvEmpty) {
			return new SketchEmptyParser((SketchDtvEmpty) sketch);
		} else if (sketch instanceof SketchPoint) {
			return new SketchPointParser((SketchPoint) sketch);
		} else if (sketch instanceof SketchPoints) {
			return new SketchPointsParser((SketchPoints) sketch);
		} else if (sketch instanceof SketchDtvMarker) {
			return new SketchMarkerParser((SketchDtvMarker) sketch);
		} else if (sketch instanceof SketchDtvBounds) {
			return new SketchBoundsParser((SketchDtvBounds) sketch);
		} else if (sketch instanceof SketchDtvUser) {
			return new SketchUserParser((SketchDtvUser) sketch);
		} else if (sketch instanceof SketchId) {
			return new SketchIdParser((SketchId) sketch);
		} else if (sketch instanceof SketchSnippet) {
			return new SketchSnippetParser((SketchSnippet) sketch);
		} else if (sketch instanceof SketchTitle) {
			return new SketchTitleParser((SketchTitle) sketch);
		}  else if (sketch instanceof SketchDtvRemove) {
			return new SketchRemoveParser((SketchDtvRemove) sketch);
		}  else if (sketch instanceof SketchDtvSlideShowImage) {
			return new SketchSlideShowImageParser((SketchDtvSlideShowImage) sketch);
		}  else if (sketch instanceof SketchDtvSlideShowEnd) {
			return new SketchSlideShowEndParser((SketchDtvSlideShowEnd) sketch);
		}  else if (sketch instanceof SketchDtvSlideShowStart) {
			return new SketchSlideShowStartParser((SketchDtvSlideShowStart) sketch);
		}  else if (sketch instanceof SketchDtvSlideShowPosition) {
			return new SketchSlideShowPositionParser((SketchDtvSlideShowPosition) sketch);
		}  else if (sketch instanceof SketchDtvSlideShowOption) {
			return new SketchSlideShowOptionParser((SketchDtvSlideShowOption) sketch);
		}
		
		// Thrown for a null sketch or for any model type without a branch above.
		throw new IllegalArgumentException(" error : parser was not found for sketch " + sketch);
	}
	
	/**
	 * Returns a string message for the provided sketch action.
	 * @throws ParserConfigurationException
	 * @throws TransformerException
	 */
	public static String sketchToElement(SketchAction sketchAction) 
			throws ParserConfigurationException, TransformerException {
		
		// Dispatch goes through the Sketch overload, so the parser used is the first type match in
		// that chain.
		SketchParser sp = SketchParserFactory.getParser(sketchAction);
		
		
		// Each call builds its own empty Document, and the parser must create its nodes from this
		// d, because DOM refuses to append a node owned by a different document.
		Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		// The parser's element becomes the single root, which is what getStringFromDocument then
		// serializes.
		d.appendChild(sp.sketchToElement(d));
		
		return getStringFromDocument(d);
	}

	/**
	 * Returns a string message for the provided directive. It is wrapped into a SketchAction.
	 * @throws ParserConfigurationException
	 * @throws TransformerException
	 */
	public static String sketchToElement(SketchDirective sketch) 
			throws ParserConfigurationException, TransformerException {
		// Delegates to the action overload, so the output format and both checked exceptions are
		// exactly those of that method.
		return SketchParserFactory.sketchToElement(new SketchAction.Builder().addDirective(sketch).build());
	}
	
	/**
	 * Outputs the sketch from a message string. It can be simple, such as close or undo, or
	 * it can contain a complex SketchAction directive with multiple points or images.
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 */
	public static Sketch parse(String message) 
			throws IOException, ParserConfigurationException, SAXException {
		
		// A new factory for each call keeps the settings below local to this parse.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// received messages must not resolve external entities
		factory.setExpandEntityReferences(false);
		// Each feature is requested separately through setFeatureIfSupported, so a platform parser
		// lacking one of them still parses with the rest applied.
		setFeatureIfSupported(factory, XMLConstants.FEATURE_SECURE_PROCESSING, true);
		setFeatureIfSupported(factory, "http://xml.org/sax/features/external-general-entities", false);
		setFeatureIfSupported(factory, "http://xml.org/sax/features/external-parameter-entities", false);
		setFeatureIfSupported(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder parser = factory.newDocumentBuilder();
		// Any entity or DTD the parser still tries to load is answered with an empty input, so a
		// DOCTYPE pointing outside the message contributes nothing and is not fetched.
		parser.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
	    // The string is turned into bytes with the platform default charset before the parser
	    // reads them.
	    Document doc = parser.parse(new ByteArrayInputStream(message.getBytes()));
		
		// Only the root element decides the parser, and nested elements are left to it; an unknown
		// root tag surfaces as an unchecked IllegalArgumentException rather than one of the
		// declared exceptions.
		SketchParser sp = SketchParserFactory.getParser(doc.getDocumentElement());
		return sp.parse();
	}
	
	/**
	 * Applies one parser feature and silently skips it when the factory rejects it with
	 * ParserConfigurationException, so parse keeps working on platforms whose parser supports only
	 * some of the features.
	 */
	private static void setFeatureIfSupported(DocumentBuilderFactory factory, String feature, boolean value) {
		try {
			factory.setFeature(feature, value);
		} catch (ParserConfigurationException e) {
			// the platform parser does not support this feature
		}
	}
	
	/**
	 * Serializes any DOM node, not only a whole Document, by running an identity Transformer with
	 * default output settings into an in-memory StringWriter.
	 */
	public static String getStringFromDocument(Node node) throws TransformerException {
	    DOMSource domSource = new DOMSource(node);
	    StringWriter writer = new StringWriter();
	    StreamResult result = new StreamResult(writer);
	    TransformerFactory tf = TransformerFactory.newInstance();
	    Transformer transformer = tf.newTransformer();
	    transformer.transform(domSource, result);
	    return writer.toString();
	}
}
