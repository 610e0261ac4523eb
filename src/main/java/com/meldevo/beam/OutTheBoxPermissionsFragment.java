/*
 * Wizard page where the user enters a first and last name and picks a profile image in one of
 * three modes: 1 is a built-in avatar, 2 is a photo from the gallery or camera, 3 is a bitmap
 * drawn from the typed initials. onCreateView builds the avatar row and routes clicks to onClick,
 * then initProfile prefills names and image from the saved profile or the device's own vCard. Mode
 * switches, avatar clicks and picture results all write selectedBitmap, which saveProfile uploads
 * on a background thread when Next is pressed, before the activity moves on. Photos arrive through
 * onActivityResult, either directly, after a crop step, or via background loaders shown behind a
 * progress dialog.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldevo.beam.app.AppPreferences;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.cropimage.CropImageActivity;
import com.meldevo.beam.views.FileTransferPopupItemsAdapter;
import com.meldevo.beam.views.MyProfile;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.tool.FileUtils;
import com.meldevo.utils.Log;
import com.meldevo.utils.VCardHelper;
import com.technologyservices.cme.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import oblafen.device.DeviceSupport;
import oblafen.vcard.VCard;
import oblafen.vcard.VCardField;

public class OutTheBoxPermissionsFragment extends BaseFragment implements View.OnClickListener {

	private View avatarOptionContainer;
	private View picOptionContainer;
	private View initialsOptionContainer;
	private EditText firstNameEdit;
	private EditText lastNameEdit;
	/**
	 * Counter for the ids of avatar views built in code. onCreate sets it to 9000 and
	 * createAvatarView pre-increments it, so the first avatar gets id 9001.
	 */
	private int nextViewId;
	private ImageView initialsImage;
	private ImageView pictureImage;
	private View avatarContainer;
	private String takePhotoFilePath;
	private ArrayList<ImageView> avatarViews;
	private ArrayList<TextView> avatarLabels;
	/**
	 * Resource ids of the built-in avatars, in display order. While it is empty, onCreateView adds
	 * no tiles and avatarViews stays empty.
	 */
	public static final int[] avatarResIds = new int[] {};
	/**
	 * 1 avatar, 2 picture, 3 initials. setModeSelection treats any value other than 1 or 2 with
	 * its initials branch.
	 */
	private int modeSelection;
	/**
	 * Set by onPictureLoaded. In mode 2 the picture preview replaces the others only when this is
	 * true.
	 */
	private boolean pictureSelected;
	/**
	 * Bitmap that saveProfile uploads. Mode switches, avatar clicks, name edits in mode 3 and
	 * loaded pictures all overwrite it, so the last one set wins.
	 */
	private Bitmap selectedBitmap;
	/**
	 * Package-private so DismissOnBackKeyListener can close it with the back key.
	 */
	Dialog dialog;
	private FileTransferPopupItemsAdapter popupAdapter;
	Handler handler = new Handler();
	/**
	 * Read and set by AvatarLayoutListener, and cleared in onResume.
	 */
	protected boolean layoutAdjusted = false;
	private final int initialSelection = -1;
	/**
	 * When true, createAvatarView hides every avatar from index 3 on.
	 */
	private boolean isLimited;
	private View firstAvatarView = null;
	private ProgressDialog progressDialog;
	boolean active = true;

	// Lets other classes in this package hand over a loaded picture.
	static void access$1700(OutTheBoxPermissionsFragment fragment, Bitmap bitmap) {
		fragment.onPictureLoaded(bitmap);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 9000 is the base for generated ids; see createAvatarView.
		this.nextViewId = 9000;
		this.takePhotoFilePath = null;
		this.avatarViews = new ArrayList();
		this.avatarLabels = new ArrayList();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.wizard_personal_infos, container, false);
		final LinearLayout avatarExamplesLayout = (LinearLayout) view.findViewById(R.id.examples_container);
		final LinearLayout avatarDotsLayout = (LinearLayout) view.findViewById(R.id.avatar_dot_layout);
		
		// The centering listener is attached only when this resource flag is true. Otherwise the
		// avatar row keeps the padding from its layout.
		if (getResources().getBoolean(R.bool.out_the_box_profile_pic_centered)) {
			final ViewTreeObserver vto = view.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new AvatarLayoutListener(this, view, avatarExamplesLayout));
		} 
		int imageViewIndex = 0;
		
		for (final int resId : OutTheBoxPermissionsFragment.avatarResIds) {
			// The flag reduces to !isLimited || imageViewIndex < 3. With isLimited set, indexes 0,
			// 1 and 2 show, and later tiles are still added but are GONE.
			final ImageView avatarImageView = this.createAvatarView(resId, !this.isLimited || (this.isLimited && (imageViewIndex < 3)));
			avatarExamplesLayout.addView((View) avatarImageView);
			this.avatarViews.add(avatarImageView);

			// The null check means only the first tile added is recorded.
			if (this.firstAvatarView == null) {
				this.firstAvatarView = avatarImageView;
			}
			++imageViewIndex;
		}

		this.initialsImage = (ImageView) view.findViewById(R.id.selected_initials);
		this.pictureImage = (ImageView) view.findViewById(R.id.selected_picture);
		this.avatarContainer = view.findViewById(R.id.avatar_container);

		// All option containers, the picture preview and Next share this fragment's onClick, which
		// dispatches on the view id.
		this.pictureImage.setOnClickListener(this);
		view.findViewById(R.id.wizard_next).setOnClickListener(this);
		view.findViewById(R.id.use_avatar_container).setOnClickListener(this);
		view.findViewById(R.id.use_pic_container).setOnClickListener(this);
		view.findViewById(R.id.use_initials_container).setOnClickListener(this);
		this.avatarOptionContainer = view.findViewById(R.id.use_avatar_container);
		this.picOptionContainer = view.findViewById(R.id.use_pic_container);
		this.initialsOptionContainer = view.findViewById(R.id.use_initials_container);
		this.firstNameEdit = ((EditText) view.findViewById(R.id.first_name));
		this.lastNameEdit = ((EditText) view.findViewById(R.id.last_name));
		// One watcher instance serves both name fields.
		final NameTextWatcher nameTextWatcher = new NameTextWatcher(this);
		this.firstNameEdit.addTextChangedListener(nameTextWatcher);
		this.lastNameEdit.addTextChangedListener(nameTextWatcher);
		// Runs after the watchers are attached, so the setText calls inside initProfile also reach
		// them.
		this.initProfile(view);

		return view;
	}

	/**
	 * Prefers the saved profile and falls back to the own vCard. Example: both profile names are
	 * empty, NICKNAME is Ann and the two N fields are Lee and Kim. The first field gives lastName
	 * "Lee", the second appends " Kim", so the result is first "Ann" and last "Lee Kim".
	 */
	private void initProfile(final View view) {

		final MyProfile.Profile beamProfile = BeamApp.getInstance().getMyProfile().getProfile();
		Bitmap currentAvatar = beamProfile.getAvatar();
		String firstName = beamProfile.getFirstName();
		String lastName = beamProfile.getLastName();
		
		Log.log("WizardPersonalInfoFragment", " initProfile: MyProfile: firstName=", firstName, " lastName=", lastName, " currentAvatar=", currentAvatar);
		
		final VCard vcard = VCardHelper.getOwnVCard(this.getActivity());
		
		// vCard names are used only when both profile names are empty. A single non-empty profile
		// name keeps both profile values.
		if (TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName)) {
			firstName = vcard.getValue("NICKNAME");
			
			// Without this, += on a null lastName would start the string with "null".
			if (lastName == null) {
				lastName = "";
			}
			
			int nameFieldIndex = 0;
			for (final VCardField field : vcard.findFields("N")) {
				// nameFieldIndex is only a flag that puts a space before every field after the
				// first.
				if (nameFieldIndex != 0) {
					lastName += " ";
				}
				lastName += field.value;
				nameFieldIndex = 1;
			}
			Log.log("WizardPersonalInfoFragment", " initProfile: ME: firstName=", firstName, " lastName=", lastName);
		}
		// Empty values leave the field's existing text untouched.
		if (!TextUtils.isEmpty(firstName)) {
			this.firstNameEdit.setText((CharSequence) firstName);
		}
		if (!TextUtils.isEmpty(lastName)) {
			this.lastNameEdit.setText((CharSequence) lastName);
		}
		// The vCard photo is consulted only when the profile has no avatar. If the data does not
		// decode, decodeByteArray gives null and the page starts in avatar mode.
		if (currentAvatar == null) {
			final String avatarEncoded = vcard.getValue("PHOTO;ENCODING=BASE64;JPEG");
			
			if (avatarEncoded != null) {
				final byte[] avatarBytes = Base64.decode(avatarEncoded, 0);
				currentAvatar = BitmapFactory.decodeByteArray(avatarBytes, 0, avatarBytes.length);
			}
			Log.log("WizardPersonalInfoFragment", " initProfile: ME: currentAvatar=", currentAvatar);
		}
		// onPictureLoaded must run first: it sets pictureSelected and fills the picture preview,
		// which mode 2 then reads into selectedBitmap.
		if (currentAvatar != null) {
			this.onPictureLoaded(currentAvatar);
			this.setModeSelection(2);
		} else {
			this.setModeSelection(1);
		}
	}

	/**
	 * Builds one avatar tile: 120 dp square, 10 dp side margins, 15 dp bottom padding, a
	 * selectable background, and this fragment as click handler. Ids come from nextViewId, so
	 * onClick and selectAvatar can match tiles by id.
	 */
	public ImageView createAvatarView(final int avatarResourceId, final boolean isAllowed) {
		final ImageView avatarImageView = new ImageView(this.getActivity());
		
		if (!isAllowed) {
			// GONE tiles take no space in the row, so hidden avatars leave no gaps.
			avatarImageView.setVisibility(View.GONE);
		}
		avatarImageView.setId(++this.nextViewId);
		final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(UiCommons.dpToPx(this.getActivity(), 120.0f), UiCommons.dpToPx(this.getActivity(), 120.0f));
		layoutParams.setMargins(UiCommons.dpToPx(this.getActivity(), 10.0f), 0, UiCommons.dpToPx(this.getActivity(), 10.0f), 0);
		avatarImageView.setLayoutParams((android.view.ViewGroup.LayoutParams) layoutParams);
		avatarImageView.setPadding(0, 0, 0, UiCommons.dpToPx(this.getActivity(), 15.0f));
		avatarImageView.setBackgroundResource(R.drawable.otb_profile_container_sel);
		avatarImageView.setImageResource(avatarResourceId);
		avatarImageView.setOnClickListener(this);
		return avatarImageView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clearing the flag makes an AvatarLayoutListener that is still registered pad the row
		// again on its next pass.
		this.layoutAdjusted = false;
		this.getView().setOnKeyListener(new DismissOnBackKeyListener(this));
	}

	public void saveAvatar(final Bitmap currentBitmap) {
		Log.log("WizardPersonalInfoFragment", " saveAvatar:");
		// The upload runs on a named thread, so this returns at once and reports no result here.
		new Thread(new AvatarUploadTask2(this, currentBitmap), "OutTheBoxActivity.setProfilePic").start();
	}

	/**
	 * Marks only the tile whose id matches as selected and clears all the others. With no match,
	 * every tile ends unselected and selectedIndex stays -1.
	 */
	public void selectAvatar(final int clickedViewId) {
		int selectedIndex = -1;
		final Iterator<ImageView> iterator = this.avatarViews.iterator();

		while (iterator.hasNext()) {
			final ImageView avatar = iterator.next();

			if (avatar.getId() == clickedViewId) {
				avatar.setSelected(true);
				selectedIndex = this.avatarViews.indexOf((Object) avatar);
			} 
			else {
				avatar.setSelected(false);
			}
		}
		for (int j = 0; j < this.avatarLabels.size(); ++j) {
			if (selectedIndex == j) {
				// -1 as an ARGB int is 0xFFFFFFFF, opaque white. Labels at other indexes keep
				// their color.
				this.avatarLabels.get(j).setTextColor(-1);
			}
		}
	}

	private void openGallery() {
		try {
			// Request code 1 routes the pick to the gallery branch of onActivityResult. A failure
			// to start, such as no app for the pick, is only logged.
			final Intent intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
			this.startActivityForResult(intent, 1);
		} catch (Exception e) {
			Log.logError(e, "WizardPersonalInfoFragment openGallery: exception");
		}
	}

	/**
	 * Switches the selected/unselected indicators of the three option containers and the visible
	 * preview, then recomputes selectedBitmap for the new mode.
	 */
	private void setModeSelection(final int newSelection) {
		Log.log("WizardPersonalInfoFragment", " setCurrentModeSelection: currentModeSelection=", newSelection, " isPictureSelected=", this.pictureSelected);
		this.modeSelection = newSelection;
		
		if (newSelection == 1) {
			this.avatarOptionContainer.findViewById(R.id.use_avatar_unselected).setVisibility(View.INVISIBLE);
			this.avatarOptionContainer.findViewById(R.id.use_avatar_selected).setVisibility(View.VISIBLE);
			this.picOptionContainer.findViewById(R.id.use_pic_unselected).setVisibility(View.VISIBLE);
			this.picOptionContainer.findViewById(R.id.use_pic_selected).setVisibility(View.INVISIBLE);
			this.initialsOptionContainer.findViewById(R.id.use_initials_unselected).setVisibility(View.VISIBLE);
			this.initialsOptionContainer.findViewById(R.id.use_initials_selected).setVisibility(View.INVISIBLE);
			this.pictureImage.setVisibility(View.INVISIBLE);
			this.avatarContainer.setVisibility(View.VISIBLE);
			this.initialsImage.setVisibility(View.INVISIBLE);
			// Takes the drawable of the first selected tile. If no tile is selected,
			// selectedBitmap keeps its previous value.
			for (int j = 0; j < this.avatarViews.size(); ++j) {
				if (this.avatarViews.get(j).isSelected()) {
					BitmapDrawable bitmapDrawable = (BitmapDrawable) this.avatarViews.get(j).getDrawable();
					if (bitmapDrawable != null) {
						this.selectedBitmap = bitmapDrawable.getBitmap();
						break;
					}
				}
			}
		} 
		else if (newSelection == 2) {
			this.avatarOptionContainer.findViewById(R.id.use_avatar_unselected).setVisibility(View.VISIBLE);
			this.avatarOptionContainer.findViewById(R.id.use_avatar_selected).setVisibility(View.INVISIBLE);
			this.picOptionContainer.findViewById(R.id.use_pic_unselected).setVisibility(View.INVISIBLE);
			this.picOptionContainer.findViewById(R.id.use_pic_selected).setVisibility(View.VISIBLE);
			this.initialsOptionContainer.findViewById(R.id.use_initials_unselected).setVisibility(View.VISIBLE);
			this.initialsOptionContainer.findViewById(R.id.use_initials_selected).setVisibility(View.INVISIBLE);
			// Without a loaded picture, the previews stay as they were.
			if (this.pictureSelected) {
				this.pictureImage.setVisibility(View.VISIBLE);
				this.avatarContainer.setVisibility(View.INVISIBLE);
				this.initialsImage.setVisibility(View.INVISIBLE);
			}
			// The bitmap is taken only if the preview holds one. Switching to mode 2 before any
			// picture therefore keeps the previous selectedBitmap.
			BitmapDrawable bitmapDrawable = (BitmapDrawable) this.pictureImage.getDrawable();
			if (bitmapDrawable != null) {
				final Bitmap bitmap = bitmapDrawable.getBitmap();
				if (bitmap != null) {
					this.selectedBitmap = bitmap;
				}
			}
		} 
		else {
			this.avatarOptionContainer.findViewById(R.id.use_avatar_unselected).setVisibility(View.VISIBLE);
			this.avatarOptionContainer.findViewById(R.id.use_avatar_selected).setVisibility(View.INVISIBLE);
			this.picOptionContainer.findViewById(R.id.use_pic_unselected).setVisibility(View.VISIBLE);
			this.picOptionContainer.findViewById(R.id.use_pic_selected).setVisibility(View.INVISIBLE);
			this.initialsOptionContainer.findViewById(R.id.use_initials_unselected).setVisibility(View.INVISIBLE);
			this.initialsOptionContainer.findViewById(R.id.use_initials_selected).setVisibility(View.VISIBLE);
			this.pictureImage.setVisibility(View.INVISIBLE);
			this.avatarContainer.setVisibility(View.INVISIBLE);
			// Relies on modeSelection having been set to 3 above, because updateInitialsAvatar
			// returns early in any other mode.
			this.updateInitialsAvatar();
			this.pictureImage.setVisibility(View.INVISIBLE);
			this.avatarContainer.setVisibility(View.INVISIBLE);
			this.initialsImage.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns at once outside mode 3, so it can be called on every edit. Example: first "Ann" and
	 * last "Lee" build the display name "Ann Lee", which UiCommons renders into the initials
	 * bitmap that becomes selectedBitmap.
	 */
	final void updateInitialsAvatar() {
		if (this.modeSelection != 3) {
			return;
		}
		final Contact contact = new Contact();
		
		if (!TextUtils.isEmpty((CharSequence) this.firstNameEdit.getText().toString())) {
			contact.displayName = this.firstNameEdit.getText().toString();
		}
		if (!TextUtils.isEmpty((CharSequence) this.lastNameEdit.getText().toString())) {
			if (!TextUtils.isEmpty((CharSequence) contact.displayName)) {
				contact.displayName = contact.displayName + " ";
			}
			contact.displayName = contact.displayName + this.lastNameEdit.getText().toString();
		}
		final Bitmap contactAvatarWithInit = UiCommons.getContactAvatarWithInit(contact, false);
		this.initialsImage.setImageBitmap(contactAvatarWithInit);
		this.selectedBitmap = contactAvatarWithInit;
	}

	@Override
	public void onClick(final View view) {
		// Clicks are handled only while the host is OutTheBoxActivity.
		final int clickedViewId = view.getId();
		
		if (this.getActivity() instanceof OutTheBoxActivity) {
			if (clickedViewId == R.id.wizard_next) {
				Log.log("WizardPersonalInfoFragment", " onClick: next clicked");
				// In initials mode, Next does nothing while both names are empty. For example,
				// mode 3 with both fields blank makes the condition false. Every other mode always
				// saves and advances.
				if (this.modeSelection != 3 || (!TextUtils.isEmpty((CharSequence) this.firstNameEdit.getText()) || !TextUtils.isEmpty((CharSequence) this.lastNameEdit.getText()))) {
					this.saveProfile();
					((OutTheBoxActivity) this.getActivity()).goToNextPage();
				}
			}
			else if (clickedViewId == R.id.use_avatar_container) {
				this.setModeSelection(1);
			} 
			else if (clickedViewId == R.id.use_pic_container) {
				this.setModeSelection(2);
			} 
			else if (clickedViewId == R.id.use_initials_container) {
				this.setModeSelection(3);
			} 
			else {
				// Views with no fixed id, such as avatar tiles, land here. A failed lookup or
				// dismiss is caught, so the avatar check below still runs.
				try {
					final FileTransferPopupItemsAdapter.FileTransferItem itemForView = this.popupAdapter.getItemForView(view);

					if (itemForView == FileTransferPopupItemsAdapter.FileTransferItem.take_photo) {
						// The path also goes into preferences, because the camera branch of
						// onActivityResult reads it from there, not from this field.
						this.takePhotoFilePath = this.startTakePhoto();
						AppPreferences.putString(this.getActivity(), "PREF_AVATAR_TAKE_PHOTO_FILE_PATH", this.takePhotoFilePath);
						this.dialog.dismiss();
					} 
					else if (itemForView == FileTransferPopupItemsAdapter.FileTransferItem.photo) {
						this.openGallery();
						this.dialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Avatar tiles pass through the else branch above before reaching this check.
			// selectedBitmap follows the tile only when selectAvatar left it selected.
			if(avatarViews.contains(view)) {
				this.selectAvatar(view.getId());
	
				if (view.isSelected()) {
					this.selectedBitmap = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
				}
			}
		}
	}

	/**
	 * Routes results by request code: 1 is a gallery pick, 9977 and 9988 are camera captures that
	 * lead to a crop, and 9966 is the crop result. Any result other than RESULT_OK is ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

      	this.getActivity();

		this.getActivity();

		if (resultCode != Activity.RESULT_OK) {
			return;
		} 
		// Request code 1 with null data falls into the else branch, where neither inner check
		// matches, so nothing happens.
		if (requestCode == 1 && data != null) {
			Uri uri = data.getData();
			if (uri == null || uri.toString().length() == 0) {
				ActivityTracker.showAlertDialog(this.getActivity(), this.getString(R.string.dialog_info), this.getString(R.string.beamdialog_gallery_invalid_intent), true);
				return;
			}

			final String[] filePathColumn = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME };
			final Cursor cursor = getActivity().getContentResolver().query(uri, filePathColumn, null, null,null);
			
			Log.log((Object) data);
			Log.logToSinks("WizardPersonalInfoFragment", " onActivityResult: selectedFile=", uri);
			// The query above used the original URI. The rewritten one feeds isLiveUri,
			// getPathFromUri and the loaders, and getPathFromUri rejects the rewritten form with
			// the not-supported message.
			if (uri.toString().startsWith("content://com.android.gallery3d.provider")) {
				uri = Uri.parse(uri.toString().replace("com.android.gallery3d", "com.google.android.gallery3d"));
			}
			Log.logToSinks("WizardPersonalInfoFragment", " onActivityResult: cursor=", cursor);
			// A cursor means the resolver knows the URI. Live URIs load on a thread behind a
			// progress dialog; others resolve to a file path and are resized here on the UI
			// thread.
			if (cursor != null) {
				cursor.moveToFirst();
				if (UiCommons.isLiveUri(uri)) {
					try {
						showProgressDialog();
						new LoadImageThread(this, uri).start();
					} catch (Exception e) {
						Log.logError(e, "WizardPersonalInfoFragment onActivityResult: failed to handle selected file");
						FileTransferActivity.showErrorDialog(getActivity(), getString(R.string.dialog_error), getString(R.string.filetransfer_sent_file_failed));
					}
				} 
				else {
					try {
						String selectedImagePath = getPathFromUri(getActivity(), uri);
						Log.log("WizardPersonalInfoFragment", " onActivityResult: selected path=", selectedImagePath);
						if (this.getActivity() instanceof OutTheBoxActivity) {
							onPictureLoaded(ActivityTracker.resizeImageFile(selectedImagePath));
						}
					} catch (Exception e) {
						Log.logError(e, "WizardPersonalInfoFragment onActivityResult: failed to handle selected file");
						this.showMessage(this.getActivity(), this.getString(R.string.dialog_error), this.getString(R.string.filetransfer_sent_file_failed));
					}
				}
			} 
			else if (uri != null && uri.toString().length() > 0) {
				// With no cursor but a non-empty URI, the image is still loaded in the background.
				showProgressDialog();
				final LoadImageTask loadImageTask = new LoadImageTask(this, uri);
				new Thread(loadImageTask).start();
				
			} 
			else {
				Log.logToSinks("WizardPersonalInfoFragment", " onActivityResult: unhandled case");
				this.showMessage(this.getActivity(), this.getString(R.string.dialog_error), this.getString(R.string.filetransfer_sent_file_failed));
			}
		} 
		else {
			if(requestCode == 9977 || requestCode == 9988) {
				if (resultCode == Activity.RESULT_OK) {
					// Camera flow: the path is read back from preferences, the image is resized
					// and saved as avatarTemp.jpg in the cache dir, then passed to
					// CropImageActivity under "image-path" with request code 9966.
					String selectedImagePath = AppPreferences.getString(getActivity(), "PREF_AVATAR_TAKE_PHOTO_FILE_PATH", null);
					Bitmap resizeImageFile = ActivityTracker.resizeImageFile(selectedImagePath);
					Log.log("WizardPersonalInfoFragment", " onActivityResult: usePicture: path=", selectedImagePath);
					String tempFileLocation = CropImageActivity.saveBitmap(resizeImageFile, getActivity().getCacheDir() + File.separator + "avatarTemp.jpg");
					Log.log("WizardPersonalInfoFragment", " onActivityResult: usePicture: filePath=", tempFileLocation);
					Intent cropImageActIntent = new Intent(getActivity(), CropImageActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("image-path", tempFileLocation);
					cropImageActIntent.putExtras(bundle);
					// NO_HISTORY keeps the crop screen off the back stack once the user leaves it.
					cropImageActIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					startActivityForResult(cropImageActIntent, 9966);
				}
			}
			else {
				if(requestCode == 9966) {
					if (resultCode == Activity.RESULT_OK && this.getActivity() instanceof OutTheBoxActivity) {
		      			OutTheBoxActivity outTheBoxActivity = (OutTheBoxActivity) getActivity();
		      			// The crop screen returns its output path under the same "image-path" key.
		      			// decodeFile returns null for a file it cannot decode.
		      			String shortPath = data.getExtras().getString("image-path");
		      			Bitmap resizeImageFile = BitmapFactory.decodeFile(shortPath);
		      			Log.log("WizardPersonalInfoFragment", " onActivityResult: usePicture: image=", resizeImageFile);
		      			onPictureLoaded(resizeImageFile);
					}
				}
			}
		}
	}
	
	public void showMessage(final Activity activity, final String title, final String message) {
		// Posting to the UI thread lets worker threads call this.
		activity.runOnUiThread((Runnable) new ShowAlertTask(this, activity, title, message));
	}
	
	private void showProgressDialog() {
		this.progressDialog = new ProgressDialog(this.getActivity());
		// Not cancelable, so only hideProgressDialog closes it. Style 0 is the spinner style, and
		// each call replaces the stored reference with a new dialog.
		this.progressDialog.setCancelable(false);
		this.progressDialog.setProgressStyle(0);
		this.progressDialog.setMessage((CharSequence) this.getResources().getString(R.string.dialog_loading));
		this.progressDialog.show();
	}

	final void hideProgressDialog() {
		// Does nothing if no dialog has been shown yet.
		if (this.progressDialog != null) {
			this.progressDialog.dismiss();
		}
	}
	
	/**
	 * Resolves a content URI to the path in its DATA column. Google gallery URIs, and non-empty
	 * URIs the resolver returns no cursor for, throw with the not-supported message. "" is
	 * returned only for an empty URI string with no cursor. The cursor is closed in finally on
	 * every path.
	 */
	public String getPathFromUri(final Activity activity, final Uri data) throws Exception {
		final String[] projection = { MediaStore.Images.Media.DATA };
		final Cursor cursor = activity.getContentResolver().query(data, projection, (String) null, (String[]) null, (String) null);
		
		try {
			if (cursor != null) {
				cursor.moveToFirst();
				final int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (data.toString().startsWith("content://com.google.android.gallery3d")) {
					throw new Exception(activity.getString(R.string.filetransfer_picasa_not_supported));
				}
				return cursor.getString(columnIndex);
			}
			if (data != null && data.toString().length() > 0) {
				throw new Exception(activity.getString(R.string.filetransfer_picasa_not_supported));
			}
			return "";
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Starts a capture and returns the prepared output path, or null if none was prepared. When
	 * isHwmDevice is true, the in-app camera returns with code 9977. Elsewhere the system camera
	 * intent returns with 9988, and it gets an explicit output file only when
	 * supportsProximityScreenLock is true.
	 */
	public String startTakePhoto() {
		String takePhotoFilePath = null;
		if(DeviceSupport.isHwmDevice()) {
			CameraCaptureActivity.start(this.getActivity(), false, 9977);
		}
		else {
			final Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
			if (DeviceSupport.supportsProximityScreenLock()) {
				try {
					// If creating the file throws, the camera still starts without an output extra
					// and null is returned.
					final File file = UiCommons.createTakePhotoFile(this.getActivity());
					takePhotoFilePath = file.getAbsolutePath();
					BeamApp.getInstance().lastMessageText = takePhotoFilePath;
					cameraIntent.putExtra("output", FileUtils.fromFileToExternalWriting(this.getContext(), file));
					cameraIntent.putExtra("android.intent.extras.CAMERA_FACING", 1);
					Log.logToSinks("WizardPersonalInfoFragment", " startTakePictureActivity: takePhotoFilePath=", takePhotoFilePath);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			this.startActivityForResult(cameraIntent, 9988);
		}
		return takePhotoFilePath;
	}
	
	/**
	 * Shows the bitmap in the picture preview, hides the avatar row and marks a picture as chosen.
	 * It leaves modeSelection unchanged and touches views, so it must run on the UI thread.
	 */
	void onPictureLoaded(final Bitmap selectedBitmap) {
		Log.log("WizardPersonalInfoFragment", " onPictureLoaded: bitmap=", selectedBitmap);
		this.pictureImage.setImageBitmap(selectedBitmap);
		this.pictureImage.setVisibility(View.VISIBLE);
		this.avatarContainer.setVisibility(View.INVISIBLE);
		this.pictureSelected = true;
		this.selectedBitmap = selectedBitmap;
	}
	
	private void saveProfile() {
		Log.log("WizardPersonalInfoFragment", " saveProfile");
		
		// With nothing chosen, the first tile's image is the fallback; with no tiles, no upload
		// starts.
		if (this.selectedBitmap == null && !this.avatarViews.isEmpty()) {
			this.selectedBitmap = ((BitmapDrawable) this.avatarViews.get(0).getDrawable()).getBitmap();
		}
		
		final String firstName = this.firstNameEdit.getText().toString();
		final String lastName = this.lastNameEdit.getText().toString();
		Log.log("WizardPersonalInfoFragment", " saveProfile: firstName=", firstName, " lastName=", lastName, " currentAvatar=", this.selectedBitmap);
		if (this.selectedBitmap != null) {
			this.saveAvatar(this.selectedBitmap);
		}
		
		// The name is saved only if at least one part is non-empty. The avatar upload has already
		// been started without waiting.
		if (!TextUtils.isEmpty(firstName) || !TextUtils.isEmpty(lastName)) {
			BeamApp.getInstance().getMyProfile().saveName(firstName, lastName);
		}
	}
}
