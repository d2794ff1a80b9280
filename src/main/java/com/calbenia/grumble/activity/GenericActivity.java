package com.calbenia.grumble.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens.
 */
public class GenericActivity extends AppCompatActivity {
}
