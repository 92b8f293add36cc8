package com.elbelio.mollier_h_x.activities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Common base class of the app's activities. It adds nothing to AppCompatActivity.
 */
public abstract class TrackingActivity extends AppCompatActivity {
}
