/*
 * Keeps the ordered list of drawing directives with undo, counting type 1 in inCounter and any
 * other type in outCounter. Each addDirective appends and then runs checkBalance. That step
 * resolves an undo by removing earlier directives of its type, and it flattens old directives into
 * mBaseLayer when a kind passes its undo limit or the list passes MAX_SIZE. snap clones the base
 * layer and replays the remaining directives, applying only the latest background directive, which
 * mBackgroundHistory tracks in parallel.
 */
package com.meldevo.beam.sketch.util;

import android.content.Context;

import com.meldevo.beam.sketch.model.SketchDirective;
import com.meldevo.beam.sketch.model.SketchDtvBackgroundColor;
import com.meldevo.beam.sketch.model.SketchDtvBackgroundImage;
import com.meldevo.beam.sketch.model.SketchDtvDraw;
import com.meldevo.beam.sketch.model.SketchDtvUndo;
import com.meldevo.beam.sketch.view.SketchView;
import com.meldevo.utils.Log;

import java.util.LinkedList;

public class SketchDirectiveHistory {

	private static final String TAG = SketchDirectiveHistory.class.getSimpleName();

	/**
	 * Above this length the oldest directives are drawn into the base layer and leave the list.
	 */
	private static final int MAX_SIZE = 500;
	/**
	 * Caps how many directives one undo can remove.
	 */
	private static final int MAX_UNDO_COUNT = 10;

	private final LinkedList<SketchDirective> mHistory;
	private final LinkedList<SketchDirective> mBackgroundHistory;
	
	private final int mMaxInUndo;
	private final int mMaxOutUndo;

	/**
	 * add and remove keep these counts in step with the types in mHistory.
	 */
	private int outCounter = 0;
	private int inCounter = 0;
	
	private final Context mContext;
	private final Layer mBaseLayer;

	public SketchDirectiveHistory(Context context, int width, int height, int maxInUndo, int maxOutUndo) {
		mMaxInUndo = maxInUndo;
		mMaxOutUndo = maxOutUndo;
		
		mHistory = new LinkedList<SketchDirective>();
		mBackgroundHistory = new LinkedList<SketchDirective>();
		mBaseLayer = new Layer(width, height);
		mContext = context;
	}

	public void addDirective(SketchDirective directive) {
		add(directive);
		checkBalance();
		Log.log(TAG, " add: inCounter = ", inCounter, ", outCounter = ", outCounter);
	}
	
	public boolean canInUndo() {
		return (inCounter > 0);
	}
	
	public boolean canOutUndo() {
		return (outCounter > 0);
	}
	
	/**
	 * add has just appended, so the list is never empty here. An undo is taken off and then walks
	 * back from the newest entry, removing directives of its type. It stops after MAX_UNDO_COUNT
	 * removals, after removing a non-draw, or when the newest remaining entry is not a draw. For
	 * example, with draws D1 D2 D3 of one type followed by an undo, D3, D2 and D1 are removed in
	 * turn.
	 */
	@SuppressWarnings("unused")
	private void checkBalance() {
		// merge undo event
		if (mHistory.getLast() instanceof SketchDtvUndo) {
			SketchDtvUndo undo  = (SketchDtvUndo)(mHistory.removeLast());
			if (undo.getType() == 1) --inCounter; else --outCounter;
			int i = mHistory.size()-1;
			for (int n = 0; i >= 0; --i) {
				if (undo.getType() == mHistory.get(i).getType())  {
					SketchDirective objectToUndo = mHistory.get(i);
					Log.log(TAG, " checkBalance: objectToUndo = ", objectToUndo);
					if (objectToUndo  != null) {
						remove(objectToUndo);
						++n;
					}
					if (mHistory.isEmpty())
				    	return;
				    if ((n >= MAX_UNDO_COUNT) || !(objectToUndo instanceof SketchDtvDraw) || !(mHistory.getLast() instanceof SketchDtvDraw))
				    	break;
				}
			}
		} 
			
		// Dont Meet limits of undo maximums
	    if ((inCounter > mMaxInUndo) || (outCounter > mMaxOutUndo)) {
	    	// Only the oldest directive is examined, and it is flattened only if its own type is
	    	// over its limit (type 1 for in, type 0 for out). Otherwise nothing is consumed on
	    	// this call.
	    	SketchDirective objectToConsume = mHistory.get(0);
	    	
	    	// remove oldest and draw it into the base layer
	    	// if its type is over its undo limit
	    	if (((objectToConsume.getType() == 1) &&  (inCounter > mMaxInUndo)) 
	    	|| ((objectToConsume.getType() == 0) &&  (outCounter > mMaxOutUndo))) {
	    		remove(objectToConsume);
	    		// Once drawn into mBaseLayer the directive can no longer be undone, and snap gets
	    		// it through the clone.
	    		consumeDirective(mBaseLayer, objectToConsume);
	    	}
	    }
	    
	    if (mHistory.isEmpty())
	    	return;
	    
	    // dont Meet limits of size
	    if (mHistory.size() > MAX_SIZE) {
	    	LinkedList<SketchDirective> l = new LinkedList<SketchDirective>();
	    	// One add normally raises the size to 501, which gives i = 0, so the single oldest
	    	// directive is removed and drawn into the base layer.
	    	int i = mHistory.size()-MAX_SIZE-1;
	    	int max = i;
	    	for (; i >= 0; --i) {
	    		SketchDirective objectToConsume = mHistory.get(max);
	    		remove(objectToConsume);
	    		l.addFirst(objectToConsume);
	    	}
	    	for (SketchDirective o : l)
	    		consumeDirective(mBaseLayer, o);
	    }
	}
	
	private void add(SketchDirective o) {
		mHistory.add(o);
		// Type 1 counts as in, and every other type counts as out.
		if (o.getType() == 1) ++inCounter; else ++outCounter;
		if ((o instanceof SketchDtvBackgroundColor) || (o instanceof SketchDtvBackgroundImage))
			mBackgroundHistory.add(o);
	}
	
	private void remove(SketchDirective o) {
		mHistory.remove(o);
	    if (o.getType() == 1) --inCounter; else --outCounter;
	    if ((o instanceof SketchDtvBackgroundColor) || (o instanceof SketchDtvBackgroundImage))
			mBackgroundHistory.remove(o);
	}

	private void consumeDirective(Layer layer, SketchDirective o) {
		SketchView view = o.getSketchView(mContext);
		if (view != null)
			view.draw(layer);
	}
	
	/**
	 * The returned Layer is new and belongs to the caller. It is null if cloning fails, and may be
	 * only partly drawn if a later step throws.
	 */
	public Layer snap() {
		Layer current = null;
		try {
			current = mBaseLayer.clone();
			
			SketchDirective background = null;
			if (mBackgroundHistory.size() > 0)
				background = mBackgroundHistory.getLast();
			
			for (SketchDirective o : mHistory) {
				if (!(o instanceof SketchDtvBackgroundColor) && !(o instanceof SketchDtvBackgroundImage)) {
					consumeDirective(current, o);
				} else {
					// Identity comparison applies only the newest background, because it covers
					// the older ones.
					if (o == background) {
						consumeDirective(current, o);
					}
				}
			}
		} catch (Throwable t) { t.printStackTrace(); }
		
		Log.log(TAG, " snap: layer = ", current);
		return current;
	}
	
	public SketchDirective[] getSketchDirectives() {
		// The array is a snapshot, so later changes to the history do not affect it.
		return mHistory.toArray(new SketchDirective[mHistory.size()]);
	}
	
	/**
	 * Only the base layer is freed. Afterwards snap's clone throws inside its catch, so snap
	 * returns null.
	 */
	public void release() {
		try {
			if (mBaseLayer != null)
				mBaseLayer.release();
		} catch (Throwable t) { t.printStackTrace(); }
	}

}
