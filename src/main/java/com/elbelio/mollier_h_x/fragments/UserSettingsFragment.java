package com.elbelio.mollier_h_x.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.j256.ormlite.dao.Dao;
import com.elbelio.mollier_h_x.Mollier_h_x;
import com.elbelio.mollier_h_x.R;
import com.elbelio.mollier_h_x.activities.MainActivity;
import com.elbelio.mollier_h_x.activities.UserSettingsActivity;
import com.elbelio.mollier_h_x.databinding.FragmentUserSettingsBinding;
import com.elbelio.mollier_h_x.dialogs.EmailConfirmationDialogFragment;
import com.elbelio.mollier_h_x.dialogs.ErrorDialogFragment;
import com.elbelio.mollier_h_x.dialogs.LogoutConfirmRegistrationDialogFragment;
import com.elbelio.mollier_h_x.dialogs.LogoutDialogFragment;
import com.elbelio.mollier_h_x.events.OnImprintIconClickedEvent;
import com.elbelio.mollier_h_x.model.AirFlowVO;
import com.elbelio.mollier_h_x.model.AirTransitionsVO;
import com.elbelio.mollier_h_x.model.DiagramVO;
import com.elbelio.mollier_h_x.model.GraphConfigurationVO;
import com.elbelio.mollier_h_x.model.UserVO;
import com.elbelio.mollier_h_x.model.WellnessAreaVO;
import com.elbelio.mollier_h_x.persistence.DatabaseHelper;
import com.elbelio.mollier_h_x.services.MollierService;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.sql.SQLException;

import timber.log.Timber;

/**
 * User settings and related options like:
 * - Login
 * - Logout
 * - Register
 * - Privacy Policy
 * - Imprint
 * - Change user data
 */

public class UserSettingsFragment extends Fragment {

    private FragmentUserSettingsBinding mBinding;
    /**
     * Static, so it is shared by all instances and set in onCreateView. logoutUser and
     * createOrUpdateUser rely on it, and it stays unset if getDao fails on first use.
     */
    private static Dao<UserVO, Integer> mUserDao;

    /**
     * Created in onCreate without a Looper, so it posts to the thread that ran onCreate. That lets
     * closeProgressLoader be called from other threads.
     */
    private Handler mHandler;

    private String mEmail;
    private String mPassword;
    private UserVO mUser;

    OnImprintIconClickedEvent onClickedListener;

    public UserSettingsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mHandler = new Handler();
    }

    /**
     * Getting the current version of our app
     *
     * @return String with the version name
     */
    public String getVersion() {
        try {
            return getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Timber.e(e, "Error getting version");
            // An empty string is returned when the package cannot be found.
            return "";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_user_settings, container, false);
        mBinding.setFragment(this);

        try {
            mUserDao = Mollier_h_x.getDatabaseHelper().getDao(UserVO.class);
        } catch (SQLException e) {
            Timber.e(e, "Error performing UserSettingsFragment");
        }

        // Picks the first stored user with a non-empty id. If there is none, the fresh UserVO
        // fallback is emitted instead. The result is observed on the main thread because it
        // updates views.
        DatabaseHelper.getDatabaseObjects(UserVO.class)
                .filter(storedUser -> !TextUtils.isEmpty(storedUser.getUserId()))
                .first(new UserVO())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(user -> {
                            // No user logged in
                            if (user.getUserId() == null) {
                                // A null id is treated as nobody logged in.
                                checkLoggedInAndRegistry(null);
                            } else {
                                // User logged in
                                checkLoggedInAndRegistry(user);
                            }
                        },
                        throwable -> {
                            Timber.e(throwable, "Error getting user");
                        });

        return mBinding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        /**
         * Clicking the white background closes the fragment again.
         */
        if (view.findViewById(R.id.fragment_wrapper) != null) {
            view.findViewById(R.id.fragment_wrapper).setOnClickListener(v -> getFragmentManager().popBackStack());
        }

        /**
         * The Privacy Policy is shown as a clickable HTML link.
         */
        mBinding.privacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        mBinding.privacyPolicy.setText(Html.fromHtml(getString(
                R.string.privacy_policy_html,
                getString(R.string.privacy_policy_url),
                getString(R.string.privacy_policy_text)
        )));
    }

    /**
     * Depending on a logged in user or not the form buttons
     * for login, logout, registering, ... will be active or not.
     *
     * @param user
     */
    private void checkLoggedInAndRegistry(UserVO user) {
        if (user == null || user.getUserId() == null) {
            // Set buttons to login/register
            setFormButtonsActive(false);
        } else {
            // Login exists
            if (user.isConfirmed() == 0) {
                // A user whose registration is not confirmed yet (isConfirmed 0) may log in again
                // or log out, but not register or change data.
                mBinding.userSettingsRegistryButton.setVisibility(View.GONE);
                mBinding.userSettingsLoginButton.setVisibility(View.VISIBLE);
                mBinding.userSettingsLogoutButton.setVisibility(View.VISIBLE);
                mBinding.userSettingsChangeDataButton.setVisibility(View.GONE);
            } else {
                setFormButtonsActive(true);
            }
            // Only users with an id are bound to the form. Otherwise mUser keeps its previous
            // value.
            setUser(user);
        }
    }

    public void setUser(UserVO user) {
        mUser = user;
        mBinding.setUser(mUser);
    }

    /**
     * Opens the email confirmation dialog to make sure
     * the email in the user configuration is correct.
     */
    public void openEmailConformationDialog() {
        // Check all mandatory fields
        if (!checkInputFields(false)) {
            return;
        }

        // checkInputFields also stores mEmail and mPassword, which registryUser compares against
        // later. It must run before this dialog opens.
        EmailConfirmationDialogFragment fragment = new EmailConfirmationDialogFragment();
        fragment.show(getFragmentManager(), "dialog_registration");
    }

    /**
     * Method will be called from the email confirmation dialog message
     * where the user has to confirm the input of the email again.
     * Only with the correct email the registration will start.
     *
     * @param dialogFragment
     */
    public void registryUser(DialogFragment dialogFragment) {

        // Compared with the mEmail captured at validation time, not the current field text. The
        // match is exact and case-sensitive.
        if (((EditText) dialogFragment.getDialog().findViewById(R.id.dialog_email)).getText().toString().equals(mEmail)) {
            Intent intent = new Intent(getActivity(), MollierService.class);

            UserVO user = new UserVO();
            // New users get the id "0" and confirmed 0 until the service result arrives.
            user.setUserId("0");

            user.setUserName(mEmail);
            user.setPassword(mPassword);

            user.setFirstName(mBinding.userSettingsFirstname.getText().toString());
            user.setLastName(mBinding.userSettingsLastname.getText().toString());
            user.setCompany(mBinding.userSettingsCompany.getText().toString());
            user.setAddress(mBinding.userSettingsAddress.getText().toString());
            user.setZip(mBinding.userSettingsZip.getText().toString());
            user.setCity(mBinding.userSettingsCity.getText().toString());

            user.setConfirmed(0);
            // The action string has to match the action MollierService handles.
            intent.setAction("com.elbelio.mollier_h_x.intent.action.INTENT_DO_REGISTER");
            intent.putExtra("user", user);
            getActivity().startService(intent);

            // Show a loader the user can't close before the MollierService is finished
            ProgressDialogFragment progressDialogFragment = ProgressDialogFragment.newInstance(false);
            progressDialogFragment.show(getFragmentManager(), "loading");
        } else {
            // Email was entered not right
            ErrorDialogFragment dialog = ErrorDialogFragment.create(getString(R.string.user_configuration_warning_checkEmail));
            dialog.show(getFragmentManager(), "dialog_entered_invalid_email");
        }
    }

    /**
     * Starting the login by the MollierService.
     * The user can not close the loading screen until the
     * login is finished.
     */
    public void loginUser() {
        // Check all mandatory fields
        if (!checkInputFields(true)) {
            return;
        }

        // Login validates without the name fields, and only the credentials are sent.
        UserVO user = new UserVO();
        user.setUserId("0");
        Intent intent = new Intent(getActivity(), MollierService.class);
        intent.setAction("com.elbelio.mollier_h_x.intent.action.INTENT_DO_LOGIN");

        user.setUserName(mEmail);
        user.setPassword(mPassword);
        intent.putExtra("user", user);

        getActivity().startService(intent);

        // Show a loader the user can't close before the MollierService is finished
        ProgressDialogFragment progressDialogFragment = ProgressDialogFragment.newInstance(false);
        progressDialogFragment.show(getFragmentManager(), "loading");
    }

    /**
     * Opens the logout confirmation dialog; a different one
     * for users whose registration is not yet confirmed.
     */
    public void openLogoutConformationDialog() {
        // A missing or confirmed user gets the normal logout dialog. Only an unconfirmed
        // registration gets the other one.
        if (mUser == null || mUser.isConfirmed() != 0) {
            LogoutDialogFragment logoutDialogFragment = new LogoutDialogFragment();
            logoutDialogFragment.show(getFragmentManager(), "dialog_logout_confirmation_with_confirmed");
        } else {
            LogoutConfirmRegistrationDialogFragment logoutConfirmRegistrationDialogFragment = new LogoutConfirmRegistrationDialogFragment();
            logoutConfirmRegistrationDialogFragment.show(getFragmentManager(), "dialog_logout_confirmation");
        }
    }

    /**
     * Deletion of wellness areas, graph configurations, air flows,
     * transitions and diagrams, and finally the user itself,
     * then the logout is started by the MollierService.
     */
    public void logoutUser() {
        mBinding.setUser(null);
        setFormButtonsActive(false);

        // Deletes all local data in this order. An SQLException stops the remaining deletions,
        // including the user rows, but the logout below is still started.
        try {
            Mollier_h_x.getDatabaseHelper()
                    .getDao(WellnessAreaVO.class)
                    .delete(Mollier_h_x.getDatabaseHelper().getDao(WellnessAreaVO.class).queryForAll());
            Mollier_h_x.getDatabaseHelper()
                    .getDao(GraphConfigurationVO.class)
                    .delete(Mollier_h_x.getDatabaseHelper().getDao(GraphConfigurationVO.class).queryForAll());
            Mollier_h_x.getDatabaseHelper()
                    .getDao(AirFlowVO.class)
                    .delete(Mollier_h_x.getDatabaseHelper().getDao(AirFlowVO.class).queryForAll());
            Mollier_h_x.getDatabaseHelper()
                    .getDao(AirTransitionsVO.class)
                    .delete(Mollier_h_x.getDatabaseHelper().getDao(AirTransitionsVO.class).queryForAll());
            Mollier_h_x.getDatabaseHelper()
                    .getDao(DiagramVO.class)
                    .delete(Mollier_h_x.getDatabaseHelper().getDao(DiagramVO.class).queryForAll());

            mUserDao.delete(mUserDao.queryForAll());
        } catch (
                SQLException e) {
            Timber.e(e, "Error performing UserSettingsFragment logoutUser SQLException delete user");
        }

        // Cleared so openLogoutConformationDialog and changeUserData no longer see the old user.
        mUser = null;

        Intent intent = new Intent(getActivity(), MollierService.class);
        intent.setAction("com.elbelio.mollier_h_x.intent.action.INTENT_DO_LOGOUT");
        getActivity().startService(intent);

        // These are exact class comparisons, so a subclass of either activity takes neither
        // branch.
        if (getActivity().getClass().equals(UserSettingsActivity.class)) {
            getActivity().finish();
        } else if (getActivity().getClass().equals(MainActivity.class)) {
            ((MainActivity) getActivity()).closeUserSettingsFragment();

            // Refreshed after the diagrams were deleted, so the list no longer shows them.
            DiagramListFragment diagramListFragment = (DiagramListFragment) getFragmentManager().findFragmentById(R.id.diagramListFragment);
            if (diagramListFragment != null) {
                diagramListFragment.updateDiagramList();
            }
        }
    }

    /**
     * For the logged in user we check if all mandatory
     * fields have correct information.
     * After that we start the MollierService to change
     * the information for the user.
     */
    public void changeUserData() {
        // Check if all mandatory fields are set or not
        if (!checkInputFields(false)) {
            return;
        }

        // Changing the old user information with the new values
        mUser.setPassword(mBinding.userSettingsPassword.getText().toString());

        // mUser is non-null here only because the change data button is shown solely after setUser
        // with a confirmed user. The email field is validated but not copied, so the user name
        // keeps its stored value.
        mUser.setFirstName(mBinding.userSettingsFirstname.getText().toString());
        mUser.setLastName(mBinding.userSettingsLastname.getText().toString());
        mUser.setCompany(mBinding.userSettingsCompany.getText().toString());
        mUser.setAddress(mBinding.userSettingsAddress.getText().toString());
        mUser.setZip(mBinding.userSettingsZip.getText().toString());
        mUser.setCity(mBinding.userSettingsCity.getText().toString());

        Intent intent = new Intent(getActivity(), MollierService.class);
        intent.setAction("com.elbelio.mollier_h_x.intent.action.INTENT_CHANGE_USER_DATA");
        intent.putExtra("user", mUser);
        getActivity().startService(intent);

        // Show a loader the user can't close before the MollierService is finished
        ProgressDialogFragment progressDialogFragment = ProgressDialogFragment.newInstance(false);
        progressDialogFragment.show(getFragmentManager(), "loading");
    }

    /**
     * Saving the user in the local database.
     *
     * @param user
     */
    public void createOrUpdateUser(UserVO user) {
        try {
            // Inserts the user, or updates the existing row with the same id.
            mUserDao.createOrUpdate(user);
        } catch (SQLException e) {
            Timber.e(e, "Error performing UserSettingsFragment createOrUpdateUser");
        }
    }

    /**
     * Checks if all mandatory fields have correct values or are not empty before
     * signing up a user or logging in a user.
     *
     * @param isLoginAction
     * @return true if everything is fine otherwise false
     */
    private boolean checkInputFields(boolean isLoginAction) {
        // Each failing check overwrites focusView, so the last failing field gets focus. Example:
        // an empty email and an empty last name focus the last name.
        View focusView = null;
        boolean isCancel = false;

        // Reset errors.
        mBinding.userSettingsEmail.setError(null);
        mBinding.userSettingsPassword.setError(null);
        mBinding.userSettingsFirstname.setError(null);
        mBinding.userSettingsLastname.setError(null);

        // Store values at the time of the login-in attempt.
        mEmail = mBinding.userSettingsEmail.getText().toString();
        mPassword = mBinding.userSettingsPassword.getText().toString();
        String firstname = mBinding.userSettingsFirstname.getText().toString();
        String lastname = mBinding.userSettingsLastname.getText().toString();

        // Check for a valid email address.
        if (TextUtils.isEmpty(mEmail)) {
            mBinding.userSettingsEmail.setError(getString(R.string.user_register_validation_mandatory, getString(R.string.user_configuration_label_name)));
            focusView = mBinding.userSettingsEmail;
            isCancel = true;
        } else if (!mEmail.contains("@")) {
            // The only format rule is the presence of "@". For example, "a@" passes.
            mBinding.userSettingsEmail.setError(getString(R.string.error_invalid_email));
            focusView = mBinding.userSettingsEmail;
            isCancel = true;
        }

        // Check for a valid password.
        if (TextUtils.isEmpty(mPassword)) {
            mBinding.userSettingsPassword.setError(getString(R.string.user_register_validation_mandatory, getString(R.string.user_configuration_label_password)));
            focusView = mBinding.userSettingsPassword;
            isCancel = true;
        } else if (mPassword.length() < 4) {
            mBinding.userSettingsPassword.setError(getString(R.string.error_invalid_password));
            focusView = mBinding.userSettingsPassword;
            isCancel = true;
        }

        //At login this is not mandatory
        if (!isLoginAction) {
            // Check for first name field
            if (TextUtils.isEmpty(firstname)) {
                mBinding.userSettingsFirstname.setError(getString(R.string.user_register_validation_mandatory, getString(R.string.user_configuration_label_firstname)));
                focusView = mBinding.userSettingsFirstname;
                isCancel = true;
            }

            // Check for last name field
            if (TextUtils.isEmpty(lastname)) {
                mBinding.userSettingsLastname.setError(getString(R.string.user_register_validation_mandatory, getString(R.string.user_configuration_label_lastname)));
                focusView = mBinding.userSettingsLastname;
                isCancel = true;
            }
        }

        // focusView is always set whenever isCancel is true, because every failing branch assigns
        // both.
        if (isCancel) {
            // There was an error; don't attempt the action and focus
            // the last checked form field with an error.
            focusView.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * If a user is logged in or not the different buttons
     * for different actions with the backend server are active.
     * So for example a change user data button makes only sense
     * for a logged in user but not for a not logged in user.
     *
     * @param showLoginOptions with true for the logged in user but false for not logged in
     */
    public void setFormButtonsActive(boolean showLoginOptions) {
        // Each state shows exactly two of the four buttons: login and register, or change data and
        // logout.
        if (!showLoginOptions) {
            mBinding.userSettingsLoginButton.setVisibility(View.VISIBLE);
            mBinding.userSettingsRegistryButton.setVisibility(View.VISIBLE);
            mBinding.userSettingsLogoutButton.setVisibility(View.GONE);
            mBinding.userSettingsChangeDataButton.setVisibility(View.GONE);
        } else {
            mBinding.userSettingsRegistryButton.setVisibility(View.GONE);
            mBinding.userSettingsChangeDataButton.setVisibility(View.VISIBLE);
            mBinding.userSettingsLoginButton.setVisibility(View.GONE);
            mBinding.userSettingsLogoutButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Closes the loading dialog on the main thread.
     * The loading dialog can not be closed by the user itself,
     * so this has to be called once the MollierService is done.
     */
    public void closeProgressLoader() {
        // Posted to mHandler so service callbacks can call this off the main thread. With no
        // "loading" dialog showing, safeDismiss only logs a warning.
        mHandler.post(() -> ProgressDialogFragment.safeDismiss(getFragmentManager(), "loading"));
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_user_settings, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_imprint:
                if (onClickedListener != null) {
                    onClickedListener.onImprintItemClicked();
                }
                // The item is consumed even when no listener is set.
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void setOnImprintIconClickedEventListener(OnImprintIconClickedEvent listener) {
        onClickedListener = listener;
    }

}
