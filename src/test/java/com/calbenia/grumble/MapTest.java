/*
 * Opens the map from the feed's menu, hands MapActivity a Mockito GoogleMap, and checks the
 * markers it adds and the info windows its adapter draws. Only posts with a location get a marker,
 * and the window finds its post through the marker's snippet. The last part polls the main looper
 * until an image loads into a window shown on screen, then checks that the window was redrawn
 * once.
 */
package com.calbenia.grumble;

import static com.calbenia.grumble.AppHost.*;
import static org.junit.Assert.*;
import static org.mockito.Mockito.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbenia.grumble.activity.MapActivity;
import com.calbenia.grumble.model.Location;
import com.calbenia.grumble.model.Post;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

    @Test
    public void locatedPostsBecomeMarkersWhoseWindowShowsThePost() throws InterruptedException {
        // A date of minus the current time makes this post brand new, so its window reads Now.
        // undated has date 0, which must hide the time view.
        Post dated = post("dated", user("bob"), -System.currentTimeMillis(), "over here");
        dated.setLocation(new Location(38.7, -9.1));
        Post undated = post("undated", user("carol"), 0, "and here");
        undated.setLocation(new Location(1, 2));
        Post pictured = post("pictured", user("erin"), -2, "look");
        pictured.setLocation(new Location(3, 4));
        pictured.setImage("android.resource://com.calbenia.grumble/" + R.mipmap.ic_launcher);
        // nowhere has no location, so only three of the four posts get markers. The markers come
        // in date order: dated, then pictured, then undated.
        reset(dated, undated, pictured, post("nowhere", user("dave"), -1, "no location"));
        shadowOf(startFeed()).clickMenuItem(R.id.action_map);
        MapActivity screen = follow(MapActivity.class);

        // The map's own part: Google Play services would hand the screen a ready map.
        GoogleMap map = mock(GoogleMap.class);
        screen.onMapReady(map);
        idle();

        ArgumentCaptor<GoogleMap.InfoWindowAdapter> adapter = ArgumentCaptor.forClass(GoogleMap.InfoWindowAdapter.class);
        verify(map).setInfoWindowAdapter(adapter.capture());
        ArgumentCaptor<MarkerOptions> markers = ArgumentCaptor.forClass(MarkerOptions.class);
        verify(map, times(3)).addMarker(markers.capture());
        List<MarkerOptions> options = markers.getAllValues();
        assertEquals(38.7, options.get(0).getPosition().latitude, 1e-9);

        // dated has no image, so its picture view must be hidden.
        View window = adapter.getValue().getInfoContents(marker(options.get(0)));
        assertEquals("over here", text(window, R.id.txtAdapterPost));
        assertEquals("bob", text(window, R.id.txtAdapterOwner));
        assertEquals("Now", text(window, R.id.txtAdapterTime));
        assertEquals(View.GONE, window.findViewById(R.id.imgPostPic).getVisibility());

        window = adapter.getValue().getInfoContents(marker(options.get(2)));
        assertEquals("carol", text(window, R.id.txtAdapterOwner));
        assertEquals(View.GONE, window.findViewById(R.id.txtAdapterTime).getVisibility());

        // The window is drawn before its image loads, and is drawn again, once, when it has.
        Marker shown = marker(options.get(1));
        // Marking the window as shown, and routing showInfoWindow back into getInfoContents, lets
        // the adapter redraw the window the way a real map would.
        when(shown.isInfoWindowShown()).thenReturn(true);
        doAnswer(redraw -> adapter.getValue().getInfoContents(shown)).when(shown).showInfoWindow();
        window = adapter.getValue().getInfoContents(shown);
        ImageView image = window.findViewById(R.id.imgPostPic);
        // The image loads off the main thread, so each round sleeps in real time and then runs 10
        // ms of main-looper work. The loop stops after at most 500 rounds, about five seconds.
        for (int wait = 0; wait < 500 && image.getDrawable() == null; wait++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertNotNull(image.getDrawable());
        // verify with no count demands exactly one call, so the window is redrawn once and not
        // again.
        verify(shown).showInfoWindow();
    }

    /**
     * Only getSnippet is stubbed and other calls return Mockito defaults, so the adapter must find
     * its post from the snippet alone.
     */
    private static Marker marker(MarkerOptions options) {
        Marker marker = mock(Marker.class);
        when(marker.getSnippet()).thenReturn(options.getSnippet());
        return marker;
    }

    private static String text(View window, int id) {
        return ((TextView) window.findViewById(id)).getText().toString();
    }
}
