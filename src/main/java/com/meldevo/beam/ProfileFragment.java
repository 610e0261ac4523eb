/*
 * An Android fragment showing the user's own profile card (name, phone number and avatar) and
 * tappable areas that open settings, sharing, about, feedback, Wi-Fi call forwarding, a disclaimer
 * and sign-out. The static profile is loaded in onCreateView and kept current by
 * ProfileRefreshTask, which reloads it and then runs ProfileRefreshUiTask on the UI thread to fill
 * nameView, phoneView and avatarView. Refreshes are queued from onCreateView, onResume, onStart
 * when logged in, onServiceReady, and onProfileChanged. The fragment registers as a MyProfile
 * listener in onResume and removes itself in onPause, so change callbacks arrive only while it is
 * resumed.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionMenu;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.dialog.DialogHelper;
import com.meldevo.beam.views.ContactPickerBuilder;
import com.meldevo.beam.views.CustomContextMenu;
import com.meldevo.beam.views.CustomContextMenu.CustomMenuItem;
import com.meldevo.beam.views.MyProfile;
import com.meldevo.beam.views.MyProfile.Profile;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.android.ActivityHost;
import com.meldevo.portal.android.views.OnKeyboardEventListener;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.CompletionListener;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.ShareHelper;
import com.meldevo.tool.Cap2Utilities;
import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;
import com.technologyservices.cme.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProfileFragment extends Fragment
        implements View.OnClickListener, TextView.OnEditorActionListener, ContactListener, ContactsActionListener, HomeMenuHost,
        MyProfile.Listener, ActivityHost, OnKeyboardEventListener, CompletionListener {


    /**
     * Static, so every instance shares it. It is written here, by ProfileRefreshTask and by
     * onProfileChanged, and stays null until first loaded.
     */
    static Profile profile;
    /**
     * These three views are bound in onCreateView and are null before that, which is why setActive
     * checks nameView.
     */
    TextView nameView;
    TextView phoneView;
    ImageView avatarView;

    /**
     * Creates the fragment with an empty arguments bundle; no arguments are read anywhere in this
     * class.
     */
    public static ProfileFragment newInstance() {
        return newInstanceWithArgs(new Bundle());
    }

    private static ProfileFragment newInstanceWithArgs(Bundle arguments) {
        ProfileFragment fragment = new ProfileFragment();
        fragment.setArguments(arguments);
        return fragment;
    }


    /**
     * Builds a list popup that mirrors the options menu. onPrepareOptionsMenu fills a
     * CustomContextMenu with the same items as the options bar. Each item's title goes into a map
     * with the single key "title", which SimpleAdapter binds to text1. The click listener gets the
     * same menu object, so row positions map back to item values in order.
     */
    @Override
    public ListPopupWindow getPopupWindow() {
        ListPopupWindow popup = UiCommons.createPopupWindow(this.getActivity());

        CustomContextMenu menu = new CustomContextMenu();
        // Clears the menu and then adds items, so the popup holds About and Settings only when
        // profile_vcard_display_dots_menu is true, and is empty otherwise.
        onPrepareOptionsMenu(menu);
        List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
        for (CustomMenuItem item : menu.items) {
            Map<String, Object> dataMapElement = new HashMap<String, Object>();
            dataMapElement.put("title", item.title);
            dataList.add(dataMapElement);
        }
        popup.setAdapter(new SimpleAdapter(this.getActivity(), dataList, R.layout.context_popup_menu_item
                , new String[]{"title"}, new int[]{android.R.id.text1}));
        popup.setOnItemClickListener(new PopupMenuItemClickListener(this, menu, popup));
        return popup;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this call, the framework does not call onCreateOptionsMenu or
        // onPrepareOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }


    /**
     * Inflates the card layout and makes this fragment the click listener of the fixed areas. The
     * disclaimer, feedback and Wi-Fi call-forward areas are made visible and wired only when their
     * resource flags are true. The call-forward area also needs wifiCallForwardEnabled in the app
     * config. Otherwise these areas keep the visibility set in the layout and get no listener.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View createdView = null;
        createdView = inflater.inflate(R.layout.profile_vcard_extended, container, false);

        createdView.findViewById(R.id.profile_settings_area).setOnClickListener(this);
        createdView.findViewById(R.id.profile_share_incoming_call_area).setOnClickListener(this);
        createdView.findViewById(R.id.profile_share_myprofile_area).setOnClickListener(this);
        createdView.findViewById(R.id.profile_tell_a_friend_area).setOnClickListener(this);
        createdView.findViewById(R.id.avatar_photo_area).setOnClickListener(this);
        createdView.findViewById(R.id.profile_about_area).setOnClickListener(this);
        createdView.findViewById(R.id.profile_name_area).setOnClickListener(this);
        if (getResources().getBoolean(R.bool.show_disclaimer_menu)) {
            View disclaimer_area = createdView.findViewById(R.id.profile_disclaimer_area);
            disclaimer_area.setVisibility(View.VISIBLE);
            disclaimer_area.setOnClickListener(this);
        }

        if (getResources().getBoolean(R.bool.profile_screen_feedback_visible)) {
            View feedback_area = createdView.findViewById(R.id.profile_feedback_area);
            feedback_area.setVisibility(View.VISIBLE);
            feedback_area.setOnClickListener(this);
        }

        if (this.getResources().getBoolean(R.bool.profile_screen_wifi_calling_call_forward_visible)
                && BeamApp.getConfig().wifiCallForwardEnabled) {
            View wifiCallForwardArea = createdView.findViewById(R.id.profile_call_forwarding_wifi_call_area);
            wifiCallForwardArea.setVisibility(View.VISIBLE);
            wifiCallForwardArea.setOnClickListener(this);
        }

        createdView.findViewById(R.id.profile_force_close_area).setOnClickListener(this);

        // The Wi-Fi calling information area is hidden on every create and again on each service
        // start.
        hideWifiCallingInfo(createdView);
        nameView = (TextView) createdView.findViewById(R.id.profile_name);
        phoneView = (TextView) createdView.findViewById(R.id.profile_phone);
        avatarView = (ImageView) createdView.findViewById(R.id.avatar_circle);
        // This logs the static profile before it is reloaded, so it shows either the value left by
        // an earlier instance or null.
        Log.log("ProfileVcardScreen: onCreate: mProfile = ", profile);
        profile = BeamApp.getInstance().getMyProfile().getProfile();
        // A delay of 0 queues the refresh on the scheduler rather than running it inline. The task
        // reloads the profile again before it fills the views.
        TaskScheduler.schedule(new ProfileRefreshTask(this),0);
        return createdView;
    }

    /**
     * A confirmation dialog in which only the positive button acts, deprovisioning through
     * SignOutClickListener. Cancel passes no listener and just closes the dialog.
     */
    public void showSignOutDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this.getActivity(), 0);
        dialog.setTitle(DialogHelper.buildTitleSpannableFromResources(this.getActivity(), R.string.signout_btn, 0));
        // The description string takes the app name as its format argument.
        dialog.setMessage(this.getActivity().getResources().getString(R.string.profile_force_close_desc, this.getActivity().getResources().getString(R.string.app_name)));
        dialog.setPositiveButton(R.string.signout_btn, new SignOutClickListener(this));
        dialog.setNegativeButton(R.string.dialog_cancel, null);
        AlertDialog connectionAlerDialog = dialog.create();
        connectionAlerDialog.show();
    }

    /**
     * Checks for null because refreshOnServiceStart passes getView(), which is null before
     * onCreateView and after the view is destroyed.
     */
    private void hideWifiCallingInfo(View view) {

        if (view != null) {
            view.findViewById(R.id.profile_wifi_calling_information_area).setVisibility(View.GONE);
        }
    }


    /**
     * Undoes the listener registration made in onResume. An exception while fetching or
     * unregistering the profile is printed and kept inside onPause.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            MyProfile myProfile = BeamApp.getInstance().getMyProfile();
            if (myProfile != null) {
                myProfile.removeListener(this);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }


    @Override
    public void onStart() {
        super.onStart();

        if (BeamApp.isLoggedIn()) {
            refreshOnServiceStart();
        }

    }

    /**
     * Registers for profile changes only when logged in and the profile object exists. The refresh
     * is queued in every case, logged in or not.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (BeamApp.isLoggedIn()) {
            MyProfile myProfile = BeamApp.getInstance().getMyProfile();
            if (myProfile != null) {
                myProfile.addListener(this);
            }
        }
        TaskScheduler.schedule(new ProfileRefreshTask(this),0);
    }

    /**
     * Also reached through onServiceReady. The refresh is skipped when there is no activity or the
     * activity is finishing, and any exception is printed and swallowed.
     */
    public void refreshOnServiceStart() {
        Log.log("ProfileVcardScreen: onStartWithService");
        try {
            hideWifiCallingInfo(this.getView());
            Activity activity = this.getActivity();
            if (activity != null && !activity.isFinishing()) {
                TaskScheduler.schedule(new ProfileRefreshTask(this),0);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.home_info_text);
    }




    /**
     * Dispatches on the id of the tapped view. Most branches open another screen directly. Sharing
     * the profile needs a loaded profile. The incoming-call setting needs a network. The messages
     * area opens only when at least one presence invitation is pending, and shows a short toast
     * otherwise.
     */
    @Override
    public void onClick(View view) {
        int vId = view.getId();
        if (vId == R.id.profile_share_myprofile_area) {
            // Without a loaded profile, the contact picker is not opened; a long toast asks the
            // user to edit the profile instead.
            if (profile != null) {
                ContactPickerBuilder contactPickerBuilder = new ContactPickerBuilder();
                contactPickerBuilder.selectMode = 0;
                contactPickerBuilder.filter = 8;
                contactPickerBuilder.forceTitle = 7;
                contactPickerBuilder.typePicker = 2;
                ContactPickerActivity.start(this.getActivity(), contactPickerBuilder);
            } else {
                Toast.makeText(this.getActivity(), getString(R.string.profile_edit_profile_toast), Toast.LENGTH_LONG).show();
            }
        } else if (vId == R.id.profile_tell_a_friend_area) {
            Cap2Utilities.sendCapReferralRequest("tell_a_friend");
            final String uri = ContactHelper.formatUri(OblafenController.getInstance().getLocalUserUri());
            ShareHelper.sendInvitation(getContext(), uri);
        } else if (vId == R.id.profile_share_incoming_call_area) {
            if (isNetworkAvailable()) {
                final String[] voipDesc = getContext().getResources().getStringArray(R.array.voip_call_setting_desc);
                final String[] voipVal = getContext().getResources().getStringArray(R.array.voip_call_setting_values);
                // The stored bearer preference, or null if it was never set. A stored value goes
                // through toSettingValue before it is looked up in voip_call_setting_values.
                String voipSetting = PreferencesController.getPreference(getActivity(), "USER_PREF_VOICE_VIDEO_BEARER", null);
                if (voipSetting == null) {
                    ChatSettingsHelper.getDefaultVoipSetting();
                } else {
                    ChatSettingsHelper chatSettingsHelper = new ChatSettingsHelper(getActivity());
                    voipSetting = chatSettingsHelper.toSettingValue(voipSetting);
                }
                // indexOf returns -1 when the setting is not in the values array, and Math.max
                // turns that into 0. For example, a missing or unknown value checks the first
                // entry.
                int voipTypeIndex = Arrays.asList(voipVal).indexOf(voipSetting);
                AlertDialog voipChoiceDialog = new AlertDialog.Builder(getActivity(), 0)
                        .setTitle(DialogHelper.buildTitleSpannableFromResources(getActivity(), R.string.settings_voip_call_title, 0)).setSingleChoiceItems(voipDesc, Math.max(0, voipTypeIndex),
                                new VoipChoiceClickListener(this, voipVal))
                        .create();
                voipChoiceDialog.show();
            } else {
                //show connectivity alert
                String title = getString(R.string.beam_dialog_no_data_connectivity);
                boolean error = false;
                ActivityTracker.showToast(getActivity(), title, error, true);
            }

        } else if (vId == R.id.profile_vip_contact_area) {
            MyVIPContactsActivity.start(getActivity());
        } else if (vId == R.id.profile_message_button_area) {
            if (ContactHelper.getPresenceInvitationCount() > 0)
                IncomingPresenceInvitationActivity.start(this.getActivity());
            else
                Toast.makeText(this.getActivity(), getString(R.string.profile_no_invitation), Toast.LENGTH_SHORT).show();
        } else if (vId == R.id.profile_name_area) {
            OutTheBoxActivity.showChangeName(this.getActivity());
        } else if (vId == R.id.avatar_photo_area) {
            // Tapping the avatar opens the same change-name screen as tapping the name.
            OutTheBoxActivity.showChangeName(this.getActivity());
        } else if (vId == R.id.profile_settings_area) {
            BeamSettingsActivity.start(this.getActivity(), false);
        } else if (vId == R.id.profile_wifi_calling_information_area) {
            OutTheBoxActivity.showWifiCallingInformation(this.getActivity());
        } else if (vId == R.id.profile_about_area) {
            AboutActivity.launch(this.getActivity());
        } else if (vId == R.id.profile_call_forwarding_wifi_call_area) {
            WifiCallSettingsActivity.launch(this.getActivity());
        } else if (vId == R.id.profile_feedback_area) {
            FeedBackActivityNew.launch(getActivity(), false);
        } else if (vId == R.id.profile_disclaimer_area) {
            startActivity(new Intent(getActivity(), HotlineActivity.class));
        }
        else if (vId == R.id.profile_force_close_area){
            showSignOutDialog();
        }
    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

    }


    /**
     * Clearing first means repeated prepare calls rebuild the two items instead of adding them
     * again.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        addOptionsMenuItems(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the items without clearing; onPrepareOptionsMenu later clears and re-adds them
        // before the menu is shown.
        addOptionsMenuItems(menu);
    }

    private void addOptionsMenuItems(Menu menu) {

        if (this.getResources().getBoolean(R.bool.profile_vcard_display_dots_menu)) {
            // handleMenuAction matches on item ids 1 and 2. The titles are read from the tracker's
            // current activity, not from this fragment.
            menu.add(0, 1, 0, ActivityTracker.getCurrentActivity().getString(R.string.about_title));
            menu.add(0, 2, 0, ActivityTracker.getCurrentActivity().getString(R.string.contacts_menu_title_settings));
        }
    }

    /**
     * Returns true for every id. Ids other than 1 and 2 do nothing.
     */
    public boolean handleMenuAction(int itemId) {
        if (1 == itemId) {
            AboutActivity.launch(this.getActivity());
        } else if (2 == itemId) {
            BeamSettingsActivity.start(this.getActivity(), false);
        }
        return true;
    }

    @Override
    public void setActive(Context c, boolean hasFocus) {
        // Focus is requested only when gaining focus and only once the views exist.
        if (hasFocus && nameView != null) {
            nameView.requestFocus();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return false;
    }

    /**
     * Called by MyProfile while this fragment is registered. The new profile is stored in the
     * shared static field, and the queued refresh then reloads it from the app's profile.
     */
    @Override
    public void onProfileChanged(Profile p) {
        profile = p;
        Log.logToSinks("ProfileVcardScreen: onProfileChanged");
        TaskScheduler.schedule(new ProfileRefreshTask(this),0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // Every activity result is forwarded, after the superclass handles it, to
        // ProfileAvatarEditHelper along with this fragment.
        ProfileAvatarEditHelper.onActivityResult(this, requestCode,resultCode,imageReturnedIntent);
    }

    /**
     * The callbacks from here down fulfil the implemented interfaces. Those with no body do
     * nothing, and the rest return fixed defaults such as false or 0.
     */
    @Override
    public void onLeave() {

    }


    @Override
    public void onPageChanged(int currentIndex) {

    }

    public void onIndexTextChanged(int index, final String value) {

    }

    @Override
    public void onKeyboardEvent(boolean visible, int height) {

    }

    @Override
    public void setupMenu(Context c, FloatingActionMenu ringFAB) {

    }

    @Override
    public void attachMenu(FloatingActionMenu ringFAB) {

    }

    @Override
    public int getMenuHeight(Context context) {
        return 0;
    }

    public boolean isEnabledFlag() {
        return false;
    }

    public boolean isVisibleFlag() {
        return false;
    }

    /**
     * Returns the hosting activity, so it is null while the fragment is detached. onClick and
     * ProfileRefreshUiTask use it for resources and the device phone number.
     */
    @Override
    public Context getContext() {
        return this.getActivity();
    }

    @Override
    public void onServiceReady() {
        refreshOnServiceStart();
    }

    public void onPaused() {

    }

    public void onResumed() {

    }

    @Override
    public void refresh() {

    }

    public int getCountValue() {
        return 0;
    }

    @Override
    public void setActionListener(ContactsRefreshCallback contactsRefreshCallback) {

    }

    @Override
    public void onComplete() {

    }

    public boolean hasPendingAction() {
        return false;
    }

    /**
     * Adds the items without clearing, unlike onPrepareOptionsMenu, so a menu that already holds
     * them gets duplicates.
     */
    @Override
    public boolean prepareMenu(Menu menu) {
        addOptionsMenuItems(menu);
        return true;
    }

    /**
     * Returns true whenever the system reports any active network; a null NetworkInfo means none.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

}
