/*
 * Robolectric tests of ShareActivity, the wallpaper screen. They cover setting the wallpaper,
 * handing the image to other apps through a content URI, and saving it to external storage. Most
 * tests open wallpaper 3 the way the gallery does, through a tap on its cell, so the screen gets
 * the intent the gallery builds. The missing-image test builds its own intent with a bad index
 * instead.
 */
package com.dorvilia.glitterwallpapers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.google.android.gms.ads.NativeExpressAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    MyApp app = (MyApp) RuntimeEnvironment.getApplication();

    /** Wallpaper 3, opened as the gallery opens it: by a tap on its grid item. */
    ShareActivity openWallpaper3() {
        GalleryActivityNew gallery = TestHost.openGallery(app);
        TestHost.tap(GalleryTest.grid(gallery), 3);
        // Position 3 comes before the first ad cell at 10, so it is wallpaper 3 whether or not ads
        // are present. The intent the tap started is reused unchanged to build the screen.
        return Robolectric.buildActivity(ShareActivity.class, shadowOf(gallery).getNextStartedActivity()).setup().get();
    }

    static byte[] asset(String path) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path)) {
            // Reads a whole asset so that the bytes the content URI serves can be compared with
            // it.
            return in.readAllBytes();
        }
    }

    Intent chosen(ShareActivity screen, int button) {
        screen.findViewById(button).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Each share button must start a chooser. The real intent travels inside it as
        // EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void setWallpaperHandsTheImageToWallpaperManager() {
        ShareActivity screen = openWallpaper3();
        // The native ad view must have been sent a request while the screen was opening.
        assertNotNull(((NativeExpressAdView) screen.findViewById(R.id.adView)).request);
        screen.findViewById(R.id.buttonStrech).performClick();

        // The stretch button must hand WallpaperManager a 90 × 160 bitmap for wallpaper 3, then
        // toast success.
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(90, wallpaper.getWidth());
        assertEquals(160, wallpaper.getHeight());
        assertEquals("Wallpaper has been set successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMissingImageGivesTheErrorToast() {
        // Index 999 names no image, so the same button must end in the error toast.
        Intent intent = new Intent(app, ShareActivity.class).putExtra("index", 999);
        ShareActivity screen = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        screen.findViewById(R.id.buttonStrech).performClick();
        assertEquals("There is some error occured.Please try again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setAsAndShareHandOnTheContentUriOfTheWallpaper() throws Exception {
        ShareActivity screen = openWallpaper3();
        Intent setAs = chosen(screen, R.id.buttonScreenLock);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals("image/jpeg", setAs.getType());
        // The set-as intent must grant read access on its URI so that the app the user picks can
        // open it.
        assertTrue((setAs.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        Intent share = chosen(screen, R.id.buttonShareAs);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // Both buttons must hand on the same content URI.
        assertEquals(setAs.getData(), uri);

        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            // Opening the URI must give the asset's exact bytes, so the provider serves
            // images/3.jpg unchanged.
            assertArrayEquals(asset("images/3.jpg"), in.readAllBytes());
        }
        assertEquals("image/jpeg", app.getContentResolver().getType(uri));
        try {
            // The first path segment is the provider's per-authority prefix; replacing it must
            // make the open fail with FileNotFoundException.
            app.getContentResolver().openInputStream(Uri.parse(uri.toString().replace(uri.getPathSegments().get(0), "other")));
            fail("a wrong prefix must not open");
        } catch (FileNotFoundException expected) {
        }
    }

    @Test
    public void savingWritesTheWallpaperToExternalStorage() throws Exception {
        ShareActivity screen = openWallpaper3();
        // Saving first checks the storage state, so it is set to mounted here; the unmounted case
        // is tried at the end.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        screen.saveWallpaperToSDCardPermanently();
        File saved = new File(Environment.getExternalStorageDirectory(), "WallPapers/3.jpg");
        // settle polls until some toast appears; the text checked below must then be the success
        // message.
        TestHost.settle(0, () -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Wallpaper successfully saved on " + saved, ShadowToast.getTextOfLatestToast());
        // The saved copy under WallPapers/3.jpg is expected to decode with the full 160-pixel
        // height.
        assertEquals(160, BitmapFactory.decodeFile(saved.getPath()).getHeight());

        // saveToExternalSorage is expected to write the given bitmap as Glitter_Wallpaper.jpg at
        // the storage root and to set isFileSaved.
        screen.saveToExternalSorage(screen.orignalBitmap);
        assertTrue(screen.isFileSaved);
        assertEquals(90, BitmapFactory.decodeFile(new File(Environment.getExternalStorageDirectory(), "Glitter_Wallpaper.jpg").getPath()).getWidth());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        screen.saveWallpaperToSDCardPermanently();
        // With the card unmounted no save is made, and the toast asks for an SD card.
        assertEquals("This feature requires SD Card, Please insert SD Card and try again", ShadowToast.getTextOfLatestToast());
    }
}
