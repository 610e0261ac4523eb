package com.meldevo.oblafen.test.probeparser;

import com.meldevo.oblafen.test.proberunnable.CallRunnable;
import com.meldevo.oblafen.test.proberunnable.Test;
import com.meldevo.utils.Log;

import java.util.Iterator;
import java.util.Map;

public class CallParser implements ParserInterface {

    @Override
    public Test parse(Node node) throws Exception {
        Log.log("CallParser: parse: start");
		int numberOfRepetitions;
		long interval;
		long duration;
		String uri;
		// verify if attributes are correct
		Iterator<Map.Entry<String,String>> iter = node.attributes.entrySet().iterator();
		while(iter.hasNext()){
			Map.Entry<String,String> pairs = iter.next();
			if(!(pairs.getKey().equals("repeat") || pairs.getKey().equals("interval") || pairs.getKey().equals("duration") || pairs.getKey().equals("recipient")))
			{				
				Log.log("CallParser: parse: error (attribute not in the list)");
				throw new Exception();					
			}
		}			
		
		// set numberOfRepetitions
		if(node.attributes.get("repeat")!=null)
		{	
			numberOfRepetitions = Integer.parseInt(node.attributes.get("repeat"));
			
			if(numberOfRepetitions < -1)
			{
				Log.log("CallParser: parse: error (iteration under -1)");
				throw new Exception();				
			}			
		}else
		{
			numberOfRepetitions = 1;
		}
		
		// set interval
		interval = 100L;
		if(node.attributes.get("interval")!=null)
		{	
			interval = Long.parseLong(node.attributes.get("interval"));
			
			if(interval < 0)
			{
				Log.log("CallParser: parse: error (interval under 0)");
				throw new Exception();				
			}			
		}
		
		// set duration
		duration = 10000L;
		if(node.attributes.get("duration")!=null)
		{	
			duration = Long.parseLong(node.attributes.get("duration"));
			
			if(duration < 0)
			{
				Log.log("CallParser: parse: error (duration under 0)");
				throw new Exception();				
			}			
		}
		
		uri = node.attributes.get("recipient");	
		if(uri != null)		
		{			
			Log.log("CallParser: parse: numberOfRepetitions: " + numberOfRepetitions + " interval: " + interval + " duration: " + duration +" uri: " + uri);
			
			Log.log("CallParser: parse: Done");
			
			return new CallRunnable(duration, uri, numberOfRepetitions, interval);
		}else		
		{
			Log.log("CallParser: parse: error(Uri)");
			
			return null;
		}
    }
}
