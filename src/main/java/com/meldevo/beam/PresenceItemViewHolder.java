/*
 * Caches the four child views of one presence dialog row and is stored as that row view's tag.
 */
package com.meldevo.beam;

import android.widget.ImageView;
import android.widget.TextView;

class PresenceItemViewHolder {
  ImageView checkmark;
  ImageView stateImage;
  TextView stateName;
  TextView stateNameBold;
}
