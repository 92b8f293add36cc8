/*
 * Shows an AirTransitionsListFragment and returns its air flow to the caller. The fragment is
 * found by tag or created with the intent extras, and each onCreate registers a clear listener on
 * it. Both that listener and the back key run closeAirflowTransitions. That method puts the
 * fragment's current air flow into the result intent under "airFlow", sets RESULT_OK and finishes.
 * The up button instead starts MainActivity, and no result intent is built on that path.
 */
package com.elbelio.mollier_h_x.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.elbelio.mollier_h_x.R;
import com.elbelio.mollier_h_x.events.OnAirTransitionsListClearClickedEvent;
import com.elbelio.mollier_h_x.fragments.AirTransitionsListFragment;

public class AirTransitionsListActivity extends TrackingActivity {

    AirTransitionsListFragment airflowTransitionsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_frame_container);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        airflowTransitionsFragment = (AirTransitionsListFragment) getSupportFragmentManager().findFragmentByTag("airTransitionsListFragment");

        if(airflowTransitionsFragment == null) {
            airflowTransitionsFragment = new AirTransitionsListFragment();
            airflowTransitionsFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.activityFrame, airflowTransitionsFragment, "airTransitionsListFragment").commit();
        }

        airflowTransitionsFragment.setOnAirTransitionsClearClickedEventListener(new OnAirTransitionsListClearClickedEvent() {
            @Override
            public void onAirTransitionsClearClicked() {
                closeAirflowTransitions();
            }
        });
    }

    private void closeAirflowTransitions() {
        Intent updateIntent = new Intent();
        // The air flow is read when the screen closes, so the result carries whatever the fragment
        // holds at that moment.
        updateIntent.putExtra("airFlow", airflowTransitionsFragment.getAirflow());

        setResult(Activity.RESULT_OK, updateIntent);

        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(this, MainActivity.class);
            // NEW_TASK together with CLEAR_TASK clears the existing task before MainActivity
            // starts, so this screen is not returned to.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        closeAirflowTransitions();
    }
}
