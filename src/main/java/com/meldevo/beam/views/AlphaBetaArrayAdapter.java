/*
 * Builds an alphabetical fast-scroll index for an ArrayAdapter. buildIndex asks the subclass for
 * each item's letter through getSectionChar, folds it to an uppercase letter or '@', and stores
 * the first list position for each letter along with a sorted array of the letters. The
 * SectionIndexer methods map a section index to a list position through that map, and map a
 * position back to a section by scanning the sections in order. Both structures describe the items
 * as they were when buildIndex last ran; the constructor runs it once.
 */
package com.meldevo.beam.views;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;

import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public abstract class AlphaBetaArrayAdapter<T> extends ArrayAdapter<T> implements SectionIndexer {
    /**
     * Maps each letter to the position of its first item; later items with the same letter fail
     * the containsKey test and are not stored.
     */
    private HashMap<String, Integer> indexMap;
    private String[] sections;
    private final int listWidth;

    @Override
    public Object[] getSections() {
        return getSectionArray();
    }

    public AlphaBetaArrayAdapter(Context context, int textViewResourceId,
           List<T> list, int listWidth) {
        super(context, textViewResourceId, list);
        this.listWidth = listWidth;
        Log.log("AlphaBetaArrayAdapter : AlphaBetaArrayAdapter: listWidth: ", listWidth);
        buildIndex();
    }

    public void buildIndex() {
        long t1 = System.currentTimeMillis();
        // Starts at lowercase 'a', which never equals a folded code (always 'A'–'Z' or '@'), so no
        // item is skipped as a repeat of the previous one.
        int qn = 'a';
        indexMap = new HashMap<String, Integer>();
        int n = getCount();
        for (int i = 0; i < n; i++) {
            T item = getItem(i);
            int code = (int) getSectionChar(item);
            if (code < 'A' || code > 'Z') {
                if (code >= 'a' && code <= 'z') {  
                    code = code + ('A' - 'a');
                } else {
                    // Gives non-ASCII letters a chance to fold; 'é' becomes 'É', which is still
                    // outside 'A'–'Z' and so falls to '@'.
                    code = (int) Character.toUpperCase((char) code);
                    if (code >= 'A' && code <= 'Z') {
                    } else {
                        code = '@';
                    }
                }
            }
            String ch = Character.toString((char) code);
            if (indexMap.size() == 0 || qn != code && !indexMap.containsKey(ch)) {
                indexMap.put(ch, i);
            }
            qn = code;
        }

        Set<String> sectionLetters = indexMap.keySet();
        ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
        // Sorts in String order, so '@' comes before 'A'; for items apple, avocado, banana the
        // sections are A and B, with A at position 0 and B at position 2.
        Collections.sort(sectionList);
        n = sectionList.size();
        sections = new String[n];
        sectionList.toArray(sections);
        long t2 = System.currentTimeMillis();
        Log.logToSinks("AlphaBetaArrayAdapter: reInit: PERF: ", (t2 - t1));
    }

    public abstract char getSectionChar(T item);

    @Override
    public int getPositionForSection(int section) {
        char sectionChar = 0;
        // A section index past the end is clamped to the last section.
        if (section >= sections.length) {
            sectionChar = sections[sections.length - 1].charAt(0);
        } else {
            sectionChar = sections[section].charAt(0);
        }
        if(indexMap.isEmpty()) {
            return -1;
        }

        if (indexMap.containsKey(Character.toString(sectionChar))) {
            return indexMap.get(Character.toString(sectionChar));
        } else {
            int higher = section;
            int lower = section;
            while ((higher <= 'Z') || (lower >= '@')) {
                if (indexMap.containsKey(((char) higher))) {
                    return indexMap.get(Character.toString((char) higher));
                }
                if (indexMap.containsKey(((char) lower))) {
                    return indexMap.get(Character.toString((char) lower));
                }
                higher++;
                lower--;
            }
            return 0;
        }
    }

    @Override
    public int getSectionForPosition(int position) {
        int section = 0;
        int secPosition = 0;
        // Returns the last section whose start is not past position. With A at 0, B at 2 and C at
        // 3, position 1 returns 0 at i=1, and position 3 runs off the end and returns 2.
        for (int i = 0; i < sections.length; i++) {
            section = getPositionForSection(i);
            if (section > position && secPosition <= position) {
                return secPosition;
            }
            secPosition = i;
        }
        return secPosition;
    }

    public String[] getSectionArray() {
        return sections;
    }

}
