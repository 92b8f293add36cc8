/*
 * Binds a user-settings screen layout to a settings fragment and a user object: text fields show
 * the user's data, a label joins a version string resource with the fragment's version, and four
 * buttons call fragment actions. A setter records the new value and marks a dirty bit, then asks
 * for a rebind. executeBindings later reads and clears those bits and updates only the views tied
 * to the changed variable. Click listeners share one dispatch method that switches on a per-button
 * id and forwards to whatever fragment is set at click time.
 */
package com.elbelio.mollier_h_x.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elbelio.mollier_h_x.BR;
import com.elbelio.mollier_h_x.R;

public class FragmentUserSettingsBindingSw600dpImpl extends FragmentUserSettingsBinding implements com.elbelio.mollier_h_x.generated.callback.OnClickListener.Listener {

    /**
     * No included sub-layouts, so mapBindings gets null for this argument.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids that carry no binding expression to their slot in the bindings array, so
     * mapBindings can still find them.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Slot 15 is the last of the 16 slots passed to mapBindings and is handed to the
        // superclass as its third view.
        sViewsWithIds.put(R.id.privacyPolicy, 15);
    }
    // variables
    @Nullable
    private final android.view.View.OnClickListener mCallback35;
    /**
     * The four listeners below are built once in the constructor, each with its own source id, and
     * are attached to the buttons on the first full bind.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback33;
    @Nullable
    private final android.view.View.OnClickListener mCallback36;
    @Nullable
    private final android.view.View.OnClickListener mCallback34;

    /**
     * mapBindings walks the inflated view tree and fills a 16-slot array, using the id map above
     * for views without expressions.
     */
    public FragmentUserSettingsBindingSw600dpImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }
    /**
     * The slot indices in the casts must match the layout's binding order; a mismatch would fail
     * the cast or wire the wrong view.
     */
    private FragmentUserSettingsBindingSw600dpImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[14]
            , (android.widget.LinearLayout) bindings[0]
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
        // Clearing each bound view's tag, then tagging the root, marks the tree as consumed by
        // this binding.
        this.emailFeedback.setTag(null);
        this.fragmentWrapper.setTag(null);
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
        mCallback35 = new com.elbelio.mollier_h_x.generated.callback.OnClickListener(this, 3);
        // Source ids 1 to 4 are the cases dispatched in _internalCallbackOnClick; the field
        // numbers do not follow them.
        mCallback33 = new com.elbelio.mollier_h_x.generated.callback.OnClickListener(this, 1);
        mCallback36 = new com.elbelio.mollier_h_x.generated.callback.OnClickListener(this, 4);
        mCallback34 = new com.elbelio.mollier_h_x.generated.callback.OnClickListener(this, 2);
        // Forces a first full bind so the text and listeners are set before anything else happens.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, because bit 0x4 already covers every branch of
                // executeBindings. Both 0x5 and 0x6 include it.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // The flags are read under the same lock the setters and executeBindings use, so a
        // half-applied update is never seen.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Unknown ids leave the binding unchanged.
        boolean variableSet = true;
        // Returning false for any other id tells the caller the variable is not in this layout.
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
        // The field is written before the dirty bit is set, so a bind that sees bit 0x1 also sees
        // the new fragment.
        this.mFragment = Fragment;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies observers of this binding that the variable changed, then schedules
        // executeBindings.
        notifyPropertyChanged(BR.fragment);
        super.requestRebind();
    }
    @Override
    public void setUser(@Nullable com.elbelio.mollier_h_x.model.UserVO User) {
        this.mUser = User;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.user);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The base constructor gets 0 observable fields, so no field-change callbacks are ever
        // registered here and none need handling.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Taking and zeroing the flags in one locked step means changes made during this bind set
        // fresh bits and trigger another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        com.elbelio.mollier_h_x.fragments.UserSettingsFragment fragment = mFragment;
        java.lang.String fragmentGetVersion = null;
        java.lang.String userGetCity = null;
        java.lang.String versionLabel = null;
        java.lang.String userGetZip = null;
        java.lang.String userGetCompany = null;
        java.lang.String userGetUserName = null;
        com.elbelio.mollier_h_x.model.UserVO user = mUser;
        java.lang.String userGetPassword = null;
        java.lang.String userGetAddress = null;
        java.lang.String userGetFirstName = null;
        java.lang.String userGetLastName = null;
        java.lang.String androidResourcesGetStringUserConfigurationLabelVersionFragmentGetVersion = null;

        // 0x5 is true for a fragment change (0x1) or a full bind (0x4). A user-only change (0x2)
        // leaves the version label alone.
        if ((dirtyFlags & 0x5L) != 0) {



                // With no fragment the version stays null, and String.format prints it as the text
                // "null" after the label.
                if (fragment != null) {
                    // read fragment.getVersion()
                    fragmentGetVersion = fragment.getVersion();
                }


                // read @string/user_configuration_label_version
                versionLabel = version.getResources().getString(R.string.user_configuration_label_version);


                // String.format("%s %s", @string/user_configuration_label_version, fragment.getVersion())
                androidResourcesGetStringUserConfigurationLabelVersionFragmentGetVersion = java.lang.String.format("%s %s", versionLabel, fragmentGetVersion);
        }
        // 0x6 is true for a user change or a full bind. With a null user every field below stays
        // null and null is what the text views get.
        if ((dirtyFlags & 0x6L) != 0) {



                if (user != null) {
                    // read user.city
                    userGetCity = user.getCity();
                    // read user.zip
                    userGetZip = user.getZip();
                    // read user.company
                    userGetCompany = user.getCompany();
                    // read user.userName
                    userGetUserName = user.getUserName();
                    // read user.password
                    userGetPassword = user.getPassword();
                    // read user.address
                    userGetAddress = user.getAddress();
                    // read user.firstName
                    userGetFirstName = user.getFirstName();
                    // read user.lastName
                    userGetLastName = user.getLastName();
                }
        }
        // Only a full bind reaches this branch, so the feedback text and the four listeners are
        // set once and not on each variable change.
        if ((dirtyFlags & 0x4L) != 0) {

            // The outer string resource is formatted with a second string resource as its
            // argument.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.emailFeedback, this.emailFeedback.getResources().getString(R.string.user_configuration_button_contact, this.emailFeedback.getResources().getString(R.string.email_elbelio)));
            this.userSettingsChangeDataButton.setOnClickListener(mCallback36);
            this.userSettingsLoginButton.setOnClickListener(mCallback34);
            this.userSettingsLogoutButton.setOnClickListener(mCallback35);
            this.userSettingsRegistryButton.setOnClickListener(mCallback33);
        }
        if ((dirtyFlags & 0x6L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.userSettingsAddress, userGetAddress);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.userSettingsCity, userGetCity);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.userSettingsCompany, userGetCompany);
            // The email field shows the user's userName value, not a separate email property.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.userSettingsEmail, userGetUserName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.userSettingsFirstname, userGetFirstName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.userSettingsLastname, userGetLastName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.userSettingsPassword, userGetPassword);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.userSettingsZip, userGetZip);
        }
        // Uses the same 0x5 mask as the version computation above, so the value set here is the
        // one just built.
        if ((dirtyFlags & 0x5L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.version, androidResourcesGetStringUserConfigurationLabelVersionFragmentGetVersion);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // fragment != null
        boolean fragmentJavaLangObjectNull = false;



        // The fragment is read from mFragment at click time, so a later setFragment takes effect
        // without a rebind. A click with no fragment set does nothing.
        switch(sourceId) {
            // Id 3 belongs to the logout button.
            case 3: {
                // localize variables for thread safety
                // fragment
                com.elbelio.mollier_h_x.fragments.UserSettingsFragment fragment_1 = mFragment;
                // fragment != null
                fragmentJavaLangObjectNull = (fragment_1) != (null);
                // fragment != null
                if (fragmentJavaLangObjectNull) {
                    // fragment.openLogoutConformationDialog()
                    fragment_1.openLogoutConformationDialog();
                }
                break;
            }
            // Id 1 belongs to the registry button.
            case 1: {
                // localize variables for thread safety
                // fragment
                com.elbelio.mollier_h_x.fragments.UserSettingsFragment fragment_2 = mFragment;
                // fragment != null
                fragmentJavaLangObjectNull = (fragment_2) != (null);
                // fragment != null
                if (fragmentJavaLangObjectNull) {
                    // fragment.openEmailConformationDialog()
                    fragment_2.openEmailConformationDialog();
                }
                break;
            }
            // Id 4 belongs to the change-data button.
            case 4: {
                // localize variables for thread safety
                // fragment
                com.elbelio.mollier_h_x.fragments.UserSettingsFragment fragment_3 = mFragment;
                // fragment != null
                fragmentJavaLangObjectNull = (fragment_3) != (null);
                // fragment != null
                if (fragmentJavaLangObjectNull) {
                    // fragment.changeUserData()
                    fragment_3.changeUserData();
                }
                break;
            }
            // Id 2 belongs to the login button.
            case 2: {
                // localize variables for thread safety
                // fragment
                com.elbelio.mollier_h_x.fragments.UserSettingsFragment fragment_4 = mFragment;
                // fragment != null
                fragmentJavaLangObjectNull = (fragment_4) != (null);
                // fragment != null
                if (fragmentJavaLangObjectNull) {
                    // fragment.loginUser()
                    fragment_4.loginUser();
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
