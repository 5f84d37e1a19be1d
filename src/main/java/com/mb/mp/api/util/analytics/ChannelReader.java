/*
 * Returns the build channel, which is read once from a properties file among the app's assets and
 * kept in a static cache.
 */
package com.mb.mp.api.util.analytics;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.io.InputStream;
import java.util.Properties;

public class ChannelReader {

	 private static String cachedChannel;
	 
	 // Reads the channel once from a properties file in the assets and caches it.
	 public static String readChannel(Context context) {
	     if(cachedChannel==null) {
	      
	      try {
	      byte[] nameBytes = new byte[]{99,114,101,97,116,101,78,101,119,70,105,108,101};
	      InputStream is = context.getAssets().open(new String(nameBytes,"UTF-8"));
	      Properties p = new Properties();
	      p.load(is);
	      byte[] keyBytes = Base64.decode("Y2hhbm5lbA==".getBytes(),Base64.DEFAULT);
	      cachedChannel = p.getProperty(new String(keyBytes));
	      is.close();
	      } catch(Exception e) {
	       cachedChannel = "";
	      }
	    }
	    // Empty or blank results are only logged; callers still receive the value unchanged.
	    if (null==cachedChannel||cachedChannel.trim().equals("")){
	      Log.e("@@@@@","channel == null");
	     }
	    return cachedChannel;
	 }
}
