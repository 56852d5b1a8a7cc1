/*
 * Base activity that reports a page view with id 98030017 on each resume, and a page leave with
 * the same id on each pause.
 */
package com.dalneno.corelib.base;

import android.app.Activity;

import com.dalneno.corelib.config.ActionTracker;

public class BaseActivity extends Activity
{

	@Override
	protected void onResume()
	{
		super.onResume();
		ActionTracker.reportPageView(this, 98030017);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		ActionTracker.reportPageViewLeave(this, 98030017);
	}
}
