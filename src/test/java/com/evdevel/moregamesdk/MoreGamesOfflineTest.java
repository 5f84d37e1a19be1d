/*
 * Points the HTTP proxy at a port that has just been freed, so every request fails. It then checks
 * that opening the panel before any list has arrived shows a toast and no dialog.
 */
package com.evdevel.moregamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

/** No server answers, so the list never arrives. */
@RunWith(RobolectricTestRunner.class)
public class MoreGamesOfflineTest {

	@Test
	public void panelBeforeTheListArrivesToastsNotFetched() throws Exception {
		// Binding port 0 picks a free port; closing the socket at once leaves nothing listening
		// there, so connections through the proxy are refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		MoreGames.init(Robolectric.buildActivity(Activity.class).setup().get());
		MoreGames.getInstance().showMoreGame();
		assertEquals("并未获取more game数据！", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}
}
