package com.elbelio.mollier_h_x.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.elbelio.mollier_h_x.R;
import com.elbelio.mollier_h_x.events.OnTransitionsFinishEvent;
import com.elbelio.mollier_h_x.fragments.DiagramFragment;
import com.elbelio.mollier_h_x.fragments.TransitionsFragment;
import com.elbelio.mollier_h_x.model.AirTransitionsVO;

/**
 * Lets the user pick a transition type for the diagram in the "diagram" extra and returns it
 * under DiagramFragment.EXTRA_TRANSITION_TYPE.
 */
public class TransitionsActivity extends TrackingActivity {

    TransitionsFragment mTransitionsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_frame_container);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Looks the fragment up by tag first, so recreation does not add a second one.
        mTransitionsFragment = (TransitionsFragment) getSupportFragmentManager().findFragmentByTag("transitionsFragment");

        if (mTransitionsFragment == null) {
            mTransitionsFragment = new TransitionsFragment();
            mTransitionsFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.activityFrame, mTransitionsFragment, "transitionsFragment").commit();
        }

        // Set outside the null check, so a restored fragment also reports to this activity
        // instance.
        mTransitionsFragment.setOnTransitionsFinishListener(new OnTransitionsFinishEvent() {
            @Override
            public void onTransitionsFinish(AirTransitionsVO.AirTransitionType type) {
                closeTransitions(type);
            }
        });
    }

    private void closeTransitions(AirTransitionsVO.AirTransitionType type) {
        Intent data = new Intent();
        data.putExtra(DiagramFragment.EXTRA_TRANSITION_TYPE, type);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up restarts MainActivity in a new task and sets no result.
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
