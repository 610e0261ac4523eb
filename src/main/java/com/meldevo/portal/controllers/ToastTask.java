/*
 * Builds and shows a toast from its stored settings when run. With styled set and a toast view
 * present, it changes the view background, recolors the message text and removes its shadow. The
 * toast is then placed with the stored gravity and a fixed vertical offset of 200 pixels.
 */
package com.meldevo.portal.controllers;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.meldevo.utils.RunnableTask;

final class ToastTask extends RunnableTask {
    int backgroundRes, textColor, duration, gravity;
    boolean styled;
    String message;
    Context context;

    public ToastTask(final Context context, final boolean styled, final String message, final int duration, final int backgroundRes, final int textColor, final int gravity) {
        this.backgroundRes = backgroundRes;
        this.textColor = textColor;
        this.styled = styled;
        this.message = message;
        this.duration = duration;
        this.context = context;
        this.gravity = gravity;
    }

    @Override
    public void doRun() {
        Toast toast = Toast.makeText(context, message, duration);

        // Styling needs the toast's own view; when getView() returns null the toast is shown
        // unstyled.
        if (styled && toast.getView() != null) {
            final View view = toast.getView();
            view.setBackgroundResource(backgroundRes);
            // Relies on the toast layout holding its text in a TextView with id
            // android.R.id.message.
            TextView text = (TextView) view.findViewById(android.R.id.message);
            text.setTextColor(textColor);
            text.setShadowLayer(0, 0, 0, 0);
        }

        toast.setGravity(gravity, 0, 200);
        toast.show();
    }
}
