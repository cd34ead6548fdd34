/*
 * Launches MainActivity under Robolectric's native graphics on a fixed 360 by 640 dp xhdpi screen.
 * It waits until the home room list has more than two items, steps the looper to let it settle,
 * and saves the decor view as a PNG. The only assertion is that the file written is not empty.
 */
package xyz.zaldazo.mix;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import xyz.zaldazo.mix.ui.MainActivity;

import static org.junit.Assert.assertTrue;

/**
 * The app's start on its host (README): starts the stand-in servers, points the app at them,
 * launches MainActivity under Robolectric and writes the screen to target/screen-main.png.
 * Not a test of its own (surefire runs it only when named).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        MainActivity activity = launch(MainActivity.class, null);
        View decor = activity.getWindow().getDecorView();
        waitFor(() -> {
            // The list may not exist yet on early polls, so a null view counts as not ready.
            RecyclerView rooms = decor.findViewById(R.id.recyclerview_list);
            // More than two items means the list holds at least one room besides the slider header
            // and the footer.
            return rooms != null && rooms.getAdapter().getItemCount() > 2;
        });
        // Thirty extra steps let pending image loads and layout passes finish before the snapshot
        // is taken.
        for (int i = 0; i < 30; i++) {
            step();
        }
        // The bitmap matches the decor view's laid-out size, which the Config qualifiers fix.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/screen-main.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality argument of 100 has no effect for lossless PNG output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
        assertTrue(png.length() > 0);
    }
}
