/*
 * Orders file names in one folder by the last-modified time of the files they name, newest first,
 * so a caller can keep the leading entries and drop the rest. The folder is prefixed without a
 * separator, so it must already end with one.
 */
package com.meldevo.oblafen.voicemail;

import java.io.File;
import java.util.Comparator;

class VoicemailServiceImpl$FileComparator implements Comparator<String> {
    private final String localFolder;

    VoicemailServiceImpl$FileComparator(String folder) {
        this.localFolder = folder;
    }

    // newest file first
    @Override
    public int compare(String first, String second) {
        File firstFile = new File(this.localFolder + first);
        File secondFile = new File(this.localFolder + second);
        long firstModified = firstFile.lastModified();
        long secondModified = secondFile.lastModified();
        // File.lastModified gives 0 for a missing file, so such names sort last.
        if (firstModified == secondModified) return 0;
        if (firstModified > secondModified) return -1;
        return 1;
    }
}
