/*
 * The single test makes no assertions: it passes unless something throws. It leaves a picture and
 * a printed line for a person to look at. Native graphics mode makes drawing produce real pixels,
 * so the saved PNG shows the actual layout.
 */
package com.dorvilia.glitterwallpapers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as its host would: MyApp from the manifest, then the launcher activity on a
 * phone-sized screen. Writes the window as target/gallery.png and prints what the grid shows.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        GalleryActivityNew gallery = TestHost.openGallery((MyApp) RuntimeEnvironment.getApplication());
        // The condition never holds, so settle spends all hundred rounds at 100 ms each. About 10
        // s of looper time passes, letting delayed work such as image loads finish before the
        // picture is taken.
        TestHost.settle(100, () -> false);
        View window = gallery.getWindow().getDecorView();
        // setup has already laid out the decor view, so its width and height are the window's size
        // in pixels.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // The path is resolved against the working directory, so the file lands in that
        // directory's target folder.
        File png = new File("target/gallery.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        RecyclerView grid = gallery.findViewById(R.id.recycler_view);
        StringBuilder titles = new StringBuilder();
        // Only laid-out children are visited, so the printed titles are those of the cells on
        // screen, not all 283.
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView title = grid.getChildAt(i).findViewById(R.id.title);
            titles.append(title.getText()).append(' ');
        }
        System.out.println("Window written to " + png);
        // The item count is the adapter's full count, while the span count gives the columns.
        System.out.println("Grid: " + grid.getAdapter().getItemCount() + " wallpapers in "
                + ((GridLayoutManager) grid.getLayoutManager()).getSpanCount() + " columns, shown: " + titles.toString().trim());
    }
}
