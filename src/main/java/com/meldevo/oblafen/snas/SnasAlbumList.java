/*
 * Holds a cached album list and the time it was fetched.
 */
package com.meldevo.oblafen.snas;

import java.util.ArrayList;

import oblafen.snas.SnasAlbum;

class SnasAlbumList {

    ArrayList<SnasAlbum> list;
    long fetchTimestamp;
}
