package com.meldevo.portal.controllers;

/**
 * Plain holder for a contact's name, number, email and phone type label.
 */
public class ContactDetails {
	public String name;
	public String number;
	public String email;
	public String type;
}
