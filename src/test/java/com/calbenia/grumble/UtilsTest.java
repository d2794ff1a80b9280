/*
 * Exercises the Utils helpers and MyTextView under Robolectric. It covers time formatting and
 * version parsing, bitmap resizing and colour fills, and the choice of a location fed through the
 * shadow LocationManager. It also checks font loading through the log and a notification's content
 * intent through the shadow NotificationManager.
 */
package com.calbenia.grumble;

import static com.calbenia.grumble.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.LocationManager;

import com.calbenia.grumble.activity.FeedActivity;
import com.calbenia.grumble.layout.MyTextView;
import com.calbenia.grumble.model.Location;
import com.calbenia.grumble.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void timesAndVersionsAreRead() {
        long now = Utils.getTime();
        assertTrue(Math.abs(System.currentTimeMillis() - now) < 60000);
        assertEquals("Now", Utils.getRelativeTimeSpan(now - 1000, now));
        assertEquals("5 minutes ago", Utils.getRelativeTimeSpan(now - 5 * 60000, now));
        // Three dot-separated parts read as 12.3, and two parts throw
        // ArrayIndexOutOfBoundsException, so callers must pass all three.
        assertEquals(12.3, Utils.getVersionDouble("1.2.3"), 1e-9);
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> Utils.getVersionDouble("1.2"));
    }

    @Test
    public void bitmapsAreResizedToTheLongerSideAndFilled() {
        // The longer side becomes 1024 and the other scales with it, rounded down: 2000 * 1024 /
        // 3000 = 682.67 gives 682; 100 by 200 gives 512 by 1024; a 10 by 10 square is enlarged to
        // 1024.
        Bitmap wide = Utils.resizeBitmap(Bitmap.createBitmap(3000, 2000, Bitmap.Config.ARGB_8888));
        assertEquals(1024, wide.getWidth());
        assertEquals(682, wide.getHeight());
        Bitmap tall = Utils.resizeBitmap(Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888));
        assertEquals(512, tall.getWidth());
        assertEquals(1024, tall.getHeight());
        Bitmap square = Utils.resizeBitmap(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        assertEquals(1024, square.getWidth());
        // The colour bitmap is 150 pixels wide and filled throughout, checked here at its centre
        // pixel.
        Bitmap color = Utils.getBitmapFromColor(0xFF112233);
        assertEquals(150, color.getWidth());
        assertEquals(0xFF112233, color.getPixel(75, 75));
    }

    @Test
    public void locationsTakeTheBestFixAndNameItsPlace() throws IOException {
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // With no fix simulated yet, no location is found and null comes back.
        assertNull(Utils.getCurrentLocation(app()));

        android.location.Location rough = new android.location.Location(LocationManager.NETWORK_PROVIDER);
        rough.setLatitude(1);
        rough.setAccuracy(500);
        android.location.Location fine = new android.location.Location(LocationManager.GPS_PROVIDER);
        fine.setLatitude(2);
        fine.setAccuracy(5);
        shadowOf(lm).simulateLocation(rough);
        // Of the two fixes, the test expects the gps one with accuracy 5 (latitude 2) to be chosen
        // over the network one with accuracy 500.
        shadowOf(lm).simulateLocation(fine);
        Location best = Utils.getCurrentLocation(app());
        assertEquals(2, best.getLatitude(), 1e-9);
        // The fix itself carries no place name, so the fixed text is expected, while a Location
        // already named keeps its own name.
        assertEquals("Somewhere in this world", best.getCityAndCountry());
        Location named = new Location(0, 0);
        named.setCityAndCountry("Porto, Portugal");
        assertEquals("Porto, Portugal", Utils.getCityAndCountry(app(), named));
    }

    @Test
    public void myTextViewLoadsItsFont() {
        new MyTextView(app());
        // The test passes only when nothing is logged under the tag "Error" while the view is
        // built.
        assertTrue(ShadowLog.getLogsForTag("Error").isEmpty());
    }

    @Test
    public void aNotificationOpensTheFeed() {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The test looks up notification id 0, so it relies on sendNotification posting under that
        // id; the first argument is null here.
        Utils.sendNotification(null, "hello", app());
        Notification feed = shadowOf(manager).getNotification(0);
        assertEquals("Grumble", shadowOf(feed).getContentTitle());
        assertEquals(FeedActivity.class.getName(),
                shadowOf(feed.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
