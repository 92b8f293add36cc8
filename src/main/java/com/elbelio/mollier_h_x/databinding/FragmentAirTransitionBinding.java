/*
 * Binds the air transition editing screen. Static inflate and bind factories produce an instance
 * for the fragment_air_transition layout and expose sixteen of its views as public final fields.
 * These are the name, temperature and humidity inputs with their increment and decrement frames,
 * plus a mixing group made of a percentage field, a seek bar and two id labels. Two bindable
 * variables, the transition being edited and the owning fragment, live in protected fields that
 * the concrete subclass sets and reads while refreshing.
 */
package com.elbelio.mollier_h_x.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.elbelio.mollier_h_x.R;
import com.elbelio.mollier_h_x.fragments.AirTransitionFragment;
import com.elbelio.mollier_h_x.model.AirTransitionsVO;

public abstract class FragmentAirTransitionBinding extends ViewDataBinding {
  /**
   * The mixing views from here through airTransitionMixingView carry no binding expression; they
   * are only located so callers can reach them.
   */
  @NonNull
  public final TextView airTransitionMixingId1;

  @NonNull
  public final TextView airTransitionMixingId2;

  @NonNull
  public final EditText airTransitionMixingPercentage;

  @NonNull
  public final SeekBar airTransitionMixingSeekBar;

  @NonNull
  public final LinearLayout airTransitionMixingView;

  /**
   * Filled from the transition's name on each refresh that covers the transition.
   */
  @NonNull
  public final EditText airTransitionName;

  @NonNull
  public final LinearLayout airTransitionNewView;

  /**
   * Shows relative humidity scaled to a percentage with two decimals, so a stored fraction like
   * 0.5 appears as 50.00.
   */
  @NonNull
  public final EditText airTransitionRelativeHumidity;

  /**
   * Each input has a decrement and an increment frame; the subclass routes their clicks to the
   * fragment's matching step method.
   */
  @NonNull
  public final FrameLayout airTransitionRelativeHumidityDecrement;

  @NonNull
  public final FrameLayout airTransitionRelativeHumidityIncrement;

  /**
   * Shows specific humidity with two decimals, unscaled.
   */
  @NonNull
  public final EditText airTransitionSpecificHumidity;

  @NonNull
  public final FrameLayout airTransitionSpecificHumidityDecrement;

  @NonNull
  public final FrameLayout airTransitionSpecificHumidityIncrement;

  /**
   * Shows temperature with two decimals, unscaled.
   */
  @NonNull
  public final EditText airTransitionTemperature;

  @NonNull
  public final FrameLayout airTransitionTemperatureDecrement;

  @NonNull
  public final FrameLayout airTransitionTemperatureIncrement;

  /**
   * Source of the four texts; while null, the name is cleared and the numbers show as formatted
   * zeros.
   */
  @Bindable
  protected AirTransitionsVO mTransition;

  /**
   * Receiver of the step-button clicks, read at click time; while null, those clicks do nothing.
   */
  @Bindable
  protected AirTransitionFragment mFragment;

  /**
   * Views arrive already resolved by the caller, in the same order as the fields; the int is
   * passed on to ViewDataBinding as the observed local field count.
   */
  protected FragmentAirTransitionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView airTransitionMixingId1, TextView airTransitionMixingId2,
      EditText airTransitionMixingPercentage, SeekBar airTransitionMixingSeekBar,
      LinearLayout airTransitionMixingView, EditText airTransitionName,
      LinearLayout airTransitionNewView, EditText airTransitionRelativeHumidity,
      FrameLayout airTransitionRelativeHumidityDecrement,
      FrameLayout airTransitionRelativeHumidityIncrement,
      EditText airTransitionSpecificHumidity,
      FrameLayout airTransitionSpecificHumidityDecrement,
      FrameLayout airTransitionSpecificHumidityIncrement, EditText airTransitionTemperature,
      FrameLayout airTransitionTemperatureDecrement,
      FrameLayout airTransitionTemperatureIncrement) {
    super(_bindingComponent, _root, _localFieldCount);
    this.airTransitionMixingId1 = airTransitionMixingId1;
    this.airTransitionMixingId2 = airTransitionMixingId2;
    this.airTransitionMixingPercentage = airTransitionMixingPercentage;
    this.airTransitionMixingSeekBar = airTransitionMixingSeekBar;
    this.airTransitionMixingView = airTransitionMixingView;
    this.airTransitionName = airTransitionName;
    this.airTransitionNewView = airTransitionNewView;
    this.airTransitionRelativeHumidity = airTransitionRelativeHumidity;
    this.airTransitionRelativeHumidityDecrement = airTransitionRelativeHumidityDecrement;
    this.airTransitionRelativeHumidityIncrement = airTransitionRelativeHumidityIncrement;
    this.airTransitionSpecificHumidity = airTransitionSpecificHumidity;
    this.airTransitionSpecificHumidityDecrement = airTransitionSpecificHumidityDecrement;
    this.airTransitionSpecificHumidityIncrement = airTransitionSpecificHumidityIncrement;
    this.airTransitionTemperature = airTransitionTemperature;
    this.airTransitionTemperatureDecrement = airTransitionTemperatureDecrement;
    this.airTransitionTemperatureIncrement = airTransitionTemperatureIncrement;
  }

  public abstract void setTransition(@Nullable AirTransitionsVO transition);

  @Nullable
  public AirTransitionsVO getTransition() {
    return mTransition;
  }

  public abstract void setFragment(@Nullable AirTransitionFragment fragment);

  @Nullable
  public AirTransitionFragment getFragment() {
    return mFragment;
  }

  @NonNull
  public static FragmentAirTransitionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with DataBindingUtil's default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentAirTransitionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // All inflate overloads end here with the fragment_air_transition layout id.
    return ViewDataBinding.<FragmentAirTransitionBinding>inflateInternal(inflater, R.layout.fragment_air_transition, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentAirTransitionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentAirTransitionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates detached, without a parent for layout params.
    return ViewDataBinding.<FragmentAirTransitionBinding>inflateInternal(inflater, R.layout.fragment_air_transition, null, false, component);
  }

  @NonNull
  public static FragmentAirTransitionBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentAirTransitionBinding bind(@NonNull View view, @Nullable Object component) {
    // Looks up the binding for an existing view by layout id and casts it to this type.
    return (FragmentAirTransitionBinding)bind(component, view, R.layout.fragment_air_transition);
  }
}
