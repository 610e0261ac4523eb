/*
 * Blurs a bitmap in place with RenderScript's built-in Gaussian blur and returns that same bitmap.
 * The image is copied into an input allocation, the intrinsic writes into an output allocation of
 * the same type, and the result is copied back over the image. The finally block releases every
 * created object even when a step throws.
 */
package app.blur;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class RenderScriptBlur {

    @TargetApi(18)
    public static Bitmap blur(final Context context, Bitmap image, int blurRadius) {
        RenderScript renderScript = null;
        Allocation tmpIn = null;
        Allocation tmpOut = null;
        ScriptIntrinsicBlur theIntrinsic = null;
        try {
            renderScript = RenderScript.create(context);
            renderScript.setMessageHandler(new RenderScript.RSMessageHandler());
            tmpIn = Allocation.createFromBitmap(renderScript, image, Allocation.MipmapControl.MIPMAP_NONE,
                    Allocation.USAGE_SCRIPT);
            tmpOut = Allocation.createTyped(renderScript, tmpIn.getType());
            theIntrinsic = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            theIntrinsic.setInput(tmpIn);
            // ScriptIntrinsicBlur accepts radii above 0 and up to 25; other values make setRadius
            // throw. Even then, the finally block still releases everything.
            theIntrinsic.setRadius(blurRadius);
            theIntrinsic.forEach(tmpOut);
            tmpOut.copyTo(image);
        } finally {
            if (renderScript != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // On Android M and later, releaseAllContexts tears down every RenderScript
                    // context in the process, not just this one.
                    RenderScript.releaseAllContexts();
                } else {
                    renderScript.destroy();
                }
            }
            if (tmpIn != null) {
                tmpIn.destroy();
            }
            if (tmpOut != null) {
                tmpOut.destroy();
            }
            if (theIntrinsic != null) {
                theIntrinsic.destroy();
            }
        }
        return image;
    }
}
