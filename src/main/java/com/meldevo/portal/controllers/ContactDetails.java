package com.meldevo.portal.controllers;

/**
 * Plain holder for a contact's name, number and email.
 */
public class ContactDetails {
	public String name;
	public String number;
	public String email;
}
