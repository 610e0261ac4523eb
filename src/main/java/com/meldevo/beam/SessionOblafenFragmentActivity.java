/*
 * Fragment activity that adds only a log entry, tagged with its simple class name, on each start;
 * stopping just defers to the parent.
 */
package com.meldevo.beam;

import com.meldevo.portal.android.OblafenFragmentActivity;
import com.meldevo.utils.Log;

public class SessionOblafenFragmentActivity extends OblafenFragmentActivity {
	
	String tag = SessionOblafenFragmentActivity.class.getSimpleName();
	
	@Override
    public void onStart() {
        super.onStart();
        
		Log.log(tag, " : registered:   ");
    }

    @Override
	public void onStop() {
		super.onStop();
    }
}
