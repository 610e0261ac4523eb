/*
 * Maps one phone-keypad digit to the letters printed on that key; toString gives the letter group,
 * such as "abc", rather than the constant name.
 */
package com.meldevo.tool;

enum NumberToLetter {
	two("abc"), three("def"), four("ghi"), five("jkl"), six(
			"mno"), seven("pqrs"), eight("tuv"), nine("wxyz"), plus("+");

	private final String stringValue;

	private NumberToLetter(final String s) {
		stringValue = s;
	}

	@Override
	public String toString() {
		return stringValue;
	}

	// lookup

	public static NumberToLetter fromString(String text) {
		// Only "2" to "9" map to letter keys; any other non-null text, including "0", "1" or a
		// longer string, returns plus.
		if (text != null) {
			if (text.equals("2")) {
				return two;
			} else if (text.equals("3")) {
				return three;
			} else if (text.equals("4")) {
				return four;
			} else if (text.equals("5")) {
				return five;
			} else if (text.equals("6")) {
				return six;
			} else if (text.equals("7")) {
				return seven;
			} else if (text.equals("8")) {
				return eight;
			} else if (text.equals("9")) {
				return nine;
			} else {
				return plus;
			}
		}
		return null;
	}

}
