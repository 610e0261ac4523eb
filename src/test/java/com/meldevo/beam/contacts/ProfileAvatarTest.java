package com.meldevo.beam.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.meldevo.beam.HomeActivityPager;
import com.meldevo.beam.ProfileListFragment;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.cropimage.CropImageActivity;
import com.meldevo.beam.files.DeviceMedia;
import com.meldevo.beam.testing.DeviceHarness;
import com.meldevo.beam.views.PagerTab;
import com.oblafen.service.listeners.ServiceLocator;
import com.technologyservices.cme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import oblafen.avatar.AvatarManager;

/**
 * Own profile: a photo picked from the gallery on the profile tab goes through the crop screen
 * (centre square, scaled down to 512 px) and is published: the stack holds it, and the publish
 * ends without the error alert.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileAvatarTest {

    @Test
    public void galleryPictureIsCroppedAndPublished() throws Exception {
        DeviceHarness.startServiceReady();
        HomeActivityPager home = DeviceHarness.openHomeTab(PagerTab.PagerTabType.TAB_PROFILE);
        ProfileListFragment profile = DeviceHarness.page(home, ProfileListFragment.class);
        assertNotNull("the profile tab shows", profile);

        // An 800x600 photo in the gallery.
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/beach.jpg");
        photo.getParentFile().mkdirs();
        Bitmap source = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            source.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        DeviceMedia.install(photo, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);

        // Edit picture, "select photo": the gallery picker's answer is the photo's content uri.
        profile.getView().findViewById(R.id.avater_photo_take_btn).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        Shadows.shadowOf(options).clickOnItem(1);
        ShadowLooper.idleMainLooper();
        ShadowActivity homeShadow = Shadows.shadowOf(home);
        Intent pick = homeShadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        homeShadow.receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.parse("content://media/external/images/media/1")));
        ShadowLooper.idleMainLooper();

        AvatarManager avatars = cropAndPublish(homeShadow, profile);
        Bitmap published = BitmapFactory.decodeFile(avatars.getAvatarPath(DeviceHarness.MY_URI));
        assertEquals(512, published.getWidth());
        assertEquals(512, published.getHeight());
        // The publish waits up to 10 s for the own presence to carry the new avatar, else it
        // shows an error alert.
        for (int s = 0; s < 11; s++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(100);
        }
        assertSame("no error alert", options, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void cameraPhotoIsCroppedAndReachesTheStack() throws Exception {
        DeviceHarness.startServiceReady();
        HomeActivityPager home = DeviceHarness.openHomeTab(PagerTab.PagerTabType.TAB_PROFILE);
        ProfileListFragment profile = DeviceHarness.page(home, ProfileListFragment.class);

        // Edit picture, "take photo": the camera app writes its photo where the screen asked.
        profile.getView().findViewById(R.id.avater_photo_take_btn).performClick();
        ShadowLooper.idleMainLooper();
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowLooper.idleMainLooper();
        ShadowActivity homeShadow = Shadows.shadowOf(home);
        Intent capture = homeShadow.getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(BeamApp.getInstance().lastMessageText)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        homeShadow.receiveResult(capture, Activity.RESULT_OK, new Intent());
        ShadowLooper.idleMainLooper();

        cropAndPublish(homeShadow, profile);
    }

    /**
     * The crop screen opens on the photo; OK (the second of its buttons) hands the square back,
     * and the stack comes to hold the published avatar; the profile tab shows it in place of the
     * placeholder.
     */
    private static AvatarManager cropAndPublish(ShadowActivity homeShadow, ProfileListFragment profile) {
        Intent crop = homeShadow.getNextStartedActivity();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) root.getChildAt(1)).getChildAt(1).performClick();
        ShadowActivity cropShadow = Shadows.shadowOf(cropper);
        homeShadow.receiveResult(crop, cropShadow.getResultCode(), cropShadow.getResultIntent());
        // The screen publishes the cropped picture 2 s later.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        AvatarManager avatars = (AvatarManager) ServiceLocator.getClient().getService("avatar");
        assertTrue("the stack holds the avatar",
                DeviceHarness.waitFor(() -> avatars.getAvatarPath(DeviceHarness.MY_URI) != null, 10000));
        ImageView picture = (ImageView) profile.getView().findViewById(R.id.profile_avatar);
        // The tab redraws its picture 2 s after the save (the clock moves a second a look; a look draws
        // a second of frames, which on a loaded machine takes seconds of real time).
        assertTrue("the profile tab shows the new picture", DeviceHarness.waitFor(() -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return picture.getDrawable() != null
                    && Shadows.shadowOf(picture.getDrawable()).getCreatedFromResId() != R.drawable.avatar_round_big;
        }, 30000));
        return avatars;
    }
}
