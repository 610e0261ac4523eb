package com.meldevo.beam.sketch.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.meldevo.beam.sketch.view.SketchView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A list of directives sent together (the "actions" element).
 */
public class SketchAction implements Sketch {

    public static final Parcelable.Creator<SketchAction> CREATOR = new Parcelable.Creator<SketchAction>() {
        @Override
        public SketchAction createFromParcel(Parcel source) {
            return new SketchAction(source);
        }

        @Override
        public SketchAction[] newArray(int size) {
            return new SketchAction[size];
        }
    };

    private final SketchDirective[] mSketchDirectives;

    SketchAction(SketchDirective[] directives) {
        mSketchDirectives = directives;
    }

    private SketchAction(Parcel in) {
        Parcelable[] parcelables = in.readParcelableArray(SketchAction.class.getClassLoader());
        mSketchDirectives = new SketchDirective[parcelables != null ? parcelables.length : 0];
        for (int i = 0; i < mSketchDirectives.length; i++) {
            mSketchDirectives[i] = (SketchDirective) parcelables[i];
        }
    }

    public SketchDirective[] getSketchDirectives() {
        return mSketchDirectives;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelableArray(mSketchDirectives, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * An action draws nothing itself; its directives have their own views.
     */
    @Override
    public SketchView getSketchView(Context context) {
        return null;
    }

    @Override
    public String toString() {
        return "SketchAction: [ mSketchDirectives = " + Arrays.toString(mSketchDirectives) + " ]";
    }

    public static final class Builder {
        private final List<SketchDirective> mDirectives = new ArrayList<SketchDirective>();

        public Builder() {
        }

        public Builder addDirective(SketchDirective directive) {
            mDirectives.add(directive);
            return this;
        }

        public Builder setDirectives(SketchDirective[] directives) {
            mDirectives.clear();
            if (directives != null) {
                mDirectives.addAll(Arrays.asList(directives));
            }
            return this;
        }

        public SketchAction build() {
            return new SketchAction(mDirectives.toArray(new SketchDirective[mDirectives.size()]));
        }
    }
}
