/*
 * Screen listing VIP contacts. onResume and onBuddiesModified schedule a RefreshListTask after 500
 * ms or 1500 ms; it gathers entries off the UI thread and posts UpdateListRunnable, which installs
 * the adapter. The add button opens the contact picker with current VIPs preselected. Picked URIs
 * return through onActivityResult, are checked against the maximum, and each is handed to a
 * MakeVipTask. Tapping a row asks for confirmation, and RemoveVipCallback then removes the entry.
 * The static limit flag is loaded in onCreate and shared with every instance and with
 * UpdateListRunnable.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.meldevo.beam.views.BeamDialog;
import com.meldevo.beam.views.ContactPickerBuilder;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;
import com.meldevo.utils.TaskScheduler;
import com.technologyservices.cme.R;

import java.util.ArrayList;
import java.util.HashMap;

import oblafen.Uri;

/**
 * Fragment containing the list of VIP contacts.
 *
 */
public class VipContactsFragment extends ListFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	/* ---- Fields ---- */

	static final String TAG = "MyVIPContactsFragment";

	/**
	 * Set in onAttach; the top bar back icon calls it.
	 */
	private VipContactsListener listener;

	/**
	 * Static, so all instances share it. It stays true until onCreate loads the resource value.
	 */
	static boolean isVipNumberLimitEnabled = true;

	/**
	 * Keys are contact ids. Each new adapter receives this map and shows the RCS badge for listed
	 * contacts.
	 */
	final HashMap<String, String> presenceMap = new HashMap<String, String>();

	final HashMap<String, String> privacyMap = new HashMap<String, String>();

	/* ---- UI ---- */

	VipContactAdapter adapter;

	/* ---- Constructor ---- */

	/**
	 * Constructor.
	 */
	public VipContactsFragment() {

	}

	/* ---- Public methods ---- */

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		try {
			// Any failure here, not only a bad cast, is rethrown as a ClassCastException naming
			// the activity.
			listener = (VipContactsListener) activity;
		} catch (Exception e) {
			throw new ClassCastException(activity.toString()
					+ " must implement MyVIPContactsFragmentListener");
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
    	Log.log(TAG, ": onCreate");
		super.onCreate(savedInstanceState);
		// Must run before onCreateView, which uses the flag to show or hide the sub bar.
		isVipNumberLimitEnabled = getResources().getBoolean(R.bool.vip_number_limit_enabled);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
    	Log.log(TAG, ": onCreateView");
    	final View view = inflater.inflate(R.layout.vip_contact_fragment, container, false);
		view.findViewById(R.id.btn_add_vip).setOnClickListener(this);
		view.findViewById(R.id.top_bar_back_icon).setOnClickListener(this);

		if (!isVipNumberLimitEnabled) {
			// Hide sub bar
			view.findViewById(R.id.sub_top_bar).setVisibility(View.GONE);
        } else {
         	view.findViewById(R.id.sub_top_bar).setVisibility(View.VISIBLE);
        }

		return view;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
    	Log.log(TAG, ": onActivityCreated");
		super.onActivityCreated(savedInstanceState);
		// The list view exists only once the view has been created, so the listener is attached
		// here.
		getListView().setOnItemClickListener(this);
	}

	@Override
	public void onResume() {
    	Log.log(TAG, ": onResume");
    	super.onResume();

        final Activity activity = getActivity();
		if (null != activity) {
			// Shows the count from the current adapter right away, or 0 before any adapter exists,
			// until the delayed refresh replaces it.
			refreshText();

			// Update the list after a short delay
			TaskScheduler.getInstance().schedule(new RefreshListTask(this), 500L);
		}
	}

	/**
	 * Writes "count of max" into the sub bar when the limit is on. Example: 4 rows and no
	 * MaxVipContacts config give 4 and 10. Exceptions are only printed.
	 */
	@SuppressWarnings("deprecation")
	final void refreshText() {
    	Log.log(TAG, ": refreshText");
		if (isVipNumberLimitEnabled) {
			final View view = getView();
			if (null != view) {
				try {
					final int vipMaxNumber = OblafenController.getInstance().getIntegerConfig(
							"MaxVipContacts", 10);
					final int vipCount = (null != adapter ? adapter.getCount() : 0);
					((TextView) view.findViewById(R.id.vip_max_number))
							.setText(getString(R.string.vip_contact_vip_status_desc,
									Integer.valueOf(vipCount), Integer.valueOf(vipMaxNumber)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position,
			final long id) {
		// ask whether to remove the record from the VIP list
		final FragmentActivity activity = getActivity();
		if (null != activity) {
			try {
				// Without an installed adapter this throws; the catch swallows it and no dialog
				// opens.
				final VipEntry vipEntry = adapter.getItem(position);
				BeamDialog.showMessageDialog(activity, new RemoveVipCallback(this, vipEntry),
						R.string.dialog_info, R.string.vip_contact_remove_from_vip_desc,
						true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(final View view) {
		switch (view.getId()) {
			case R.id.btn_add_vip:
				final boolean isVipListFull = OblafenController.isVipListFull();

				// The full-list check blocks the picker only when the limit is enabled.
				if (isVipNumberLimitEnabled && isVipListFull) {
					ActivityTracker.showMessage(getString(R.string.dialog_info),
							getString(R.string.share_presence_popup_vip_full));
				} else {
					try {
						final ContactPickerBuilder builder = new ContactPickerBuilder();
						builder.forceTitle = 10;
						builder.selectMode = 0;
						// request code for the picker result
						builder.requestCode = 256;

						// Add existing VIP contacts to the picker
						final String[] vipURIs = OblafenController.getInstance().getBuddyList().getBuddiesWithPermissions(
								2);
						// Existing VIPs are those with permission level 2, the value MakeVipTask
						// writes. Null entries are skipped, and nothing is preselected when the
						// array is null or empty.
						if (null != vipURIs && vipURIs.length > 0) {
							final ArrayList<Uri> vipUris = new ArrayList<Uri>(vipURIs.length);
							for (final String vipStr : vipURIs) {
								if (null != vipStr) {
									vipUris.add(new Uri(vipStr));
								}
							}
							builder.preselected = vipUris;
						}

						// contact filter flags
						builder.filter = 6;

						// The picker's result returns to onActivityResult under request code 256.
						ContactPickerActivity.start(this, builder);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case R.id.top_bar_back_icon:
				listener.onBackRequested();
				break;
		}
	}

	/**
	 * Returns a new instance of this fragment with the given arguments.
	 */
	public static VipContactsFragment newInstance(final Bundle args) {
    	final VipContactsFragment fragment = new VipContactsFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Queues one background MakeVipTask per URI; each reports its own result.
	 */
	private void makeVip(final Uri uri) {
		TaskScheduler.execute(new MakeVipTask(this,uri), 0);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Add the picked contacts as VIPs
		final FragmentActivity activity = getActivity();
		if (null != activity) {
			if (requestCode == 256) {
				if (resultCode == Activity.RESULT_OK) {
					final ArrayList<Uri> newUris = data.getParcelableArrayListExtra("EXTRA_CONTACT_PICKER_RESULT");
					if (null != newUris) {
						final int ourMaxVips = OblafenController.getInstance().getIntegerConfig(
								"MaxVipContacts", 10);
						// Example: max 10, 7 rows shown, 4 picked gives -1, so the error dialog
						// appears and none are added; with 3 picked it gives 0, which is allowed.
						final int newMaxVips = ourMaxVips - (adapter.getCount() + newUris.size());

						// && binds tighter than ||, so this reads (limit on and within max) or
						// limit off.
						if (isVipNumberLimitEnabled && newMaxVips >= 0 || !isVipNumberLimitEnabled) {
							// update privacy setting for the selected contacts
							for (final Uri uri : newUris) {
								makeVip(uri);
							}
						} else {
							BeamDialog.showMessageDialog(activity, null, R.string.dialog_info,
									R.string.vip_contact_vip_max_error, false);
						}
					}
				}
			}
		}
	}

	/**
	 * Minimum time in milliseconds that MakeVipTask takes before its result is reported.
	 */
	static final int SHARE_PRESENCE_MESSAGE_DISPLAY_TIME = 1200;

	/**
	 * Called from the worker thread; if the fragment is detached by then, the result is dropped.
	 */
	void showShareResult(final boolean success) {
		final Activity activity = getActivity();
		if (null != activity) {
			Log.logToSinks(TAG, ": onSharePresenceResult: success=", Boolean.valueOf(success));
			activity.runOnUiThread(new PresenceResultRunnable(this,success,activity));
		}
	}

	/**
	 * Each call schedules its own refresh, so several quick calls run several refreshes.
	 */
	public void onBuddiesModified() {
    	Log.log(TAG, ": myOnBuddiesModified");
		// Update the list after a short delay
		TaskScheduler.getInstance().schedule(new RefreshListTask(this), 1500L);
	}
}
