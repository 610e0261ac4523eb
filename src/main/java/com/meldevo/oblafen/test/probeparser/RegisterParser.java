package com.meldevo.oblafen.test.probeparser;

import com.meldevo.oblafen.test.proberunnable.RegisterRunnable;
import com.meldevo.oblafen.test.proberunnable.Test;
import com.meldevo.utils.Log;

import java.util.Iterator;
import java.util.Map;

public class RegisterParser implements ParserInterface {

    @Override
    public Test parse(Node node) throws Exception {
        Log.log("RegisterParser: parse: start");
		int numberOfRepetitions; 
		long interval;

		// verify if attributes are correct
		Iterator<Map.Entry<String,String>> iter = node.attributes.entrySet().iterator();
		while(iter.hasNext()){
			Map.Entry<String,String> pairs = iter.next();
			if(!(pairs.getKey().equals("repeat") || pairs.getKey().equals("interval")))
			{				
				Log.log("RegisterParser: parse: error (attribute not in the list)");
				throw new Exception();					
			}
		}
		
		// set numberOfRepetitions
		if(node.attributes.get("repeat")!=null)
		{	
			numberOfRepetitions = Integer.parseInt(node.attributes.get("repeat"));
			
			if(numberOfRepetitions < -1)
			{
				Log.log("RegisterParser: parse: error (iteration under -1)");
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
				Log.log("RegisterParser: parse: error (interval under 0)");
				throw new Exception();				
			}			
		}
		
		Log.log("RegisterParser: parse: numberOfRepetitions: " + numberOfRepetitions + " interval: " + interval);
		
		Log.log("RegisterParser: parse: Done");
		
		return new RegisterRunnable(numberOfRepetitions, interval);
    }
}
