/*
 * Declares the user settings screen binding. It holds every bound view from fragment_user_settings
 * as a final field, plus the bindable user and fragment variables that subclasses fill through
 * setUser and setFragment. The static inflate and bind methods build or attach a binding for that
 * layout. They pass the default DataBindingComponent unless one is given.
 */
package com.elbelio.mollier_h_x.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.elbelio.mollier_h_x.R;
import com.elbelio.mollier_h_x.fragments.UserSettingsFragment;
import com.elbelio.mollier_h_x.model.UserVO;

public abstract class FragmentUserSettingsBinding extends ViewDataBinding {
  @NonNull
  public final TextView emailFeedback;

  @NonNull
  public final LinearLayout fragmentWrapper;

  @NonNull
  public final TextView privacyPolicy;

  @NonNull
  public final EditText userSettingsAddress;

  @NonNull
  public final Button userSettingsChangeDataButton;

  @NonNull
  public final EditText userSettingsCity;

  @NonNull
  public final EditText userSettingsCompany;

  @NonNull
  public final EditText userSettingsEmail;

  @NonNull
  public final EditText userSettingsFirstname;

  @NonNull
  public final EditText userSettingsLastname;

  @NonNull
  public final Button userSettingsLoginButton;

  @NonNull
  public final Button userSettingsLogoutButton;

  @NonNull
  public final EditText userSettingsPassword;

  @NonNull
  public final Button userSettingsRegistryButton;

  @NonNull
  public final EditText userSettingsZip;

  @NonNull
  public final TextView version;

  /**
   * Read by getUser and written only by the subclass's setUser, which also marks the views for
   * refresh.
   */
  @Bindable
  protected UserVO mUser;

  /**
   * Read by getFragment; the subclass's setFragment stores it and triggers a rebind.
   */
  @Bindable
  protected UserSettingsFragment mFragment;

  /**
   * Views arrive as already mapped references and are stored as given, in the same order as the
   * parameter list. The subclass must pass them in that order.
   */
  protected FragmentUserSettingsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView emailFeedback, LinearLayout fragmentWrapper, TextView privacyPolicy,
      EditText userSettingsAddress, Button userSettingsChangeDataButton, EditText userSettingsCity,
      EditText userSettingsCompany, EditText userSettingsEmail, EditText userSettingsFirstname,
      EditText userSettingsLastname, Button userSettingsLoginButton, Button userSettingsLogoutButton,
      EditText userSettingsPassword, Button userSettingsRegistryButton, EditText userSettingsZip,
      TextView version) {
    // The superclass takes the binding component, the root view and the count of observed local
    // fields.
    super(_bindingComponent, _root, _localFieldCount);
    this.emailFeedback = emailFeedback;
    this.fragmentWrapper = fragmentWrapper;
    this.privacyPolicy = privacyPolicy;
    this.userSettingsAddress = userSettingsAddress;
    this.userSettingsChangeDataButton = userSettingsChangeDataButton;
    this.userSettingsCity = userSettingsCity;
    this.userSettingsCompany = userSettingsCompany;
    this.userSettingsEmail = userSettingsEmail;
    this.userSettingsFirstname = userSettingsFirstname;
    this.userSettingsLastname = userSettingsLastname;
    this.userSettingsLoginButton = userSettingsLoginButton;
    this.userSettingsLogoutButton = userSettingsLogoutButton;
    this.userSettingsPassword = userSettingsPassword;
    this.userSettingsRegistryButton = userSettingsRegistryButton;
    this.userSettingsZip = userSettingsZip;
    this.version = version;
  }

  public abstract void setUser(@Nullable UserVO user);

  @Nullable
  public UserVO getUser() {
    return mUser;
  }

  public abstract void setFragment(@Nullable UserSettingsFragment fragment);

  @Nullable
  public UserSettingsFragment getFragment() {
    return mFragment;
  }

  @NonNull
  public static FragmentUserSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // This delegates to the four-argument overload with the default component, so both paths share
    // the same inflation.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentUserSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id fixes which binding class the binding library builds, so the cast to
    // FragmentUserSettingsBinding holds.
    return ViewDataBinding.<FragmentUserSettingsBinding>inflateInternal(inflater, R.layout.fragment_user_settings, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentUserSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root is not attached, which matches the parent-less overload
    // below.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentUserSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The parent is null and attachToRoot is false, so the caller must add binding.getRoot() to a
    // view tree itself.
    return ViewDataBinding.<FragmentUserSettingsBinding>inflateInternal(inflater, R.layout.fragment_user_settings, null, false, component);
  }

  public static FragmentUserSettingsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentUserSettingsBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds an already inflated view of fragment_user_settings, and casts the result to this type.
    return (FragmentUserSettingsBinding)bind(component, view, R.layout.fragment_user_settings);
  }
}
