/*
 * Starts a local school server from a JSON data file with a fresh temporary storage folder,
 * registers PlatformProvider and inserts a user row so that the app sees a logged-in user. It then
 * starts BrowserActivity and polls the main looper until the home list has items, prints each
 * visible row's title and content, and draws the window into a PNG. The server is stopped in a
 * finally block, so a failure in any step still frees its port.
 */
package com.xh.browser;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.xh.browser.browser.BrowserActivity;
import com.xh.school.SchoolServer;
import com.xh.zhitongyun.PlatformProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (not a test: its name matches no Surefire pattern):
 *   mvn -B test -Dtest=BrowserLaunch
 * starts the school-server stand-in on the port of the app's settings file, logs a user of school
 * 1001 into the platform stand-in, starts BrowserActivity, prints the home list and writes
 * target/browser.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowserLaunch {

    @Test
    public void start() throws Exception {
        SchoolServer server = SchoolServer.start(18080, new File("stubs/school-data.json"),
                Files.createTempDirectory("box").toFile());
        try {
            // Registers the provider under its authority, so the app's queries on that authority
            // reach this instance.
            PlatformProvider platform = Robolectric.setupContentProvider(PlatformProvider.class, PlatformProvider.AUTHORITY);
            ContentValues user = new ContentValues();
            user.put("schoolId", 1001);
            user.put("environment", "release");
            platform.insert(Uri.parse("content://com.xh.zhitongyun.provider/user"), user);

            // setup() takes the activity through create, start and resume.
            BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
            RecyclerView list = activity.findViewById(R.id.home_recycler_view);
            // Polls at most 100 times, 50 ms apart (about 5 s of real time), idling the main
            // looper each time so that results posted from background work reach the list; it
            // stops as soon as the adapter has an item.
            for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getItemCount() == 0); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // getChildCount counts only the rows laid out on screen, which can be fewer than the
            // adapter's item count.
            System.out.println("home of school 1001, " + list.getChildCount() + " sites:");
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                System.out.println("  " + text(row, R.id.home_url_item_title_tv) + "  " + text(row, R.id.home_url_item_content_tv));
            }
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/browser.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: target/browser.png");
        } finally {
            server.stop();
        }
    }

    /**
     * Throws a ClassCastException or a NullPointerException if the row has no TextView with that
     * id.
     */
    private static CharSequence text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText();
    }
}
