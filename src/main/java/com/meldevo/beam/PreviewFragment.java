/*
 * Shows a preview of one local file before it is sent and reports the user's OK or Cancel back to
 * the hosting activity. newInstance builds the arguments, getBundle attaches them to a new
 * fragment, onCreate reads them, and onCreateView picks an image, video, audio, vCard or
 * generic-file view from the file's MIME type. Each init method ends in updatePreviewLayout, which
 * shows or hides views by media code. Audio uses one MediaPlayer, shared with
 * PlayPauseClickListener, plus a 0 to 100 seek bar, the isPausePlaying and isSeekChanging flags
 * and a Handler loop that refreshes progress every 50 ms. The compressFile flag starts true, each
 * file type sets it again, and it is returned with the path through
 * PreviewResultListener.onResult.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.Log;
import com.meldevo.utils.VCardHelper;
import com.meldevo.utils.TaskScheduler;
import com.technologyservices.cme.R;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import oblafen.Uri;
import oblafen.vcard.VCard;

/**
 * Handles clicks on OK, Cancel and both compression controls, and listens to the audio seek bar
 * for scrubbing.
 */
public class PreviewFragment extends Fragment implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener {

	// audio related fields
	private TextView minCounter;
	private TextView secCounter;
	private TextView hundredMsecCounter;
	private TextView recordedTimeView;
	/**
	 * Package-visible so PlayPauseClickListener can check isPlaying; it stays null until
	 * prepareAudio runs for an audio file.
	 */
	MediaPlayer mediaPlayer;
	/**
	 * Created with the fragment, so it posts to the looper of the thread that constructs the
	 * fragment; it carries only the progressUpdater loop.
	 */
	Handler handler = new Handler();
	/**
	 * Seek-bar scale: progress values run from 0 to 100 and are mapped to milliseconds against the
	 * player's duration.
	 */
	private final int seekBarMax = 100;
	private PreviewResultListener listener;

	/**
	 * True after a user pause outside a drag; while it is true, updateProgress leaves the seek bar
	 * alone and the next start resumes from playPosition.
	 */
	private boolean isPausePlaying = false;
	/**
	 * True from the start of a seek-bar drag until the next startPlayingRecordAudio; it freezes
	 * automatic progress updates and makes the next start resume from playPosition.
	 */
	private boolean isSeekChanging = false;

	/**
	 * Set only when prepareAudio completes without an exception, so a failed prepare is retried on
	 * the next play.
	 */
	private boolean audioPrepared = false;
	/**
	 * Playback position in milliseconds, taken from the player when pausing and recomputed from
	 * the seek bar in onProgressChanged.
	 */
	int playPosition = 0;
	String imagePath;
	/**
	 * Sent back with the path on OK; images take it from preferences, while video, vCard and
	 * generic files force it to false.
	 */
	boolean compressFile;
	private TextView compressFileText;
	ImageView compressCheckbox;
	boolean isSendToMultiple;
	ArrayList<Uri> remoteUris;
	VideoView videoView;

	ImageView audioPreviewButton;
	SeekBar audioSeekBar;
	View rootView;

	public PreviewFragment() {
	}

	/**
	 * Builds the arguments bundle for {@link #getBundle(Bundle)}.
	 * 
	 * @param imagePath
	 * @param isSendToMultiple
	 * @param remoteUris
	 * 
	 * @return Bundle
	 */
	public static Bundle newInstance(final String imagePath,
			final boolean isSendToMultiple, final ArrayList<Uri> remoteUris) {
		Bundle args = new Bundle();
		Log.debug("PreviewFragment getBundle: show imagePath: " + imagePath);
		// remoteUris must not be null, because its size is read here for the log before anything
		// is stored.
		Log.debug("PreviewFragment getBundle: show remoteUris: "
				+ remoteUris.size() + " > " + remoteUris.toString());
		// These keys must match the ones onCreate reads; the path key is also the extra name
		// endActivity returns.
		args.putString("com.meldevo.beam.PreviewActivity.image_path", imagePath);
		args.putBoolean("EXTRA_IS_SEND_TO_MULTIPLE",
				isSendToMultiple);
		args.putParcelableArrayList("EXTRA_REMOTE_URI", remoteUris);
		return args;
	}

	public static PreviewFragment getBundle(Bundle b) {
		final PreviewFragment fragment = new PreviewFragment();
		fragment.setArguments(b);

		return fragment;
	}

	static View displayLoadedImage(PreviewFragment fragment, Bitmap bitmap, View rootView) {
		// lets the background image loader show the decoded bitmap
		return fragment.showImagePreview(bitmap, rootView);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Any failed cast is rethrown as ClassCastException, so a host that is not a
			// PreviewResultListener fails at attach time rather than at the first result.
			listener = (PreviewResultListener) activity;
		} catch (final Exception e) {
			throw new ClassCastException(activity.toString()
					+ " must implement PreviewFragmentListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			Bundle args = getArguments();
			imagePath = args.getString("com.meldevo.beam.PreviewActivity.image_path");

			remoteUris = args.getParcelableArrayList("EXTRA_REMOTE_URI");
			isSendToMultiple = args
					.getBoolean("EXTRA_IS_SEND_TO_MULTIPLE", false);
		}

		// The default applies for every type; the init methods then overwrite it, for example to
		// false for plain files.
		compressFile = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.preview_fragment, container,
				false);

		try {

			// With no path or no remote targets, the fragment cancels at once and returns no view.
			if (TextUtils.isEmpty(imagePath) || remoteUris == null
					|| remoteUris.size() == 0) {
				// in case we dont have remote uris to send
				endActivity(false);
				return null;
			}

			TextView okText = (TextView) rootView
					.findViewById(R.id.btn_ok_text);
			if (isSendToMultiple) {
				okText.setText(getString(R.string.dialog_select));
			}

			View btnOk = rootView.findViewById(R.id.btn_ok);
			btnOk.setOnClickListener(this);

			View btnCancel = rootView.findViewById(R.id.btn_cancel);
			btnCancel.setOnClickListener(this);

			compressCheckbox = (ImageView) rootView
					.findViewById(R.id.compress_file_image_checkbox);
			compressFileText = (TextView) rootView
					.findViewById(R.id.compress_file_text);
			compressCheckbox.setOnClickListener(this);
			compressFileText.setOnClickListener(this);

			// The checks below run in order, and image, video and audio match by substring, so
			// "video/mp4" goes to initAsVideo; a null or unmatched type such as "application/pdf"
			// falls through to initAsFile.
			final String mimeType = ActivityTracker.getMimeType(imagePath);
			Log.debug("PreviewActivity: onCreate mimeType=" + mimeType);
			if (mimeType != null && mimeType.contains("image")) {
				return initAsImageAsync(rootView);
			} else if (mimeType != null && mimeType.contains("video")) {
				return initAsVideo(rootView);
			} else if (mimeType != null && mimeType.contains("audio")) {
				return initAsAudio(rootView);
			} else if (mimeType != null
					&& (mimeType.equals("text/vcard") || mimeType
							.equals("text/x-vcard"))) {
				return initAsVcard(rootView);
			} else {
				return initAsFile(rootView);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any setup failure shows an info dialog and returns the partly wired layout instead
			// of propagating; the cast assumes the inflated view's context is an Activity.
			ActivityTracker.showDialog((Activity) rootView.getContext(),
					getString(R.string.dialog_info), getString(R.string.camera_integration_failed_to_load_files),
					true);

			return rootView;
		}
	}

	final void playVideo() {
		// Does nothing when the video is already playing, so repeated taps don't restart it.
		if (!videoView.isPlaying()) {
			videoView.requestFocus();
			videoView.start();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}

			if (progressUpdater != null) {
				// Stops the 50 ms progress loop so it no longer runs against the released player.
				handler.removeCallbacks(progressUpdater);
			}

			Log.info("PreviewActivity: onDestroy: run gc");
			// Ensure all memory is cleaned up
			System.gc();
			System.gc();
			Log.info("PreviewActivity: onDestroy: run gc done");

		} catch (Throwable thr) {
			thr.printStackTrace();
		}
	}

	private View initAsImageAsync(final View rootView) {
		if (rootView != null) {

			Log.info("PreviewActivity: initAsImageAsync: getApplicationContext()=",
					rootView.getContext().getApplicationContext());
			Log.info("PreviewActivity: initAsImageAsync: remoteUris.size()=",
					remoteUris.size());
			// The compression preference sets the initial checkbox state; the layout shows it
			// checked, so only the disabled case needs a new icon.
			compressFile = PreferencesController.isPictureCompressEnabled(getActivity()
					.getApplicationContext());
			if (!compressFile)
				compressCheckbox
						.setImageResource(R.drawable.contact_picker_unchecked_white);

			Log.debug("PreviewActivity: initAsImageAsync: displaying image");

			// Decoding runs in BitmapCaptureTask with no delay, and meanwhile the view is returned
			// in loading state 0.
			TaskScheduler.schedule(new BitmapCaptureTask(this), 0);
			
			return this.updatePreviewLayout(false, 0, rootView);
		}
		return rootView;
		
	}

	/**
	 * Show bitmap in PreviewActivity fullsecreen
	 * 
	 * @param bp
	 *            - image that will be displayed
	 * @param rootView
	 *            - layout of fragment
	 * @return the updated view
	 */
	View showImagePreview(final Bitmap bp, final View rootView) {
		if (rootView != null) {

			// Reads the preference again when the bitmap arrives, so the checkbox matches the
			// setting at display time.
			compressFile = PreferencesController.isPictureCompressEnabled(getActivity()
					.getApplicationContext());
			if (!compressFile)
				compressCheckbox
						.setImageResource(R.drawable.contact_picker_unchecked_white);

			ImageView imageView = (ImageView) rootView
					.findViewById(R.id.image);

			imageView.setImageBitmap(bp);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// always set fullsecreen
			RelativeLayout.LayoutParams lgImageView = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			imageView.setLayoutParams(lgImageView);
			
			// State 1 hides the loading indicator shown by initAsImageAsync.
			return this.updatePreviewLayout(false, 1, rootView);
		}
		return rootView;
	}

	private boolean isL0Device() {
		return "l0".equals(Build.DEVICE);
	}

	/**
	 * Each run calls updateProgress, which posts this runnable again after 50 ms, so it forms a
	 * repeating loop.
	 */
	Runnable progressUpdater = new Runnable() {

		public void run() {
			updateProgress();
		}
	};

	private View initAsAudio(final View rootView) {

		Log.debug("PreviewActivity: initAsAudio");
		if (rootView != null) {

			final ImageView image = (ImageView) rootView
					.findViewById(R.id.image);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			image.setImageResource(R.drawable.icon_share_music);
			// The size label comes from the file's byte length as formatted by
			// UiCommons.formatFileSize.
			final String text = UiCommons.formatFileSize(new File(imagePath)
					.length());
			TextView tvFileName = (TextView) rootView
					.findViewById(R.id.file_name);
			TextView tvFileSize = (TextView) rootView
					.findViewById(R.id.file_size);

			// Shows the text after the last separator, for example "song.mp3" from
			// "/sdcard/music/song.mp3"; a path without a separator is shown whole.
			tvFileName.setText(imagePath.substring(imagePath
					.lastIndexOf(File.separator) + 1));
			tvFileName.setEllipsize(TextUtils.TruncateAt.MIDDLE);
			tvFileName.setSingleLine();
			tvFileSize.setText(text);

			audioSeekBar = (SeekBar) rootView
					.findViewById(R.id.audio_recorder_seek_bar);
			audioSeekBar.setOnSeekBarChangeListener(this);

			minCounter = (TextView) rootView
					.findViewById(R.id.audio_recorder_min_counter);
			secCounter = (TextView) rootView
					.findViewById(R.id.audio_recorder_sec_counter);
			hundredMsecCounter = (TextView) rootView
					.findViewById(R.id.audio_recorder_100msec_counter);
			recordedTimeView = (TextView) rootView
					.findViewById(R.id.audio_recorder_recorded_time);

			if ((imagePath.trim().length() == 0 || imagePath != null)
					&& (!audioPrepared || (mediaPlayer == null))) {
				// recordedTimeView must already be looked up above, because prepareAudio writes
				// the total duration into it.
				prepareAudio(imagePath);
			}

			// Shows the starting position and starts the 50 ms refresh loop.
			updateProgress();
			audioPreviewButton = (ImageView) rootView
					.findViewById(R.id.audio_preview);
			audioPreviewButton.setOnClickListener(new PlayPauseClickListener(
					this));

			return this.updatePreviewLayout(false, 5, rootView);
		}
		
		return rootView;
	}

	private View initAsVideo(final View rootView) {
		if (rootView != null) {

			final ImageView iv = (ImageView) rootView.findViewById(R.id.image);
			final ImageView playIcon = (ImageView) rootView
					.findViewById(R.id.image_icon);
			// The video starts at once only when Build.DEVICE is "l0"; on other devices a
			// thumbnail with a play icon is shown until it is tapped.
			final boolean showVideo = isL0Device();

			videoView = (VideoView) rootView.findViewById(R.id.video);
			videoView.setVisibility(View.INVISIBLE);

			// The controller is anchored to a separate view in the layout and drives the VideoView
			// through setMediaPlayer.
			final AnchoredMediaController mc = new AnchoredMediaController(this,
					rootView.getContext(),
					rootView.findViewById(R.id.media_controller_anchor));
			mc.setMediaPlayer(videoView);
			videoView.setVideoPath(imagePath);
			videoView.setMediaController(mc);

			final Bitmap bitmap = ActivityTracker.createVideoThumbnail(imagePath);

			// Without a thumbnail the user sees a toast and the host activity is asked to finish,
			// but the listener and layout setup below still run.
			if (bitmap == null) {
				Toast.makeText(getContext(), R.string.preview_video_error, Toast.LENGTH_SHORT).show();
				this.getActivity().finish();
			} else {
				// fit video image by screen size
				Display display = this.getActivity().getWindowManager()
						.getDefaultDisplay();
				Point size = new Point();
				display.getSize(size); // available only on API >= 13
				int newWidth = size.x;
				int newHeight = size.y;
				// Scales the thumbnail to fill one screen dimension while keeping its aspect
				// ratio. For a 1080x1920 screen, a 480x640 portrait frame becomes 1440x1920 and a
				// 640x480 landscape frame becomes 1080x810.
				if (bitmap.getHeight() > bitmap.getWidth()) {
					newWidth = (int) ((float) newHeight / (float) bitmap
							.getHeight() * (float) bitmap.getWidth());
				} else {
					newHeight = (int) ((float) newWidth / (float) bitmap
							.getWidth() * (float) bitmap.getHeight());
				}

				Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap,
						newWidth, newHeight, false);
				iv.setImageBitmap(scaledBitmap);
				iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
				playIcon.setImageResource(R.drawable.icon_play_btn_big);
			}

			// Tapping the thumbnail swaps it for the VideoView and starts playback.
			iv.setOnClickListener(new VideoPlayClickListener(this, iv,
					playIcon));
			// Compression is not offered for video, and case 2 of updatePreviewLayout hides its
			// controls.
			compressFile = false;
			
			return this.updatePreviewLayout(showVideo, 2, rootView);
		}
		
		return rootView;
	}

	private View initAsVcard(final View rootView) {

		final VCard vObj = VCardHelper.parseVCard(imagePath);
		// Not valid VCard format, going back to initAsFile().
		if (vObj == null) {
			return initAsFile(rootView);
		}

		if (rootView != null) {

			final String text = UiCommons.formatFileSize(new File(imagePath)
					.length());

			TextView tvFileName = (TextView) rootView
					.findViewById(R.id.file_name);
			TextView tvFileSize = (TextView) rootView
					.findViewById(R.id.file_size);

			final ImageView circle = (ImageView) rootView
					.findViewById(R.id.contact_row_avatar_background);
			final ImageView initialsImageView = (ImageView) rootView
					.findViewById(R.id.contact_row_avatar_circle);
			final TextView initialsTextView = (TextView) rootView
					.findViewById(R.id.contact_row_initials);
			// Only vCards get the edit button, which opens the card for editing through
			// VCardEditClickListener.
			rootView.findViewById(R.id.btn_edit_layout).setVisibility(
					View.VISIBLE);

			final LinearLayout previewTextZone = (LinearLayout) rootView
					.findViewById(R.id.preview_text_zone);
			previewTextZone.setGravity(Gravity.LEFT);

			View iv = rootView.findViewById(R.id.image);
			iv.setBackgroundResource(R.drawable.icon_vcard_big);
			
			// the big vcard icon is hidden on wide screens
            final boolean isWideScreen = ActivityTracker.isLandscapeRotation(getActivity());
			Log.info("PreviewActivity: initAsVcard: isWideScreen=", isWideScreen);
            if (isWideScreen) {
                iv.setVisibility(View.GONE);
            }
			
            tvFileSize.setText(text);
			compressFile = false;

			// A photo embedded in the card replaces the initials avatar below.
			Bitmap photo = VCardHelper.getPhoto(vObj);

			tvFileName.setText(vObj.getProperty("FN"));
			tvFileName.setEllipsize(TextUtils.TruncateAt.END);
			tvFileName.setSingleLine();

			String displayName = vObj.getProperty("FN");
			Log.debug("displayName is " + displayName);
			// Initials come from the FN property; when they are empty, the default avatar is used
			// further down.
			String initials = UiCommons.getInitials(displayName);

			initialsTextView.setText(initials);
			initialsTextView.setTextColor(UiCommons.getAvatarTextColor(getActivity()));

			// With a photo, the initials text is hidden and the photo is scaled to the avatar
			// dimensions from resources.
			if (photo != null) {
				initialsTextView.setVisibility(View.GONE);
				initialsImageView.setImageBitmap(ActivityTracker.scaleBitmap(
						photo,
						(int) getActivity().getResources().getDimension(
								R.dimen.contact_common_avatar_size_w),
						(int) getActivity().getResources().getDimension(
								R.dimen.contact_common_avatar_size_h)));
			} else {
				Drawable background = getResources().getDrawable(R.drawable.avatar_circle);
				final int color = UiCommons.getContactCircleColor(displayName, getActivity());
				// SRC_ATOP tints the opaque pixels of the circle drawable with the color UiCommons
				// picks for this display name.
				background.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
				initialsImageView.setImageDrawable(background);
				if (TextUtils.isEmpty(initials)) {
					initialsImageView.setImageResource(R.drawable.avatar_b_default);
					initialsTextView.setVisibility(View.GONE);
				}

			}

			// Tapping the card icon opens it through VCardViewClickListener with a result request.
			rootView.findViewById(R.id.image).setOnClickListener(
					new VCardViewClickListener(this));
			rootView.findViewById(R.id.btn_edit).setOnClickListener(
					new VCardEditClickListener(this));

			return this.updatePreviewLayout(false, 3, rootView);
		}
		
		return rootView;
	}

	/**
	 * Fallback view for any type not handled elsewhere, also used when a vCard file fails to
	 * parse: a generic icon with name and size, and no compression option.
	 */
	final View initAsFile(final View rootView) {
		if (rootView != null) {

			final ImageView image = (ImageView) rootView
					.findViewById(R.id.image);

			final String text = UiCommons.formatFileSize(new File(imagePath)
					.length());
			TextView tvFileName = (TextView) rootView
					.findViewById(R.id.file_name);
			TextView tvFileSize = (TextView) rootView
					.findViewById(R.id.file_size);

			tvFileName.setText(imagePath.substring(imagePath
					.lastIndexOf(File.separator) + 1));
			tvFileName.setEllipsize(TextUtils.TruncateAt.MIDDLE);
			tvFileName.setSingleLine();
			tvFileSize.setText(text);
			compressFile = false;

			image.setImageResource(R.drawable.icons_sending_file_big);
			
			return this.updatePreviewLayout(false, 4, rootView);
		}
		
		return rootView;
	}

	/**
	 * Update layout for {@link PreviewFragment}, hide/show necessary views due
	 * to display active resource
	 * 
	 * @param showVideo
	 *            - if video should be showed
	 * @param mediaType
	 *            - 0 - loading image, 1 - full screen image, 2 - video,
	 *            3 - vcard, 4 - file, 5 - audio
	 * @return - the updated view
	 */
	private View updatePreviewLayout(final boolean showVideo,
			final int mediaType, View rootView) {
		if (rootView != null) {
			// layout_file is shown for every media code; only VideoPlayClickListener hides it
			// later for video.
			rootView.findViewById(R.id.layout_file).setVisibility(View.VISIBLE);
			switch (mediaType) {
			case 0: // image
				rootView.findViewById(R.id.preview_loading).setVisibility(
						View.VISIBLE);
				rootView.findViewById(R.id.image).setVisibility(View.VISIBLE);
				break;
			case 1: // full screen image
				rootView.findViewById(R.id.preview_loading).setVisibility(
						View.GONE);
				rootView.findViewById(R.id.image).setVisibility(View.VISIBLE);
				break;
			case 2: // video
				ImageView iv = (ImageView) rootView.findViewById(R.id.image);
				ImageView playIcon = (ImageView) rootView
						.findViewById(R.id.image_icon);
				// showVideo plays immediately, otherwise the thumbnail and play icon stay visible
				// and layout_video is hidden until tapped.
				if (showVideo) {
					iv.setVisibility(View.GONE);
					playIcon.setVisibility(View.GONE);
					videoView.setVisibility(View.VISIBLE);
					playVideo();
				} else {
					iv.setVisibility(View.VISIBLE);
					playIcon.setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.layout_video).setVisibility(View.GONE);
					// The hidden VideoView is positioned at 2 ms and paused, so it is stopped near
					// the start when the thumbnail tap shows it.
					videoView.seekTo(2);
					videoView.pause();
				}
				rootView.findViewById(R.id.layout_compress).setVisibility(
						View.GONE);
				break;
			case 3: // vcard
				rootView.findViewById(R.id.preview_text_zone).setVisibility(
						View.VISIBLE);
				// the big vcard icon is hidden on wide screens
                final boolean isWideScreen = ActivityTracker.isLandscapeRotation(getActivity());
                if (isWideScreen) {
                	rootView.findViewById(R.id.image).setVisibility(View.GONE);
                } else {
    				rootView.findViewById(R.id.image).setVisibility(View.VISIBLE);
    			}
				
				rootView.findViewById(R.id.contact_row_initials_area)
						.setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.layout_compress).setVisibility(
						View.GONE);
				rootView.findViewById(R.id.preview_loading).setVisibility(
						View.GONE);
				break;
			case 4: // file
				rootView.findViewById(R.id.preview_text_zone).setVisibility(
						View.VISIBLE);
				rootView.findViewById(R.id.image).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.preview_loading).setVisibility(
						View.GONE);
				rootView.findViewById(R.id.layout_compress).setVisibility(
						View.GONE);
				break;
			case 5: // audio
				rootView.findViewById(R.id.preview_text_zone).setVisibility(
						View.VISIBLE);
				rootView.findViewById(R.id.image).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.preview_loading).setVisibility(
						View.GONE);
				rootView.findViewById(R.id.layout_compress).setVisibility(
						View.GONE);
				rootView.findViewById(R.id.layout_audio).setVisibility(
						View.VISIBLE);
				break;
			default:
				break;

			}
		}
		
		return rootView;
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		// The compression checkbox and its text share one handler, so either opens the compression
		// prompt.
		if (id == R.id.btn_ok) {
			endActivity(true);
		} else if (id == R.id.btn_cancel) {
			endActivity(false);
		} else if (id == R.id.compress_file_image_checkbox
				|| id == R.id.compress_file_text) {
			showCompressionDialog(v);

		}

	}

	final void startPlayingRecordAudio() {
		Log.debug("PreviewFragment",
				": startPlayingRecordAudio : filePath=" + imagePath);
		try {
			if (imagePath.trim().length() == 0 || imagePath != null) {
				// The player is prepared again only when no successful prepare has happened, and
				// the progress loop restarts with it.
				if (!audioPrepared || (mediaPlayer == null)) {
					prepareAudio(imagePath);
					updateProgress();
				}
				Log.debug("PreviewFragment",
						": startPlayingRecordAudio: isPausePlayingRecordAudio="
								+ isPausePlaying + " isSeekChangePlace="
								+ isSeekChanging);
				// After a pause or a drag, playback resumes at playPosition and both flags are
				// cleared; otherwise it restarts from 0.
				if (isPausePlaying || isSeekChanging) {
					isSeekChanging = false;
					isPausePlaying = false;
					audioSeekBar.setProgress(getPlayingProgress(playPosition));
				} else {
					playPosition = 0;
					audioSeekBar.setProgress(0);
					audioSeekBar.setMax(seekBarMax);
				}
				Log.debug("PreviewFragment",
						": startPlayingRecordAudio: SEEK_BAR_FRAGMENT="
								+ seekBarMax);
				// Seeks before start so the player and the seek bar agree; mediaPlayer is still
				// null here if preparing failed, and the catch below logs it.
				mediaPlayer.seekTo(playPosition);
				audioSeekBar.setEnabled(true);
				Log.debug("PreviewFragment",
						": startPlayingRecordAudio : mp.getDuration() ="
								+ mediaPlayer.getDuration());
				mediaPlayer.start();
				// The button shows the pause image during playback; pausePlayingRecordAudio
				// restores the play image.
				audioPreviewButton
						.setImageResource(R.drawable.audio_recorder_pause_preview_button);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.debug("PreviewFragment",": Click: audio_recorder_play_button ERROR");
		}
	}

	private void displayPlayTime(final int millisecond) {
		Log.debug("PreviewFragment",
				": displayPlayTime: playTime=" + millisecond);
		Log.debug("PreviewFragment",
				": displayPlayTime: String.format playTime="
						+ String.format("%d min, %d sec", TimeUnit.MILLISECONDS
								.toMinutes((long) millisecond), TimeUnit.MILLISECONDS
								.toSeconds((long) millisecond)
								- TimeUnit.MINUTES
										.toSeconds(TimeUnit.MILLISECONDS
												.toMinutes((long) millisecond))));

		try {
			// Splits milliseconds into tenths, seconds and minutes: 83456 ms gives tenth 4,
			// seconds 23 and minutes 1, drawn as minutes, ":", seconds and ":" plus the tenth
			// digit.
			int hundredMsec = (millisecond / 100) % 10;
			int sec = (millisecond / 1000) % 60;
			int min = (millisecond / 1000) / 60;
			String hundredMsecString = Integer.toString(hundredMsec);
			String secString = AudioRecorderActivity
					.padTwoDigits(Integer.toString(sec));
			String minString = AudioRecorderActivity
					.padTwoDigits(Integer.toString(min));

			minCounter.setText(minString + ":");
			secCounter.setText(secString);
			hundredMsecCounter.setText(":" + hundredMsecString);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the " / mm:ss" suffix for the total length, for example minutes 2 and seconds 5 for
	 * 125000 ms, with both parts passed through AudioRecorderActivity.padTwoDigits.
	 */
	private String getDurationText(int duration) {
		Log.debug("PreviewFragment",
				": getDurationTime: duration=" + duration);
		Log.debug("PreviewFragment",
				": displayPlayTime: String.format duration="
						+ String.format("%d min, %d sec", TimeUnit.MILLISECONDS
								.toMinutes((long) duration), TimeUnit.MILLISECONDS
								.toSeconds((long) duration)
								- TimeUnit.MINUTES
										.toSeconds(TimeUnit.MILLISECONDS
												.toMinutes((long) duration))));
		// "?" is returned when formatting throws.
		String result = "?";

		try {
			int sec = (duration / 1000) % 60;
			int min = (duration / 1000) / 60;
			String secString = AudioRecorderActivity
					.padTwoDigits(Integer.toString(sec));
			String minString = AudioRecorderActivity
					.padTwoDigits(Integer.toString(min));

			result = " / " + minString + ":" + secString;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}

	/**
	 * Loads audioPath into the shared player synchronously and shows its total duration;
	 * exceptions are only printed, leaving audioPrepared unchanged.
	 */
	private void prepareAudio(final String audioPath) {
		Log.debug("PreviewFragment", ": prepareAudio: audioPath="
				+ audioPath);
		try {
			if (mediaPlayer == null) {

				mediaPlayer = new MediaPlayer();

				mediaPlayer.setOnCompletionListener(new CompletionResetListener(this));
			} else {
				// A reused player is reset to idle first, because setDataSource is only accepted
				// in that state.
				mediaPlayer.reset();
			}
			mediaPlayer.setDataSource(audioPath);

			mediaPlayer.prepare();
			mediaPlayer.setLooping(false);
			// Replaces the listener set at creation, so after any prepare, completion is handled
			// by CompletionProgressListener.
			mediaPlayer.setOnCompletionListener(new CompletionProgressListener(
					PreviewFragment.this));
			recordedTimeView
					.setText(getDurationText(mediaPlayer.getDuration()));
			audioPrepared = true;
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	public void updateProgress() {
		if (mediaPlayer != null) {
			// While the user has paused or is dragging, the seek bar keeps its position.
			if (!isPausePlaying && !isSeekChanging) {
				audioSeekBar.setProgress(getPlayingProgress(mediaPlayer
						.getCurrentPosition()));
			}
			// Reschedules progressUpdater, which calls back here; the loop runs while mediaPlayer
			// is non-null and ends when onDestroy removes the callback.
			handler.postDelayed(progressUpdater, 50);
		}
	}

	/**
	 * Maps a position in milliseconds to seek-bar units and refreshes the time counters as a side
	 * effect.
	 */
	private int getPlayingProgress(int playTime) {

		long result = 0;
		try {
			// Integer math: 1500 ms of a 3000 ms file gives 1500 * 100 / 3000 = 50. A zero
			// duration or a null player throws and is caught, so the result stays 0.
			result = Math.round(playTime * seekBarMax / mediaPlayer.getDuration());

			displayPlayTime(playTime);
			Log.debug("PreviewFragment",
					": getPlayingProgress: progress = ", result);
		} catch (Exception e) {
			e.printStackTrace();
			Log.debug("PreviewFragment",": getPlayingProgress ERROR");

		}

		return (int) result;
	}

	/**
	 * Also fires for setProgress calls from updateProgress, since fromUser is not checked, so
	 * playPosition follows the bar during both playback and dragging.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

		try {
			// Reads the bar itself rather than the progress argument; mediaPlayer must exist, or
			// the exception is caught and logged.
			playPosition = calculatePosition(audioSeekBar.getProgress(),
					mediaPlayer.getDuration());
			displayPlayTime(playPosition);
		} catch (Exception e) {
			e.printStackTrace();
			Log.debug("PreviewFragment",": onProgressChanged ERROR");
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		Log.debug("PreviewFragment",": onStartTrackingTouch");
		try {
			// Set before pausing, so pausePlayingRecordAudio does not mark a user pause and the
			// drag end resumes playback.
			isSeekChanging = true;
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				pausePlayingRecordAudio();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.debug("PreviewFragment",": onStartTrackingTouch ERROR");
		}

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		Log.debug("PreviewFragment",
				": onStopTrackingTouch: audioSeekBar.getProgress()="
						+ audioSeekBar.getProgress());
		try {
			displayPlayTime(playPosition);
			// Resumes after a drag unless the user had paused before it; in that case the new
			// playPosition is used on the next play.
			if (!isPausePlaying) {
				startPlayingRecordAudio();
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.debug("PreviewFragment",": onStopTrackingTouch ERROR");
		}

	}

	final void pausePlayingRecordAudio() {
		Log.debug("PreviewFragment", ": pausePlayingRecordAudio");
		try {
			if (mediaPlayer != null) {
				// Stores the position before pausing so a later start resumes exactly here.
				playPosition = mediaPlayer.getCurrentPosition();
				mediaPlayer.pause();
				// A pause caused by a drag leaves isPausePlaying false, so onStopTrackingTouch can
				// restart playback.
				if (!isSeekChanging) {
					isPausePlaying = true;
				}

				audioPreviewButton
						.setImageResource(R.drawable.audio_recorder_preview_button);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showCompressionDialog(View v) {
		final Context context = v.getContext();
		showOfferCompressionChoiceDialog(context, imagePath, compressFile);
	}

	private void endActivity(boolean success) {
		Log.debug("PreviewFragment: endActivity: compressFile=", compressFile);
		// Nothing is reported when the fragment is detached. OK sends the path and compressFile in
		// an Intent with RESULT_OK, and Cancel sends RESULT_CANCELED with no Intent.
		if (getActivity() != null) {
			if (success) {
				Intent intent = new Intent();
				intent.putExtra("com.meldevo.beam.PreviewActivity.image_path",
						imagePath);
				intent.putExtra("compress_file",
						compressFile);
				listener.onResult(Activity.RESULT_OK,
						intent);
			} else {
				listener.onResult(Activity.RESULT_CANCELED, null);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.debug("PreviewActivity : onResume");
		// vCard previews are rebuilt on every resume, parsing imagePath again, so the name, photo
		// and initials shown match the file at that moment.
		final String mimeType = ActivityTracker.getMimeType(imagePath);
		if (mimeType != null
				&& (mimeType.equals("text/vcard") || mimeType
						.equals("text/x-vcard"))) {
			initAsVcard(rootView);
		}
	}

	private void showOfferCompressionChoiceDialog(final Context context,
			final String imgpath, final boolean currentValue) {
		Log.debug("PReviewFragment : showOfferCompressionChoiceDialog : filepath = ",
				imagePath, ", isCompress = ", currentValue);

		// The prompt runs as a CompressPromptTask given the path and the current flag; this method
		// does not change compressFile itself.
		new CompressPromptTask(this).execute(imgpath,currentValue);
	
	}

	/**
	 * Maps seek-bar progress back to milliseconds using the same 0 to 100 scale: progress 50 of a
	 * 3000 ms file gives 1500.
	 */
	public int calculatePosition(int progress, int duration) {
		return (int) (((double) progress / (double) 100 * (double) duration));
	}

}
