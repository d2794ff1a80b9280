/*
 * Preference screen loaded from app_settings. It handles one switch, keyed by the location string
 * resource, whose summary says whether a fake or a real location is in use. The summary is set
 * from the stored value when the screen is created and refreshed on every change. The hosting
 * context has to implement OnFragmentInteractionListener, or attaching throws.
 */
package com.calbenia.grumble.activity.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

import com.calbenia.grumble.R;

public class SettingsFragment extends PreferenceFragmentCompat {

    private OnFragmentInteractionListener mListener;
    private SwitchPreferenceCompat location;

    public static final String NOTIFICATIONS = "NOTIFICATIONS";
    public static final String USE_FAKE_LOCATION = "FAKE_LOCATION";

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.app_settings);

        // The key comes from the string resource, which is not the USE_FAKE_LOCATION constant.
        location = findPreference(getString(R.string.location));

        // Reads the default shared preferences with the same key. It gives false when the value
        // was never set, so the real-location summary shows first.
        boolean locationSelection = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean(getString(R.string.location),false);


        location.setSummary(getString(locationSelection ? R.string.using_fake_loc : R.string.using_real_loc));

        location.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                preference.setSummary(getString(newValue == Boolean.TRUE ? R.string.using_fake_loc : R.string.using_real_loc));

                // Returning true lets the switch store the new value; false would reject the
                // change.
                return true;
            }
        });
    }

    public static SettingsFragment newInstance(boolean notifications, boolean location) {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        args.putBoolean(NOTIFICATIONS, notifications);
        args.putBoolean(USE_FAKE_LOCATION, location);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is checked once at attach time; a host without the interface fails fast with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so the detached fragment no longer holds the activity.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
