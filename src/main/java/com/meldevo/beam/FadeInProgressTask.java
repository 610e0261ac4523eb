/*
 * Reveals the chat message list with a fade-in animation and hides the loading progress bar, but
 * only while the chat activity is still open.
 */
package com.meldevo.beam;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

class FadeInProgressTask extends RunnableTask {

    private final LoadChatHistoryTask loadTask;

    FadeInProgressTask(LoadChatHistoryTask loadTask) {
        this.loadTask = loadTask;
    }

    @Override
    public void doRun() {
        if (loadTask.activity != null && !loadTask.activity.isFinishing()) {
            // The animation loaded is R.anim.fadein; the list is made visible first so the
            // animation shows it appearing.
            Animation manimFadeout =
                AnimationUtils.loadAnimation(loadTask.activity.getContext(), R.anim.fadein);
            loadTask.activity.getMessageList().setVisibility(View.VISIBLE);
            loadTask.activity.getMessageList().startAnimation(manimFadeout);
            loadTask.activity.findViewById(R.id.progressbar_loading).setVisibility(View.GONE);
        }
    }

}
