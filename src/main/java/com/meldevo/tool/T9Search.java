/*
 * Narrows the device's contacts as keypad digits are typed. It keeps a list of candidate letter
 * strings, and each new digit extends every candidate by each letter on that key. Only candidates
 * that occur inside some contact's name survive, and contacts matching none are removed from the
 * list for good. State carries across calls, so each call processes only the characters added
 * since the previous one.
 */
package com.meldevo.tool;

import android.content.Context;

import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.ContactDetails;
import com.meldevo.utils.Log;

import java.util.ArrayList;

public class T9Search {

	private ArrayList<ContactDetails> contacts;
	private ArrayList<String> words;
	private int position;
	private Context context;

	public T9Search(Context context) {
		this.contacts = ContactHelper.getAllLookupPhoneNumbers(context.getContentResolver(), "");
		this.words = new ArrayList<String>();
		words.add("");
		position = 0;
		Log.log("T9Search: constructor: contacts size=" + contacts.size());
	}

	public ArrayList<ContactDetails> getSearchResults(String searchText) {
		// Starts at position, so earlier digits are not reapplied: after "2" then "23", only '3'
		// is processed, turning {a,b,c} into {ad,bd,cd,ae,be,ce,af,bf,cf} before filtering.
		for (int letterIndex = position; letterIndex < searchText.length(); letterIndex++) {
			NumberToLetter nl = NumberToLetter.fromString(searchText.charAt(letterIndex) + "");
			char[] letters = nl.toString().toCharArray();
			ArrayList<String> grownwords = new ArrayList<String>();
			for (char l : letters) {
				for (String w : words) {
					grownwords.add(w + l);
				}
			}
			words.clear();
			words.addAll(getWordsToKeep(grownwords));
			Log.log("T9Search: getT9Search: letterIndex=" + letterIndex + " search length="
					+ searchText.length() + " words list length=" + words.size()
					+ " contacts left=" + contacts.size());
		}
		// Records how far the text has been consumed so the next call continues from here.
		position = searchText.length();
		return contacts;
	}

	/**
	 * 
	 * @param grownwords
	 *            array
	 * @return grown words list that match contact names
	 */
	private ArrayList<String> getWordsToKeep(ArrayList<String> grownwords) {
		ArrayList<String> grownwordsToKeep = new ArrayList<String>();
		ArrayList<ContactDetails> contactDetailsToRemove = new ArrayList<ContactDetails>();
		for (ContactDetails cd : contacts) {
			boolean eliminate = true;
			for (String w : grownwords) {
				// Names are compared lower-cased with hyphens and spaces removed, so "Anne-Marie"
				// matches the candidate "annem".
				String st = cd.name.toLowerCase().replace("-", "").replace(" ", "");
				if (st.contains(w)) {
					eliminate = false;
					if (!grownwordsToKeep.contains(w)) {
						grownwordsToKeep.add(w);
					}
				}
			}
			if (eliminate) {
				contactDetailsToRemove.add(cd);
			}
		}
		// Removal happens after the loop so the contacts list is not changed while it is being
		// iterated.
		contacts.removeAll(contactDetailsToRemove);
		return grownwordsToKeep;
	}
}
