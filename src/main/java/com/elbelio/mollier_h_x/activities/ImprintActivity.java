/*
 * Shows an ImprintFragment under the imprint title, with an up button that starts MainActivity in
 * a cleared task. The fragment is looked up by tag and is only created, with the intent extras as
 * arguments, when none was restored. This keeps a recreated activity from stacking a second copy.
 */
package com.elbelio.mollier_h_x.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.elbelio.mollier_h_x.R;
import com.elbelio.mollier_h_x.fragments.ImprintFragment;

public class ImprintActivity extends TrackingActivity {

    ImprintFragment imprintFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_frame_container);
        setTitle(R.string.imprint_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        imprintFragment = (ImprintFragment) getSupportFragmentManager().findFragmentByTag("imprintFragment");

        if(imprintFragment == null) {
            imprintFragment = new ImprintFragment();
            imprintFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.activityFrame, imprintFragment, "imprintFragment").commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
