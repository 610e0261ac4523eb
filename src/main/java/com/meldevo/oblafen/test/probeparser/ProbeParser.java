package com.meldevo.oblafen.test.probeparser;

import com.meldevo.oblafen.test.proberesult.CallResults;
import com.meldevo.oblafen.test.proberesult.RegisterResults;
import com.meldevo.oblafen.test.proberesult.Results;
import com.meldevo.oblafen.test.proberesult.SendFileResults;
import com.meldevo.oblafen.test.proberesult.SendMessageResults;
import com.meldevo.oblafen.test.proberesult.VideoCallResults;
import com.meldevo.oblafen.test.proberunnable.ProbeRunner;
import com.meldevo.oblafen.test.proberunnable.Test;
import com.meldevo.utils.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ProbeParser {

    private XmlPullParser xmlPullParser;

    public ProbeParser() {
    }

    public ProbeRunner parse(String testMode, String xml) throws FileNotFoundException, XmlPullParserException {

        if(testMode.equals("file")) {
            Log.log("ProbeParser: parse file: xmlName: " + xml);
            //get a pull parser instance
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);             //set parser in namespace-aware mode
            xmlPullParser = factory.newPullParser();     //create a new instance of the parser

            FileInputStream input = new FileInputStream(xml);
            xmlPullParser.setInput(new InputStreamReader(input));
        }else
        {
            String xmlCorrect = xml.replace("&amp;", "&");
            xmlCorrect = xmlCorrect.replace("&quot;", "\"");
            xmlCorrect = xmlCorrect.replace("&lt;", "<");
            xmlCorrect = xmlCorrect.replace("&gt;", ">");


            Log.log("ProbeParser: parse string: xml: " + xmlCorrect);
            //get a pull parser instance
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);             //set parser in namespace-aware mode
            xmlPullParser = factory.newPullParser();     //create a new instance of the parser

            xmlPullParser.setInput(new StringReader(xmlCorrect));

        }

        ArrayList<Test> testArray = new ArrayList<Test>();     // tests that belong to the the current parent node

        TestCaseParser testCaseParser = new TestCaseParser();
        LoopParser loopParser = new LoopParser();
        SendFileParser sendFileParser = new SendFileParser();
        SendMessageParser sendMessageParser = new SendMessageParser();
        RegisterParser registerParser = new RegisterParser();
        CallParser callParser = new CallParser();
        VideoCallParser videoCallParser = new VideoCallParser();
        ParseErrorTracker errorTracker = ParseErrorTracker.getInstance();

        ProbeRunner testCase = null;

        try
        {
            // Get the event type
            int eventType = xmlPullParser.getEventType();
            // Set the xmlPulleParser to the next event
            eventType = xmlPullParser.next();
            // Get the name of the parsing node (element)
            String tagName = xmlPullParser.getName();

            ProbeRunner loop = null;

            if(tagName != null && tagName.equalsIgnoreCase("TestCase")) //Create tag TestCase
            {
                testCase = (ProbeRunner) testCaseParser.parse(createNode());
                errorTracker.add(ParseErrorTracker.TESTCASE);

                Log.log("ProbeParser: parse: TestCase node created ");
            }
            else
            // the xml does not contain testCase
            {
                return null;
            }

            // Set the xmlPulleParser to the next event
            eventType = xmlPullParser.next();

            while (eventType != XmlPullParser.END_DOCUMENT)
            {

                // Get the node name
                tagName = xmlPullParser.getName();

                // start of an element
                if(eventType == XmlPullParser.START_TAG) {
                    Log.log("ProbeParser: parse: eventType=StartTag");
                    Log.log("ProbeParser: parse: tagName="+tagName);


                    if (tagName != null) {
                        if(tagName.equalsIgnoreCase("Loop")) //Create tag Loop
                        {
                            if(!testArray.isEmpty())
                            {
                                testCase.addAllRunnable(cloneList(testArray));
                                testArray.clear();

                                Log.log("ProbeParser: parse: TestCase node filled with test");
                            }

                            loop = (ProbeRunner) loopParser.parse(createNode());
                            errorTracker.add(ParseErrorTracker.LOOP);

                            Log.log("ProbeParser: parse: Loop node created ");
                        } else if (tagName.equalsIgnoreCase("SendMessage")) //Create tag SendMessage
                        {
                            Test test = sendMessageParser.parse(createNode());
                            testArray.add(test);
                            errorTracker.add(ParseErrorTracker.SEND_MESSAGE);

                            Log.log("ProbeParser: parse: SendMessage node created ");

                            Results.getInstance().addNewTestResults(new SendMessageResults(test.getTestUUID()));

                            Log.log("ProbeParser: parse: SendMessage results created ");
                        } else if (tagName.equalsIgnoreCase("SendFile")) //Create tag SendFile
                        {

                            Test test = sendFileParser.parse(createNode());
                            testArray.add(test);
                            errorTracker.add(ParseErrorTracker.SEND_FILE);

                            Log.log("ProbeParser: parse: SendFile node created ");

                            Results.getInstance().addNewTestResults(new SendFileResults(test.getTestUUID()));

                            Log.log("ProbeParser: parse: SendFile results created ");
                        }
                        else if(tagName.equalsIgnoreCase("Call")) //Create tag Call
                        {
                            Test test = callParser.parse(createNode());
                            testArray.add(test);
                            errorTracker.add(ParseErrorTracker.CALL);

                            Log.log("ProbeParser: parse: Call node created ");

                            Results.getInstance().addNewTestResults(new CallResults(test.getTestUUID()));

                            Log.log("ProbeParser: parse: Call results created ");
                        }else if(tagName.equalsIgnoreCase("VideoCall")) //Create tag VideoCall
                        {
                            Test test = videoCallParser.parse(createNode());
                            testArray.add(test);
                            errorTracker.add(ParseErrorTracker.VIDEO_CALL);

                            Log.log("ProbeParser: parse: VideoCall node created ");

                            Results.getInstance().addNewTestResults(new VideoCallResults(test.getTestUUID()));

                            Log.log("ProbeParser: parse: VideoCall results created ");
                        }else if(tagName.equalsIgnoreCase("Register")) //Create tag Register
                        {
                            Test test = registerParser.parse(createNode());
                            testArray.add(test);
                            errorTracker.add(ParseErrorTracker.REGISTER);

                            Log.log("ProbeParser: parse: Register node created ");

                            Results.getInstance().addNewTestResults(new RegisterResults(test.getTestUUID()));

                            Log.log("ProbeParser: parse: Register results created ");
                        }else{
                            errorTracker.removeTopItem();
                            throw new Exception();
                        }
                    }

                }
                else if(eventType == XmlPullParser.END_TAG)
                {
                    Log.log("ProbeParser: parse: eventType=EndTag");
                    Log.log("ProbeParser: parse: tagName="+tagName);
                    if(tagName != null && (tagName.equalsIgnoreCase("Loop"))&&(loop != null))
                    {
                        loop.addAllRunnable(cloneList(testArray));
                        testCase.addRunnable(loop);
                        testArray.clear();

                        loop = null;
                        Log.log("ProbeParser: parse: TestCase node filled with loop");

                    }
                }else if(eventType == XmlPullParser.TEXT)
                {
                    Log.log("ProbeParser: parse: eventType=Text");
                }

                // Set the xmlPulleParser to the next event
                eventType = xmlPullParser.next();

            }

            if(loop != null)
            {
                loop.addAllRunnable(testArray);
                testCase.addRunnable(loop);
                Log.log("ProbeParser: parse: TestCase node filled with loop");

            }else
            {
                testCase.addAllRunnable(testArray);
                //test case add all of test

                Log.log("ProbeParser: parse: TestCase node filled with tests");
            }

        }
        catch (Exception e)
        {
            Log.log("ProbeParser: parse: error during parsing");
            return null;
        }

        return testCase;

    }

    private ArrayList<Test> cloneList(ArrayList<Test> list){

        ArrayList<Test> clone = new ArrayList<Test>(list.size());
        for(Test item: list) {
            clone.add((Test)item.clone());
        }
        return clone;
    }

    private Node createNode(){

        HashMap<String, String> attributes = new HashMap<String, String>();

        for(int i = 0; i < xmlPullParser.getAttributeCount(); i++ )
        {
            attributes.put(xmlPullParser.getAttributeName(i),xmlPullParser.getAttributeValue(i));
        }

        Node node = new Node(attributes);

        return node;
    }

}
