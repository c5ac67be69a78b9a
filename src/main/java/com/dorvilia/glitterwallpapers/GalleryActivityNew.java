/*
 * Shows a two-column grid of wallpaper thumbnails built from Constants.IMAGES. Once MyApp has a
 * non-empty app list, it splices full-width Appnext ad rows into the same feedsList that the
 * adapter, the span lookup and the click listener all read. Tapping an image opens ShareActivity
 * for that image's index and shows the AdMob interstitial if one has loaded. Tapping an ad row
 * reports the click and shows the loading indicator for two seconds. Ad insertion is retried on a
 * growing delay until it succeeds, and isAdvertismentUpdate keeps it from running a second time on
 * the same activity.
 */
package com.dorvilia.glitterwallpapers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.appnext.appnextsdk.API.AppnextAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class GalleryActivityNew extends AppCompatActivity {

    Activity activity;

    InterstitialAd mInterstitialAd;
    AVLoadingIndicatorView indicatorView;
    int max = 0;
    Typeface typeFace;
    private List<FeedItem> feedsList = new ArrayList<FeedItem>();
    private RecyclerView mRecyclerView;
    private MyRecyclerViewAdapter adapter;
    private ProgressBar progressBar;

    final int AD_TYPE = 1;
    final int CONTENT_TYPE = 0;

    /**
     * Number of images between ad rows: one ad is inserted after each block of AD_FACTOR images.
     */
    int AD_FACTOR = 10;

    /**
     * Counts ads inserted so far. Adding it to each insertion index steps past the ads already in
     * the list, so every block still holds AD_FACTOR images.
     */
    int spanCounter = 0;

    /**
     * Set to true after the first successful updateAdvertisement. Pending retries check it when
     * they run, so ads are inserted only once.
     */
    public boolean isAdvertismentUpdate = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Retries ad insertion with no delay after returning from ShareActivity. This does nothing
        // if the ads are already in place.
        updateAdvertismentWithDelay(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested after the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity = this;
        setContentView(R.layout.activitygallery);
        typeFace = Typeface.createFromAsset(getAssets(),"font/HarabaraMaisDemo.otf");
        max = Constants.IMAGES.length;

        // Each item keeps its IMAGES position in index, because list positions shift once ad rows
        // are inserted.
        for (int i = 0; i < Constants.IMAGES.length; i++) {
            FeedItem item=new FeedItem(false);
            item.setIndex(i);
            item.setThumbnail(Constants.IMAGES[i]);
            feedsList.add(item);
        }

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.admobIntrestial));
        requestNewInterstitial();
        // After an interstitial closes, a new one is requested so the next image tap can show one.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
        indicatorView = (AVLoadingIndicatorView) findViewById(R.id.indicator);
        // The indicator is only shown while an ad click is pending; see showProgrssForDelay.
        indicatorView.smoothToHide();

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MyRecyclerViewAdapter(this, feedsList);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setHasFixedSize(true);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        // Ad rows span both columns of the grid; image rows take one column each.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return feedsList.get(position).getIsAD() ? 2 : 1;

            }
        });
        mRecyclerView.setLayoutManager(gridLayoutManager);

        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(activity, mRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // Position indexes feedsList including ad rows, so the image is identified by
                // getIndex() rather than by position.
                FeedItem feedItem = feedsList.get(position);
                if (!feedItem.getIsAD()) {
                    Intent intent = new Intent();
                    intent.setClass(GalleryActivityNew.this, ShareActivity.class);
                    intent.putExtra("index", feedItem.getIndex());
                    GalleryActivityNew.this.startActivityForResult(intent, 1);
                    // The interstitial shows only if it has finished loading; otherwise the tap
                    // just opens ShareActivity.
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }
                } else {

                    MyApp.api.adClicked(feedItem.getAppnextAd());
                    showProgrssForDelay(2000);
                }
            }

            @Override
            public void onLongItemClick(View view, int position) {
            }
        }));

        // First ad attempt runs four seconds after creation, which gives MyApp time to fill its
        // app list.
        updateAdvertismentWithDelay(4000);
    }

    /**
     * Shares the activity's feedsList by reference, so rows inserted by updateAdvertisement appear
     * once notifyDataSetChanged is called.
     */
    public class MyRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<FeedItem> feedItemList;

        private Context mContext;

        private AdapterView.OnItemClickListener onItemClickListener;

        public AdapterView.OnItemClickListener getOnItemClickListener() {
            return onItemClickListener;

        }

        public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        public MyRecyclerViewAdapter(Context context, List<FeedItem> feedItemList) {
            this.feedItemList = feedItemList;
            this.mContext = context;

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

            View v = null;
            RecyclerView.ViewHolder holder;

            // The viewType comes from getItemViewType, so ad rows get the wide native-ad layout
            // and images get the thumbnail layout.
            if (viewType == AD_TYPE) {
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_nativead, viewGroup, false);
                holder = new AdViewHolder(v);
            } else {
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_recycleview, viewGroup, false);
                holder = new ContentViewHolder(v);
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            FeedItem feedItem = feedItemList.get(position);
            switch (holder.getItemViewType()) {

                case CONTENT_TYPE:
                    ContentViewHolder contentViewHolder = (ContentViewHolder) holder;
                    if (getItemViewType(position) == CONTENT_TYPE) {
                        Picasso.with(mContext)
                                .load(feedItem.getThumbnail())
                                .error(R.drawable.placeholder)
                                .placeholder(R.drawable.placeholder)
                                .fit()
                                .noFade()
                                .into(contentViewHolder.imageView);
                        // Labels the thumbnail with its IMAGES index, not its grid position.
                        contentViewHolder.textView.setText(feedItem.getIndex() + "");
                    }
                    break;
                case AD_TYPE:
                    AdViewHolder adViewHolder = (AdViewHolder) holder;
                    if (getItemViewType(position) == AD_TYPE) {
                        // The ad image is fetched by package name from MyApp.ourServerUrl plus
                        // ".jpg"; the placeholder is shown while it loads or if it fails.
                        Picasso.with(mContext)
                                .load(MyApp.ourServerUrl + feedItem.getAppnextAd().getAdPackage() + ".jpg")
                                .error(R.drawable.placeholder)
                                .placeholder(R.drawable.placeholder)
                                .into(adViewHolder.imageViewWide);
                        adViewHolder.textViewTitle.setText(feedItem.getAppnextAd().getAdTitle() + "");
                        // An impression is reported on every bind, so an ad row scrolled back into
                        // view is reported again.
                        MyApp.api.adImpression(feedItem.getAppnextAd());
                    }
                    break;
            }

        }

        @Override
        public int getItemCount() {
            return feedItemList.size();
        }

        @Override
        public int getItemViewType(int position) {
            return feedItemList.get(position).getIsAD() ? AD_TYPE : CONTENT_TYPE;
        }

        class ContentViewHolder extends RecyclerView.ViewHolder {

            protected ImageView imageView;

            protected TextView textView;

            public ContentViewHolder(View view) {

                super(view);
                // Find all views ids

                this.imageView = (ImageView) view
                        .findViewById(R.id.thumbnail);

                this.textView = (TextView) view.findViewById(R.id.title);


            }

        }

        class AdViewHolder extends RecyclerView.ViewHolder {

            protected ImageView imageViewWide;

            protected ImageView imageView;

            protected TextView textViewTitle;

            protected TextView textViewDescription;


            public AdViewHolder(View view) {

                super(view);
                // Find all views ids

                this.imageViewWide = (ImageView) view
                        .findViewById(R.id.imageVieWide);
                this.imageView = (ImageView) view.findViewById(R.id.iconImageView);


                this.textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);

                this.textViewDescription = (TextView) view.findViewById(R.id.textViewDescription);

                // setTextSize(float) interprets these values in scaled pixels.
                textViewTitle.setTextSize(15);
                textViewDescription.setTextSize(10);


            }

        }
    }

    /**
     * Posts an ad-insertion attempt on a Handler bound to the calling thread's looper, which is
     * the main thread here. After each failure it reschedules itself with 2000 ms added to the
     * delay. Starting from onCreate, attempts run at 4000, then 6000, then 8000 ms, and so on.
     * Starting from onActivityResult, they run at 0, 2000, 4000 ms and onward. This continues
     * until updateAdvertisement returns true.
     */
    public void updateAdvertismentWithDelay(final int delay) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {

                if (!isAdvertismentUpdate) {
                    isAdvertismentUpdate = updateAdvertisement();
                }
                if (!isAdvertismentUpdate) {
                    updateAdvertismentWithDelay(delay + 2000);
                }
            }
        }, delay);
    }

    /**
     * Starts an asynchronous load. isLoaded() stays false until it completes, so taps made before
     * then show no interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * A grid row that is either an image, with thumbnail and index set, or an ad, with isAD true
     * and appnextAd set. Ad rows leave thumbnail null and index at 0.
     */
    public class FeedItem {

        private String thumbnail;
        private int index;
        private boolean isAD;
        private AppnextAd appnextAd;

        FeedItem(boolean isAD) {
            this.isAD = isAD;
        }

        FeedItem(boolean isAD, AppnextAd appnextAd) {
            this.isAD = isAD;
            this.appnextAd = appnextAd;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public boolean getIsAD() {
            return isAD;
        }

        public AppnextAd getAppnextAd() {
            return appnextAd;
        }

        public void setAppnextAd(AppnextAd appnextAd) {
            this.appnextAd = appnextAd;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
        }

    }

    /**
     * Shows the loading indicator, then hides it after delay milliseconds. Overlapping calls each
     * post their own hide.
     */
    public void showProgrssForDelay(int delay) {
        indicatorView.smoothToShow();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                indicatorView.smoothToHide();
            }
        }, delay);

    }

    /**
     * Adds ad rows to feedsList and refreshes the grid. It returns false only when MyApp has no
     * apps, which makes the caller retry. If there are too few images for any block, it adds
     * nothing and still returns true.
     */
    public boolean updateAdvertisement() {
        MyApp.refreshAppList();

        if (MyApp.appList == null || MyApp.appList.size() == 0) {
            return false;
        }
        Random ran = new Random();
        int j = 0;
        // Insert one random ad after every AD_FACTOR images
        for (int i = 0; i < (Constants.IMAGES.length - AD_FACTOR); i = i + AD_FACTOR) {

            // With AD_FACTOR 10, the indexes are 10 + 0 = 10, then 20 + 1 = 21, then 30 + 2 = 32.
            // Each ad follows exactly ten image rows. For 35 images the loop runs for i = 0, 10
            // and 20, giving three ads.
            int index = (AD_FACTOR * (j + 1)) + (spanCounter++);

            // Each ad is picked independently at random, so the same app can appear in more than
            // one row.
            int randomNum = ran.nextInt(MyApp.appList.size());

            feedsList.add(index, new FeedItem(true, MyApp.appList.get(randomNum).getAppNextAd()));
            j++;
        }

        // The null checks keep this working if it is called before onCreate has created the
        // adapter and view.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (mRecyclerView != null) {
            mRecyclerView.invalidate();
        }

        return true;

    }

}
