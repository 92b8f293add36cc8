/*
 * Hosts an AirTransitionFragment in a frame container and closes when the fragment reports a save.
 * The fragment is looked up by tag first, so a recreated activity reuses the restored fragment
 * instead of adding a second one. A new fragment receives the launching intent's extras as its
 * arguments. The save listener is set again on each onCreate, whether the fragment is new or
 * restored.
 */
package com.elbelio.mollier_h_x.activities;

import android.os.Bundle;

import com.elbelio.mollier_h_x.R;
import com.elbelio.mollier_h_x.dialogs.InvalidUserInputDialogFragment;
import com.elbelio.mollier_h_x.events.OnAirTransitionSaveClickedEvent;
import com.elbelio.mollier_h_x.fragments.AirTransitionFragment;

public class AirTransitionActivity extends TrackingActivity {

    AirTransitionFragment airTransitionFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_frame_container);

        airTransitionFragment = (AirTransitionFragment) getSupportFragmentManager().findFragmentByTag("airTransitionFragment");

        if(airTransitionFragment == null) {
            airTransitionFragment = new AirTransitionFragment();
            airTransitionFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.activityFrame, airTransitionFragment, "airTransitionFragment").commit();
        }

        airTransitionFragment.setOnAirTransitionSaveClickedEventListener(new OnAirTransitionSaveClickedEvent() {
            @Override
            public void onAirTransitionSaveClicked() {
                // If the invalid-input dialog is present, its finishActivityOnDismiss flag is set
                // instead of finishing here; otherwise the activity finishes at once.
                InvalidUserInputDialogFragment dialogFragment = (InvalidUserInputDialogFragment) getSupportFragmentManager().findFragmentByTag("dialog_invalid_user_input");
                if(dialogFragment != null) {
                    dialogFragment.finishActivityOnDismiss = true;
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * Overriding without calling super means the back key has no effect on this screen.
     */
    @Override
    public void onBackPressed() {
        // do nothing
    }
}
