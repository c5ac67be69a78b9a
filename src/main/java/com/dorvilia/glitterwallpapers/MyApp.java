/*
 * Application subclass that, in onCreate, starts two data SDKs and asks Appnext for a batch of
 * ads. The ad listener passes the returned list to getAdFilterList. That method fetches a text
 * file on a background thread and keeps, in myloadedAds, the ads that match its keywords. It then
 * posts to a Handler, which builds appList: preferred packages come first, then other kept ads
 * until five entries. All state is shared through static fields, so onCreate must run before
 * isAppInstalled, refreshAppList or addAppnextAdInApplist. The nested adapter draws App entries,
 * taking ad icons from a URL and other icons from assets.
 */
package com.dorvilia.glitterwallpapers;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.appnext.appnextsdk.API.AppnextAPI;
import com.appnext.appnextsdk.API.AppnextAd;
import com.appnext.appnextsdk.API.AppnextAdRequest;
import com.elephant.data.ElephantLib;
import com.oneaudience.sdk.OneAudience;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class MyApp extends Application{
	/**
	 * Set in onCreate; static so isAppInstalled and the Picasso calls can reach it without an
	 * instance.
	 */
	public static Context context;
	/**
	 * Created in loadAppNextAds; onTerminate calls finish on it, so it must be non-null by then.
	 */
	public static AppnextAPI api;
	/**
	 * Ads that passed the keyword filter. It is set to null when a load starts and to an empty
	 * list on the fetch thread. The preferred-ads step removes entries as it moves them into
	 * appList.
	 */
	public static ArrayList<AppnextAd> myloadedAds = new ArrayList<AppnextAd>(); 
	/**
	 * Plain text read line by line: lines before the one containing "&&sortKey&&" are filter
	 * keywords, and that line and all later ones are preferred package names.
	 */
	public String adFilterURl = "http://adserver.example/appdata/services/ads/appnext/adsFilter_wideimage.txt";
	/**
	 * Base for wide images; addAppnextAdInApplist appends "<package>.jpg".
	 */
	public static String ourServerUrl = "http://adserver.example/appdata/services/ads/appnext/adImages/";
	/**
	 * Filled on the fetch thread and read by the update runnable; reset to empty on each
	 * loadAppNextAds.
	 */
	public static ArrayList<String> preferedAdList = new ArrayList<String>(); 

	/**
	 * Number of ads asked of Appnext per load.
	 */
	public int loadAdCount = 45;
	/**
	 * Entries shown by AdapterAdsAppList. The fill step stops at five, but every preferred match
	 * is added first, so more than five preferred matches give a longer list.
	 */
	public static ArrayList<App> appList;
	public static App app;
	@Override
	public void onCreate() 
	{
		super.onCreate();
		// Assigned before loadAppNextAds because that call and isAppInstalled both rely on it.
		context = this;
		// initialize elephant data library
		ElephantLib.init(this, getResources().getString(R.string.elephant_ID));
		// initialize One Audience Library
		OneAudience.init(this, getResources().getString(R.string.oneAudience_ID));	
		loadAppNextAds(context);
	}
	@Override
	public void onTerminate() {
		super.onTerminate();
		api.finish();
	}
	public  void loadAppNextAds(final Context activity)
	{
		// Clearing the filtered list and replacing appList and preferedAdList means a reload
		// starts empty. If the network step never runs, appList stays an empty list.
		myloadedAds = null;
		appList = new ArrayList<App>();
		preferedAdList = new ArrayList<String>();

		api = new AppnextAPI(activity, getResources().getString(R.string.appNext_ID));
		// onError does nothing, so a failed ad load leaves appList empty.
		api.setAdListener(new AppnextAPI.AppnextAdListener() {
			@Override
			public void onError(String error) {

			}

			@SuppressWarnings("unchecked")
			@Override
			public void onAdsLoaded(ArrayList ads) {
				getAdFilterList(activity,ads);
			}
		});
		// Asks for loadAdCount ads with a fixed postback value.
		api.loadAds(new AppnextAdRequest().setCount(loadAdCount).setPostback("Postback_parameter"));
	}
	public void getAdFilterList(final Context activity,final ArrayList<AppnextAd> serverAds)
	{
		// The Handler binds to the Looper of the thread that calls this method; runnableUpdate
		// runs there once the fetch thread finishes.
		final Handler handlerupdate = new Handler();
		final Runnable runnableUpdate = new Runnable() {
			public void run() 
			{
				// Null or empty means nothing passed the filter, or the fetch failed early, so
				// appList is left untouched.
				if(MyApp.myloadedAds != null && MyApp.myloadedAds.size() > 0)
				{
					appList = new ArrayList<App>();
					//Add the preferred ads from the server list first if they are still available.
					if(preferedAdList.size() > 0)
					{
						for(int preferedIndex = 0; preferedIndex < preferedAdList.size(); preferedIndex++)
						{
							String preferedAdString = preferedAdList.get(preferedIndex);
							// Removing a match and stepping j back keeps the scan on the next
							// element. For example, with preferred "com.a" and loaded [com.b,
							// com.a, com.c], com.a is removed at j=1 and j returns to 1 to check
							// com.c. Removal also stops the fill loop below from adding the same
							// ad again.
							for(int j = 0; j < myloadedAds.size(); j++)
							{
								AppnextAd appnextAd = myloadedAds.get(j);
								if(appnextAd.getAdPackage().equalsIgnoreCase(preferedAdString))
								{									
									myloadedAds.remove(j);
									j--;
									addAppnextAdInApplist(appnextAd);
								}
							}
						}
					}
					// Tops up from the remaining ads in order. For example, with 2 preferred
					// entries and 6 left, the loop adds the first three and breaks at five.
					if(appList.size() < 5)
					{
						for (int i = 0;i<myloadedAds.size();i++) 
						{
							if(appList.size() == 5)
								break;					
							addAppnextAdInApplist(myloadedAds.get(i));
						}
					}
				}
			}
		};
		// With no connection no thread starts and nothing is posted, so appList stays as
		// loadAppNextAds left it.
		if(CommonUtilities.isInternetConnectionAvailable(activity))
		{
			Thread t = new Thread() {
				public void run() 
				{
					try
					{
						// Replaced before the request, so an exception at any later point leaves
						// an empty or partly filled list for the runnable.
						MyApp.myloadedAds = new ArrayList<AppnextAd>();
						URL url = new URL(adFilterURl);
						HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
						// POST with output enabled, but no body is written before reading the
						// response.
						urlConnection.setRequestMethod("POST");
						urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
						urlConnection.setRequestProperty("Content-Language", "en-US");
						urlConnection.setUseCaches(false);
						urlConnection.setDoInput(true);
						urlConnection.setDoOutput(true);
						urlConnection.connect();
						//Get Response
						InputStream iStream = urlConnection.getInputStream();
						BufferedReader rdr = new BufferedReader(new InputStreamReader(iStream));
						ArrayList<String> filterAdsKeyWordsList = new ArrayList<String>();
						String line = rdr.readLine();
						boolean isSortingListStart = false;
						while (line != null) 
						{
							//Remove all whitespace
							line = line.replaceAll("\\s+","").replaceAll("\\s", "");
							// Once set, the flag stays on, so the marker line itself and every
							// later line go to preferedAdList.
							if(line.contains("&&sortKey&&"))
								isSortingListStart = true;
							if(!isSortingListStart)
								filterAdsKeyWordsList.add(line);
							else
								preferedAdList.add(line);
							line = rdr.readLine();
						}

						rdr.close();
						if(filterAdsKeyWordsList != null || filterAdsKeyWordsList.size() > 0)
						{
							// Each ad is tested against every keyword and added once per match, so
							// an ad matching two keywords appears twice in myloadedAds.
							for (int i =0;i< serverAds.size();i++)
							{
								AppnextAd ad = serverAds.get(i);
								for (int f =0;f< filterAdsKeyWordsList.size();f++)
								{
									if(!filterAdsKeyWordsList.get(f).isEmpty())
									{
										//add the ad if its title contains the keyword or its package equals it
										if((ad.getAdTitle().toLowerCase().trim().contains(filterAdsKeyWordsList.get(f).toLowerCase().trim())) || (ad.getAdPackage().toLowerCase().equals(filterAdsKeyWordsList.get(f).toLowerCase())))
											MyApp.myloadedAds.add(ad);
									}							
								}
							}
						}	
					}
					catch (Exception e) 
					{

					}
					// Posted after the try/catch so the UI step runs whether or not the fetch
					// succeeded.
					handlerupdate.post(runnableUpdate);
				}
			};
			t.start();
		}
	}
	/**
	 * Drops ad entries whose package is already installed; i is stepped back after each removal so
	 * the next entry is not skipped.
	 */
	public static void refreshAppList()
	{
		if(appList == null || appList.size() == 0)
		{
			return;
		}
		for(int i = 0; i < appList.size(); i++)
		{			
			if(appList.get(i).getIsAd() && isAppInstalled(appList.get(i).getAppNextAd().getAdPackage()))
			{
				appList.remove(i);
				i--;
			}
		}
	}
	/**
	 * Reports true only when getPackageInfo returns; NameNotFoundException means not installed.
	 */
	public static boolean isAppInstalled(String uri) {
		PackageManager pm = context.getPackageManager();
		boolean installed = false;
		try {
			pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return installed;
	}
	/**
	 * Wraps the ad as an App and appends it. The ImageView is local and never put in a layout, so
	 * the load's only lasting effect is what Picasso caches for that wide image URL.
	 */
	public void addAppnextAdInApplist(AppnextAd appnextAd)
	{
		App app = new App(true);
		app.setAppNextAd(appnextAd);
		ImageView imageTempWideImage = new ImageView(getApplicationContext());
		Picasso.with(context).load(ourServerUrl+app.getAppNextAd().getAdPackage()+".jpg")
		.into(imageTempWideImage);
		appList.add(app);
	}
	/**
	 * Renders App entries into row_applist rows; every row shares one click listener.
	 */
	public static class AdapterAdsAppList extends ArrayAdapter<App>
	{
		private ArrayList<App> list;
		private Activity context;
		private View.OnClickListener clickListenerListItem;
		public AdapterAdsAppList(Activity context, int resource, ArrayList<App> listItems,View.OnClickListener listenr) 
		{
			super(context, resource,listItems);
			this.context = context;
			this.list = listItems;
			this.clickListenerListItem = listenr;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// If anything in inflating or binding throws, the incoming convertView is returned as
			// is, possibly null.
			View v = convertView;
			try
			{
				LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = loadView(v,vi,position);
			}
			catch(Exception e)
			{			
			}
			return v;
		}
		private View loadView(View view, LayoutInflater layoutInflator,int position)
		{
			// A fresh row is inflated on every call; convertView is not reused.
			View view1 = layoutInflator.inflate(R.layout.row_applist,null);
			App app = list.get(position);
			TextView textViewName = (TextView) view1.findViewById(R.id.textViewTitle);
			TextView textViewDescription = (TextView) view1.findViewById(R.id.textViewDescription);
			ImageView imageViewIcon = (ImageView) view1.findViewById(R.id.iconImageView);
			textViewName.setText(app.getTitle());
			textViewDescription.setText(app.getDescription());
			if(app.getIsAd())
			{		
				// Ad entries take their icon from the ad's image URL, and others from
				// assets/appicons/<iconPath>.png, both resized to 100x100.
				Picasso.with(context).load(app.getAppNextAd().getImageURL()).resize(100, 100)
				.into(imageViewIcon);
			}
			else
			{		
				Picasso.with(context).load("file:///android_asset/appicons/"+app.getIconPath()+".png").resize(100, 100)
				.into(imageViewIcon);
			}
			view1.setOnClickListener(this.clickListenerListItem);
			// The position tag lets the shared listener tell which row was tapped.
			view1.setTag(position);
			return view1;
		}
		/**
		 * Returns null if the asset can't be opened or decoded.
		 */
		public Bitmap getIconImageFromAsset(Context context,String filename) {
			Bitmap bitmap = null;
			try {
				AssetManager assets = context.getResources().getAssets();
				InputStream buffer = new BufferedInputStream((assets.open("appicons/"+filename+".png")));
				bitmap = BitmapFactory.decodeStream(buffer);
			} catch (Exception e) {

			}
			return bitmap;
		}
	}
	/**
	 * One list entry, either an Appnext ad or a local app. When isAd is true, getTitle and
	 * getDescription read from the ad, so setAppNextAd must come before those calls.
	 */
	public static class App
	{
		private String title = "";
		private String description = "";
		private String appPackageName = "";
		private String iconPath = "";
		private Boolean isAd = false;
		private AppnextAd appNextAd;

		public App(boolean isad)
		{
			isAd = isad;
		}		
		public String getTitle() 
		{
			return isAd ? getAppNextAd().getAdTitle() : title;
		}	
		public void setTitle(String title) 
		{
			this.title = title;
		}
		public String getIconPath() 
		{
			return iconPath;
		}
		public void setIconPath(String iconName) 
		{
			this.iconPath = iconName;
		}
		public String getDescription() 
		{
			return isAd ? getAppNextAd().getAdDescription() : description;
		}
		public void setDescription(String description) 
		{
			this.description = description;
		}
		public String getAppPackageName() 
		{
			return appPackageName;
		}
		public void setAppPackageName(String appPackageName)
		{
			this.appPackageName = appPackageName;
		}
		public Boolean getIsAd() 
		{
			return isAd;
		}
		public void setIsAd(Boolean isAd) 
		{
			this.isAd = isAd;
		}

		public AppnextAd getAppNextAd() 
		{
			return appNextAd;
		}

		public void setAppNextAd(AppnextAd appNextAd)
		{
			this.appNextAd = appNextAd;
		}		
	}
}
