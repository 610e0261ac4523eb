/*
 * Name-entry page of the multi-page flow hosted by OutTheBoxActivity, showing first and last name
 * fields, a phone extension and an avatar. onCreateView wires the buttons and focus listeners,
 * then refreshUi fills the fields from the cached profile and draws the avatar; focus loss and
 * profile-change callbacks route back into refreshAvatar and refreshUi. Done saves the names
 * through MyProfile, then advances the flow or, in change-name-only mode, finishes the activity.
 * In that mode tapping the avatar can start a camera-and-storage permission flow, and the
 * pendingAction marker survives the permission request and the activity-result round trip so the
 * edit dialog opens once access is granted.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.signin.PermissionType;
import com.meldevo.beam.signin.PermissionsFragment;
import com.meldevo.beam.permission.PermissionHelper;
import com.meldevo.beam.permission.PermissionController;
import com.meldevo.beam.permission.PermissionCallback;
import com.meldevo.beam.views.MyProfile;
import com.meldevo.beam.views.MyProfile.Profile;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import java.util.HashMap;
import java.util.Map;

import oblafen.Uri;

public class OutTheBoxNameFragment extends BaseFragment implements View.OnClickListener, MyProfile.Listener {
    private static final String TAG = "OutTheBoxNameFragment";

    EditText firstNameField;
    EditText lastNameField;
    /**
     * Read from the arguments in onCreateView. True switches the labels to save/cancel, can enable
     * the avatar tap, and makes done and back finish the activity.
     */
    boolean changeNameOnly;
    /**
     * Cached profile, loaded lazily by refreshUi and replaced by onProfileChanged. refreshAvatar
     * does nothing while this is null or while it has its own avatar bitmap.
     */
    Profile profile = null;
    /**
     * Built by openGallery and read again when permission results or activity results arrive, to
     * map permission names back to their type.
     */
    HashMap<PermissionType, String[]> permissionMap;
    /**
     * Marks a gallery open that is waiting on permissions. handleGrantedPermission clears it
     * before showing the dialog, so one request shows the dialog at most once.
     */
    private String pendingAction = null;

    /**
     * The mode goes into the argument bundle so it survives fragment recreation. onCreateView
     * reads it back with false as the default.
     */
    public static OutTheBoxNameFragment newInstance(boolean changeNameOnly) {
        OutTheBoxNameFragment fragment = new OutTheBoxNameFragment();
        Bundle args = new Bundle();
        args.putBoolean("IS_CHANGE_NAME_ONLY", changeNameOnly);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration is skipped when the app or profile object is missing. onDestroy applies the
        // same guard before unregistering.
        if (BeamApp.getInstance() != null && BeamApp.getInstance().getMyProfile() != null) {
            BeamApp.getInstance().getMyProfile().addListener(this);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.log("OutTheBoxNameFragment method=onCreateView");

        final View rootView = inflater.inflate(R.layout.out_the_box_name, container, false);

        rootView.setBackgroundColor(getResources().getColor(R.color.skin_second_color_primary));
        rootView.findViewById(R.id.otb_name_done).setOnClickListener(this);
        rootView.findViewById(R.id.otb_name_back).setOnClickListener(this);
        lastNameField = (EditText) rootView.findViewById(R.id.otb_name_last);
        firstNameField = (EditText) rootView.findViewById(R.id.otb_name_first);

        // refresh avatar when a name field loses focus
        lastNameField.setOnFocusChangeListener(new LastNameFocusListener(this, rootView));
        firstNameField.setOnFocusChangeListener(new FirstNameFocusListener(this, rootView));

        // Back is hidden when alreadyAccepted is set or the app disables going back in this flow.
        if (alreadyAccepted || !BeamApp.getInstance().otbBackEnabled) {
            rootView.findViewById(R.id.otb_name_back).setVisibility(View.GONE);
        }

        // The label comes from the host, so the host must be an OutTheBoxActivity here.
        // Change-name-only mode overwrites this label just below.
        String buttonText = ((OutTheBoxActivity) getActivity()).getNextButtonText(this);
        ((TextView) rootView.findViewById(R.id.otb_name_done_text)).setText(buttonText);

        Bundle args = getArguments();

        if (args != null) {
            // The arguments are read here, not in onCreate, so changeNameOnly is false until the
            // view is built.
            changeNameOnly = args.getBoolean("IS_CHANGE_NAME_ONLY", false);
        }

        if (changeNameOnly) {
            ((TextView) rootView.findViewById(R.id.otb_name_done_text)).setText(R.string.dialog_save);
            ((TextView) rootView.findViewById(R.id.otb_name_back_text)).setText(R.string.dialog_cancel);
            ((TextView) rootView.findViewById(R.id.otb_name_select_text)).setText(R.string.otb_name_header_edit);
            // The avatar becomes clickable only in this mode and only when the app flag is set.
            // Otherwise onClick never receives otb_name_image.
            if(BeamApp.getInstance().displayWizardOutTheBoxProfile) {
                rootView.findViewById(R.id.otb_name_image).setOnClickListener(this);
            }
        }

        // Keeps the soft keyboard hidden when the page appears, even though it holds text fields.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED);

        // Full refresh: unlike the avatar-only refresh posted on profile changes, this copies the
        // profile's names into the fields.
        refreshUi(rootView, false);

        return rootView;
    }

    /**
     * Draws initials only when the profile has no picture. With force set it uses the saved own
     * contact. Otherwise it builds a throwaway Contact from the typed names with leading
     * whitespace stripped: first "  Ann" and last "Lee" give "Ann Lee".
     */
    final void refreshAvatar(View rootView, boolean force) {
        if (profile != null && profile.getAvatar() == null) {
            Contact contact = new Contact();
            contact.displayName = "";

            // The emptiness test uses the untrimmed text. A first name of "   " therefore passes
            // but becomes "", and the check below then adds no separating space, so last " Lee"
            // alone gives "Lee".
            if (!TextUtils.isEmpty(firstNameField.getText().toString())) {
                contact.displayName = firstNameField.getText().toString().replaceAll("^\\s+", "");
            }

            if (!TextUtils.isEmpty(lastNameField.getText().toString())) {
                if (!TextUtils.isEmpty(contact.displayName)) {
                    contact.displayName = contact.displayName + " ";
                }

                contact.displayName = contact.displayName + lastNameField.getText().toString().replaceAll("^\\s+", "");
            }

            // force selects the saved contact so a refresh from the profile ignores unsaved edits,
            // while focus loss previews what is typed.
            Bitmap avatar = UiCommons.getContactAvatarWithInit(force ? ContactHelper.getMyContact(getContext()) : contact, false);
            ((ImageView) rootView.findViewById(R.id.otb_name_image)).setImageBitmap(avatar);
        }
    }

    /**
     * In order, this loads the profile if needed, fills the names unless avatarsOnly is set, tints
     * both fields, shows the extension, sets the picture or the default image, and finally
     * overlays saved-contact initials through refreshAvatar when there is no picture.
     */
    final void refreshUi(View rootView, boolean avatarsOnly) {
        Log.log("OutTheBoxNameFragment: refreshUi: avatarOnly=", avatarsOnly);

        if (profile == null) {
            // Fetched only when nothing is cached; later updates arrive through onProfileChanged.
            profile = MyProfile.getInstance(getActivity().getApplicationContext()).getProfile();
        }

        String extension = null;

        // Any exception from the field, URI or tint steps is printed and swallowed, so the avatar
        // steps below still run.
        try {
            if (!avatarsOnly) {
                lastNameField.setText(profile.getLastName());
                firstNameField.setText(profile.getFirstName());
            }

            // The extension shown is the user part of the local user's URI.
            extension = new Uri(OblafenController.getInstance().getLocalUserUri()).getUserPart();

            int color = getActivity().getResources().getColor(R.color.skin_second_color);

            if (lastNameField.getBackground() != null) {
                lastNameField.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
            if (firstNameField.getBackground() != null) {
                firstNameField.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }

            // When no extension is found, a full refresh shows the unknown-contact text, while an
            // avatar-only refresh shows an empty label.
            if (!avatarsOnly) {
                if (TextUtils.isEmpty(extension)) {
                    extension = getResources().getString(R.string.contact_unknown);
                }
            } else {
                if (TextUtils.isEmpty(extension)) {
                    extension = "";
                }
            }

            ((TextView) rootView.findViewById(R.id.otb_name_phone_text)).setText(extension);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The picture or the default image is set first, and the refreshAvatar call below can then
        // replace the default with initials.
        Bitmap avatar = profile.getAvatar();

        if (avatar == null) {
            ((ImageView) rootView.findViewById(R.id.otb_name_image)).setImageResource(R.drawable.avatar_b_default);
        } else {
            ((ImageView) rootView.findViewById(R.id.otb_name_image)).setImageBitmap(avatar);
        }

        // force is true so the initials come from the saved contact, matching the profile that was
        // just loaded.
        refreshAvatar(rootView, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.log("OutTheBoxNameFragment: onResume:");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.log("OutTheBoxNameFragment: onPause:");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.log("OutTheBoxNameFragment: OnDestroy:");

        // Guarded the same way as the registration in onCreate.
        if (BeamApp.getInstance() != null && BeamApp.getInstance().getMyProfile() != null) {
            BeamApp.getInstance().getMyProfile().removeListener(this);
        }
    }

    /**
     * Reads both fields from the current view, which must exist, and strips only leading
     * whitespace before saving: "  Ann " is saved as "Ann ".
     */
    public void saveName() {
        Log.log("OutTheBoxNameFragment: registerConfig:");

        TextView field = (TextView) getView().findViewById(R.id.otb_name_first);
        String firstNameTxt = field.getText().toString();
        field = (TextView) getView().findViewById(R.id.otb_name_last);
        String lastNameTxt = field.getText().toString();
        firstNameTxt = firstNameTxt.replaceAll("^\\s+", "");
        lastNameTxt = lastNameTxt.replaceAll("^\\s+", "");

        // save the names without leading whitespace
        MyProfile.getInstance(getActivity().getApplicationContext()).saveName(firstNameTxt, lastNameTxt);

        // In change-name-only mode the activity is closed once the names are saved.
        if (changeNameOnly) {
            getActivity().finish();
        }
    }

    @Override
    public void onClick(View v) {
        Log.log("OutTheBoxNameFragment: onClick:");

        // Clicks are acted on only while the host is an OutTheBoxActivity.
        if (getActivity() instanceof OutTheBoxActivity) {
            if (v.getId() == R.id.otb_name_done) {
                this.saveName();
                ((OutTheBoxActivity) getActivity()).goToNextPage();
            } else if (v.getId() == R.id.otb_name_back) {
                // In change-name-only mode back closes the screen without saving, instead of
                // stepping back a page.
                if (changeNameOnly) {
                    getActivity().finish();
                } else {
                    ((OutTheBoxActivity) getActivity()).goToPreviousPage();
                }
            } else if (v.getId() == R.id.otb_name_image) {
                openGallery();
            }
        }
    }

    /**
     * The pending action and a one-entry map are stored before checking, because
     * onRequestPermissionsResult, onActivityResult and checkIfPermissionChanged read both fields
     * later.
     */
    private void openGallery() {
        Log.logToSinks(TAG, " openGallery");
        pendingAction = "openGallery";
        permissionMap = new HashMap<>();
        permissionMap.put(PermissionType.CameraAndStorage, PermissionsFragment.CAMERA_STORAGE_PERMISSIONS);
        checkPermissions(permissionMap);
    }

    private void checkPermissions(HashMap<PermissionType, String[]> permissionsMap) {

        Log.logToSinks(TAG, "method checkPermissions");
        for (Map.Entry<PermissionType, String[]> entry : permissionsMap.entrySet()) {
            // Marshmallow+
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Below API 23 permissions are granted at install, so the else branch proceeds
                // straight to the granted handling.
                setupPermission(getActivity(), entry.getKey(), entry.getValue());

            } else {
                handleGrantedPermission(entry.getKey());
            }
        }
    }

    /**
     * Only the first permission in the array decides the branch, but every request asks for the
     * whole array with code 81, which onRequestPermissionsResult handles. Nothing happens if any
     * argument is null.
     */
    public void setupPermission(final Activity mActivity, final PermissionType key, final String[] permissionArray) {
        Log.logToSinks(TAG, "method setupPermission ");

        if(mActivity != null && permissionArray != null && key != null) {
            PermissionHelper.checkPermission(mActivity, permissionArray[0], new PermissionCallback() {

                @Override
                public void onPermissionAsk(String permission) {
                    Log.logToSinks(TAG, "method onPermissionAsk : permission =" + key.name());
                    ActivityCompat.requestPermissions(mActivity, permissionArray, 81);
                }

                @Override
                public void onPermissionPreviouslyDenied(String permission) {
                    Log.logToSinks(TAG, "method onPermissionPreviouslyDenied : permission =" + key.name());
                    ActivityCompat.requestPermissions(mActivity, permissionArray, 81);
                }

                @Override
                public void onPermissionDisabled(String permission) {
                    Log.logToSinks(TAG, "method onPermissionDisabled : permission =" + key.name());
                    // The never-ask-again state is passed to the missing-permission dialog along
                    // with the readable names of the requested permissions.
                    boolean isFirstTime = PermissionController.isNeverAskAgain(mActivity, permission);

                    PermissionController.showPermissionMissingDialog(OutTheBoxNameFragment.this, isFirstTime, PermissionsFragment.getPermissionNames(permissionMap, permissionArray));
                }

                @Override
                public void onPermissionGranted(String permission) {
                    handleGrantedPermission(key);
                    Log.logToSinks(TAG, "method onPermissionGranted : permission =" + key.name());
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 81:
                // Maps the returned names back to a type through permissionMap. When key is null,
                // no dialog is shown and handleGrantedPermission does nothing.
                PermissionType key = PermissionsFragment.getPermissionKey(permissionMap, permissions);
                Log.logToSinks(TAG, "method onRequestPermissionsResult : key = " + (key != null ? key.name() : ""));
                boolean isRequestSucceeded = true;
                // The first denied entry ends the loop, so at most one dialog appears. An empty
                // permissions array counts as success here.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        isRequestSucceeded = false;

                        if (key != null) {
                            PermissionController.showPermissionMissingDialog(OutTheBoxNameFragment.this, PermissionController.isNeverAskAgain(getActivity(), permissions[i]), key);
                            Log.logToSinks(TAG, "method onRequestPermissionsResult : Some Permission is Denied : " + key.name());
                        }
                        break;
                    }
                }
                if (isRequestSucceeded) {
                    handleGrantedPermission(key);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Acts only for CameraAndStorage while a gallery open is pending. Clearing pendingAction first
     * means a repeated grant cannot open the dialog twice.
     */
    private void handleGrantedPermission(PermissionType key) {
        Log.logToSinks(TAG, "method setGrantedPermission : " + (key != null ? key.name() : ""));

        if (key != null) {
            switch (key) {
                case CameraAndStorage:
                    if (!TextUtils.isEmpty(pendingAction) && "openGallery".equals(pendingAction)) {
                        pendingAction = null;
                        ProfileAvatarEditHelper.showEditOptionsDialog(getActivity());
                    }
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.log("OutTheBoxNameFragment: onActivityResult: requestCode=", requestCode);
        super.onActivityResult(requestCode, resultCode, data);

        // Code 91 triggers a permission recheck; all other codes go to ProfileAvatarEditHelper
        // with this fragment.
        if (requestCode == 91) {
            checkIfPermissionChanged();

        } else {
            ProfileAvatarEditHelper.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    /**
     * If the permissions are now held and a gallery open is still pending, this reruns
     * openGallery, which checks again and can show the dialog. It does nothing if openGallery
     * never ran, because permissionMap is then null.
     */
    public void checkIfPermissionChanged() {
        Log.logToSinks(TAG, "method checkIfPermissionChanged ");

        if (permissionMap != null) {
            for (Map.Entry<PermissionType, String[]> entry : permissionMap.entrySet()) {
                String[] permissions = entry.getValue();

                if (PermissionHelper.hasPermissions(getActivity(), permissions)) {
                    Log.log(TAG, ": checkIfPermissionChanged: permission granted");

                    if (!TextUtils.isEmpty(pendingAction) && "openGallery".equals(pendingAction)) {
                        openGallery();
                    }
                }
            }
        }
    }

    /**
     * Stores the new profile immediately but posts the redraw, so it runs on the view's UI thread.
     * Without a view, only the field is updated.
     */
    @Override
    public void onProfileChanged(Profile myProfile) {
        View rootView = getView();
        profile = myProfile;
        Log.log("OutTheBoxNameFragment: onProfileChanged: view = ", rootView);

        if (rootView != null) {
            // Avatar-only refresh, so text the user is typing in the name fields is not
            // overwritten.
            rootView.post(new AvatarRefreshRunnable(this, rootView));
        }
    }
}
