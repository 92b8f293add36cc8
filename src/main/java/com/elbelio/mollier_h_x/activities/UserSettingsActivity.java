/*
 * Hosts the user settings form inside a frame container and acts as the go-between for the form
 * and the app's user-related answer broadcasts. While the activity is started,
 * UserSettingsReceiver listens for eight answer actions, and each answer is routed back into
 * UserSettingsFragment or shown as an error dialog. The fragment field is shared by the receiver,
 * the imprint callback and the email confirmation callback, so onCreate must assign it before any
 * of them can run. A successful registration answer ends the activity with RESULT_OK and a
 * registration flag for the caller.
 */
package com.elbelio.mollier_h_x.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.elbelio.mollier_h_x.R;
import com.elbelio.mollier_h_x.dialogs.EmailConfirmationDialogFragment;
import com.elbelio.mollier_h_x.dialogs.ErrorDialogFragment;
import com.elbelio.mollier_h_x.dialogs.LoginConfirmRegistrationDialogFragment;
import com.elbelio.mollier_h_x.events.OnImprintIconClickedEvent;
import com.elbelio.mollier_h_x.fragments.UserSettingsFragment;
import com.elbelio.mollier_h_x.model.UserVO;

import timber.log.Timber;

public class UserSettingsActivity extends TrackingActivity implements EmailConfirmationDialogFragment.EmailConfirmationDialogListener {

    /**
     * Every receiver branch and the dialog callback call into this fragment, so it must be set
     * before a broadcast or dialog click arrives, which onCreate ensures.
     */
    UserSettingsFragment userSettingsFragment;
    /**
     * Created in onCreate and reused by setReceiver, so the same instance is registered in onStart
     * and unregistered in onStop.
     */
    UserSettingsReceiver receiver;
    /**
     * Result extra key, set to true only when a registration answer arrives, so a caller that
     * started this activity for a result can tell a registration apart from other exits.
     */
    public static final String EXTRA_REGISTRATION = "registration";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame_container);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.phone_menu_general);
        // After recreation the fragment manager restores the fragment under this tag, so a new one
        // is added only on first creation; adding again would put a second form into the same
        // frame.
        userSettingsFragment = (UserSettingsFragment) getSupportFragmentManager().findFragmentByTag("userSettingsFragment");
        if (userSettingsFragment == null) {
            userSettingsFragment = new UserSettingsFragment();
            // The launching intent's extras become the fragment's arguments unchanged.
            userSettingsFragment.setArguments(this.getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.activityFrame, userSettingsFragment, "userSettingsFragment").commit();
        }
        // Set on both paths, including when the fragment was found by tag, so the imprint click
        // always calls back into this activity instance.
        userSettingsFragment.setOnImprintIconClickedEventListener(new OnImprintIconClickedEvent() {
            @Override
            public void onImprintItemClicked() {
                openImprint();
            }
        });
        receiver = new UserSettingsReceiver();
    }

    /**
     * Builds a filter for the eight answer actions handled by UserSettingsReceiver and registers
     * it as not exported, so other apps cannot deliver these actions to it. It is called from
     * onStart and paired with the unregister in onStop.
     */
    private void setReceiver () {
        if (receiver == null) {
            receiver = new UserSettingsReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addAction("com.elbelio.mollier_h_x.intent.action.ANSWER_REGISTER_USER");
        filter.addAction("com.elbelio.mollier_h_x.intent.action.ANSWER_LOGIN_USER");
        filter.addAction("com.elbelio.mollier_h_x.intent.action.ANSWER_USER_ALREADY_EXISTS");
        filter.addAction("com.elbelio.mollier_h_x.intent.action.ANSWER_CHANGE_USER_DATA");
        filter.addAction("com.elbelio.mollier_h_x.intent.action.ANSWER_CHANGE_USER_DATA_FORBIDDEN");
        filter.addAction("com.elbelio.mollier_h_x.intent.action.ANSWER_LOGIN_REQUIRED");
        filter.addAction("com.elbelio.mollier_h_x.intent.action.ANSWER_NETWORK_REQUIRED");
        filter.addAction("com.elbelio.mollier_h_x.intent.action.ANSWER_NO_USER_FOUND");

        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void openImprint() {
        Intent intent = new Intent(this, ImprintActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up navigation does not return to the caller: NEW_TASK with CLEAR_TASK starts
        // MainActivity as the root of a fresh task and discards this activity and all activities
        // below it.
        if (id == android.R.id.home) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        setReceiver();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Mirrors the registration in onStart, so answers arriving while the activity is stopped
        // never reach the fragment or try to show dialogs.
        unregisterReceiver(receiver);
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        // The email confirmation dialog's positive click is delegated to the fragment, with the
        // dialog passed along.
        userSettingsFragment.registryUser(dialog);
    }

    /**
     * Dispatches on the action string. Each branch either applies the UserVO from the "data" extra
     * to the fragment or shows an error dialog under its own tag.
     */
    public class UserSettingsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Timber.d("UserSettingsActivity: GET INTENT: %s", intent.getAction());
            // Runs before dispatch, so the progress loader closes for every received action,
            // including an unrecognised one that is only logged.
            userSettingsFragment.closeProgressLoader();
            if (intent.getAction().equals("com.elbelio.mollier_h_x.intent.action.ANSWER_REGISTER_USER")) {
                // Registration answer: the returned user is stored, then the activity finishes
                // with RESULT_OK and registration set to true.
                UserVO userVO = (UserVO)intent.getSerializableExtra("data");
                userSettingsFragment.createOrUpdateUser(userVO);
                Intent data = new Intent();
                data.putExtra(EXTRA_REGISTRATION, true);
                UserSettingsActivity.this.setResult(RESULT_OK, data);
                finish();
            } else if (intent.getAction().equals("com.elbelio.mollier_h_x.intent.action.ANSWER_LOGIN_USER")) {
                UserVO userVO = (UserVO)intent.getSerializableExtra("data");
                // Only a confirmed value of exactly 1 counts. Any other value, such as 0, leaves
                // the form untouched and shows the confirm-email dialog instead.
                if (userVO.isConfirmed() == 1) {
                    userSettingsFragment.createOrUpdateUser(userVO);
                    userSettingsFragment.setUser(userVO);
                    userSettingsFragment.setFormButtonsActive(true);
                } else {
                    LoginConfirmRegistrationDialogFragment dialogFragment = new LoginConfirmRegistrationDialogFragment();
                    dialogFragment.show(getSupportFragmentManager(), "dialog-login-confirm-email");
                }
            } else if (intent.getAction().equals("com.elbelio.mollier_h_x.intent.action.ANSWER_USER_ALREADY_EXISTS")) {
                DialogFragment dialogFragment = ErrorDialogFragment.create(getString(R.string.error_message_register_doublicated));
                dialogFragment.show(getSupportFragmentManager(), "dialog_error_message_register_doublicated");
            } else if (intent.getAction().equals("com.elbelio.mollier_h_x.intent.action.ANSWER_CHANGE_USER_DATA")) {
                // Changed data is stored, but unlike a login the form's user and button state are
                // not updated; a short toast is the only feedback.
                UserVO userVO = (UserVO)intent.getSerializableExtra("data");
                userSettingsFragment.createOrUpdateUser(userVO);
                Toast.makeText(UserSettingsActivity.this, "Benutzerdaten erfolgreich geändert", Toast.LENGTH_SHORT).show();
            } else if (intent.getAction().equals("com.elbelio.mollier_h_x.intent.action.ANSWER_CHANGE_USER_DATA_FORBIDDEN")){
                DialogFragment dialogFragment = ErrorDialogFragment.create(getString(R.string.error_accessDenied));
                dialogFragment.show(getSupportFragmentManager(), "dialog_error_change_user_data");
            } else if (intent.getAction().equals("com.elbelio.mollier_h_x.intent.action.ANSWER_LOGIN_REQUIRED")) {
                DialogFragment dialogFragment = ErrorDialogFragment.create(getString(R.string.error_notRegistered));
                dialogFragment.show(getSupportFragmentManager(), "dialog_error_notRegistered");
            } else if (intent.getAction().equals("com.elbelio.mollier_h_x.intent.action.ANSWER_NETWORK_REQUIRED")) {
                DialogFragment dialogFragment = ErrorDialogFragment.create(getString(R.string.error_communication_notreachable));
                dialogFragment.show(getSupportFragmentManager(), "dialog_error_communication_notreachable");
            } else if (intent.getAction().equals("com.elbelio.mollier_h_x.intent.action.ANSWER_NO_USER_FOUND")) {
                // Reuses the access-denied message of the forbidden-change case, while the
                // separate tag keeps the two dialogs apart in the fragment manager.
                DialogFragment dialogFragment = ErrorDialogFragment.create(getString(R.string.error_accessDenied));
                dialogFragment.show(getSupportFragmentManager(), "dialog_error_login");
            } else {
                Timber.e("UserSettingsActivity Error: Wrong Intent >> %s", intent.getAction());
            }
        }
    }
}
