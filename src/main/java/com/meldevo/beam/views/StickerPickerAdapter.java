/*
 * Adapts sticker picker elements to grid cells, drawing each one as a hidden placeholder, a still
 * drawable, or an animated GIF. A resource id of -2 marks a GIF, whose bytes are read from the app
 * assets under the element's name and decoded into a `Movie`. Each row view caches its child views
 * in a Holder tag, so recycled rows skip the lookups.
 */
package com.meldevo.beam.views;

import android.content.Context;
import android.graphics.Movie;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.meldevo.beam.UiCommons;
import com.technologyservices.cme.R;

import java.io.IOException;
import java.util.List;

public class StickerPickerAdapter extends ArrayAdapter<EmoticonPickerDialog.EmoticonElement> {

  /**
   * Used both to get the layout inflater and to open GIF assets.
   */
  private final Context context;

  public StickerPickerAdapter(final Context context, final int resourceId, final List<EmoticonPickerDialog.EmoticonElement> objects) {
    super(context, resourceId, objects);
    this.context = context;
  }

  @Override
  public View getView(final int position, View convertView, final ViewGroup parent) {

    final Holder holder;
    // Inflates and tags a new row only when there is no recycled view to reuse.
    if (convertView == null) {
      final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      convertView = inflater.inflate(R.layout.view_all_sticker_row, null);

      holder = new Holder();
      holder.image = (ImageView) convertView.findViewById(R.id.emoticon_btn);
      holder.gif = (GifView) convertView.findViewById(R.id.emoticon_gif_btn);
      holder.layout = (RelativeLayout) convertView.findViewById(R.id.emoticon_layout);
      convertView.setTag(holder);
    } else {
      holder = (Holder) convertView.getTag();
    }

    final EmoticonPickerDialog.EmoticonElement item = getItem(position);
    // Every branch sets visibility on both image and gif, because a recycled row may still show a
    // previous item's view.
    if (item.isPlaceholder) {
      holder.layout.setEnabled(false);
      holder.image.setImageResource(0);
      holder.image.setVisibility(View.INVISIBLE);
      holder.gif.setVisibility(View.GONE);

    } else if (item.resourceId != -2) {
      holder.layout.setEnabled(true);
      holder.image.setImageResource(item.resourceId);
      holder.image.setVisibility(View.VISIBLE);
      holder.gif.setVisibility(View.GONE);

    } else {
      // GIF stickers are loaded from the assets by name
      try {
        holder.layout.setEnabled(true);
        // Reads the whole asset file into memory and decodes it in one go; item.name must be an
        // asset path.
        final byte[] bytes = UiCommons.readFully(context.getAssets().open(item.name));
        holder.gif.setMovie(Movie.decodeByteArray(bytes, 0, bytes.length));
        holder.gif.setClickable(false);
        holder.image.setImageResource(0);
        holder.image.setVisibility(View.INVISIBLE);
        holder.gif.setVisibility(View.VISIBLE);
      } catch (final IOException e) {
        e.printStackTrace();
      }
    }
    return convertView;
  }

  /**
   * Caches a row's image, GIF view and container.
   */
  class Holder {

    public ImageView image;
    public GifView gif;
    public RelativeLayout layout;
  }
}
