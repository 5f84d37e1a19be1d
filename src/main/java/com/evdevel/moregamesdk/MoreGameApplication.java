/*
 * Sets up the image loader's global instance with default settings for the given context; call
 * init once before anything loads images through it.
 */
package com.evdevel.moregamesdk;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MoreGameApplication {

	// 初始化 MoreGames 显示图标所用的 ImageLoader
	public static void init(Context context) {
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
	}
}
