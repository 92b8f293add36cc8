/*
 * Shows the weather map fragment and turns a marker click into a RESULT_OK answer for the caller,
 * carrying the "diagram" value it was launched with. From the register-for-more-weather dialog it
 * switches to user settings instead, and the home button restarts the app at MainActivity in a
 * cleared task.
 */
package com.elbelio.mollier_h_x.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.DialogFragment;

import com.elbelio.mollier_h_x.R;
import com.elbelio.mollier_h_x.dialogs.RegisterForMoreWeatherDialogFragment;
import com.elbelio.mollier_h_x.events.OnGoogleMapsMarkerClickedEvent;
import com.elbelio.mollier_h_x.fragments.WeatherMapFragment;

public class WeatherMapActivity extends TrackingActivity implements RegisterForMoreWeatherDialogFragment.RegisterForMoreWeatherDialogListener {

    WeatherMapFragment weatherMapFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame_container);
        setTitle(R.string.weather_data_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        weatherMapFragment = (WeatherMapFragment) getSupportFragmentManager().findFragmentByTag("weatherMapFragment");
        // The fragment is created and given the launch extras only when none was restored under
        // its tag, which avoids a duplicate map after recreation.
        if (weatherMapFragment == null) {
            weatherMapFragment = new WeatherMapFragment();
            weatherMapFragment.setArguments(this.getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.activityFrame, weatherMapFragment, "weatherMapFragment").commit();
        }
        // Re-attached on every creation so marker clicks reach this activity instance.
        weatherMapFragment.setOnGoogleMapsMarkerClickedEventListener(new OnGoogleMapsMarkerClickedEvent() {
            @Override
            public void onGoogleMapsMarkerClicked(int weatherDiagramID) {
                openDiagramWithWeatherID();
            }
        });

    }

    /**
     * Echoes the launching intent's "diagram" int back as the result and closes the map. The
     * launch intent must carry extras; if the key is missing, Bundle.getInt returns 0.
     */
    private void openDiagramWithWeatherID() {
        Intent data = new Intent();
        data.putExtra("diagram", getIntent().getExtras().getInt("diagram"));
        setResult(RESULT_OK, data);
        finish();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            startActivity(new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDialogRegisterForMoreWeatherPositiveClick(DialogFragment dialog) {
        // Opens user settings as a plain start and finishes the map, so pressing back from
        // settings does not return here.
        startActivity(new Intent(this, UserSettingsActivity.class));
        finish();
    }
}
