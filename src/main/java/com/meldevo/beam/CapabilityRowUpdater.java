/*
 * Applies a display state, fixed at construction, to one capability row found inside a root view;
 * each run looks the views up again. A VISIBLE row gets a CapabilityClickListener plus text, icon,
 * background and alpha. Any other visibility hides the row and, if one is given, an extra view.
 */
package com.meldevo.beam;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;

class CapabilityRowUpdater extends RunnableTask
{
	private final int                 textRes;
	private final int                 imageRes;
	private final int                 rowViewId;
	private final CapabilityHolder    holder;
	private final int                 visibility;
	private final int                 extraViewId;
	private final int                 extraRes;
	private final int                 textViewId;
	private final int                 imageViewId;
	private final int                 backgroundRes;
	private final float               alpha;
	private final int                 textVisibility;
	final         UserInfoFragment    fragment;
	private final boolean             confirm;
	private final View                rootView;

	public CapabilityRowUpdater(
		UserInfoFragment fragment,
		int textRes,
		int imageRes,
		int rowViewId,
		int textViewId,
		int imageViewId,
		int backgroundRes,
		CapabilityHolder capabilityHolder,
		int visibility,
		int extraViewId,
		int extraRes,
		float alpha,
		int textVisibility,
		boolean confirm,
		View rootView )
	{
		this.fragment = fragment;
		// Logs only the holder's label; a null holder is logged as null.
		Log.logToSinks( "UserInfoFragment", ": RefreshService: visibility=", visibility, ", capabilityHolder=", capabilityHolder == null ? capabilityHolder : capabilityHolder.label );
		this.textRes       = textRes;
		this.imageRes      = imageRes;
		this.rowViewId     = rowViewId;
		this.holder        = capabilityHolder;
		this.visibility    = visibility;
		this.extraViewId   = extraViewId;
		this.textViewId    = textViewId;
		this.imageViewId   = imageViewId;
		this.backgroundRes = backgroundRes;
		this.extraRes      = extraRes;
		this.alpha         = alpha;
		this.textVisibility = textVisibility;
		this.confirm = confirm;
		this.rootView= rootView;
	}

	@Override public void doRun()
	{
		// A text view id of 0 means the row has no label, so all text updates are skipped.
		TextView  textView  = textViewId != 0 ? (TextView)  rootView.findViewById( textViewId )  : (TextView)  null;
		View      rowView   = rootView.findViewById( rowViewId );
		ImageView imageView = (ImageView) rootView.findViewById( imageViewId );
		// Only the VISIBLE branch sets a click listener. Hiding a row leaves any listener it
		// already had in place.
		if ( visibility == View.VISIBLE )
		{
			rowView.setVisibility( visibility );
			rowView.setOnClickListener( new CapabilityClickListener( fragment, holder, confirm ) );
			if ( textView != null )
			{
				textView.setText( textRes );
				// The label and the icon get the same alpha, so both dim together.
				textView.setAlpha( alpha );
				textView.setVisibility( textVisibility );
			}
			imageView.setImageResource(imageRes);
			imageView.setAlpha( alpha );
			imageView.setBackgroundResource( backgroundRes );
		}
		else
		{
			rowView.setVisibility( visibility );
			// An extra view id of 0 means there is no companion view. A nonzero id whose view
			// cannot be found is ignored.
			if ( extraViewId != 0 )
			{
				View extraView = rootView.findViewById( extraViewId );
				if ( extraView != null )
				extraView.setVisibility( visibility );
			}
		}
	}
}
