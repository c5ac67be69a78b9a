/*
 * Robolectric tests of the ad fetch the app starts on launch: Appnext ads are filtered through a
 * text file served by TestHost's local server, and each kept ad's wide image is then fetched from
 * the same server. startApp builds a host holding four ads before each test. Each test then waits
 * on MyApp.appList and reads the requests the server recorded.
 */
package com.dorvilia.glitterwallpapers;

import static com.dorvilia.glitterwallpapers.TestHost.ad;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.appnext.appnextsdk.API.AppnextAPI;
import com.elephant.data.ElephantLib;
import com.oneaudience.sdk.OneAudience;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class AdListTest {
    MyApp app;
    TestHost host;

    @Before
    public void startApp() throws Exception {
        app = (MyApp) RuntimeEnvironment.getApplication();
        host = new TestHost(app, ad("Glitter Clock", "com.a.clock"), ad("Pink Keyboard", "com.b.keys"),
                ad("Racing", "com.c.race"), ad("Puzzle", "com.d.puzzle"));
        // A keyword, a blank line, a package, the &&sortKey&& marker and that package again. With
        // this filter the next test expects Racing first and Glitter Clock second, and the other
        // two ads dropped.
        host.filter = "glitter\n\ncom.c.race\n&&sortKey&&\ncom.c.race\n";
    }

    @After
    public void stopServer() throws Exception {
        host.server.shutdown();
    }

    static List<String> titles() {
        List<String> titles = new ArrayList<String>();
        for (MyApp.App entry : MyApp.appList)
            titles.add(entry.getTitle());
        return titles;
    }

    @Test
    public void appStartHandsTheSdksTheirIdsAndAsksFor45Ads() {
        assertEquals(app.getString(R.string.elephant_ID), ElephantLib.appId);
        assertEquals(app.getString(R.string.oneAudience_ID), OneAudience.appId);
        // AppnextAPI.lastRequest keeps the last request made, so this checks the count the app
        // asked for.
        assertEquals(45, AppnextAPI.lastRequest.getCount());
    }

    @Test
    public void adsArePreferredFirstThenKeywordMatchesAndTheirWideImagesAreFetched() throws Exception {
        TestHost.settle(0, () -> !MyApp.appList.isEmpty());

        // Pink Keyboard and Puzzle match no line of the filter, so only two of the four ads
        // remain.
        assertEquals(List.of("Racing", "Glitter Clock"), titles());
        // The filter POST must come first. The two image requests may arrive in either order, so
        // their paths are compared as a set.
        assertEquals("POST", host.server.takeRequest(5, TimeUnit.SECONDS).getMethod());
        HashSet<String> images = new HashSet<String>();
        for (int i = 0; i < 2; i++) {
            RecordedRequest image = host.server.takeRequest(5, TimeUnit.SECONDS);
            assertNotNull(image);
            images.add(image.getPath());
        }
        assertEquals(new HashSet<String>(List.of("/adImages/com.c.race.jpg", "/adImages/com.a.clock.jpg")), images);
    }

    @Test
    public void keywordMatchesOnlyTopTheListUpToFive() throws Exception {
        AppnextAPI.ADS.clear();
        for (int i = 1; i <= 7; i++)
            AppnextAPI.ADS.add(ad("Glitter " + i, "com.glitter" + i));
        // All seven ads match the keyword, and com.glitter7 is named after the marker.
        host.filter = "glitter\n&&sortKey&&\ncom.glitter7\n";
        TestHost.settle(0, () -> !MyApp.appList.isEmpty());

        // Worked case: Glitter 7 goes first, then the keyword matches in ad order, 1 to 4. The
        // list stops at five entries, so Glitter 5 and Glitter 6 are dropped.
        assertEquals(List.of("Glitter 7", "Glitter 1", "Glitter 2", "Glitter 3", "Glitter 4"), titles());
    }

    @Test
    public void noConnectionFetchesNothing() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The condition never holds, so settle spends all its rounds, about 5 s. Any late request
        // would have reached the server by then.
        TestHost.settle(0, () -> false);

        assertEquals(0, host.server.getRequestCount());
        assertTrue(MyApp.appList.isEmpty());
    }

    @Test
    public void aFailingServerLeavesTheListEmpty() throws Exception {
        // A 500 answer must leave the list empty after exactly one request, so there is no retry
        // and no image fetch.
        host.filterStatus = 500;
        TestHost.settle(0, () -> false);
        assertEquals(1, host.server.getRequestCount());
        assertTrue(MyApp.appList.isEmpty());

        host.server.shutdown();
        // With the server shut down, a fresh load cannot connect at all and must still leave the
        // list empty.
        app.loadAppNextAds(app);
        TestHost.settle(0, () -> false);
        assertTrue(MyApp.appList.isEmpty());
    }
}
