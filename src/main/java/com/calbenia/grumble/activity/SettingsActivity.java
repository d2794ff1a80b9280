package com.calbenia.grumble.activity;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import androidx.preference.PreferenceManager;

import com.calbenia.grumble.R;
import com.calbenia.grumble.activity.fragment.SettingsFragment;

public class SettingsActivity extends GenericActivity implements SettingsFragment.OnFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, SettingsFragment.newInstance(
                    preferences.getBoolean(getString(R.string.notifications), true),
                    preferences.getBoolean(getString(R.string.location), false))).commit();
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
