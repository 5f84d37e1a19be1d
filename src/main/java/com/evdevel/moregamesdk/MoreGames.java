/*
 * Fetches a JSON list of game entries over HTTP and shows it as a "more games" dialog with icons,
 * ratings and links. init creates a single shared instance whose constructor starts two background
 * threads: one stores the response in json_data, the other sends an init log request. showMoreGame
 * parses json_data with fastjson into listGameData, sizes a dialog to the screen and binds a
 * ListView through ItemAdapter, which loads icons with the shared ImageLoader. Tapping a row
 * records url_index, starts a log thread and, 100 ms later on the Handler, opens the entry's URL
 * and calls closeMoreGame, which resets the list, the index and the fade-in record. getInstance
 * returns null until init has run, and showMoreGame shows only a toast until the fetch thread has
 * filled json_data.
 */
package com.evdevel.moregamesdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.explusalpha.GbaEmu.R;
import com.evdevel.bean.GameItemBean;
import com.evdevel.util.GameUtils;
import com.evdevel.util.MResource;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MoreGames {

	/**
	 * Shared instance, assigned only by init.
	 */
	static MoreGames moreGames = null;
	/**
	 * Multiplier for list text sizes, recomputed by showMoreGame from the shorter screen side
	 * relative to baseWidth.
	 */
	float fontSizeScale = 1.0f;
	float baseWidth = 640.0f;
	List<GameItemBean> listGameData;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private final String json_data_url = "http://moregames.example/app/sdk/api.php"; // 获取广告json数据地址
	private final String stats_url = "http://moregames.example/app/log/"; // 数据统计上传地址
	/**
	 * Stays empty until the fetch thread stores the response, and showMoreGame treats empty as not
	 * loaded yet.
	 */
	private String json_data = "";
	DisplayImageOptions options;
	Activity mContext;
	/**
	 * Empty means no cached value, so getPackageName and getUdid look the value up instead.
	 */
	private String pack_name = "";
	private String cached_udid = "";


	Dialog myDialog = null;

	/**
	 * Icons are cached in memory only and drawn with corners rounded by 20. Both threads start
	 * here, so fetching and the init log begin as soon as init runs.
	 */
	private MoreGames(Activity context){
		mContext = context;
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.ic_empty)
		.showImageForEmptyUri(R.drawable.bottom)
		.showImageOnFail(R.drawable.com_iinmobi_adsdk_app_default_icon)
		.cacheInMemory(true)
		.cacheOnDisc(false)
		.displayer(new RoundedBitmapDisplayer(20))
		.build();

		// 获取json数据
		new Thread(getMoreInfo).start();
		// 发送日志
		new Thread(postInitLog).start();
	}

	public static MoreGames getInstance(){
		return moreGames;
	}

	/**
	 * Only the first call builds the instance, so later calls with another Activity keep the first
	 * Activity as mContext.
	 */
	public static void init(Activity context){
		if(MoreGames.moreGames==null){
			MoreGames.moreGames = new MoreGames(context);
		}
	}

	public void showMoreGame(){
		if(moreGames==null){
			Toast.makeText(mContext, "MoreGames 没有初始化!！", Toast.LENGTH_SHORT).show();
			return;
		}

		if(json_data.compareTo("")==0){
			Toast.makeText(mContext, "并未获取more game数据！", Toast.LENGTH_SHORT).show();
			return;
		}

		listGameData = JSON.parseArray(json_data, GameItemBean.class);
		if(listGameData==null){
			return;
		}

		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		// The shorter side is used, so portrait and landscape give the same scale. For example,
		// 1080x1920 gives 1080, which takes the second branch: 1080/640*0.7 ≈ 1.18.
		width = (width>height)?height:width;
		if(width>=1500){
			fontSizeScale = (width/baseWidth)*0.5f;
		}
		else if(width>=1000){
			fontSizeScale = (width/baseWidth)*0.7f;
		}
		else if(width<=1000){
			fontSizeScale = (width/baseWidth)*0.9f;
		}

		myDialog = new Dialog(mContext);
		myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		myDialog.setContentView(MResource.getIdByName(mContext.getApplication(), "layout", "more_listview"));

		RelativeLayout.LayoutParams moreRltIdLP = new 	RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The margin on each side is 5% of the shorter side, or 32% in landscape. For example,
		// landscape 1920x1080 gives a margin of 345, so the width is 1920-690=1230.
		int rlg_margin = (int) (width*0.05f);
		if(GameUtils.isScreenLandscape(mContext)){
			rlg_margin = (int) (width*0.32f);
		}
		moreRltIdLP.width = wm.getDefaultDisplay().getWidth() - rlg_margin*2; // 左右留白
		RelativeLayout more_rlt_id = (RelativeLayout) myDialog.findViewById(MResource.getIdByName(mContext, "id", "more_rlt_id"));
		more_rlt_id.setLayoutParams(moreRltIdLP);
		WindowManager.LayoutParams lp = myDialog.getWindow().getAttributes();
		// The dialog window gets the same width as its content layout.
		lp.width = 	moreRltIdLP.width;
		myDialog.getWindow().setAttributes(lp);

		myDialog.show();

		ImageView close = (ImageView) myDialog.findViewById(MResource.getIdByName(mContext, "id", "closeMore"));
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				closeMoreGame();
			}
		});

		ListView list = (ListView) myDialog.findViewById(MResource.getIdByName(mContext, "id", "list_more"));
		list.setAdapter(new ItemAdapter());
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// The tapped row stays highlighted in translucent white while the URL opens after
				// a delay.
				view.setSelected(true);
				view.setBackgroundColor(Color.parseColor("#AAFFFFFF"));
				openGameUrl(position);
			}
		});
		// Image loading pauses during flings but continues during ordinary scrolling.
		list.setOnScrollListener(new PauseOnScrollListener(imageLoader, false, true));

		// 点击统计
		new Thread(postMoreClickLog).start();

	}

	/**
	 * Synchronized on the same lock that postItemClickLog takes, so that thread reads listGameData
	 * and url_index while no reset is in progress. Clearing displayedImages makes icons fade in
	 * again the next time the dialog opens.
	 */
	public synchronized void closeMoreGame(){
		if(myDialog!=null){
			myDialog.dismiss();
		}
		AnimateFirstDisplayListener.displayedImages.clear();
		if(listGameData!=null){
			listGameData.clear();
		}
		listGameData = null;
		url_index = -1;
	}

	public void clearDiscCache(){
		imageLoader.clearDiscCache();
	}

	private class ItemAdapter extends BaseAdapter {
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		@Override
		public int getCount() {
			// After closeMoreGame has set listGameData to null, the list reports zero rows.
			return  (listGameData!=null)?listGameData.size():0;
		}
		@Override
		public Object getItem(int position) {
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			final ViewHolder holder;
			if (convertView == null) {
				// A row is inflated only when none is recycled, and its child views are kept in
				// the tag for reuse.
				view = mContext.getLayoutInflater().inflate(MResource.getIdByName(mContext.getApplication(), "layout", "more_list_item"), parent, false);
				holder = new ViewHolder();
				holder.title = (TextView) view.findViewById(MResource.getIdByName(mContext, "id", "title_str"));
				holder.content = (TextView) view.findViewById(MResource.getIdByName(mContext, "id", "type_str"));
				holder.image = (ImageView) view.findViewById(MResource.getIdByName(mContext, "id", "image"));
				holder.rateBar = (RatingBar) view.findViewById(MResource.getIdByName(mContext, "id", "star_rate"));

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			holder.title.setText(listGameData.get(position).getTitle());
			// The base sizes of 18 and 12 are scaled, so a scale of 1.18 gives about 21.2 and
			// 14.2.
			holder.title.setTextSize(18*fontSizeScale);
			holder.content.setText(listGameData.get(position).getContent());
			holder.content.setTextSize(12*fontSizeScale);

			imageLoader.displayImage(listGameData.get(position).getIcon(), holder.image, options, animateFirstListener);
			// getStar is read as text and parsed with Float.valueOf.
			holder.rateBar.setRating(Float.valueOf(listGameData.get(position).getStar()));	
			return view;
		}
		private class ViewHolder {
			public TextView title;
			public TextView content;
			public ImageView image;
			public RatingBar rateBar;
		}
	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		/**
		 * Static and shared by every adapter; it records the URIs already shown, so each icon
		 * fades in only on its first display.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Position of the tapped row, or -1 when no opening is pending.
	 */
	int url_index = -1;
	private void openGameUrl(int position) {
		url_index = position;
		// 点击item统计
		new Thread(postItemClickLog).start();
		// The Handler is bound to the thread that constructed this object, and the URL opens 100
		// ms after the tap.
		handler.postDelayed(openUrlRunnable, 100);
	}

	Handler handler = new Handler();
	Runnable openUrlRunnable = new Runnable() {
		@Override
		public void run() {
			// A value of -1 means the dialog was closed in between, so nothing opens.
			if(url_index!=-1){
				String url = listGameData.get(url_index).getUrl();
				if(url.compareTo("")!=0){			
					Intent it = new Intent(Intent.ACTION_VIEW);
					Uri uri = Uri.parse(url);     
					it.setData(uri);
					// The stock browser component is tried first. If it does not resolve, the
					// component is cleared so that any ACTION_VIEW handler can take the intent,
					// and the activity starts only if something resolves.
					it.setClassName("com.android.browser", "com.android.browser.BrowserActivity");

					if (mContext.getPackageManager().resolveActivity(it, 0) == null) {
						it.setComponent(null);
					}
					if (it.resolveActivity(mContext.getPackageManager()) != null) {
						mContext.startActivity(it);	
					}
				}
				// The dialog closes whether or not the URL was empty.
				closeMoreGame();
			}
		}
	};

	private ViewGroup getRootView(Activity context) {
		return (ViewGroup) context.findViewById(android.R.id.content);
	}

	/*
	 * 从网络中读取json 数据 */
	Runnable getMoreInfo = new Runnable() {
		@Override
		public void run() {
			// The result is stored as it is returned; showMoreGame later reads it on the UI
			// thread.
			json_data = GameUtils.sendGet(json_data_url);
		}
	};

	/*
	 * 发送应用激活日志 */
	Runnable postInitLog = new Runnable() {
		@Override
		public void run() {
			// The query carries the device id as addr, the event type, an empty text and the
			// package name.
			String logUrl = stats_url+"?addr="+getUdid()+"&type=sdk-init"+"&text="+""+"&game="+getPackageName();
			GameUtils.sendGet(logUrl);
		}
	};

	/*
	 * 点击more图表日志 */
	Runnable postMoreClickLog = new Runnable() {
		@Override
		public void run() {
			String logUrl = stats_url+"?addr="+getUdid()+"&type=sdk-feature-click"+"&text="+""+"&game="+getPackageName();
			GameUtils.sendGet(logUrl);
		}
	};

	/*
	 * 点击more item go market日志 */
	Runnable postItemClickLog = new Runnable() {	
		@Override
		public void run() {
			String text = null;
			// Takes the lock of closeMoreGame, so the id is read only while the list and a valid
			// index are present.
			synchronized (MoreGames.this) {
				if(url_index!=-1 && listGameData != null){
					text = listGameData.get(url_index).getId();
				}
			}
			if(text != null){
				String logUrl = stats_url+"?addr="+getUdid()+"&type=sdk-feature-enter"+"&text="+text+"&game="+getPackageName();
				GameUtils.sendGet(logUrl);
			}
		}
	};

	// 获取包名
	public String getPackageName(){
		String retStr = "";
		// Returns pack_name when it is set; otherwise it looks up mContext's own package, and if
		// that lookup fails it returns a fixed fallback string.
		if(pack_name.compareTo("")==0){
			PackageInfo info;
			try {
				info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
				retStr = info.packageName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				retStr = "wufa.huoqu.com";
			}
		}
		else{
			retStr = pack_name;
		}
		return retStr;
	}

	// 获取手机Id
	public String getUdid() {
		String udid = "";
		// The first call tries ANDROID_ID and then GameUtils.getMyUUID, caching the result in
		// cached_udid for later calls.
		if(cached_udid.compareTo("")==0){
			if (udid == null || udid == ""){
				udid = cached_udid;
			}
			if (udid == null || udid == ""){
				udid = Settings.Secure.getString(mContext.getContentResolver(),  Settings.Secure.ANDROID_ID);
				this.cached_udid = udid;
			}
			if (udid == null || udid == ""){
				udid = GameUtils.getMyUUID();
				this.cached_udid = udid;
			}
		}
		else{
			udid = this.cached_udid;
		}
		return udid;
	}
}
