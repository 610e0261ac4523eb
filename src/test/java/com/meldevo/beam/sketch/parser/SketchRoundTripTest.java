package com.meldevo.beam.sketch.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;

import com.meldevo.beam.sketch.model.SketchAction;
import com.meldevo.beam.sketch.model.SketchDirective;
import com.meldevo.beam.sketch.model.SketchDtvBackgroundColor;
import com.meldevo.beam.sketch.model.SketchDtvClose;
import com.meldevo.beam.sketch.model.SketchDtvDraw;
import com.meldevo.beam.sketch.model.SketchDtvSlideShowStart;
import com.meldevo.beam.sketch.model.SketchPoints;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A sketch message parsed by SketchParserFactory and written back gives the same directives. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // plain parsing: the app is not needed
public class SketchRoundTripTest {

    @Test
    public void parsedSketchWrittenBackGivesTheSameDirectives() throws Exception {
        String points = new SketchPoints.Builder().addPoint(10, 20).addPoint(30.5, 40.25).build().getEncodedPoints();
        String message = "<actions>"
                + "<background_color color=\"#00ff00\"/>"
                + "<drawing width=\"5\" color=\"#ff0000\" erase=\"1\"><points encoding=\"Base64\">" + points + "</points></drawing>"
                + "<close/>"
                + "</actions>";

        SketchAction first = (SketchAction) SketchParserFactory.parse(message);
        String written = SketchParserFactory.sketchToElement(first);
        SketchAction second = (SketchAction) SketchParserFactory.parse(written);

        SketchDirective[] got = second.getSketchDirectives();
        assertEquals(3, got.length);
        assertEquals(Color.GREEN, ((SketchDtvBackgroundColor) got[0]).getColorInt());
        SketchDtvDraw draw = (SketchDtvDraw) got[1];
        assertEquals(Color.RED, draw.getColorInt());
        assertEquals(5, draw.getWidth());
        assertEquals(1, draw.isErase());
        assertEquals(points, draw.getSketchPoint().getEncodedPoints());
        assertTrue(got[2] instanceof SketchDtvClose);
        // written once more, the message does not change
        assertEquals(written, SketchParserFactory.sketchToElement(second));
    }

    @Test
    public void loneDirectiveIsSentAsAnAction() throws Exception {
        SketchDtvDraw draw = new SketchDtvDraw.Builder().setColor("-16776961").setWidth(3)
                .setSketchPoint(new SketchPoints.Builder().addPoint(1, 2).build()).build();

        SketchAction got = (SketchAction) SketchParserFactory.parse(SketchParserFactory.sketchToElement(draw));

        assertEquals(1, got.getSketchDirectives().length);
        SketchDtvDraw back = (SketchDtvDraw) got.getSketchDirectives()[0];
        assertEquals(Color.BLUE, back.getColorInt());
        assertEquals(3, back.getWidth());
        assertEquals(0, back.isErase());
        assertEquals(draw.getSketchPoint().getEncodedPoints(), back.getSketchPoint().getEncodedPoints());
    }

    @Test
    public void indentedMessageWithSlideShowStartParsesEveryDirective() throws Exception {
        // a peer's message laid out on lines, with indentation between its directives
        String message = "<actions>\n"
                + "  <slide_show_start/>\n"
                + "  <background_color color=\"#00ff00\"/>\n"
                + "</actions>\n";

        SketchDirective[] got = ((SketchAction) SketchParserFactory.parse(message)).getSketchDirectives();

        assertEquals(2, got.length);
        assertTrue(got[0] instanceof SketchDtvSlideShowStart);
        assertEquals(Color.GREEN, ((SketchDtvBackgroundColor) got[1]).getColorInt());
    }
}
