package com.meldevo.oblafen.test.probeparser;

import java.util.HashMap;

public class Node {

	public HashMap<String, String> attributes; // e.g. "recipient"-"oblafen:000000000000000000123456789"

	public Node(HashMap<String, String> attributes){
		this.attributes = attributes;
	}
	
}
