package com.oblafen.service.flootingwindow;

public class WindowMenuItem {
	
	final StandOutWindow window;

	public int id;
	public String text;
	public Runnable action;
	
	public WindowMenuItem(StandOutWindow window, int id, String text, Runnable action){
		
		this.window = window;
		this.id = id;
		this.text = text;
		this.action = action;
	}
	
	/**
	 * Returns the text, so anything that calls toString shows the item's label.
	 */
	@Override
	public String toString(){
		
		return this.text;
	}
}
