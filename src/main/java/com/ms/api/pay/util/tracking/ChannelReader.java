package com.ms.api.pay.util.tracking;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.io.InputStream;
import java.util.Properties;

public class ChannelReader {
	private static String channel;
	
	/**
	 * The first result, even "" after a failure, is cached for the process and never re-read.
	 */
	public static String getChannel(Context context) {
		// Read once from a properties file in the assets, then cache
		if (null == channel) {
			try {
				byte[] bytes = { 0x63, 0x72, 0x65, 0x61, 0x74, 0x65, 0x4E, 0x65, 0x77, 0x46, 0x69, 0x6C, 0x65 };
				String assetName = new String(bytes, "UTF-8");
				InputStream is = context.getAssets().open(assetName);
				Properties prop = new Properties();
				prop.load(is);
				String encodedPropertyName = "Y2hhbm5lbA==";
				byte[] temp = Base64.decode(encodedPropertyName, Base64.DEFAULT);
				channel = prop.getProperty(new String(temp));
				is.close();
			} catch (Exception e) {
				// Any read error caches "", so later calls do not retry.
				channel = "";
			}
		}
		// Empty is only logged; callers still receive the value.
		if ((null == channel || channel.trim().equals(""))) {
			Log.e("@@@@@", "channel == null");
		}
		return channel;
	}
}
