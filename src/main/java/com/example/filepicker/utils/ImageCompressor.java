/*
 * Shrinks still images for sending. Each compressible item (an image MIME type other than GIF,
 * judged by extension) is decoded scaled down so its longer side is about 800 px, then turned
 * upright from its EXIF orientation. It is re-encoded as JPEG at the PickerConfig's quality and
 * written to a per-app "sent" folder, and the item's path is switched to the new file. compressAll
 * reports progress per image and then the changed list to the ItemListener. If anything throws, it
 * calls onClear instead, and items already processed keep their new paths. compressAsync runs the
 * same work on a CompressTask.
 */
package com.example.filepicker.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.example.filepicker.PickerConfig;
import com.example.filepicker.adapter.items.FileItem;
import com.example.filepicker.callback.ItemListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

@SuppressWarnings({"ResultOfMethodCallIgnored", "WeakerAccess", "unused"})
public class ImageCompressor {

    public static void compressAsync(Context context, ArrayList<FileItem> items, PickerConfig options, ItemListener listener){
        new CompressTask(context, items, options, listener).execute();
    }


    public static void compressAll(Context context, ArrayList<FileItem> items, PickerConfig options, ItemListener listener) {
        Log.d("FileCompressionUtil", " compressAllFiles");
        ensureOutputDir(context);
        try {
            // The first pass only counts compressible items, so progress can be reported as a
            // count out of a known total.
            int countCompressible = 0;
            for (FileItem upload : items) {
                final String actualPath = upload.getPath();
                if (isCompressible(actualPath)) {
                    countCompressible++;
                }
            }
            int countCompressed = 0;
            for (FileItem upload : items) {
                final String actualPath = upload.getPath();
                if (isCompressible(actualPath)) {

                    countCompressed++;

                    // A null bitmap means the file could not be decoded. The throw goes to the
                    // catch, so onClear is called and the remaining items are left unprocessed.
                    Bitmap bitmap = decodeScaled(actualPath);
                    if (bitmap == null) {
                        throw new IllegalArgumentException("this image failed to be resized: " + actualPath);
                    }
                    String outputDir = getOutputDir(context);
                    // Example: "/x/IMG.jpg", when "IMG.jpg" already exists in the output folder,
                    // is written as "IMG_2.jpg".
                    String resizedPath = outputDir + uniqueFileName(outputDir, getFileName(actualPath));
                    FileOutputStream fileOutputStream = new FileOutputStream(new File(resizedPath));
                    bitmap.compress(Bitmap.CompressFormat.JPEG, options.compressionLevel.getQuality(), fileOutputStream);
                    fileOutputStream.close();
                    // The item now points at the compressed copy; the source file is left
                    // untouched.
                    upload.setPath(resizedPath);
                    recycleBitmap(bitmap);
                    // Reports (done, total), such as (2, 5) after the second of five compressible
                    // images.
                    listener.onRangeChanged(countCompressed, countCompressible);
                    // An InterruptedException from this sleep also ends in the catch and onClear.
                    Thread.sleep(10);
                }
            }
            listener.onItemsChanged(items);
        } catch (Exception e) {
            Log.d("Exception:", String.valueOf(e.getMessage()));
            e.getStackTrace();
            listener.onClear();
        }
    }

    private static void ensureOutputDir(Context context) {
        String outputDir = ImageCompressor.getOutputDir(context);
        new File(outputDir).mkdirs();
    }

    public static Bitmap decodeScaled(String actualPath) {
        int outWidth;
        int outHeight;
        Bitmap scaledBitmap;
        final double maxSize = 800d;
        BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
        boundsOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(actualPath, boundsOptions);
        outWidth = boundsOptions.outWidth;
        outHeight = boundsOptions.outHeight;
        // Example: a 4000x3000 image gives a ratio of 0.2 and a target of 800x600. inSampleSize is
        // min(4000/800, 3000/600) = 5, which BitmapFactory rounds down to 4, decoding about
        // 1000x750. scaleBitmap then reaches 800x600 exactly.
        double scaleDownSizeRatio = maxSize / Math.max(outWidth, outHeight);

        // A ratio of 1 or more means the image already fits and is decoded at full size. If bounds
        // decoding fails, BitmapFactory sets the sizes to -1. The ratio is then negative, the full
        // decode returns null, and null is returned.
        if (scaleDownSizeRatio > 0 && scaleDownSizeRatio < 1) {
            int width = (int) (outWidth * scaleDownSizeRatio);
            int height = (int) (outHeight * scaleDownSizeRatio);
            int scale = Math.min(outWidth / width, outHeight / height);
            BitmapFactory.Options scalingOptions = new BitmapFactory.Options();
            scalingOptions.inSampleSize = scale;
            Bitmap tempBitmap = BitmapFactory.decodeFile(actualPath, scalingOptions);
            if (tempBitmap != null) {
                scaledBitmap = scaleBitmap(tempBitmap, width, height);
            } else {
                scaledBitmap = null;
            }
        } else {
            scaledBitmap = BitmapFactory.decodeFile(actualPath);
        }
        if (scaledBitmap != null) {
            try {
                // The rotation is applied even at angle 0. If reading EXIF or rotating throws,
                // scaledBitmap still holds the unrotated image and that image is returned.
                int angle = readExifRotation(actualPath);
                Bitmap scaledBitmap2 = rotateBitmap(scaledBitmap, angle, false);
                Bitmap unrotated = scaledBitmap;
                scaledBitmap = scaledBitmap2;
                unrotated.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return scaledBitmap;
    }

    public static Bitmap scaleBitmap(Bitmap original, int width, int height) {
        int outWidth;
        int outHeight;
        int inWidth = original.getWidth();
        int inHeight = original.getHeight();
        // Fits the image inside width x height while keeping its aspect ratio. A relatively wider
        // source fixes the width and derives the height, and a taller one does the reverse.
        // Example: 1000x750 into 800x600 gives 800 and 750*800/1000 = 600.
        if (((float) inWidth / (float) inHeight) >= ((float) width / (float) height)) {
            outWidth = width;
            outHeight = (inHeight * width) / inWidth;
        } else {
            outWidth = (inWidth * height) / inHeight;
            outHeight = height;
        }
        Bitmap outBitmap = Bitmap.createScaledBitmap(original, outWidth, outHeight, true);
        // The original is recycled whenever a new bitmap comes back, so callers must not use it
        // afterwards.
        if (outBitmap != null && outBitmap != original) {
            recycleBitmap(original);
        }
        return outBitmap;
    }

    public static int readExifRotation(String actualPath) {
        int angle = 0;
        String mimeType = getMimeType(actualPath);
        // Only paths whose extension maps to JPEG are examined; every other type returns 0.
        if ("image/jpeg".equalsIgnoreCase(mimeType) || "image/jpg".equalsIgnoreCase(mimeType)) {
            try {
                ExifInterface exifInterface = new ExifInterface(actualPath);
                if (exifInterface != null) {

                    // A missing tag reads as 0, and flipped or transposed orientations match none
                    // of the branches; both cases keep angle 0.
                    int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                    if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                        angle = 90;
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                        angle = 180;
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                        angle = 270;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return angle;
    }

    public static Bitmap rotateBitmap(Bitmap original, float rotation, boolean flipVertically) {
        if (original == null) {
            return null;
        }
        int width = original.getWidth();
        int height = original.getHeight();
        Matrix matrix = new Matrix();
        if (flipVertically) {

            // preScale applies the flip before the rotation, so the flip is taken in the source's
            // own coordinates.
            matrix.preScale(1.0f, -1.0f);
        }

        matrix.postRotate(rotation);
        matrix.postTranslate((float) height, 0.0f);
        Bitmap outBitmap = Bitmap.createBitmap(original, 0, 0, width, height, matrix, true);
        // The original is recycled only when a distinct bitmap is returned, so the caller must
        // switch to the result.
        if (!(outBitmap == null || outBitmap == original)) {
            recycleBitmap(original);
        }

        return outBitmap;
    }

    public static void recycleBitmap(Bitmap bitmap) {
        // A null bitmap is ignored, and any Throwable from recycling is printed rather than
        // rethrown.
        if (bitmap != null) {
            try {
                bitmap.recycle();
                System.gc();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    // Only still images other than GIFs are compressed.
    public static boolean isCompressible(String actualPath) {
        // The type comes only from the extension, so a path with no extension or an unknown one is
        // not compressible. Examples: "a.png" gives true, while "a.gif" and "a.mp4" give false.
        boolean isFileCompressionPossible =
                 getMimeType(actualPath) != null && getMimeType(actualPath).startsWith("image/")
                        && !"image/gif".equals(getMimeType(actualPath));
        Log.d("FileCompressionUtil", " isFileCompressionPossible=" + isFileCompressionPossible);
        return isFileCompressionPossible;

    }

    public static String getMimeType(String actualPath) {
        String extension = getExtension(actualPath);
        return extension == null ? null : getMimeTypeFromExtension(extension);
    }

    public static String getExtension(String actualPath) {
        if (actualPath == null) {
            return null;
        }
        int dotIndex = actualPath.lastIndexOf('.') + 1;
        if (dotIndex <= 0 || dotIndex >= actualPath.length()) {
            return null;
        }
        return actualPath.substring(dotIndex);
    }

    public static String getMimeTypeFromExtension(String extension) {
        // The lookup is retried in lower case so "JPG" maps like "jpg". "3ga" gets a fixed audio
        // type when the platform map has none.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (extension != null) {
            if (mimeType == null) {
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
            }
            if (mimeType == null && "3ga".equalsIgnoreCase(extension)) {
                mimeType = "audio/3ga";
            }
        }
        return mimeType;
    }


    public static String getFileName(String actualPath) {
        if (actualPath == null) {
            return null;
        }
        // Returns the text after the last '/', for example "/a/b.jpg" gives "b.jpg". A path with
        // no slash, or one ending in '/', is returned unchanged.
        int idx = actualPath.lastIndexOf('/') + 1;
        if (0 < idx && idx < actualPath.length()) {
            return actualPath.substring(idx);
        }
        return actualPath;
    }

    // Appends _2, _3, ... before the extension until no file of that name exists in dir.
    public static String uniqueFileName(String dir, String file) {
        String newFileName = file;
        int n = 2;
        while (true) {
            // dir is concatenated directly, so it must end with a separator, as getOutputDir's
            // result does.
            File f = new File(dir + newFileName);
            if (!f.exists()) {
                break;
            }

            // The suffix is always built from the original name, so attempts run "IMG_2.jpg",
            // "IMG_3.jpg" rather than "IMG_2_3.jpg". A name without a dot gets a bare suffix, such
            // as "notes_2".
            int idx = file.lastIndexOf('.');
            String ext;
            String baseName;
            if (idx < 0) {
                ext = null;
                baseName = file;
            }
            else {
                baseName = file.substring(0, idx);
                ext = file.substring(idx);
            }
            newFileName = baseName + "_" + n++;
            if (ext != null) {
                newFileName += ext;
            }
        }
        return newFileName;
    }

    public static String getOutputDir(Context context) {
        // The trailing "/" lets file names be appended directly.
        return getSdcardRoot(context) + "sent/";
    }

    public static String getSdcardRoot(Context context) {
        return "/sdcard/" + getAppLabel(context) + "/";
    }

    public static String getAppLabel(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // Uses the label string resource when one is set, otherwise the non-localized label text.
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

}
