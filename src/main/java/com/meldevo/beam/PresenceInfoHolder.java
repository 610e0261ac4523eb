/*
 * Holds a presence snapshot (numeric status, tagline and homepage URL) and decides whether two
 * snapshots match, logging each compared value under the presence publishing tag. The string
 * fields are compared so that two nulls count as equal and a null against a non-null counts as
 * different.
 */
package com.meldevo.beam;

import com.meldevo.utils.Log;

public class PresenceInfoHolder
{
    int presenceStatus;
    String tagline;
    String homepageUrl;
    
    /**
     * Returns false for a null argument before any field is read. Otherwise it checks tagline,
     * then homepageUrl, then status, and stops at the first difference. Example: null taglines on
     * both sides with equal URLs and equal status give true.
     */
    public boolean isEqual(final PresenceInfoHolder presenceInfoHolder) {
        Log.log("PresencePublishController", " PresenceInfoHolder: isEqual: presenceInfoHolder=", presenceInfoHolder);
        if (presenceInfoHolder == null) {
            return false;
        }
        Log.log("PresencePublishController", " PresenceInfoHolder: isEqual: tagline=", this.tagline, " presenceInfoHolder.tagline=", presenceInfoHolder.tagline);
        Log.log("PresencePublishController", " PresenceInfoHolder: isEqual: homepageUrl=", this.homepageUrl, " presenceInfoHolder.homepageUrl=", presenceInfoHolder.homepageUrl);
        Log.log("PresencePublishController", " PresenceInfoHolder: isEqual: presenceStatus=", Integer.valueOf(this.presenceStatus), " presenceInfoHolder.presenceStatus=", Integer.valueOf(presenceInfoHolder.presenceStatus));
        if (this.isNullMismatch(this.tagline, presenceInfoHolder.tagline) || (this.tagline != null && !this.tagline.equals(presenceInfoHolder.tagline))) {
            Log.log("PresencePublishController", " PresenceInfoHolder: isEqual: tagline not equal");
            return false;
        }
        if (this.isNullMismatch(this.homepageUrl, presenceInfoHolder.homepageUrl) || (this.homepageUrl != null && !this.homepageUrl.equals(presenceInfoHolder.homepageUrl))) {
            Log.log("PresencePublishController", " PresenceInfoHolder: isEqual: homepageUrl not equal");
            return false;
        }
        if (this.presenceStatus != presenceInfoHolder.presenceStatus) {
            Log.log("PresencePublishController", " PresenceInfoHolder: isEqual: presenceStatus not equal");
            return false;
        }
        return true;
    }
    
    /**
     * True only when exactly one side is null. Two nulls or two non-nulls give false, which leaves
     * the equals check to the caller.
     */
    private boolean isNullMismatch(final String first, final String second) {
        return (first == null && second != null) || (second == null && first != null);
    }
}
