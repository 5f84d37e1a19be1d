/*
 * Starts WelcomeActivity under a plain Application, keeps the loading dialog it shows during
 * setup, then leaves the activity. The test checks that leaving clears loadTimer and hides that
 * dialog.
 */
package com.m.ms.api.pay;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A plain Application inits nothing, so WelcomeActivity is still loading when it is left. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WelcomeBeforeInitTest {

	@Test
	public void welcomeLeftBeforeInitStopsPollingAndLoading() {
		ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
		// Taken right after setup, before teardown, so this is the dialog shown while the activity
		// loads.
		Dialog loading = ShadowDialog.getLatestDialog();
		// Moves through pause, stop and destroy in order, as leaving the activity does.
		welcome.pause().stop().destroy();
		assertNull(welcome.get().loadTimer);
		assertFalse(loading.isShowing());
	}
}
