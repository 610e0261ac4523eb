/*
 * Exposes the content URI for preference rows, plus the inherited BaseColumns column names.
 */
package oblafen.config;

import android.net.Uri;
import android.provider.BaseColumns;

public interface SettingsProvider extends BaseColumns {
  public static final Uri CONTENT_URI = Uri.parse("content://com.meldevo.beam2.preferences.content/preference");
}
