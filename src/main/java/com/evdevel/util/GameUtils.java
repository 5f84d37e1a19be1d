/*
 * Static helpers: a blocking HTTP GET that reads the whole body as UTF-8, an orientation check
 * from the display size, and a random id on each call.
 */
package com.evdevel.util;

import android.content.Context;
import android.util.DisplayMetrics;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.UUID;

public class GameUtils {

	// HTTP GET 请求, 失败时返回 ""
	public static String sendGet(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Ten seconds each for connecting and for reading; a timeout throws and ends in the
			// empty-string return.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			// The \A delimiter matches only at the start of input, so next() returns the whole
			// stream as one token; an empty body has no token, hence the hasNext check.
			Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
			String body = scanner.hasNext() ? scanner.next() : "";
			in.close();
			return body;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	// 屏幕是否横向
	public static boolean isScreenLandscape(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// A square screen counts as not landscape.
		return dm.widthPixels > dm.heightPixels;
	}

	public static String getMyUUID() {
		return UUID.randomUUID().toString();
	}
}
