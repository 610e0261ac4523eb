/*
 * Tracks the video rotation, phone angle and display rotation, along with the decoded video and
 * view sizes. From these it decides whether width and height swap and how the corners of a
 * full-screen quad are reordered. setCurrentPhoneAngle raises a flag that
 * readPhoneAngleChangedQueue reports once, so a draw loop knows to rebuild its vertices. The GL10
 * path reorders four caller-given vertices by video rotation alone and expands them to six points.
 * The GL20 path rotates a fixed corner queue by the combined angle and forces those corner signs
 * onto an interleaved float array.
 */
package com.meldevo.media;

import android.view.Surface;

import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * This class records current video, view and phone rotation
 * and computes the rotated vertex positions.
 */
public final class RotationCalculator {
    public static final String TAG = "RotationCalculator";

    private int rotationAngle, fakeBackgroundWidth;
    private int acceptVideoWidth, acceptVideoHeight;
    private int viewWidth, viewHeight;
    /**
     * Degrees; isScreenRotationNeeded treats only 90 and 270 as sideways.
     */
    private int currentPhoneAngle = 0;
    /**
     * Compared with Surface.ROTATION_0 and Surface.ROTATION_90, so it holds a Surface rotation
     * code, not degrees.
     */
    private int displayRotation = 0;
    private boolean isRefreshRotationOnNextDraw = false;

    public int getCurrentPhoneAngle() {
        return currentPhoneAngle;
    }

    public void setDisplayRotation(int rotation) {
        Log.log(TAG, " setDisplayRotation=", rotation);
        this.displayRotation = rotation;
    }

    public void setCurrentPhoneAngle(int currentPhoneAngle) {
        Log.log(TAG, " setCurrentPhoneAngle=", currentPhoneAngle);
        this.currentPhoneAngle = currentPhoneAngle;
        // The flag stays set until readPhoneAngleChangedQueue consumes it, so several angle
        // changes before a draw give one refresh.
        this.isRefreshRotationOnNextDraw = true;
    }

    /**
     * Returns true once after one or more setCurrentPhoneAngle calls and clears the flag, then
     * returns false until the angle is set again.
     */
    public boolean readPhoneAngleChangedQueue() {
        if (isRefreshRotationOnNextDraw) {
            Log.log(TAG, " readPhoneAngleChangedQueue called:  phone or", currentPhoneAngle ," videoAngle : ", rotationAngle);
            isRefreshRotationOnNextDraw = false;
            return true;
        } else {
            return false;
        }
    }

    public int getAcceptVideoHeight() {
        return acceptVideoHeight;
    }

    public int getAcceptVideoWidth() {
        return acceptVideoWidth;
    }

    /**
     * Swaps the decoded size when isRotationNeeded holds. For example, 1280x720 with rotationAngle
     * 90 on ROTATION_0 reports a width of 720.
     */
    public int getIntentVideoWidth() {
        return isRotationNeeded() ? acceptVideoHeight : acceptVideoWidth;
    }

    public int getIntentVideoHeight() {
        return isRotationNeeded() ? acceptVideoWidth : acceptVideoHeight;
    }

    public void setAcceptVideoWidth(int acceptVideoWidth) {
        this.acceptVideoWidth = acceptVideoWidth;
    }

    public boolean isScreenRotationNeeded() {
        boolean result = currentPhoneAngle == 90 || currentPhoneAngle == 270;
        Log.log(TAG, " isScreenRotationNeeded: currentPhoneAngle=", currentPhoneAngle, ", screenRotationNeeded=", result);
        return result;
    }

    /**
     * The same swap for the view, but driven by the phone angle instead of the video rotation.
     */
    public int getIntentViewHeight() {
        return isScreenRotationNeeded() ? viewWidth : viewHeight;
    }

    public int getIntentViewWidth() {
        return isScreenRotationNeeded() ? viewHeight : viewWidth;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public int getFakeBackgroundWidth() {
        return fakeBackgroundWidth;
    }

    public int getRotationAngle() {
        return rotationAngle;
    }

    /**
     * Video rotation plus phone angle, corrected for the display rotation.
     */
    public int getAddedRotationAngle() {
        // Example with rotationAngle 90 and phone angle 270: on ROTATION_90 this gives 360 - 90 =
        // 270. On ROTATION_0 it stays 360, because only values above 360 are reduced, and
        // getGL20StartPoint maps 360 to start point 0.
        int result = Math.abs(rotationAngle + currentPhoneAngle);
        if (displayRotation == Surface.ROTATION_90) {
            result -= 90;
        }
        // Only the ROTATION_90 subtraction can go negative: a sum of 0 becomes -90 and then 270.
        if (result < 0) {
            result += 360;
        }
        if (result > 360) {
            result -=360;
        }
        Log.log(TAG, "RotationCalculator: getAddedRotationAngle: result=" + result + ", rotationAngle=", rotationAngle, ", currentPhoneAngle=", (currentPhoneAngle + ", displayRotation=" + displayRotation));
        return result;
    }

    public void setBackgroundDimens(int witdth, int height) {
        this.fakeBackgroundWidth = Math.abs(witdth);
        fakeBackgroundWidth = Math.abs(height);

        if (fakeBackgroundWidth != fakeBackgroundWidth) {
            throw new IllegalArgumentException(" witdth != height");
        }
    }

    /**
     * Height comes first, then width.
     */
    public void setViewDimens(int h, int w) {
        this.viewHeight = h;
        this.viewWidth = w;
    }

    public void refresh() {
    }

    /**
     * The stored value is the absolute angle, while the change test compares the raw argument.
     */
    public void setRotation(int rotation) {
        if (rotationAngle != rotation) {
            Log.log(TAG, " setRotation : new rotationAngle ",  rotationAngle, " old angle : " , rotationAngle);
            rotationAngle = Math.abs(rotation);
            onRotationAngleChanged();
        }
    }

    private void onRotationAngleChanged() {

    }

    /**
     * On ROTATION_0, a sideways video (90 or 270) needs a swap. On ROTATION_90 the display is
     * already sideways, so an upright video (0 or 180) needs one. Every other display rotation
     * gives false.
     */
    private boolean isRotationNeeded() {
        boolean needRotate = displayRotation == Surface.ROTATION_0 ?
            (rotationAngle == 270 || rotationAngle == 90) :
            (displayRotation == Surface.ROTATION_90 && rotationAngle != 270 && rotationAngle != 90);

        Log.log(TAG, ", isRotationNeeded: displayRotation=", displayRotation,  ", rotationAngle=", rotationAngle, ", isRotationNeeded=", needRotate);
        return needRotate;
    }

    /**
     * Height first; both values are stored as absolute values.
     */
    public void setAcceptVideoDimens(int h, int w) {
        this.acceptVideoHeight = Math.abs(h);
        this.acceptVideoWidth = Math.abs(w);
    }

    /**
     * Uses the video rotation only, ignoring phone and display: 90 maps to 1, 180 to 2, 270 to 3,
     * and anything else to 0.
     */
    private int getGL10StartPoint() {
        int startRotationPos = 0;

        if (rotationAngle == 270) {
            startRotationPos = 3;
        } else if (rotationAngle == 90) {
            startRotationPos = 1;
        } else if (rotationAngle == 180) {
            startRotationPos = 2;
        }

        return startRotationPos;
    }

    /**
     * caculate given rotation, which point need start;
     */
    private int getGL20StartPoint() {
        int startRotationPos = 0;
        int angle = getAddedRotationAngle();
        if (angle == 270) {
            startRotationPos = 1;
        } else if (angle == 90) {
            startRotationPos = 3;
        } else if (angle == 180) {
            startRotationPos = 2;
        }

        return startRotationPos;
    }

    /**
     * Rotates the array left by the start point, wrapping the read index to 0 when it reaches the
     * size. For example, start 1 on [a,b,c,d] yields [b,c,d,a].
     */
    private List<Vertext> resortVertextDependOnRotation(Vertext src[]) {
        int size = src.length;
        List<Vertext> newVerTextPostion = new ArrayList<>(size);
        int insertPosition = 0;
        int startRotationPos = getGL10StartPoint();

        for (int odIndex = startRotationPos; insertPosition < size; insertPosition ++, odIndex++) {
            odIndex = odIndex == size ? 0 : odIndex;
            newVerTextPostion.add(insertPosition, src[odIndex]);
        }

        return newVerTextPostion;
    }

    /**
     * Expects at least 17 floats, 5 per vertex with x and y first (offsets 0, 5, 10, 15). Only the
     * signs of x and y change; magnitudes and the other three floats per vertex are kept.
     */
    public void applyGL20Rotation(float[] src) {
        Vertext[] verTextPositons = getGL20VertexRotation();
        Log.log(TAG, " applyGL20Rotation rotation is ", rotationAngle);
        src[0] = forceSign(src[0], verTextPositons[0].x);
        src[1] = forceSign(src[1], verTextPositons[0].y);
        Log.log(TAG, " applyGL20Rotation p1 (", verTextPositons[0].x, " , ", verTextPositons[0].y, " )");
        src[5] = forceSign(src[5], verTextPositons[1].x);
        src[6] = forceSign(src[6], verTextPositons[1].y);
        Log.log(TAG, " applyGL20Rotation p2 (", verTextPositons[1].x, " , ", verTextPositons[1].y, " )");
        src[10] = forceSign(src[10], verTextPositons[2].x);
        src[11] = forceSign(src[11], verTextPositons[2].y);
        Log.log(TAG, " applyGL20Rotation p3 (", verTextPositons[2].x, " , ", verTextPositons[2].y, " )");
        src[15] = forceSign(src[15], verTextPositons[3].x);
        src[16] = forceSign(src[16], verTextPositons[3].y);
        Log.log(TAG, " applyGL20Rotation p4 (", verTextPositons[3].x, " , ", verTextPositons[3].y, " )");
    }

    /**
     * Corners in the order bottom left, bottom right, top right, top left,
     * shifted by the GL20 start point.
     */
    private Vertext[] getGL20VertexRotation() {
        // Counter-clockwise order starting at the bottom left.
        Vertext bottomLeft = new Vertext(-1, -1);
        Vertext bottomRight = new Vertext(1, -1);
        Vertext topRight = new Vertext(1, 1);
        Vertext topLeft = new Vertext(-1, 1);
        Queue<Vertext> vertexs = new LinkedList<>();
        vertexs.add(bottomLeft);
        vertexs.add(bottomRight);
        vertexs.add(topRight);
        vertexs.add(topLeft);
        // Each step moves the head to the tail. With a combined angle of 90 the three steps give
        // topLeft, bottomLeft, bottomRight, topRight.
        int stepCount = getGL20StartPoint();
        for (int i = 0; i < stepCount; i++) {
            Vertext v = vertexs.remove();
            vertexs.add(v);
        }

        Vertext result[]  = new Vertext[4];
        return vertexs.toArray(result);
    }

    /**
     * Returns 12 floats: six x,y pairs forming two triangles.
     */
    public float[] getGL10VerTextPostion(Vertext[] vertext) {
        float src[] = new float[12];
        if (vertext.length != 4) throw new IllegalArgumentException(" size must be 4 ");
        List<Vertext> newVerTextPostion = resortVertextDependOnRotation(vertext);

        // compensate default. gl10
        newVerTextPostion.add(3, newVerTextPostion.get(2));
        // After the two inserts, [v0,v1,v2,v3] becomes [v0,v1,v2,v2,v3,v0], which is triangles
        // v0-v1-v2 and v2-v3-v0.
        newVerTextPostion.add(5, newVerTextPostion.get(0));

        // copy vertext to array in loop
        for (int odIndex = 0, respIndex = 0; respIndex < src.length; odIndex++, respIndex +=2) {
            Vertext v = newVerTextPostion.get(odIndex);
            src[respIndex] = v.x;
            src[respIndex + 1] = v.y;
        }

        return src;
    }

    /**
     * Compares floats exactly. It logs and throws IllegalAccessError on a length mismatch or at
     * the first differing index.
     */
    public static void testCompare(float[] gl10, float[] gl20) {
        if (gl10.length != gl20.length) {
            Log.log("RotationCalculator: testCompare : false 1 length : ", gl10.length);
            throw new IllegalAccessError(" length not same");
        }

        for (int i = 0; i < gl10.length; i++) {
            if (gl10[i] != gl20[i]) {
                Log.log("RotationCalculator: testCompare : false 2 index : ", i);
                throw new IllegalAccessError(" value not the same");
            }
        }
        Log.log("RotationCalculator: testCompare : true");
    }

    /**
     * note, adjust value to make it same sign with anchor.
     */
    private static float forceSign(float adjust, float anchor) {
        // Tests the sign of the product, so a zero adjust or anchor leaves adjust as is. For
        // example, adjust 0.5 with anchor -1 gives -0.5.
        return ((adjust * anchor) >= 0.0f ? adjust : (adjust * -1.0f));
    }

    public static final class Vertext {

        float x;
        float y;

        public Vertext(float x, float y) {
            this.x = x;
            this.y = y;
        }

    }
}
