/*
 * Stand-in for EmojiCompat (com.android.support:support-emoji 28): not served, so this keeps only the
 * members the app calls. There is no emoji font: process() gives the text back as it is, which the
 * platform draws with its own emoji.
 */
package android.support.text.emoji;

public class EmojiCompat {

    private static volatile EmojiCompat sInstance;

    private final Config mConfig;

    private EmojiCompat(Config config) {
        mConfig = config;
    }

    public static EmojiCompat init(Config config) {
        if (sInstance == null) {
            synchronized (EmojiCompat.class) {
                if (sInstance == null) {
                    sInstance = new EmojiCompat(config);
                }
            }
        }
        return sInstance;
    }

    public static EmojiCompat get() {
        EmojiCompat instance = sInstance;
        if (instance == null) {
            throw new IllegalStateException("EmojiCompat is not initialized. Please call "
                    + "EmojiCompat.init() first");
        }
        return instance;
    }

    public CharSequence process(CharSequence charSequence) {
        return charSequence;
    }

    public abstract static class Config {
        protected Config() {
        }
    }
}
