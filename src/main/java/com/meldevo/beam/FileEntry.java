package com.meldevo.beam;

//Class to hold files and directories for local file browsing
public class FileEntry {
    public String name;
    /**
     * 1 is a file, 2 is a directory and 3 is the back entry; other values leave the row as it was.
     */
    public int type;
}
