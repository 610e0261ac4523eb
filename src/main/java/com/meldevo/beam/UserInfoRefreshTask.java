/*
 * Reloads the fragment's contact by its uid through the content resolver and rebuilds the about
 * layout; with no contact record it does nothing.
 */
package com.meldevo.beam;

import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.utils.RunnableTask;

class UserInfoRefreshTask extends RunnableTask {
	final UserInfoFragment fragment;

	UserInfoRefreshTask(UserInfoFragment fragment) {
		super();
		this.fragment = fragment;
	}

	public void doRun() {
		if (fragment.contactRecord != null) {
			fragment.contactRecord = ContactHelper.getContactByUid(fragment.getActivity()
					.getContentResolver(), fragment.contactRecord.uid);
			fragment.generateAboutLayout();
		}
	}
}
