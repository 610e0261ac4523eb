/*
 * Opens the system contact editor on the card's contact, whose URI is the Contacts content URI
 * with contactId appended. When the host is HomeActivityPager, the same URI is first kept in
 * pendingAvatarUri, and the editor is started for a result with request code 10.
 */
package com.meldevo.beam;

import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;

import com.meldevo.utils.RunnableTask;

class EditContactTask extends RunnableTask
{
	final ContactCardFragment	fragment;

	EditContactTask(ContactCardFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void doRun()
	{
		// Nothing happens when the fragment has no activity.
		if (this.fragment.getActivity() != null)
		{
			Intent intent = new Intent(Intent.ACTION_EDIT);
			Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI,
											String.valueOf(this.fragment.contact.contactId));

			if (this.fragment.getActivity() instanceof HomeActivityPager)
			{
				((HomeActivityPager)this.fragment.getActivity()).pendingAvatarUri = uri;
			}
			intent.setData(uri);

			intent.putExtra("finishActivityOnSaveCompleted", true);

			this.fragment.getActivity().startActivityForResult(intent, 10);
		}
	}
}
