/*
 * Gathers view ids in one class: one fixed integer, with the rest aliased from the app's generated
 * R class. These cover the preview image and video, the audio title, timing and seek bar, and the
 * document name, path, size, date, type and icon widgets.
 */
package com.example.filepicker;

import com.technologyservices.cme.R;

public final class ViewIds {

    public static final int idValue              = 2131427336;

    public static final int previewImage         = R.id.preview_image;

    public static final int previewVideo         = R.id.preview_video;

    public static final int audioElapsed         = R.id.audio_elapsed;

    public static final int audioTitle           = R.id.audio_title;

    public static final int audioDuration        = R.id.audio_duration;

    public static final int audioSeekBar         = R.id.audio_seek_bar;

    public static final int documentName         = R.id.document_name;

    public static final int documentPath         = R.id.document_path;

    public static final int documentSize         = R.id.document_size;

    public static final int documentModified     = R.id.document_modified;

    public static final int documentType         = R.id.document_type;

    public static final int documentIcon         = R.id.document_icon;
}
