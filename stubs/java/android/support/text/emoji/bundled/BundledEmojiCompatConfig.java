/*
 * Stand-in for BundledEmojiCompatConfig (com.android.support:support-emoji-bundled 28): not served; a
 * plain EmojiCompat.Config that bundles no font.
 */
package android.support.text.emoji.bundled;

import android.content.Context;
import android.support.text.emoji.EmojiCompat;

public class BundledEmojiCompatConfig extends EmojiCompat.Config {

    public BundledEmojiCompatConfig(Context context) {
        super();
    }
}
