/*
 * Lazily created singleton holding an Android context and static avatar and thumbnail resource
 * ids; loadBitmap decodes a resource through that context, which must be set first.
 */
package com.meldevo.oblafen.stub;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class StubData {
    private static StubData instance;
    
    public static int myAvatar;
    public static int[] avatarsMale;
    public static int[] avatarsFemale;
    public static int videomailThumbResId;
    
    public Context context;

    public static StubData getInstance() {
        if(instance == null) {
            instance = new StubData();
        }

        return instance;
    }

    public Bitmap loadBitmap(int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

}
