package com.meldevo.beam.files;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;
import android.widget.ImageView;

import com.example.filepicker.utils.FileTypeUtils;
import com.meldevo.beam.UiCommons;
import com.meldevo.beam.testing.DeviceHarness;
import com.meldevo.portal.controllers.ActivityTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

import javax.imageio.ImageIO;

/** The rules that sending a file rests on: when an image is offered for compression, and which types the picker knows. */
@RunWith(RobolectricTestRunner.class)
public class FileRulesTest {

    private static File image(String name, int width, int height) throws Exception {
        BufferedImage bitmap = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(7);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                bitmap.setRGB(x, y, random.nextInt(0xffffff));
            }
        }
        File file = new File(Environment.getExternalStorageDirectory(), name);
        ImageIO.write(bitmap, "png", file);
        return file;
    }

    /** Only an image over 60 kB and over 800 pixels is offered for compression. */
    @Test
    public void compressionIsOfferedForLargeHighResolutionImagesOnly() throws Exception {
        File photo = image("photo.png", 1200, 900);
        assertTrue(photo.length() > 60 * 1024);
        assertTrue(ActivityTracker.shouldCompressImage(photo.getAbsolutePath()));

        File icon = image("icon.png", 64, 64);
        assertFalse(ActivityTracker.shouldCompressImage(icon.getAbsolutePath()));

        File document = new File(Environment.getExternalStorageDirectory(), "manual.pdf");
        try (FileOutputStream out = new FileOutputStream(document)) {
            out.write(new byte[200 * 1024]);
        }
        assertFalse(ActivityTracker.shouldCompressImage(document.getAbsolutePath()));
    }

    /** The picker shows a type icon for the document types it lists, and the default icon otherwise. */
    @Test
    public void pickerKnowsItsDocumentTypes() {
        Context context = DeviceHarness.app();
        assertTrue(FileTypeUtils.setFileTypeIcon(context, "/sdcard/Documents/report.pdf", new ImageView(context), null));
        assertFalse(FileTypeUtils.setFileTypeIcon(context, "/sdcard/Documents/notes.odt", new ImageView(context), null));
        assertFalse(FileTypeUtils.setFileTypeIcon(context, "/sdcard/Documents/README", new ImageView(context), null));
    }

    /** Programs are not sent or listed; a name that only ends in the same letters is. */
    @Test
    public void blockedExtensionsAreMatchedAsExtensions() {
        Context context = DeviceHarness.app();
        assertFalse(UiCommons.isFileExtensionAllowed(context, "setup.exe"));
        assertTrue(UiCommons.isFileExtensionAllowed(context, "telecom"));
    }
}
