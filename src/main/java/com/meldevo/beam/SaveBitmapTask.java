/*
 * Encodes the given bitmap as PNG and stores the bytes as the user's profile avatar.
 */
package com.meldevo.beam;

import android.graphics.Bitmap;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.utils.RunnableTask;

import java.io.ByteArrayOutputStream;

class SaveBitmapTask extends RunnableTask {
final HomeActivityPager pager;
final Bitmap bitmap;
/**
 * @param homeActivityPager
 * @param b
 */
SaveBitmapTask(HomeActivityPager homeActivityPager, Bitmap b) {
	pager = homeActivityPager;
	bitmap = b;
}
/*
 * (non-Javadoc)
 *
 * @see com.meldevo.utils.RunnableTask#doRun()
 */
@Override
public void doRun() {
    // A recycled bitmap can no longer be compressed, so it is skipped and no avatar is saved.
    if (!bitmap.isRecycled()) {
    		ByteArrayOutputStream o = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, o);
            BeamApp.getInstance().getMyProfile().saveAvatar(o
                    .toByteArray());
    }
}
}
