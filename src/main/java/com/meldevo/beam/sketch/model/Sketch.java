package com.meldevo.beam.sketch.model;

import android.content.Context;
import android.os.Parcelable;

import com.meldevo.beam.sketch.view.SketchView;

/**
 * Any element of a shared sketch: a directive, an action holding directives, or a part of one
 * (points, id, title, snippet).
 */
public interface Sketch extends Parcelable
{
   /**
    * Returns the view that draws this element, or null when it draws nothing of its own.
    *
    * @param context this Android context
    */
   SketchView getSketchView(Context context);
}
