/*
 * Robolectric tests of three things: the adapter that draws ad-list rows, Thumnail's Parcelable
 * form, and stopping the ad load when the app ends. The adapter test builds one Appnext entry,
 * whose icon URL points at TestHost's server, and one bundled entry, whose icon is an asset. It
 * then checks each row's texts, tag, click and icon.
 */
package com.dorvilia.glitterwallpapers;

import static com.dorvilia.glitterwallpapers.TestHost.ad;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.appnext.appnextsdk.API.AppnextAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppListTest {
    MyApp app = (MyApp) RuntimeEnvironment.getApplication();

    @Test
    public void rowsShowEachEntryAndReachTheSharedClickListener() throws Exception {
        TestHost host = new TestHost(app);
        MyApp.App adEntry = new MyApp.App(true);
        // TestHost answers 404 to any path but the filter, so this icon never loads; the test only
        // checks that it was requested.
        adEntry.setAppNextAd(new AppnextAd("com.a.clock", "Glitter Clock", "A clock", host.server.url("/icons/clock.png").toString()));
        MyApp.App bundled = new MyApp.App(false);
        bundled.setTitle("Glitter Wallpapers");
        bundled.setDescription("Wallpapers");
        bundled.setIconPath("glitterwallpapers");
        GalleryActivityNew activity = TestHost.openGallery(app);
        List<View> clicked = new ArrayList<View>();
        ListView list = new ListView(activity);
        // clicked::add serves as the shared click listener and appends each clicked row view in
        // click order, so clicked.get(i) must be row i.
        MyApp.AdapterAdsAppList adapter = new MyApp.AdapterAdsAppList(activity, R.layout.row_applist,
                new ArrayList<MyApp.App>(List.of(adEntry, bundled)), clicked::add);
        list.setAdapter(adapter);

        String[][] shown = {{"Glitter Clock", "A clock"}, {"Glitter Wallpapers", "Wallpapers"}};
        View[] rows = new View[2];
        for (int i = 0; i < 2; i++) {
            rows[i] = adapter.getView(i, null, list);
            assertEquals(shown[i][0], ((TextView) rows[i].findViewById(R.id.textViewTitle)).getText().toString());
            assertEquals(shown[i][1], ((TextView) rows[i].findViewById(R.id.textViewDescription)).getText().toString());
            // Each row's tag is expected to be its position as a boxed Integer, so it equals i.
            assertEquals(i, rows[i].getTag());
            rows[i].performClick();
            assertSame(rows[i], clicked.get(i));
        }
        assertEquals("/icons/clock.png", host.server.takeRequest(5, TimeUnit.SECONDS).getPath());
        ImageView bundledIcon = rows[1].findViewById(R.id.iconImageView);
        // settle moves the looper clock 100 ms per round because Picasso's thread waits on that
        // clock. It stops as soon as the asset icon is drawn, and the drawable is then expected to
        // be 100 px wide.
        TestHost.settle(100, () -> bundledIcon.getDrawable() != null);
        assertEquals(100, bundledIcon.getDrawable().getIntrinsicWidth());
        host.server.shutdown();

        // The same asset read through getIconImageFromAsset is expected to be a 48-pixel-wide
        // bitmap.
        assertEquals(48, adapter.getIconImageFromAsset(app, "glitterwallpapers").getWidth());
        // A name with no asset must give null rather than an exception.
        assertNull(adapter.getIconImageFromAsset(app, "missing"));
    }

    @Test
    public void thumnailParcelsItsBytesThenItsId() {
        Parcel parcel = Parcel.obtain();
        // writeToParcel must write the byte array first and the id second, the order read back
        // below.
        new Thumnail(new byte[] {1, 2, 3}, 7).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertArrayEquals(new byte[] {1, 2, 3}, parcel.createByteArray());
        assertEquals(7, parcel.readInt());

        Bundle sent = new Bundle();
        sent.putParcelable("thumb", new Thumnail(new byte[] {4, 5}, 9));
        parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // Reading the Bundle back needs Thumnail's class loader so that Android can find its
        // CREATOR and rebuild the object.
        Thumnail back = parcel.readBundle(Thumnail.class.getClassLoader()).getParcelable("thumb");
        assertArrayEquals(new byte[] {4, 5}, back.getbytesArray());
        assertEquals(9, back.getimageID());
    }

    @Test
    public void appEndStopsTheAdLoad() throws Exception {
        TestHost host = new TestHost(app, ad("Glitter Clock", "com.a.clock"));
        host.filter = "glitter";
        // The app ends before the main looper has run. settle stops early if any request shows up,
        // yet the count must stay zero, so the filter server is never asked.
        app.onTerminate();
        TestHost.settle(0, () -> host.server.getRequestCount() > 0);
        assertEquals(0, host.server.getRequestCount());
        host.server.shutdown();
    }
}
