/*
 * Drives the settings screen opened from the feed's menu under Robolectric: it finds the two
 * switch preferences in the SettingsFragment hosted at android.R.id.content and checks their
 * starting state. It then clicks each switch and checks both the shown summary and the value
 * written to the default shared preferences.
 */
package com.calbenia.grumble;

import static com.calbenia.grumble.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

import com.calbenia.grumble.activity.SettingsActivity;
import com.calbenia.grumble.activity.fragment.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void theSettingsScreenSwitchesNotificationsAndFakeLocation() {
        reset();
        // The click on the settings menu item is what opens SettingsActivity, which follow then
        // hands back for inspection.
        shadowOf(startFeed()).clickMenuItem(R.id.action_settings);
        SettingsActivity screen = follow(SettingsActivity.class);
        SettingsFragment fragment = (SettingsFragment) screen.getSupportFragmentManager().findFragmentById(android.R.id.content);

        SwitchPreferenceCompat notifications = fragment.findPreference(screen.getString(R.string.notifications));
        SwitchPreferenceCompat location = fragment.findPreference(screen.getString(R.string.location));
        // Starting state expected: notifications on and the real location in use.
        assertTrue(notifications.isChecked());
        assertEquals(screen.getString(R.string.using_real_loc), location.getSummary());

        location.performClick();
        assertEquals(screen.getString(R.string.using_fake_loc), location.getSummary());
        // The preference key is the text of R.string.location, so the flag is read under that key;
        // the default false makes the check fail if nothing was stored.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(screen).getBoolean(screen.getString(R.string.location), false));
        notifications.performClick();
        // The default true means only a stored false passes, so the click must have written the
        // switched-off state.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(screen).getBoolean(screen.getString(R.string.notifications), true));
    }
}
