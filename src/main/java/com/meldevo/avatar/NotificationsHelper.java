/*
 * Sets up and tears down process-wide state for the app. init() resets earlier static state and
 * creates the single instance. It then applies setting overrides, passes avatar sizes, colours and
 * drawables to ActivityTracker, and initializes VoiceCallHandler, SoundEffectController,
 * ChatHistoryHandler and the ringtone and mute databases. Static loaders build sticker lists from
 * drawable names and skip any name without a drawable. The instance may run a memory watchdog
 * thread; shutdown() releases wakeLock, signals the watchdog, resets the shared state and signs
 * out. getInstance() returns null before init() and after reset().
 */
package com.meldevo.avatar;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.PowerManager;

import com.meldevo.beam.UiCommons;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.app.CarrierTypeChecker;
import com.meldevo.beam.database.MuteNotificationDatabase;
import com.meldevo.beam.database.RingtoneDatabase;
import com.meldevo.media.WaveAudio;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.ChatHistoryHandler;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.LocationReporter;
import com.meldevo.portal.controllers.NameCount;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.PortalSettings;
import com.meldevo.portal.controllers.SoundEffectController;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.utils.Log;
import com.meldevo.utils.PhoneFormatter;
import com.technologyservices.cme.R;

import oblafen.config.StackConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class NotificationsHelper {

    public static boolean debugMode = false;
    public static boolean enabled = true;
    public static boolean autoSignIn = false;

    /**
     * Released and cleared by releaseWakeLock(); null means no lock is held.
     */
    private PowerManager.WakeLock wakeLock;
    private final Context appContext;
    /**
     * Set only by the constructor when memory monitoring is enabled; shutdown() sets its running
     * field to false and drops the reference.
     */
    private MemoryWatchDog monitor;

    /**
     * Ten fixed colours, parsed from hex strings when the class loads.
     */
    public static final int[] avatarColors = new int[] {
            Color.parseColor("#0066cc"),
            Color.parseColor("#cc0000"),
            Color.parseColor("#76c014"),
            Color.parseColor("#cc66cc"),
            Color.parseColor("#ff9933"),
            Color.parseColor("#33cccc"),
            Color.parseColor("#999999"),
            Color.parseColor("#cc9900"),
            Color.parseColor("#000000"),
            Color.parseColor("#339966")
    };

    /**
     * Splits the avatar_circle_colors string resource on '-' and parses each part, so
     * "#0066cc-#cc0000" gives two ints. Color.parseColor throws IllegalArgumentException for a
     * part it cannot parse, and nothing here catches it.
     */
    public static int[] loadAvatarColors(Context context) {

        String[] colorArray = context.getString(R.string.avatar_circle_colors).split("-");
        int[] colorInt = new int[colorArray.length];

        for (int i = 0; i < colorArray.length; i++) {
            colorInt[i] = Color.parseColor((colorArray[i]));
        }
        return  colorInt;
    }

    /**
     * Parses the single avatar_circle_text_color resource; a value that cannot be parsed throws
     * the same way.
     */
    public static int loadAvatarTextColor(Context context) {

        String colorChar = context.getString(R.string.avatar_circle_text_color);
        int colorInt = Color.parseColor((colorChar));
        return  colorInt;
    }

    /**
     * Set by init() and cleared by reset(), which shutdown() also calls.
     */
    private static NotificationsHelper instance;

    /**
     * Shared list that matchesSticker() scans and that init() passes to
     * ActivityTracker.addRichTextIcons(). The loaders below build and return new lists and leave
     * this one unchanged.
     */
    public static ArrayList<NameCount> stickers = new ArrayList<NameCount>();

    /**
     * Five entries, all the same drawable, passed to ActivityTracker.setAvatarDrawables() in
     * init().
     */
    private static final int[] defaultAvatars = new int[] {
            R.drawable.avatar_b_default,
            R.drawable.avatar_b_default,
            R.drawable.avatar_b_default,
            R.drawable.avatar_b_default,
            R.drawable.avatar_b_default
    };

    /**
     * Builds a new list from this fixed sequence of drawable names, keeping their order. Names
     * that have no matching drawable are skipped, so the result can be shorter than the sequence
     * or even empty.
     */
    public static ArrayList<NameCount> loadMainStickers(Context context) {

        ArrayList<NameCount> stickers = new ArrayList<NameCount>();

        addSticker(context, stickers, "sticker_spanish_quetal");
        addSticker(context, stickers, "sticker_spanish_vengahombre");
        addSticker(context, stickers, "sticker_spanish_nifunifa");
        addSticker(context, stickers, "sticker_spanish_ole");
        addSticker(context, stickers, "sticker_spanish_darseprisa");
        addSticker(context, stickers, "sticker_spanish_soylaleche");
        addSticker(context, stickers, "sticker_german_bye");
        addSticker(context, stickers, "sticker_german_cheers");
        addSticker(context, stickers, "sticker_german_crossingfingers");
        addSticker(context, stickers, "sticker_german_lol");
        addSticker(context, stickers, "sticker_german_smile");
        addSticker(context, stickers, "sticker_german_thankyou");
        addSticker(context, stickers, "sticker_german_noichzock");
        addSticker(context, stickers, "sticker_german_halt");
        addSticker(context, stickers, "sticker_german_whazzup");
        addSticker(context, stickers, "sticker_german_gediegen");
        addSticker(context, stickers, "sticker_german_wasgehtnalder");
        addSticker(context, stickers, "sticker_german_geil");
        addSticker(context, stickers, "sticker_german_gehirnfasching");
        addSticker(context, stickers, "sticker_german_swag");
        addSticker(context, stickers, "sticker_mexican_porfavor");
        addSticker(context, stickers, "sticker_mexican_salud");
        addSticker(context, stickers, "sticker_mexican_chido2");
        addSticker(context, stickers, "sticker_mexican_estacanon");
        addSticker(context, stickers, "sticker_mexican_encanta");
        addSticker(context, stickers, "sticker_mexican_hola");
        addSticker(context, stickers, "sticker_que_onda_a02a");
        addSticker(context, stickers, "sticker_no_hay_bronca_a03b");
        addSticker(context, stickers, "sticker_mx_party");
        addSticker(context, stickers, "sticker_mx_smiling");
        addSticker(context, stickers, "sticker_smiley_mexican_bye");
        addSticker(context, stickers, "sticker_smiley_mexican_cheers");
        addSticker(context, stickers, "sticker_smiley_mexican_fingerscrossed");
        addSticker(context, stickers, "sticker_smiley_mexican_lol");
        addSticker(context, stickers, "sticker_smiley_mexican_smile");
        addSticker(context, stickers, "sticker_smiley_mexican_thankyou");
        addSticker(context, stickers, "sticker_russian_hardcore_a07b");
        addSticker(context, stickers, "sticker_russian_surprised_a");
        addSticker(context, stickers, "sticker_kitten_a02");
        addSticker(context, stickers, "sticker_beleza");
        addSticker(context, stickers, "sticker_muito_louco");
        addSticker(context, stickers, "sticker_nossa");

        try {
            String localStr = Locale.getDefault().toString();
            Log.log("StartupController: localStr=", localStr);
            if (localStr != null) {
                localStr.startsWith("en");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return stickers;
    }

    /**
     * Twelve fox names, fox00 through fox11. If none of them resolves, the main sticker set is
     * returned in their place.
     */
    public static ArrayList<NameCount> loadFoxStickers(Context context) {

        ArrayList<NameCount> stickers = new ArrayList<NameCount>();

        addSticker(context, stickers, "sticker_fox00");
        addSticker(context, stickers, "sticker_fox01");
        addSticker(context, stickers, "sticker_fox02");
        addSticker(context, stickers, "sticker_fox03");
        addSticker(context, stickers, "sticker_fox04");
        addSticker(context, stickers, "sticker_fox05");
        addSticker(context, stickers, "sticker_fox06");
        addSticker(context, stickers, "sticker_fox07");
        addSticker(context, stickers, "sticker_fox08");
        addSticker(context, stickers, "sticker_fox09");
        addSticker(context, stickers, "sticker_fox10");
        addSticker(context, stickers, "sticker_fox11");

        if (stickers.size() <= 0) {
            stickers.addAll(NotificationsHelper.loadMainStickers(context));
        }

        return stickers;
    }

    /**
     * Thirteen names, jelly00 through jelly12. Unlike loadFoxStickers there is no fallback, so the
     * result may be empty.
     */
    public static ArrayList<NameCount> loadJellyStickers(Context context) {

        ArrayList<NameCount> stickers = new ArrayList<NameCount>();

        addSticker(context, stickers, "sticker_jelly00");
        addSticker(context, stickers, "sticker_jelly01");
        addSticker(context, stickers, "sticker_jelly02");
        addSticker(context, stickers, "sticker_jelly03");
        addSticker(context, stickers, "sticker_jelly04");
        addSticker(context, stickers, "sticker_jelly05");
        addSticker(context, stickers, "sticker_jelly06");
        addSticker(context, stickers, "sticker_jelly07");
        addSticker(context, stickers, "sticker_jelly08");
        addSticker(context, stickers, "sticker_jelly09");
        addSticker(context, stickers, "sticker_jelly10");
        addSticker(context, stickers, "sticker_jelly11");
        addSticker(context, stickers, "sticker_jelly12");

        return stickers;
    }

    /**
     * Seventeen names, pinguin00 through pinguin16, with no fallback.
     */
    public static ArrayList<NameCount> loadPenguinStickers(Context context) {

        ArrayList<NameCount> stickers = new ArrayList<NameCount>();

        addSticker(context, stickers, "sticker_pinguin00");
        addSticker(context, stickers, "sticker_pinguin01");
        addSticker(context, stickers, "sticker_pinguin02");
        addSticker(context, stickers, "sticker_pinguin03");
        addSticker(context, stickers, "sticker_pinguin04");
        addSticker(context, stickers, "sticker_pinguin05");
        addSticker(context, stickers, "sticker_pinguin06");
        addSticker(context, stickers, "sticker_pinguin07");
        addSticker(context, stickers, "sticker_pinguin08");
        addSticker(context, stickers, "sticker_pinguin09");
        addSticker(context, stickers, "sticker_pinguin10");
        addSticker(context, stickers, "sticker_pinguin11");
        addSticker(context, stickers, "sticker_pinguin12");
        addSticker(context, stickers, "sticker_pinguin13");
        addSticker(context, stickers, "sticker_pinguin14");
        addSticker(context, stickers, "sticker_pinguin15");
        addSticker(context, stickers, "sticker_pinguin16");

        return stickers;
    }

    /**
     * Fourteen names, bird00 through bird13, with no fallback.
     */
    public static ArrayList<NameCount> loadBirdStickers(Context context) {

        ArrayList<NameCount> stickers = new ArrayList<NameCount>();

        addSticker(context, stickers, "sticker_bird00");
        addSticker(context, stickers, "sticker_bird01");
        addSticker(context, stickers, "sticker_bird02");
        addSticker(context, stickers, "sticker_bird03");
        addSticker(context, stickers, "sticker_bird04");
        addSticker(context, stickers, "sticker_bird05");
        addSticker(context, stickers, "sticker_bird06");
        addSticker(context, stickers, "sticker_bird07");
        addSticker(context, stickers, "sticker_bird08");
        addSticker(context, stickers, "sticker_bird09");
        addSticker(context, stickers, "sticker_bird10");
        addSticker(context, stickers, "sticker_bird11");
        addSticker(context, stickers, "sticker_bird12");
        addSticker(context, stickers, "sticker_bird13");

        return stickers;
    }

    /**
     * Nine names, newyear00 through newyear08, with no fallback.
     */
    public static ArrayList<NameCount> loadNewYearStickers(Context context) {

        ArrayList<NameCount> stickers = new ArrayList<NameCount>();

        addSticker(context, stickers, "sticker_newyear00");
        addSticker(context, stickers, "sticker_newyear01");
        addSticker(context, stickers, "sticker_newyear02");
        addSticker(context, stickers, "sticker_newyear03");
        addSticker(context, stickers, "sticker_newyear04");
        addSticker(context, stickers, "sticker_newyear05");
        addSticker(context, stickers, "sticker_newyear06");
        addSticker(context, stickers, "sticker_newyear07");
        addSticker(context, stickers, "sticker_newyear08");

        return stickers;
    }

    /**
     * Looks up stickerId with UiCommons.getDrawableForName and treats a result of 0 as not found,
     * adding nothing. A found id is added as a NameCount pairing an empty string with that
     * resource id. Exceptions are printed and swallowed, so one bad name does not stop the calling
     * loader.
     */
    private static void addSticker(Context context, ArrayList<NameCount> stickers, String stickerId) {

        try {
            int resId = UiCommons.getDrawableForName(context, stickerId, 0);
            if (resId != 0) {
                stickers.add(new NameCount("", resId));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run before getInstance() is used. reset() runs first and clears the static instance and
     * shared helpers. A new instance is then created, which may start the watchdog, before
     * settings, ActivityTracker and the other singletons are configured.
     */
    public static void init(Context context) {

        reset();
        instance = new NotificationsHelper(context);

        // Override settings
        PortalSettings.init(context);
        // Forces four settings to fixed string values right after PortalSettings.init(context).
        PortalSettings.getInstance().setOverride("SETTING_NETWORK_CONFIG_INDEX", "0");
        PortalSettings.getInstance().setOverride("SETTING_PUBLISH_TO_FACEBOOK", "false");
        PortalSettings.getInstance().setOverride("SETTING_PUBLISH_TO_TWITTER", "false");
        PortalSettings.getInstance().setOverride("SETTING_PHONE_TAB", "true");

        ContactHelper.unknownNameResId = R.string.contact_unknown;
        ContactHelper.fallbackResId = R.string.contact_private_number;

        // Creates the folder given by BeamApp.getFtFolderPath(), together with any missing
        // parents, when it does not exist yet.
        File pathThumbs = new File(BeamApp.getInstance().getFtFolderPath());

        if (!pathThumbs.exists()) {
            pathThumbs.mkdirs();
        }

        // Logs the app-private "thumbs" directory, which getDir creates if needed; this is a
        // separate path from the folder above.
        Log.log("pathThumbs = " ,context.getDir("thumbs", 0).getAbsolutePath() + "/");

        // The controller is destroyed before the chat-history, call and sound helpers are
        // initialized.
        OblafenController.destroy();
        ChatHistoryHandler.init();
        VoiceCallHandler.initialize(context);
        SoundEffectController.init(context);

        // This same listener object is later passed to ActivityTracker.setCallListener.
        UiEventListenerImpl uiEventListener = new UiEventListenerImpl();
        uiEventListener.registerListeners();

        // Load avatar sizes
        Resources res = context.getResources();

        // Sizes are listed as small, medium, big, huge, and the X and Y arrays line up by index.
        // getDimension returns pixels as a float that the cast truncates, so 40.7 becomes 40.
        int[] avatarSizesXPx = new int[] {
                (int) res.getDimension(R.dimen.avatar_small_w),
                (int) res.getDimension(R.dimen.avatar_medium_w),
                (int) res.getDimension(R.dimen.avatar_big_w),
                (int) res.getDimension(R.dimen.avatar_huge_w)
        };

        int[] avatarSizesYPx = new int[] {
                (int) res.getDimension(R.dimen.avatar_small_h),
                (int) res.getDimension(R.dimen.avatar_medium_h),
                (int) res.getDimension(R.dimen.avatar_big_h),
                (int) res.getDimension(R.dimen.avatar_huge_h)
        };

        // The int cast truncates each radius to whole pixels before it is stored back as a float.
        float[] avatarRoundedCorners = new float[] {
                (int) res.getDimension(R.dimen.avatar_rounded_corners_small),
                (int) res.getDimension(R.dimen.avatar_rounded_corners_medium),
                (int) res.getDimension(R.dimen.avatar_rounded_corners_big),
                (int) res.getDimension(R.dimen.avatar_rounded_corners_huge)
        };

        ActivityTracker.setCallListener(uiEventListener);
        ActivityTracker.setAvatarSizes(avatarSizesXPx, avatarSizesYPx);
        ActivityTracker.setCornerRadii(avatarRoundedCorners, 1);
        ActivityTracker.setAvatarMarginPx(0);
        ActivityTracker.setAvatarDrawables(defaultAvatars);
        ActivityTracker.setCircleAvatarDrawable(R.drawable.avatar_circle);

        int textColor = loadAvatarTextColor(context);

        ActivityTracker.setAvatarPaddingPx(textColor);
        ActivityTracker.setAvatarBorderRes(R.drawable.avatar_circle_white_background);

        int[] avatarOverlays = loadAvatarColors(context);
        ActivityTracker.setAvatarOverlays(avatarOverlays);

        ActivityTracker.setAvatarShape(R.drawable.icon_voice_clip_play);

        // Both databases are initialized before ActivityTracker gets the sticker list, handler and
        // context.
        RingtoneDatabase.initialize(context);
        MuteNotificationDatabase.initialize(context);

        ActivityTracker.addRichTextIcons(NotificationsHelper.stickers);
        ActivityTracker.setMainHandler(BeamApp.getInstance().getHandler());
        ActivityTracker.setAppContext(context);
        ActivityTracker.fallbackDrawable = R.drawable.icon_play_btn;

        PhoneFormatter.preferDisplayName = BeamApp.getOblafenConfig().preferDisplayName;
        SoundEffectController.setSoundIds(SoundEffects.soundIds);
        ChatHistoryHandler.getInstance().setState(3, 3, 10, -1);
        VoiceCallHandler.getInstance().setCallTones(4, 5, 6, 7, 15, 16);
    }

    /**
     * Returns true as soon as the descriptor contains the name of any entry in the static stickers
     * list, checking entries in list order. It returns false for null or empty input and when the
     * list is empty.
     */
    public static boolean matchesSticker(String descriptor) {

        if (descriptor == null || descriptor.length() == 0) {
            return false;
        }

        for (NameCount nameCount : stickers) {
            if (descriptor.contains(nameCount.name)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Only init() calls this constructor. When the config enables memory monitoring, it starts a
     * MemoryWatchDog for this package's process name on a new thread.
     */
    private NotificationsHelper(Context context) {
        this.appContext = context;
        if (BeamApp.getOblafenConfig().memoryMonitorEnabled) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            String processName = context.getPackageName();
            monitor = new MemoryWatchDog(activityManager, processName);
            Thread watchThread = new Thread(monitor);
            watchThread.start();
        }
    }

    /**
     * A Throwable from release(), such as one thrown for a lock that is no longer held, is logged
     * rather than rethrown, so shutdown() carries on.
     */
    private void releaseWakeLock() {
        try {
            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
                Log.log("StartupController: SCREEN_BRIGHT_WAKE_LOCK released");
            }

        } catch (Throwable e) {
            Log.logError(e, "StartupController: releasePowerLock: EXCEPTION");
        }
    }

    public static NotificationsHelper getInstance() {
        return instance;
    }

    /**
     * Clears the static instance without calling shutdown(). It then stops location reporting,
     * destroys the call and sound singletons and clears ActivityTracker state.
     */
    public static void reset() {
        instance = null;
        LocationReporter.stop();
        VoiceCallHandler.destroyInstance();
        SoundEffectController.destroyInstance();
        ActivityTracker.clearState();
    }

    /**
     * Besides logging, this may start a contacts reset thread and change a OblafenController
     * setting, depending on config.
     */
    public void logStartupState() {

        StackConfig config = BeamApp.getOblafenConfig();
        // True for ABI strings such as "armeabi-v7a"; the value is only logged.
        boolean isArm7 = Build.CPU_ABI.startsWith("armeabi-v7");
        Log.log("StartupController: CPU info: ", Build.CPU_ABI, ", abi2=", Build.CPU_ABI2, ", isArm7=", isArm7);

        if (config.resetContactsOnStartup) {
            // The contact reset runs on its own thread, so this method returns without waiting for
            // it.
            new Thread(new ResetContactsTask(this)).start();
        }

        if (config.deviceOrientationExtEnabled) {
            String p = OblafenController.getInstance().getConfig("MEDIADIALOG_FORCE_DISABLE_ORIENTATION");

            // Writes "1" unless the controller config value is exactly "1"; a null or any other
            // value still leads to the write.
            if (!"1".equals(p)) {
                OblafenController.getInstance().setSetting("MediaDialog.DeviceOrientationExt", "1");
            }
        }

        boolean isPersonaBuild = CarrierTypeChecker.isPersonaProduct(BeamApp.getOblafenConfig());
        Log.log(new Object[]{"StartupController performSignInAction()" + " isVideoCallEnabled:" + UiCommons.isVideoCallEnabled()});
        Log.log(new Object[]{"StartupController performSignInAction() isSmartCallEnabled:" + UiCommons.isHdVoiceCallEnabled()});
        Log.log(new Object[]{"StartupController performSignInAction() BeamApp.isServiceReady():" + BeamApp.isServiceReady()});
        Log.log(new Object[]{"StartupController performSignInAction() isPersonaBuild:" + isPersonaBuild});
        Log.log(new Object[]{"StartupController performSignInAction() OblafenController.isInitialized():" + OblafenController.isClientCreated()});
        // Logs true only when HD voice is enabled and the product is not an enterprise build.
        Log.log(new Object[]{"StartupController performSignInAction() " + "isVoiceCallIntegrationEnabled=" + (UiCommons.isHdVoiceCallEnabled() && !CarrierTypeChecker.isEnterpriseProduct(config))});
    }

    /**
     * Steps run in this order: release the wake lock, signal and drop the watchdog, reset shared
     * state, terminate WaveAudio, then sign out. Because reset() nulls the static instance,
     * getInstance() returns null after this call.
     */
    public void shutdown() {

        releaseWakeLock();

        if (monitor != null) {
            monitor.running = false;
            monitor = null;
        }

        reset();
        WaveAudio.terminate();
        OblafenController.getInstance().signOut();
    }

    /**
     * Does nothing when init() has not run or reset() has already cleared the instance.
     */
    public static void destroy() {
        if (instance != null) {
            instance.shutdown();
        }
    }

    /** Clears every notification the app has posted (AlertTimeoutTask calls it before exiting). */
    public void cancelNotifications() {
        ((android.app.NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }
}
