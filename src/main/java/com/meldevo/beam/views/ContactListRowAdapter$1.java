/*
 * Empty package-private class that declares no fields, methods or interfaces.
 */
package com.meldevo.beam.views;

class ContactListRowAdapter$1
{
}
