package com.dorvilia.glitterwallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    @Test
    public void appStartsIntoTheGalleryOfAllWallpapers() {
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(GalleryActivityNew.class.getName(), launch.getComponent().getClassName());
        GalleryActivityNew gallery = Robolectric.buildActivity(GalleryActivityNew.class, launch).setup().get();

        RecyclerView grid = gallery.findViewById(R.id.recycler_view);
        assertEquals(283, grid.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        TextView firstTitle = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title);
        assertEquals("0", firstTitle.getText().toString());
        assertEquals(View.GONE, gallery.findViewById(R.id.indicator).getVisibility());
        assertTrue(gallery.mInterstitialAd.isLoaded());
    }
}
