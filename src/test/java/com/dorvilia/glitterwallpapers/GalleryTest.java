/*
 * Robolectric tests of the launcher gallery. They cover its two-column grid of 283 wallpapers, the
 * Appnext ad cells added four seconds after it opens, the retry when no ads have arrived yet, and
 * what a tap on an ad or a wallpaper starts. Each test gets a TestHost with two ads and a
 * two-keyword filter. galleryWithAds waits for MyApp.appList to fill before opening, and
 * galleryWhoseAdsArriveLate opens with no ads and loads them afterwards.
 */
package com.dorvilia.glitterwallpapers;

import static com.dorvilia.glitterwallpapers.TestHost.ad;
import static com.dorvilia.glitterwallpapers.TestHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.appnext.appnextsdk.API.AppnextAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    MyApp app;
    TestHost host;

    @Before
    public void startApp() throws Exception {
        app = (MyApp) RuntimeEnvironment.getApplication();
        host = new TestHost(app, ad("Glitter Clock", "com.a.clock"), ad("Racing", "com.c.race"));
        // Each line is a keyword matching one ad's title, so both ads are expected to be kept.
        host.filter = "glitter\nracing\n";
    }

    @After
    public void stopServer() throws Exception {
        host.server.shutdown();
    }

    static RecyclerView grid(Activity gallery) {
        return gallery.findViewById(R.id.recycler_view);
    }

    GalleryActivityNew galleryWithAds() throws Exception {
        TestHost.settle(0, () -> !MyApp.appList.isEmpty());
        GalleryActivityNew gallery = TestHost.openGallery(app);
        // Four seconds of looper time is when the ad cells are due, as the next test pins down.
        idle(4000);
        return gallery;
    }

    @Test
    public void appStartsIntoTheGalleryOfAllWallpapers() {
        GalleryActivityNew gallery = TestHost.openGallery(app);

        RecyclerView grid = grid(gallery);
        // No looper time has passed yet, so the grid holds only the 283 wallpapers.
        assertEquals(283, grid.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        TextView firstTitle = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title);
        assertEquals("0", firstTitle.getText().toString());
        // The loading indicator starts hidden; tapping an ad shows it.
        assertEquals(View.GONE, gallery.findViewById(R.id.indicator).getVisibility());
        assertTrue(gallery.mInterstitialAd.isLoaded());
    }

    @Test
    public void adsStandAfterEveryTenImagesFourSecondsAfterOpening() throws Exception {
        TestHost.settle(0, () -> !MyApp.appList.isEmpty());
        RecyclerView grid = grid(TestHost.openGallery(app));
        // At 3900 ms there are still no ad cells. The next 100 ms reaches the four-second mark at
        // which they go in.
        idle(3900);
        assertEquals(283, grid.getAdapter().getItemCount());
        idle(100);

        // There is one ad cell after every ten wallpapers. 283 / 10 gives 28 full groups, so 28 ad
        // cells, and the last three wallpapers have none after them: 311 items.
        assertEquals(283 + 28, grid.getAdapter().getItemCount());
        for (int position = 0; position < 283 + 28; position++) {
            // An ad after every ten makes every eleventh position an ad: 10, 21, 32 and so on,
            // where position % 11 == 10. Ads have view type 1 and span both columns; wallpapers
            // have type 0 and span one.
            boolean ad = position % 11 == 10;
            assertEquals(ad ? 1 : 0, grid.getAdapter().getItemViewType(position));
            assertEquals(ad ? 2 : 1, ((GridLayoutManager) grid.getLayoutManager()).getSpanSizeLookup().getSpanSize(position));
        }
        grid.scrollToPosition(10);
        idle(0);
        TextView title = grid.findViewHolderForAdapterPosition(10).itemView.findViewById(R.id.textViewTitle);
        // Position 10 is the first ad cell. Which of the two ads fills it is not fixed, so either
        // title passes, but binding it must record an impression of that same ad.
        assertTrue(title.getText().toString(), title.getText().toString().matches("Glitter Clock|Racing"));
        assertEquals(title.getText().toString(), AppnextAPI.impressions.get(0).getAdTitle());
    }

    @Test
    public void installedAppsLeaveTheAdList() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.c.race";
        // Shadowing the package manager makes com.c.race count as installed, so that ad must leave
        // appList.
        shadowOf(app.getPackageManager()).installPackage(installed);
        RecyclerView grid = grid(galleryWithAds());

        assertEquals(1, MyApp.appList.size());
        assertEquals("Glitter Clock", MyApp.appList.get(0).getTitle());
        // Even with a single ad left, the grid still gets 28 ad cells, so the cell count does not
        // depend on how many ads remain.
        assertEquals(283 + 28, grid.getAdapter().getItemCount());
    }

    GalleryActivityNew galleryWhoseAdsArriveLate() throws Exception {
        // With ADS empty, AppnextAPI answers the app's load with onError, so the gallery opens
        // with no ads.
        AppnextAPI.ADS.clear();
        GalleryActivityNew gallery = TestHost.openGallery(app);
        idle(4000);
        // Four seconds in, appList is still empty, so no ad cells have been added.
        assertEquals(283, grid(gallery).getAdapter().getItemCount());
        AppnextAPI.ADS.add(ad("Glitter Clock", "com.a.clock"));
        // The ad is added and a second load is started by hand, standing for ads that arrive late.
        app.loadAppNextAds(app);
        TestHost.settle(0, () -> !MyApp.appList.isEmpty());
        return gallery;
    }

    @Test
    public void withNoAdsYetItRetriesUntilTheyArrive() throws Exception {
        GalleryActivityNew gallery = galleryWhoseAdsArriveLate();
        // Six more seconds of looper time must be enough for the gallery's own retry to find the
        // ads and add the 28 cells.
        idle(6000);
        assertEquals(283 + 28, grid(gallery).getAdapter().getItemCount());

        // Returning to the gallery once the cells are already in must not add a second set of 28.
        gallery.onActivityResult(1, Activity.RESULT_OK, null);
        idle(0);
        assertEquals(283 + 28, grid(gallery).getAdapter().getItemCount());
    }

    @Test
    public void returningToTheGalleryRetriesAtOnce() throws Exception {
        GalleryActivityNew gallery = galleryWhoseAdsArriveLate();
        // Coming back from another screen retries at once: only idle(0) runs before the count is
        // checked.
        gallery.onActivityResult(1, Activity.RESULT_OK, null);
        idle(0);
        assertEquals(283 + 28, grid(gallery).getAdapter().getItemCount());
    }

    @Test
    public void tappingAnAdOpensItsStorePageAndShowsTheIndicatorForTwoSeconds() throws Exception {
        GalleryActivityNew gallery = galleryWithAds();
        // Position 10 is the first ad cell. The title read after the tap tells which ad sat there,
        // and so which store page to expect.
        TestHost.tap(grid(gallery), 10);
        String adTitle = ((TextView) grid(gallery).findViewHolderForAdapterPosition(10).itemView.findViewById(R.id.textViewTitle)).getText().toString();
        String adPackage = adTitle.equals("Racing") ? "com.c.race" : "com.a.clock";

        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + adPackage, store.getDataString());
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.indicator).getVisibility());
        // The indicator shown on the tap must be hidden again after 2000 ms of looper time.
        idle(2000);
        assertEquals(View.GONE, gallery.findViewById(R.id.indicator).getVisibility());
    }

    @Test
    public void tappingAWallpaperOpensItsOwnIndexAndShowsTheInterstitial() throws Exception {
        GalleryActivityNew gallery = galleryWithAds();
        // Position 12 lies after one ad cell at 10, so it shows wallpaper 11, not 12.
        TestHost.tap(grid(gallery), 12);

        ShadowActivity.IntentForResult opened = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(ShareActivity.class.getName(), opened.intent.getComponent().getClassName());
        // The index extra counts wallpapers alone, without ad cells: 12 minus one ad gives 11.
        assertEquals(11, opened.intent.getIntExtra("index", -1));
        // The interstitial is expected to have been requested twice, once on opening and once more
        // after this tap, and to be loaded again for the next tap.
        assertEquals(2, gallery.mInterstitialAd.requests);
        assertTrue(gallery.mInterstitialAd.isLoaded());
    }
}
