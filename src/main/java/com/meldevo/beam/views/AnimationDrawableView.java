/*
 * Plays a frame-by-frame animation from a list of drawable resource ids. While animating, each
 * onDraw asks nextFrame for the next id, decodes that bitmap, draws it at the top-left and calls
 * invalidate to schedule another draw. Drawing stops once nextFrame marks the sequence finished.
 */
package com.meldevo.beam.views;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;

public class AnimationDrawableView extends View {

    /**
     * Starts at -1 so the first advance lands on frame 0.
     */
    private int frameIndex = -1;
    private int frameCount = 0;
    boolean finished;
    Paint paint = new Paint();
    private boolean animating;
    private ArrayList<Integer> frameIds;
    private boolean pending = false;
    private AnimationDrawableView$AnimationOnFinishLisener finishListener;
    // Advances to the next frame; at the end reports completion and stays on the last frame
    private int nextFrame(){
        // With frameCount 3, calls return frames 0, 1 and 2. The fourth call sets finished, fires
        // the listener and returns the last frame again.
        if(frameCount > frameIndex + 1){
            frameIndex ++;
            return frameIds.get(frameIndex);
        }else{
            finished =  true;
            if(finishListener != null)finishListener.onFinish();
            return frameIds.get(frameIds.size()-1);
        }
    }

    public AnimationDrawableView(Context context){
        super(context);
    }

    @Override
    public void onDraw(Canvas canvas){
        if(animating) {
            int currentFrame = nextFrame();
            // The bitmap is decoded again from resources on every draw; nothing is cached between
            // frames.
            canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), currentFrame), 0, 0, paint);
            // Without this invalidate no further onDraw would come, so the next frame would not
            // appear.
            if(!finished)invalidate();
        }

        super.onDraw(canvas);
    }
}
