package com.meldevo.beam.views;

import java.io.Serializable;
import java.util.List;

import oblafen.Uri;

/**
 * Plain serializable option holder; every field is public and mutable, with its default set
 * inline.
 */
public class ContactPickerBuilder implements Serializable {
    public int selectionMode = 0;
    public int requestCode = 1100;
    public int pickMode = 0;
    public int limit = 0;
    public int selectedIndex = -1;
    public String title = null;
    public boolean showAll = false;
    public boolean showSearch = true;
    public boolean showFavorites = false;
    public int maxSelection = 1;
    public boolean multiSelect;
    public List<Uri> uris;
    public boolean allowFreeText = false;
    public boolean showGroups = false;
}
