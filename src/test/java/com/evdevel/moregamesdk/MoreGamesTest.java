/*
 * Runs the more-games panel against a local HTTP server started as a separate Java process, with
 * the JVM's HTTP proxy pointed at it so every request reaches it. The test reads the server's
 * printed lines to learn what the client reported. It then drives the panel: listing two games,
 * loading their icons, opening a tapped game in the only browser present, and closing the panel.
 */
package com.evdevel.moregamesdk;

import static com.m.ms.api.pay.PaySdkTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.brividex.api.pay.util.ReflectionUtils;
import com.explusalpha.GbaEmu.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The panel against the server stand-in, started as the README starts it; the game is a plain Activity. */
@RunWith(RobolectricTestRunner.class)
public class MoreGamesTest {
	/**
	 * The server process of the current test, destroyed after each test.
	 */
	private Process server;
	/**
	 * Filled by the reader thread and scanned by the test thread, hence the synchronized list and
	 * the lock held while iterating.
	 */
	private final List<String> serverLines = Collections.synchronizedList(new ArrayList<String>());

	@After
	public void stopServer() {
		server.destroy();
	}

	private void startServer() throws Exception {
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		// Runs the server's single source file with the current JVM's java launcher, passing the
		// port and the stubs/server directory; stderr is merged into stdout so one reader sees all
		// output.
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"stubs/server/MoreGamesServer.java", String.valueOf(port), "stubs/server").redirectErrorStream(true).start();
		// Drains the server's output into serverLines, since a full, unread pipe can block the
		// process; read errors end the thread quietly, as when the process is destroyed.
		new Thread(() -> {
			try (BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()))) {
				for (String line; (line = out.readLine()) != null;) {
					serverLines.add(line);
				}
			} catch (Exception e) {
			}
		}).start();
		// Plain HTTP requests now go to the server as a proxy, whatever host their URL names.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		// Waits for the server's line containing listening before any request is made.
		awaitServerLine("listening");
	}

	/**
	 * Polls the collected lines while idling the main looper and returns the first line containing
	 * part; it fails after idleUntil's 20-second limit.
	 */
	private String awaitServerLine(String part) throws Exception {
		// A one-element array lets the lambda hand the match out, since captured locals must be
		// effectively final.
		final String[] found = new String[1];
		idleUntil(() -> {
			// Iterating a synchronized list needs its lock, or an add from the reader thread could
			// break the iteration.
			synchronized (serverLines) {
				for (String line : serverLines) {
					if (line.contains(part)) {
						found[0] = line;
						return true;
					}
				}
			}
			return false;
		});
		return found[0];
	}

	@Test
	public void panelListsTheServersGamesAndOpensTheTappedOne() throws Exception {
		startServer();
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		MoreGames.init(game);
		MoreGames moreGames = MoreGames.getInstance();
		// init sends an sdk-init report with the device address, an empty text and the game's
		// package.
		String init = awaitServerLine("type=sdk-init");
		assertTrue(init, init.matches("addr=[^&]+&type=sdk-init&text=&game=com.explusalpha.GbaEmu"));
		// Reads the private json_data field, with empty as the default, until init's fetched data
		// has been stored there.
		idleUntil(() -> !"".equals(ReflectionUtils.getFieldValue(moreGames, "json_data", "")));

		moreGames.showMoreGame();
		Dialog panel = ShadowDialog.getLatestDialog();
		assertTrue(panel.isShowing());
		ListView list = panel.findViewById(R.id.list_more);
		// The list fills asynchronously; two children means both games are laid out, and child 1
		// is Block Tower.
		idleUntil(() -> list.getChildCount() == 2);
		assertEquals("Block Tower", ((TextView) list.getChildAt(1).findViewById(R.id.title_str)).getText().toString());
		assertEquals("Stack the blocks high", ((TextView) list.getChildAt(1).findViewById(R.id.type_str)).getText().toString());
		// The zero delta requires the rating to be exactly 3.5.
		assertEquals(3.5f, ((RatingBar) list.getChildAt(1).findViewById(R.id.star_rate)).getRating(), 0f);
		// Icons load in the background, and their URLs appear as keys of the image loader's memory
		// cache once loaded.
		idleUntil(() -> ImageLoader.getInstance().getMemoryCache().keys().toString().contains("/icons/star_racer.png")
				&& ImageLoader.getInstance().getMemoryCache().keys().toString().contains("/icons/block_tower.png"));
		// An sdk-feature-click report must also have reached the server by now.
		awaitServerLine("type=sdk-feature-click");

		// No stock browser here, only another one; a quick second tap opens nothing more.
		ComponentName otherBrowser = new ComponentName("org.example.browser", "org.example.browser.Main");
		// Registers a browser that handles http views, so the game's view intent resolves to it.
		shadowOf(game.getPackageManager()).addActivityIfNotPresent(otherBrowser);
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("http");
		shadowOf(game.getPackageManager()).addIntentFilterForActivity(otherBrowser, web);
		View second = list.getChildAt(1);
		list.performItemClick(second, 1, 1);
		list.performItemClick(second, 1, 1);
		// The address prefix is stripped because it varies by machine; the rest must match
		// exactly, text 102 included, and only one enter report is expected for the two taps.
		assertEquals("type=sdk-feature-enter&text=102&game=com.explusalpha.GbaEmu",
				awaitServerLine("type=sdk-feature-enter").replaceFirst("^addr=[^&]+&", ""));
		// Lets main-thread work posted by the taps run for 100 ms before the started activities
		// are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The one started activity views the tapped game's page and resolves to the registered
		// browser; a second read finds nothing, and the panel has closed.
		Intent browser = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://moregames.example/games/block_tower.html", browser.getDataString());
		assertEquals(otherBrowser, browser.resolveActivity(game.getPackageManager()));
		assertNull(shadowOf(game).getNextStartedActivity());
		assertFalse(panel.isShowing());

		// The panel can be shown again after a tap has closed it, and closeMoreGame dismisses it.
		moreGames.showMoreGame();
		Dialog reopened = ShadowDialog.getLatestDialog();
		assertTrue(reopened.isShowing());
		moreGames.closeMoreGame();
		assertFalse(reopened.isShowing());
	}
}
