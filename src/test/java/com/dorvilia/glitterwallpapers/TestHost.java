package com.dorvilia.glitterwallpapers;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.appnext.appnextsdk.API.AppnextAPI;
import com.appnext.appnextsdk.API.AppnextAd;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * What the tests do as the host: a local stand-in for the ad-filter server on 127.0.0.1, the main
 * looper run alongside the app's worker threads, and taps on the gallery grid.
 */
class TestHost extends Dispatcher {
    String filter = "";
    int filterStatus = 200;
    final MockWebServer server = new MockWebServer();

    /** Starts the server, points MyApp at it and hands the Appnext stand-in these ads. */
    TestHost(MyApp app, AppnextAd... ads) throws Exception {
        server.setDispatcher(this);
        server.start();
        app.adFilterURl = server.url("/adsFilter.txt").toString();
        MyApp.ourServerUrl = server.url("/adImages/").toString();
        AppnextAPI.ADS.clear();
        AppnextAPI.ADS.addAll(Arrays.asList(ads));
        AppnextAPI.impressions.clear();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        if (request.getPath().startsWith("/adsFilter"))
            return new MockResponse().setResponseCode(filterStatus).setBody(filter);
        return new MockResponse().setResponseCode(404);
    }

    static AppnextAd ad(String title, String adPackage) {
        return new AppnextAd(adPackage, title, title + " description", "http://127.0.0.1/" + adPackage + ".png");
    }

    /** The launcher activity, started from the manifest's launch intent. */
    static GalleryActivityNew openGallery(MyApp app) {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(GalleryActivityNew.class, launch).setup().get();
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs the main looper, letting worker threads post to it, until done or 5 s have passed. Each
     * round moves the clock on by step ms: Picasso's own thread waits on that clock.
     */
    static void settle(long step, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            idle(step);
            Thread.sleep(50);
        }
        idle(0);
    }

    static void tap(RecyclerView grid, int position) {
        grid.scrollToPosition(position);
        idle(0);
        View row = grid.findViewHolderForAdapterPosition(position).itemView;
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        idle(0);
    }
}
