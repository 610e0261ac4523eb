/*
 * Single shared controller that publishes the user's own presence status, tagline and homepage
 * while limiting how often it publishes. readyToPublish and the queued presenceInfoToPublish, both
 * guarded by the static lock, decide whether new info goes out at once or waits. A publish clears
 * readyToPublish, and the next onPresenceInfo call sets it again and flushes whatever is queued.
 * While the controller is not ready, new info replaces the queued info and restarts a delayed
 * PresencePublishTask. Registered PresenceListeners are told about each publish made with a
 * non-null context.
 */
package com.meldevo.beam;

import android.content.Context;

import com.meldevo.beam.views.MyProfile;
import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;
import com.technologyservices.cme.R;

import java.util.ArrayList;
import java.util.List;

import oblafen.OblafenException;
import oblafen.buddylist.Buddy;

public class PresenceController {

    /**
     * Created on the first getInstance call. The constructor is private, so getInstance is the
     * only way to obtain an instance.
     */
    private static PresenceController instance;

    /**
     * Notified by notifyListeners after each publish that has a non-null context.
     */
    private List<PresenceListener> listeners = new ArrayList<PresenceListener>();
    /**
     * The one pending delayed publish. schedulePublish and onPresenceInfo cancel it before
     * replacing it or making it unnecessary.
     */
    private PresencePublishTask publishTask;
    /**
     * Starts false, so the first publishPresence call is queued and scheduled rather than sent.
     * onPresenceInfo sets it to true. publishPresenceInternally sets it back to false once it has
     * applied info to the local buddy.
     */
    private boolean readyToPublish;

    static final Object lock = new Object();
    /**
     * Info waiting to go out. getLatestPresenceInfo prefers it over the local buddy, so change
     * checks compare against what is about to be published.
     */
    PresenceInfoHolder presenceInfoToPublish;

    public static PresenceController getInstance()
    {
        if (instance == null) {
            instance = new PresenceController();
        }
        return instance;
    }

    private PresenceController()
    {
    }

    /**
     * Publishes the given presence info if it differs from the latest known one.
     * <ul>
     * <li>If the controller is ready to publish, the info is published at once and any queued info is dropped.</li>
     * <li>Otherwise the info is queued, replacing any earlier queued info, and a delayed publish is scheduled.</li>
     * </ul>
     */
    public void publishPresence(Context context, PresenceInfoHolder presenceInfoHolder)
    {
        Log.log("PresencePublishController", " publishPresence: isReadyToPublish=", readyToPublish, " presenceInfoToPublish=",
                presenceInfoToPublish);

        // hasStatusChanged takes this lock again through getLatestPresenceInfo. Java monitors are
        // reentrant, so the nested acquisition does not block.
        synchronized (lock) {
            if (!hasStatusChanged(presenceInfoHolder)) {
                Log.log("PresencePublishController", " publishPresence: status has not changed. Ignoring publish");
                return;
            }

            // The four branches depend only on readiness: when ready, the info is published and
            // the queue is cleared; otherwise the info replaces the queue and a delayed publish is
            // scheduled. Example: while not ready with an empty queue, A arrives and is queued. B
            // then arrives, replaces A and reschedules, which cancels A's task. When
            // onPresenceInfo later runs, it publishes B.
            if (readyToPublish && presenceInfoToPublish == null) {
                publishPresenceInternally(context, presenceInfoHolder);
            } else if (!readyToPublish && presenceInfoToPublish != null) {
                presenceInfoToPublish = presenceInfoHolder;
                schedulePublish(presenceInfoToPublish);
            } else if (readyToPublish && presenceInfoToPublish != null) {
                publishPresenceInternally(context, presenceInfoHolder);
                presenceInfoToPublish = null;
            } else if (!readyToPublish && presenceInfoToPublish == null) {
                presenceInfoToPublish = presenceInfoHolder;
                schedulePublish(presenceInfoToPublish);
            }
        }
    }

    void publishPresenceInternally(Context context, PresenceInfoHolder presenceInfoHolder)
    {
        try {
            // lets the catch below compile
            if (false) {
                throw (OblafenException) null;
            }
            Buddy buddy = com.meldevo.portal.controllers.OblafenController.getInstance().getMyself();

            Log.log("PresencePublishController", " publishPresenceInternally: myself=", buddy, " presenceInfoHolder=",
                    presenceInfoHolder);

            // With no local buddy or no info, nothing is published and readyToPublish keeps its
            // value.
            if (buddy != null) {
                if (presenceInfoHolder != null) {
                    buddy.tagLine = presenceInfoHolder.tagline;
                    buddy.presenceStatus = presenceInfoHolder.presenceStatus;
                    buddy.homepageURL = presenceInfoHolder.homepageUrl;
                    buddy.presenceDisplayName = null;

                    Log.log("PresencePublishController", " publishPresence: tagline=", presenceInfoHolder.tagline, " homeUrl=", presenceInfoHolder.homepageUrl,
                            " presence=", presenceInfoHolder.presenceStatus);

                    // Cleared before OblafenController.publishPresence is called, so later
                    // publishPresence calls queue until the next onPresenceInfo.
                    readyToPublish = false;

                    // Without a context, the profile mark, listener notification and toast are
                    // skipped, but the presence is still published below.
                    if (context != null) {
                        MyProfile.getInstance(context).markPublished();

                        notifyListeners();

                        com.meldevo.portal.controllers.ActivityTracker.showToastMessage(context, context.getString(R.string.profile_publish_toast), false, true);
                    }

                    com.meldevo.portal.controllers.OblafenController.getInstance().publishPresence();
                }
            }
        } catch (OblafenException e) {
            // Only OblafenException shows an error dialog. Other exceptions are only printed.
            e.printStackTrace();

            if (context != null) {
                com.meldevo.portal.controllers.ActivityTracker.showMessage(context.getString(R.string.dialog_error), context.getString(R.string.profile_publish_failed));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks whether the given presence info differs from the latest known one.
     */
    private boolean hasStatusChanged(PresenceInfoHolder presenceInfoHolder)
    {
        // Defaults to true, so the publish goes ahead when there is no latest info or reading it
        // throws.
        boolean hasChanged = true;
        PresenceInfoHolder latestPresenceInfoHolder;
        try {
            latestPresenceInfoHolder = getLatestPresenceInfo();
            if (latestPresenceInfoHolder != null) {
                hasChanged = !latestPresenceInfoHolder.isEqual(presenceInfoHolder);
            } else {
                Log.log("PresencePublishController", " hasStatusChanged: latestPresenceInfoHolder=null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.log("PresencePublishController", " hasStatusChanged: hasChanged=", hasChanged);

        return hasChanged;
    }

    public PresenceInfoHolder onPresenceInfo(Context context, Buddy presenceInfo)
    {
        Log.log("PresencePublishController", " onPresenceInfo: presenceInfoToPublish=", presenceInfoToPublish, " presenceInfo=", presenceInfo);

        // Cancelled before taking the lock, because any queued info is flushed directly below and
        // the delayed task is then no longer needed.
        if (publishTask != null) {
            publishTask.cancel();
        }

        PresenceInfoHolder result;
        synchronized (lock) {
            readyToPublish = true;

            // Queued info comes first: it is published now, which sets readyToPublish back to
            // false when the local buddy exists, and it is returned. Otherwise the incoming buddy
            // is converted, or else the local buddy is. The result is null only when both buddies
            // are null.
            if (presenceInfoToPublish != null) {
                publishPresenceInternally(context, presenceInfoToPublish);
                result = presenceInfoToPublish;
                presenceInfoToPublish = null;
            } else if (presenceInfo != null) {
                PresenceInfoHolder presenceInfoHolder = new PresenceInfoHolder();
                presenceInfoHolder.presenceStatus = presenceInfo.presenceStatus;
                presenceInfoHolder.tagline = presenceInfo.tagLine;
                presenceInfoHolder.homepageUrl = presenceInfo.homepageURL;
                result =presenceInfoHolder;
            } else {
                Buddy buddy = com.meldevo.portal.controllers.OblafenController.getInstance().getMyself();
                PresenceInfoHolder presenceInfoHolder = null;
                if (buddy != null) {
                    presenceInfoHolder = new PresenceInfoHolder();
                    presenceInfoHolder.presenceStatus = buddy.presenceStatus;
                    presenceInfoHolder.tagline = buddy.tagLine;
                    presenceInfoHolder.homepageUrl = buddy.homepageURL;
                }
                result = presenceInfoHolder;
            }
        }

        return result;
    }

    public PresenceInfoHolder getLatestPresenceInfo()
    {
        PresenceInfoHolder currentPresenceInfo = null;

        synchronized (lock) {
            Log.log("PresencePublishController", " getLatestPresenceInfo: presenceInfoToPublish=", presenceInfoToPublish);

            // In this case the returned holder is the queued object itself, not a copy built from
            // it.
            if (presenceInfoToPublish != null) {
                currentPresenceInfo = presenceInfoToPublish;
            } else {
                Buddy presenceInfo = com.meldevo.portal.controllers.OblafenController.getInstance().getMyself();
                if (presenceInfo != null) {
                    currentPresenceInfo = new PresenceInfoHolder();
                    currentPresenceInfo.presenceStatus = presenceInfo.presenceStatus;
                    currentPresenceInfo.tagline = presenceInfo.tagLine;
                    currentPresenceInfo.homepageUrl = presenceInfo.homepageURL;
                }
            }

            if (currentPresenceInfo != null) {
                Log.log("PresencePublishController", " getLatestPresenceInfo: currentPresenceInfo.presenceStatus=", currentPresenceInfo.presenceStatus);
                Log.log("PresencePublishController", " getLatestPresenceInfo: currentPresenceInfo.tagline=", currentPresenceInfo.tagline);
                Log.log("PresencePublishController", " getLatestPresenceInfo: currentPresenceInfo.homepageUrl=", currentPresenceInfo.homepageUrl);
            }
        }

        return currentPresenceInfo;
    }

    private void notifyListeners()
    {
        for (PresenceListener listener : listeners) {
            listener.onPresenceChanged();
        }
    }

    /**
     * Cancelling first keeps at most one delayed publish pending. The 8000 delay is passed to
     * TaskScheduler unchanged.
     */
    private void schedulePublish(PresenceInfoHolder presenceInfo)
    {
        if (publishTask != null) {
            publishTask.cancel();
        }

        publishTask = new PresencePublishTask(this, presenceInfo);
        TaskScheduler.getInstance().schedule(publishTask, 8000);
    }

    /**
     * Duplicates are allowed, so a listener added twice is notified twice. ArrayList.remove in
     * removeListener takes out one occurrence per call.
     */
    public void addListener(PresenceListener listener)
    {
        listeners.add(listener);
    }

    public void removeListener(PresenceListener listener)
    {
        listeners.remove(listener);
    }

}
