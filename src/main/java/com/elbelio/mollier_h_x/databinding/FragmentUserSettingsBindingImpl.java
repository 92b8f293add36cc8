/*
 * Binds the user settings screen. It shows a UserVO's fields in edit texts, builds a version label
 * from the fragment, fills a feedback text from string resources, and routes four buttons to
 * fragment actions. setUser, setFragment and invalidateAll set bits in the locked mDirtyFlags and
 * request a rebind. executeBindings then picks the views to refresh by mask: 0x5 for the version
 * label, 0x6 for user fields, 0x4 for resources and listeners. Clicks arrive in
 * _internalCallbackOnClick by source id and call the current fragment only if it is not null.
 */
package com.elbelio.mollier_h_x.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elbelio.mollier_h_x.BR;
import com.elbelio.mollier_h_x.R;

/**
 * Implementing Listener lets the four OnClickListener objects forward clicks here with their
 * source ids.
 */
public class FragmentUserSettingsBindingImpl extends FragmentUserSettingsBinding implements com.elbelio.mollier_h_x.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // privacyPolicy has an id but no binding expression, so it goes to slot 15. The other
        // bound views take slots 0 to 14 from their binding tags.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.privacyPolicy, 15);
    }
    // views
    @NonNull
    private final android.widget.ScrollView mboundView0;
    // listeners
    @NonNull
    private final android.view.View.OnClickListener mCallback29;
    @NonNull
    private final android.view.View.OnClickListener mCallback30;
    @NonNull
    private final android.view.View.OnClickListener mCallback32;
    @NonNull
    private final android.view.View.OnClickListener mCallback31;

    public FragmentUserSettingsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array length 16 covers slots 0 to 15.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }
    private FragmentUserSettingsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The second argument, fragmentWrapper, is null for this layout; the other casts must
        // match the slots mapBindings assigned.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[14]
            , null
            , (android.widget.TextView) bindings[15]
            , (android.widget.EditText) bindings[6]
            , (android.widget.Button) bindings[12]
            , (android.widget.EditText) bindings[8]
            , (android.widget.EditText) bindings[5]
            , (android.widget.EditText) bindings[1]
            , (android.widget.EditText) bindings[3]
            , (android.widget.EditText) bindings[4]
            , (android.widget.Button) bindings[10]
            , (android.widget.Button) bindings[11]
            , (android.widget.EditText) bindings[2]
            , (android.widget.Button) bindings[9]
            , (android.widget.EditText) bindings[7]
            , (android.widget.TextView) bindings[13]
            );
        this.emailFeedback.setTag(null);
        // The ScrollView root has no public field and is held only so its tag can be cleared.
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        this.userSettingsAddress.setTag(null);
        this.userSettingsChangeDataButton.setTag(null);
        this.userSettingsCity.setTag(null);
        this.userSettingsCompany.setTag(null);
        this.userSettingsEmail.setTag(null);
        this.userSettingsFirstname.setTag(null);
        this.userSettingsLastname.setTag(null);
        this.userSettingsLoginButton.setTag(null);
        this.userSettingsLogoutButton.setTag(null);
        this.userSettingsPassword.setTag(null);
        this.userSettingsRegistryButton.setTag(null);
        this.userSettingsZip.setTag(null);
        this.version.setTag(null);
        setRootTag(root);
        // listeners
        mCallback29 = new com.elbelio.mollier_h_x.generated.callback.OnClickListener(this, 1);
        mCallback30 = new com.elbelio.mollier_h_x.generated.callback.OnClickListener(this, 2);
        mCallback32 = new com.elbelio.mollier_h_x.generated.callback.OnClickListener(this, 4);
        mCallback31 = new com.elbelio.mollier_h_x.generated.callback.OnClickListener(this, 3);
        // invalidateAll runs after the listeners exist, because the first binding pass attaches
        // them.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x4 lies inside all three masks 0x4, 0x5 and 0x6. One invalidation therefore
                // refreshes every view and the listeners.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means views still need a refresh.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Ids other than fragment and user are reported as not handled by returning false.
        boolean variableSet = true;
        if (BR.fragment == variableId) {
            setFragment((com.elbelio.mollier_h_x.fragments.UserSettingsFragment) variable);
        }
        else if (BR.user == variableId) {
            setUser((com.elbelio.mollier_h_x.model.UserVO) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setFragment(@Nullable com.elbelio.mollier_h_x.fragments.UserSettingsFragment Fragment) {
        this.mFragment = Fragment;
        synchronized(this) {
            // Bit 0x1 is covered by the 0x5 mask, so a new fragment refreshes the version label.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.fragment);
        super.requestRebind();
    }
    @Override
    public void setUser(@Nullable com.elbelio.mollier_h_x.model.UserVO User) {
        this.mUser = User;
        synchronized(this) {
            // Bit 0x2 is covered by the 0x6 mask, so a new user refreshes all eight user fields.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.user);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are read and cleared in one locked step, so bits set by a setter during
            // this pass wait for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String fragmentGetVersion = null;
        java.lang.String androidResourcesGetStringUserConfigurationLabelVersionFragmentGetVersion = null;
        com.elbelio.mollier_h_x.fragments.UserSettingsFragment fragment = mFragment;
        java.lang.String androidResourcesGetStringEmailFeedbackAndroidStringEmailElbelio = null;
        java.lang.String userAddress = null;
        java.lang.String userCompany = null;
        java.lang.String userPassword = null;
        java.lang.String userCity = null;
        java.lang.String userUserName = null;
        java.lang.String userFirstName = null;
        com.elbelio.mollier_h_x.model.UserVO user = mUser;
        java.lang.String userLastName = null;
        java.lang.String userZip = null;

        if ((dirtyFlags & 0x5L) != 0) {



                // With a null fragment the version stays null, and %s then prints "null" after the
                // label.
                if (fragment != null) {
                    // read fragment.getVersion()
                    fragmentGetVersion = fragment.getVersion();
                }


                // read @string/user_configuration_label_version followed by the version
                androidResourcesGetStringUserConfigurationLabelVersionFragmentGetVersion = java.lang.String.format("%s %s", version.getResources().getString(R.string.user_configuration_label_version), fragmentGetVersion);
        }
        if ((dirtyFlags & 0x6L) != 0) {



                // With a null user all eight values stay null, and each field is given null.
                if (user != null) {
                    // read user.city
                    userCity = user.getCity();
                    // read user.zip
                    userZip = user.getZip();
                    // read user.company
                    userCompany = user.getCompany();
                    // read user.userName
                    userUserName = user.getUserName();
                    // read user.password
                    userPassword = user.getPassword();
                    // read user.address
                    userAddress = user.getAddress();
                    // read user.firstName
                    userFirstName = user.getFirstName();
                    // read user.lastName
                    userLastName = user.getLastName();
                }
        }
        // The feedback text formats the contact string with the email address resource. It depends
        // on no variable, so it is built only on full invalidation.
        if ((dirtyFlags & 0x4L) != 0) {

            androidResourcesGetStringEmailFeedbackAndroidStringEmailElbelio = emailFeedback.getResources().getString(R.string.user_configuration_button_contact, emailFeedback.getResources().getString(R.string.email_elbelio));
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.emailFeedback, androidResourcesGetStringEmailFeedbackAndroidStringEmailElbelio);
            this.userSettingsChangeDataButton.setOnClickListener(mCallback32);
            this.userSettingsLoginButton.setOnClickListener(mCallback30);
            this.userSettingsLogoutButton.setOnClickListener(mCallback31);
            this.userSettingsRegistryButton.setOnClickListener(mCallback29);
        }
        if ((dirtyFlags & 0x6L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.userSettingsAddress, userAddress);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.userSettingsCity, userCity);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.userSettingsCompany, userCompany);
            // The email field shows the user's userName value.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.userSettingsEmail, userUserName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.userSettingsFirstname, userFirstName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.userSettingsLastname, userLastName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.userSettingsPassword, userPassword);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.userSettingsZip, userZip);
        }
        if ((dirtyFlags & 0x5L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.version, androidResourcesGetStringUserConfigurationLabelVersionFragmentGetVersion);
        }
    }
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // fragment != null
        boolean fragmentJavaLangObjectNull = false;
        // fragment
        com.elbelio.mollier_h_x.fragments.UserSettingsFragment fragment = mFragment;



        // A null fragment means no case acts, so clicks before setFragment are dropped.
        switch(sourceId) {
            case 3: {
                // fragment
                fragmentJavaLangObjectNull = (fragment) != (null);
                // fragment != null
                if (fragmentJavaLangObjectNull) {




                    // Opens the logout confirmation dialog, not the logout itself.
                    fragment.openLogoutConformationDialog();
                }
                break;
            }
            case 2: {
                // fragment
                fragmentJavaLangObjectNull = (fragment) != (null);
                // fragment != null
                if (fragmentJavaLangObjectNull) {




                    fragment.loginUser();
                }
                break;
            }
            case 1: {
                // fragment
                fragmentJavaLangObjectNull = (fragment) != (null);
                // fragment != null
                if (fragmentJavaLangObjectNull) {




                    // The registration button (source 1) opens the email confirmation dialog and
                    // does not register directly.
                    fragment.openEmailConformationDialog();
                }
                break;
            }
            case 4: {
                // fragment
                fragmentJavaLangObjectNull = (fragment) != (null);
                // fragment != null
                if (fragmentJavaLangObjectNull) {




                    // The change-data button hands off to the fragment; nothing is read back from
                    // the fields here.
                    fragment.changeUserData();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): fragment
        flag 1 (0x2L): user
        flag 2 (0x4L): null
    flag mapping end*/
}
