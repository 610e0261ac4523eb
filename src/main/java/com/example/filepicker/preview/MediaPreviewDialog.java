/*
 * Shows a preview dialog for an image, video, audio clip or document over a blurred background.
 * Each show method inflates a layout, fills it, and builds a Dialog with the blurred drawable as
 * its window background. It then starts the zoom-in animation, wires dismissal and shows the
 * dialog. The fields dialog, contentView, mediaPlayer, seekBar, the audio text views and completed
 * are shared with the package's listener classes, which dismiss the dialog or drive playback
 * through them. Hiding plays a zoom-out animation, and the dialog is dismissed only when that
 * animation ends. Each show call overwrites dialog and contentView, so an instance tracks only its
 * latest preview.
 */
package com.example.filepicker.preview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.technologyservices.cme.R;
import com.example.filepicker.DrawableIds;
import com.example.filepicker.LayoutIds;
import com.example.filepicker.PickerConfig;
import com.example.filepicker.StringIds;
import com.example.filepicker.ViewIds;
import com.example.filepicker.utils.BlurUtil;
import com.example.filepicker.utils.FileTypeUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class MediaPreviewDialog {
    /**
     * Null until a show method runs; the hide methods check it before animating out.
     */
    Dialog dialog = null;

    /////////////////
    ///for ImageView

    ImageView imageView;

    ///for AudioPlayer
    MediaPlayer mediaPlayer = null;

    View contentView;
    VideoView videoView;
    TextView titleView;
    TextView elapsedView;
    TextView durationView;
    SeekBar seekBar;
    /**
     * Set by PlaybackCompletionListener when the clip ends and read by ProgressTracker to stop
     * moving the seek bar; startPlayback resets it to false.
     */
    boolean completed = false;

    /**
     * Read by configureDismissal: while false, touches neither cancel the dialog nor get
     * listeners.
     */
    private boolean cancelableOnTouch = false;

    /**
     * Static, so the list loaded by the latest showDocument call is shared by every instance.
     */
    public static List<String> supportedTypes;

    /*
    method to show image
     */
    public void showImage(final Context mContext, ImageView tiff, String imagePath){
        // The background is built from the root view of tiff before the dialog is created.
        final BitmapDrawable bitMapDrawable = BlurUtil.createBlurredBackground(mContext, tiff.getRootView());
            /*
       Intialize Preview Dialog (previewImage)
         */
        LayoutInflater inflater = LayoutInflater.from(mContext);
        contentView = inflater.inflate(LayoutIds.mediaPreview, null);
        imageView = (ImageView) contentView.findViewById(ViewIds.previewImage);
        imageView.setVisibility(View.VISIBLE);
        Glide.with(mContext)
                .load(new File(imagePath))
                .apply(new RequestOptions())
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView);
        // StringIds.stringFirst is passed as the dialog's theme argument.
        dialog = new Dialog(mContext, StringIds.stringFirst);

        dialog.getWindow().setBackgroundDrawable(bitMapDrawable);
        dialog.setContentView(contentView);

        //animation
        animateIn(mContext, contentView);
        // Dismissal is configured after the content is set and before show, so the listeners are
        // in place when the dialog appears.
        configureDismissal(imageView);
        dialog.show();
    }

    /*
     method to show video
     */
    public void showVideo(final Context mContext, ImageView tiff, String videoPath){
        final BitmapDrawable bitMapDrawable = BlurUtil.createBlurredBackground(mContext, tiff.getRootView());
        LayoutInflater inflater = LayoutInflater.from(mContext);
        contentView = inflater.inflate(LayoutIds.mediaPreview, null);
        videoView = (VideoView) contentView.findViewById(ViewIds.previewVideo);
        videoView.setVisibility(View.VISIBLE);
        Uri videoUri = Uri.parse(videoPath);
        videoView.setVideoURI(videoUri);
        // Playback starts before the dialog is shown.
        videoView.start();

        dialog = new Dialog(mContext, StringIds.stringFirst);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(bitMapDrawable);
        dialog.setContentView(contentView);

        //animation
        animateIn(mContext, contentView);
        configureDismissal(videoView);
        dialog.show();
    }

    /*
     method to show audio media player
     */
    public void showAudio(final Context mContext, PickerConfig options, String audioPath, String audioName, String audioTime, View view) throws IOException {
        final BitmapDrawable bitMapDrawable = BlurUtil.createBlurredBackground(mContext, view.getRootView());
        LayoutInflater inflater = LayoutInflater.from(mContext);
        contentView = inflater.inflate(LayoutIds.audioPreview, null);

        elapsedView = (TextView) contentView.findViewById(ViewIds.audioElapsed);
        titleView = (TextView) contentView.findViewById(ViewIds.audioTitle);
        durationView = (TextView) contentView.findViewById(ViewIds.audioDuration);
        seekBar = (SeekBar) contentView.findViewById(ViewIds.audioSeekBar);
        titleView.setText(audioName);

        Drawable thumb = ContextCompat.getDrawable(mContext, DrawableIds.seekThumb);
        thumb.setColorFilter(options.spanCount, PorterDuff.Mode.SRC_ATOP);
        seekBar.setThumb(thumb);

        //mediaplayer handling
        mediaPlayer = new MediaPlayer();
        // prepare runs synchronously; if setDataSource or prepare throws IOException, it leaves
        // showAudio before any dialog is created.
        mediaPlayer.setDataSource(audioPath);
        mediaPlayer.prepare();

        dialog = new Dialog(mContext, StringIds.stringFirst);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(bitMapDrawable);
        // The audio panel is placed at the bottom of the window rather than centred.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.setContentView(contentView);

        //animation
        animateIn(mContext, contentView);
        configureDismissal(contentView);

        // Stops playback whenever the dialog is dismissed, whether by the zoom-out animation or
        // otherwise.
        dialog.setOnDismissListener(new PlayerDismissListener(this));
        dialog.show();
        // Playback and progress tracking begin only after the dialog is shown.
        startPlayback(mContext, audioPath);
    }

    /*
     method to show Document options
     */
    public void showDocument(final Context mContext, PickerConfig options, String documentPath, String documentName,
                             String documentType, String documentSize, String lastModified, View view) {
        // The supported type list is reloaded on every call before the icon check below uses it.
        supportedTypes = FileTypeUtils.getSupportedTypes(mContext);
        final BitmapDrawable bitMapDrawable = BlurUtil.createBlurredBackground(mContext, view.getRootView());
        LayoutInflater inflater = LayoutInflater.from(mContext);
        contentView = inflater.inflate(LayoutIds.documentPreview, null);
        TextView docName = (TextView) contentView.findViewById(ViewIds.documentName);
        TextView docPath = (TextView) contentView.findViewById(ViewIds.documentPath);
        TextView docSize = (TextView) contentView.findViewById(ViewIds.documentSize);
        TextView docModified = (TextView) contentView.findViewById(ViewIds.documentModified);
        TextView docType = (TextView) contentView.findViewById(ViewIds.documentType);
        ImageView docIcon = (ImageView) contentView.findViewById(ViewIds.documentIcon);

        docName.setText(documentName);
        docPath.setText(documentPath);
        docSize.setText(documentSize);
        docModified.setText(lastModified);
        docType.setText(documentType);
        //display icon
        final String extension = FileTypeUtils.getExtension(documentPath);
        // Known extensions get a per-type icon with any existing tint removed; any other extension
        // gets the default file icon.
        if(MediaPreviewDialog.supportedTypes.contains(extension)) {

            FileTypeUtils.setFileTypeIcon(mContext, documentPath, docIcon, MediaPreviewDialog.supportedTypes);
            docIcon.clearColorFilter();
        }
        else {
            docIcon.setImageResource(DrawableIds.defaultFileIcon);
        }

        dialog = new Dialog(mContext, StringIds.stringFirst);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(bitMapDrawable);
        dialog.setContentView(contentView);

        //animation
        animateIn(mContext, contentView);
        configureDismissal(contentView);

        // Closing a document preview needs no cleanup, so this dismiss listener does nothing.
        dialog.setOnDismissListener(new NoOpDismissListener(this));
        dialog.show();
    }

    /*
    method to configure dialog dismissal
     */
    private void configureDismissal(View view) {
        // check, whether any dismissing is requested on touch
        dialog.setCanceledOnTouchOutside(cancelableOnTouch);
        // A playing player is stopped before the touch listener is attached. A VideoView gets a
        // touch listener, which consumes the touch; any other view gets a click listener.
        if (cancelableOnTouch && view != null) {
            // stop player if running
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            if (view instanceof VideoView)
                view.setOnTouchListener(new TouchDismissListener(this));
            else
                view.setOnClickListener(new ClickDismissListener(this));
        }
    }

    /**
     * The completion listener is set before start so that the end of the clip is always caught.
     * completed is reset so that ProgressTracker does not stop early because of an earlier clip.
     */
    public void startPlayback(final Context mContext, String path) {
        mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(this, mContext));
        completed = false;
        mediaPlayer.start();
        startProgressTracking();
    }

    /**
     * Each call starts a new tracker thread that polls the player every 200 ms.
     */
    public void startProgressTracking() {
        // update both progress bar and counter of seconds
        new Thread(new ProgressTracker(this)).start();

        // on user interaction with seekbar, forward it to mediaplayer
        seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
    }

    /**
     * Stop is called right after the zoom-out starts, so playback ends before the dialog is
     * dismissed when the animation finishes.
     */
    public void hideAndStop(final Context mContext, View view){
        if (dialog != null && dialog.isShowing()) {
            animateOut(mContext, contentView);
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }
        }
    }

    /**
     * Unlike hideAndStop, this calls stop without a null check, so it needs the player that
     * showAudio creates.
     */
    public void hideAndStopPlayer(final Context mContext, View view){
        if (dialog != null && dialog.isShowing()) {
            animateOut(mContext, contentView);
            mediaPlayer.stop();
        }
    }

    /**
     * Only plays the zoom-out animation; the dialog closes when AnimationEndDismissListener sees
     * the animation end.
     */
    public void hide(final Context mContext, View view){
        if (dialog != null && dialog.isShowing())
            animateOut(mContext, contentView);
    }

    public void animateIn(final Context mContext, View viewToAnimate) {
        Animation animation =  AnimationUtils.loadAnimation(mContext, R.anim.filepicker_zoom_in);
        animation.setAnimationListener(new EnterAnimationListener(this));
        viewToAnimate.startAnimation(animation);
    }

    /**
     * The dialog is dismissed from the animation's end callback rather than here, so the zoom-out
     * stays visible until it finishes.
     */
    public void animateOut(final Context mContext, View viewToAnimate) {
        Animation animation =  AnimationUtils.loadAnimation(mContext, R.anim.filepicker_zoom_out);
        animation.setAnimationListener(new AnimationEndDismissListener(this));
        viewToAnimate.startAnimation(animation);
    }

}
