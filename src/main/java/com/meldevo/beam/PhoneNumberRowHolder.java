/*
 * Caches the type label, number and RCS icon views of one phone number row.
 */
package com.meldevo.beam;

import android.widget.ImageView;
import android.widget.TextView;

class PhoneNumberRowHolder
{
	public TextView		typeView;
	public TextView		numberView;
	public ImageView	rcsIcon;
}
