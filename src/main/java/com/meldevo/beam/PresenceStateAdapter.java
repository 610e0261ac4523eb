/*
 * List adapter for the presence state dialog, offering four fixed states in the order online,
 * away, busy, unavailable, each with a matching icon. A row is inflated once and then reused
 * through a PresenceItemViewHolder kept in its view tag. The row whose state equals the screen's
 * current presenceState gets a checkmark and a bold label.
 */
package com.meldevo.beam;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.technologyservices.cme.R;

import oblafen.buddylist.Buddy;

class PresenceStateAdapter extends BaseAdapter {
  /**
   * stateValues and stateIcons are parallel arrays, so index i in one must match index i in the
   * other.
   */
  private final int stateValues[] = { Buddy.PRESENCE_STATUS_ONLINE, Buddy.PRESENCE_STATUS_AWAY, Buddy.PRESENCE_STATUS_BUSY, Buddy.PRESENCE_STATUS_UNAVAILABLE };
  private final int stateIcons[] = { R.drawable.pres_online,
	      R.drawable.pres_away, R.drawable.pres_busy,
	      R.drawable.pres_unavailable };
  private final ProfileListFragment screen;
	
  PresenceStateAdapter(ProfileListFragment screen) {
    this.screen = screen;
  }

  public int getCount() {
    return stateValues.length;
  }

  /**
   * Returns an autoboxed Integer, which PresenceStateItemClickListener casts back.
   */
  public Object getItem(int i) {
    return stateValues[i];
  }

  /**
   * Every row reports id 0, so ids cannot tell rows apart and callers must use the position.
   */
  public long getItemId(int i) {
    return 0;
  }

  public View getView(int i, View convertView, ViewGroup viewGroup) {
    View view;
    PresenceItemViewHolder item;
    Context context = screen.getActivity();

    // Reused row views already carry their holder as a tag, so the findViewById lookups run only
    // for newly inflated rows.
    if (convertView == null) {
      view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
          .inflate(R.layout.profile_social_presence_dialog_item, null);

      item = new PresenceItemViewHolder();
      item.checkmark = (ImageView) view.findViewById(R.id.presence_state_checkmark);
      item.stateImage = (ImageView) view.findViewById(R.id.presence_state_image);
      item.stateName = (TextView) view.findViewById(R.id.presence_state_name);
      item.stateNameBold = (TextView) view.findViewById(R.id.presence_state_name_bold);
      view.setTag(item);
    } else {
      view = convertView;
      item = (PresenceItemViewHolder) view.getTag();
    }

    item.stateImage.setImageResource(stateIcons[i]);
    // One row shows as selected when presenceState is one of the four values; otherwise no row
    // does.
    if (screen.presenceState == stateValues[i]) {
      item.checkmark.setVisibility(View.VISIBLE);
      item.stateName.setVisibility(View.GONE);
      item.stateNameBold.setVisibility(View.VISIBLE);
      item.stateNameBold.setText(screen.getPresenceStatusText(stateValues[i]));
    } else {
      // INVISIBLE keeps the checkmark's space, unlike GONE.
      item.checkmark.setVisibility(View.INVISIBLE);
      item.stateName.setVisibility(View.VISIBLE);
      item.stateNameBold.setVisibility(View.GONE);
      item.stateName.setText(screen.getPresenceStatusText(stateValues[i]));
    }
    return view;
  }
}
