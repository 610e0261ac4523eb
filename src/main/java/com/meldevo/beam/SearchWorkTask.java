package com.meldevo.beam;

import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.meldevo.beam.models.ContactItem;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Background worker that drains the query queue. Each pass takes the newest text and posts
 * contacts, calls and conversations, up to 10 each. It stops when the queue is empty and then
 * allows a new timer to be scheduled.
 */
class SearchWorkTask extends RunnableTask {
    final SearchTimerTask timerTask;

    SearchWorkTask(SearchTimerTask timerTask) {
        this.timerTask = timerTask;
    }

    @Override
    public void doRun() {
        try {
            List<Pair<Contact, List<String>>> contactList;
            Log.log("SearchActivity: MyTimerTask: doRun");
            timerTask.query = null;
            do {
                //getting the string to search
                timerTask.query = null;
                synchronized (timerTask.searchFragment.pendingQueries) {
                    int len = timerTask.searchFragment.pendingQueries.size();
                    if (len > 0) {
                        // Only the latest text counts, and older queued texts are dropped.
                        timerTask.query = timerTask.searchFragment.pendingQueries.get(len - 1);
                        timerTask.searchFragment.pendingQueries.clear();
                    }
                }
                if (!TextUtils.isEmpty(timerTask.query)) {
                    Log.log("SearchActivity: MyTimerTask: doRun text = ", timerTask.query, " length = ", timerTask.searchFragment.pendingQueries.size());
                    // Text below 0x100 is searched as is. Other text is searched once per case
                    // variant, and the contacts are merged by URI without duplicates.
                    if (isAscii(timerTask.query)) {
                        contactList = ContactHelper.getAllContactsByTextFilter(timerTask.searchFragment.getActivity(), timerTask.query);
                        Log.log("SearchActivity: MyTimerTask: doRun isAscii contactList.size()=", contactList.size());
                    } else {
                        //expand search to all case variants
                        List<String> textVariants = expandCaseVariants(timerTask.query);
                        String[] textVariantsArray = new String[textVariants.size()];
                        textVariantsArray = textVariants.toArray(textVariantsArray);

                        //combine results for all case variants
                        Set<String> contactUris = new HashSet<>(); //just track contacts already added
                        contactList = new ArrayList<>();
                        for (String variant : textVariantsArray) {
                            List<Pair<Contact, List<String>>> variantResults = ContactHelper.getAllContactsByTextFilter(timerTask.searchFragment.getActivity(), variant);
                            for (Pair<Contact, List<String>> pair : variantResults) {
                                if (!contactUris.contains(pair.first.uid)) {
                                    contactUris.add(pair.first.uid);
                                    contactList.add(pair);
                                }
                            }
                        }
                        Log.log("SearchActivity: MyTimerTask: doRun not Ascii contactList.size()=", contactList.size());
                    }

                    timerTask.results = new ArrayList<>();

                    for (int i = 0; i < Math.min(10, contactList.size()); i++) {
                        ContactItem contactItem = new ContactItem(contactList.get(i).first);
                        timerTask.results.add(contactItem);
                    }

                    Log.log("SearchActivity", " SearchFilterTask: contactSearch: contactList=", contactList.size());

                    List<Object> calls = timerTask.searchFragment.findCallHistory(contactList);
                    for (int i = 0; i < Math.min(10, calls.size()); i++) {
                        timerTask.results.add(calls.get(i));
                    }

                    Log.log("SearchActivity", " SearchFilterTask: callSearch: calls=", calls.size());

                    ArrayList<Object> conversations = timerTask.searchFragment.searchConversations(timerTask.query, contactList);
                    for (int i = 0, max = Math.min(10, conversations.size()); i < max; i++) {
                        timerTask.results.add(conversations.get(i));
                    }

                    Log.log("SearchActivity", " SearchFilterTask: conversationSearch: conversations=", conversations.size());

                    Log.log("SearchActivity: MyTimerTask: doRun size=" + timerTask.results.size());

                    // Results are posted only while some activity is current; otherwise that pass
                    // is lost.
                    if (ActivityTracker.getCurrentActivity() != null)
                        ActivityTracker.getCurrentActivity().runOnUiThread(new ShowResultsTask(this));
                }
            } while (!TextUtils.isEmpty(timerTask.query)); //while loop allows to process quick multiple search requests within the same refresh
        } catch (Throwable t) {
            t.printStackTrace();
        }
        Log.log("SearchActivity: MyTimerTask: doRun: end");
        // Runs even after an error, so later edits can schedule a new search.
        timerTask.searchFragment.searchTask = null;
    }

    /**
     * Expands a string to include lower and upper case versions of all characters.
     *
     * @param text String to expand
     * @return List of all case variants
     */
    private List<String> expandCaseVariants(String text) {
        // The result holds 2^n strings for n characters, including duplicates for caseless
        // characters. An empty string throws.
        char letter = text.charAt(0);
        char[] letterVariants = caseVariants(letter);

        //return single character as is
        if (text.length() == 1) {
            List<String> characterVariants = new ArrayList<>();

            for (char c : letterVariants) {
                characterVariants.add("" + c);
            }

            return characterVariants;
        }

        List<String> suffixVariants = expandCaseVariants(text.substring(1));
        int position = 0;

        // Replaces each suffix with its versions prefixed by the upper- and lowercase first
        // letter. For "ab", the list [B, b] becomes [AB, aB, Ab, ab].
        while (position < suffixVariants.size()) {
            //get full string and then add all case variants
            String fullText = suffixVariants.remove(position);

            //each variant is inserted after the previous one, leaving position after all added variants
            for (char c : letterVariants) {
                suffixVariants.add(position, c + fullText);
                position++;
            }
        }

        return suffixVariants;
    }


    /**
     * Get lower and upper case variants for the specified letter.
     *
     * @param c Character to get variants for
     * @return Upper and lower case variants
     */
    private char[] caseVariants(char c) {
        return new char[]{
                Character.toUpperCase(c),
                Character.toLowerCase(c)
        };
    }

    /**
     * Determines if the specified text only consists of Latin characters (below 256).
     *
     * @param text Text to check
     * @return True if characters are Latin
     */
    private boolean isAscii(String text) {
        char chars[] = text.toCharArray();

        for (char c : chars) {
            // 0x100 is the first value beyond Latin-1, so accented Latin-1 letters still count as
            // true.
            if (c >= 0x100) {
                return false;
            }
        }

        return true;
    }
}
