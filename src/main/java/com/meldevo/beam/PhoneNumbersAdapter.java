/*
 * Lists a contact's phone number URIs, one row per Uri. getView reuses a recycled row through its
 * PhoneNumberRowHolder tag or inflates a new one. It then shows the Uri's displayName, a type
 * label chosen from uri.type with an optional cool voice suffix, and the RCS icon when the Uri has
 * that capability.
 */
package com.meldevo.beam;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.technologyservices.cme.R;

import java.util.ArrayList;

import oblafen.Uri;
import oblafen.buddylist.Buddy;

public class PhoneNumbersAdapter extends ArrayAdapter<Uri>
{
	final Context	context;

	public PhoneNumbersAdapter(Context context,
			int resource,
			ArrayList<Uri> objects)
	{
		super(context, resource, objects);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		PhoneNumberRowHolder holder;
		if (convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating with a null parent means the layout parameters of the row's root are not
			// taken from the list.
			convertView = inflater.inflate(R.layout.list_phone_numbers_row,
					null);
			holder = new PhoneNumberRowHolder();
			holder.typeView = (TextView)convertView.findViewById(R.id.phone_type);
			holder.numberView = (TextView)convertView.findViewById(R.id.phone_number);
			holder.rcsIcon = (ImageView)convertView.findViewById(R.id.phone_rcs_icon);

			// The holder is kept as the row's tag, so a recycled row skips the findViewById calls.
			convertView.setTag(holder);
		}
		else
		{
			holder = (PhoneNumberRowHolder)convertView.getTag();
		}

		// getItem returns the Uri at this position in the list passed to the constructor.
		Uri uri = getItem(position);

		holder.numberView.setText(uri.displayName);
		String phoneType = this.context.getString(R.string.list_phone_numbers_mobile);

		// Type mapping is 4 for mobile, 2 for home and 1 for work, and any other value shows
		// other; for example, type 3 is labelled other.
		if (uri.type == 4)
		{
			phoneType = this.context.getString(R.string.list_phone_numbers_mobile);
		}
		else if (uri.type == 2)
		{
			phoneType = this.context.getString(R.string.list_phone_numbers_home);
		}
		else if (uri.type == 1)
		{
			phoneType = this.context.getString(R.string.list_phone_numbers_work);
		}
		else
		{
			phoneType = this.context.getString(R.string.list_phone_numbers_other);
		}

		SpannableStringBuilder builder = new SpannableStringBuilder(phoneType);
		// Cool voice adds its text to the type label.
		if (uri.hasCapability(Buddy.HAS_COOL_VOICE))
		{
			builder.append(" " + this.context.getString(R.string.contact_card_entry_cool_voice));
		}

		holder.typeView.setText(builder);

		// An RCS number shows the RCS icon. The icon is also hidden explicitly, because recycled
		// rows keep their old state.
		if (uri.hasCapability(Buddy.HAS_RCSE))
			holder.rcsIcon.setVisibility(View.VISIBLE);
		else
		{
			holder.rcsIcon.setVisibility(View.GONE);
		}
		return convertView;
	}
}
