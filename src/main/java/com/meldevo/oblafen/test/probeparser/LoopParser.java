package com.meldevo.oblafen.test.probeparser;

import com.meldevo.oblafen.test.proberunnable.ProbeRunner;
import com.meldevo.oblafen.test.proberunnable.Test;
import com.meldevo.utils.Log;

import java.util.Iterator;
import java.util.Map;

public class LoopParser implements ParserInterface {

    @Override
    public Test parse(Node node) throws Exception {
        Log.log("LoopParser: parse: start");
		int numberOfRepetitions; 
		long interval;
		boolean sendContinously;
		// verify if attributes are correct
		Iterator<Map.Entry<String,String>> iter = node.attributes.entrySet().iterator();
		while(iter.hasNext()){
			Map.Entry<String,String> pairs = iter.next();
			if(!(pairs.getKey().equals("repeat") || pairs.getKey().equals("interval") || pairs.getKey().equals("sendContinously")))
			{				
				Log.log("LoopParser: parse: error (attribute not in the list)");
				throw new Exception();					
			}
		}
		
		// set numberOfRepetitions
		if(node.attributes.get("repeat")!=null)
		{	
			numberOfRepetitions = Integer.parseInt(node.attributes.get("repeat"));
			
			if(numberOfRepetitions < -1)
			{
				Log.log("LoopParser: parse: error (iteration under -1)");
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
				Log.log("LoopParser: parse: error (interval under 0)");
				throw new Exception();				
			}			
		}
		
		sendContinously = false;
		if(node.attributes.get("sendContinously")!=null)
		{	
			sendContinously = Boolean.parseBoolean(node.attributes.get("sendContinously"));							
		}	
		
		Log.log("LoopParser: parse: numberOfRepetitions: " + numberOfRepetitions + " interval: " + interval + " sendContinously: " + Boolean.toString(sendContinously));
		
		Log.log("LoopParser: parse: Done");
				
		return new ProbeRunner(numberOfRepetitions, interval, sendContinously);
    }
}
