package com.meldevo.beam;

/**
 * Row callbacks: reload refreshes the list, and onPicked passes back the chosen string value.
 */
public interface RowActionListener {
	void reload();
	void onPicked(String value);

}
