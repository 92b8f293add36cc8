/*
 * Holds typed references to the views of the wellness-area layout and two bindable variables, a
 * wellness value object and its fragment, for a concrete subclass to bind. Its static inflate and
 * bind methods load or wrap the fragment_wellness_area layout and return the binding for it. Each
 * value field has an EditText plus increment and decrement FrameLayouts, and one reset button sits
 * alongside them.
 */
package com.elbelio.mollier_h_x.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.elbelio.mollier_h_x.R;
import com.elbelio.mollier_h_x.fragments.WellnessAreaFragment;
import com.elbelio.mollier_h_x.model.WellnessAreaVO;

/**
 * Subclasses supply the setter bodies and the bind logic. This class only stores the views and
 * exposes the two variables.
 */
public abstract class FragmentWellnessAreaBinding extends androidx.databinding.ViewDataBinding {
  /**
   * The view fields are final and set once by the constructor from views already resolved by the
   * subclass.
   */
  @NonNull
  public final EditText wellnessAreaLeftBottom;
  @NonNull
  public final FrameLayout wellnessAreaLeftBottomDecrement;
  @NonNull
  public final FrameLayout wellnessAreaLeftBottomIncrement;
  @NonNull
  public final EditText wellnessAreaLeftTop;
  @NonNull
  public final FrameLayout wellnessAreaLeftTopDecrement;
  @NonNull
  public final FrameLayout wellnessAreaLeftTopIncrement;
  @NonNull
  public final Button wellnessAreaResetButton;
  @NonNull
  public final EditText wellnessAreaRightBottom;
  @NonNull
  public final FrameLayout wellnessAreaRightBottomDecrement;
  @NonNull
  public final FrameLayout wellnessAreaRightBottomIncrement;
  @NonNull
  public final EditText wellnessAreaRightTop;
  @NonNull
  public final FrameLayout wellnessAreaRightTopDecrement;
  @NonNull
  public final FrameLayout wellnessAreaRightTopIncrement;
  @NonNull
  public final EditText wellnessAreaTMax;
  @NonNull
  public final FrameLayout wellnessAreaTMaxDecrement;
  @NonNull
  public final FrameLayout wellnessAreaTMaxIncrement;
  @NonNull
  public final EditText wellnessAreaTMin;
  @NonNull
  public final FrameLayout wellnessAreaTMinDecrement;
  @NonNull
  public final FrameLayout wellnessAreaTMinIncrement;
  /**
   * The two variables are protected so subclass setters can assign them directly before scheduling
   * a rebind.
   */
  @Bindable
  protected WellnessAreaVO mWellness;
  @Bindable
  protected WellnessAreaFragment mFragment;
  /**
   * _localFieldCount is passed to the base class as the number of observable fields the subclass
   * will track.
   */
  protected FragmentWellnessAreaBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EditText wellnessAreaLeftBottom, FrameLayout wellnessAreaLeftBottomDecrement,
      FrameLayout wellnessAreaLeftBottomIncrement, EditText wellnessAreaLeftTop,
      FrameLayout wellnessAreaLeftTopDecrement, FrameLayout wellnessAreaLeftTopIncrement,
      Button wellnessAreaResetButton, EditText wellnessAreaRightBottom,
      FrameLayout wellnessAreaRightBottomDecrement, FrameLayout wellnessAreaRightBottomIncrement,
      EditText wellnessAreaRightTop, FrameLayout wellnessAreaRightTopDecrement,
      FrameLayout wellnessAreaRightTopIncrement, EditText wellnessAreaTMax,
      FrameLayout wellnessAreaTMaxDecrement, FrameLayout wellnessAreaTMaxIncrement,
      EditText wellnessAreaTMin, FrameLayout wellnessAreaTMinDecrement,
      FrameLayout wellnessAreaTMinIncrement) {
    super(_bindingComponent, _root, _localFieldCount);
    this.wellnessAreaLeftBottom = wellnessAreaLeftBottom;
    this.wellnessAreaLeftBottomDecrement = wellnessAreaLeftBottomDecrement;
    this.wellnessAreaLeftBottomIncrement = wellnessAreaLeftBottomIncrement;
    this.wellnessAreaLeftTop = wellnessAreaLeftTop;
    this.wellnessAreaLeftTopDecrement = wellnessAreaLeftTopDecrement;
    this.wellnessAreaLeftTopIncrement = wellnessAreaLeftTopIncrement;
    this.wellnessAreaResetButton = wellnessAreaResetButton;
    this.wellnessAreaRightBottom = wellnessAreaRightBottom;
    this.wellnessAreaRightBottomDecrement = wellnessAreaRightBottomDecrement;
    this.wellnessAreaRightBottomIncrement = wellnessAreaRightBottomIncrement;
    this.wellnessAreaRightTop = wellnessAreaRightTop;
    this.wellnessAreaRightTopDecrement = wellnessAreaRightTopDecrement;
    this.wellnessAreaRightTopIncrement = wellnessAreaRightTopIncrement;
    this.wellnessAreaTMax = wellnessAreaTMax;
    this.wellnessAreaTMaxDecrement = wellnessAreaTMaxDecrement;
    this.wellnessAreaTMaxIncrement = wellnessAreaTMaxIncrement;
    this.wellnessAreaTMin = wellnessAreaTMin;
    this.wellnessAreaTMinDecrement = wellnessAreaTMinDecrement;
    this.wellnessAreaTMinIncrement = wellnessAreaTMinIncrement;
  }
  /**
   * Implementations are expected to store the value and request a rebind; the getter below just
   * returns the stored field.
   */
  public abstract void setWellness(@Nullable WellnessAreaVO wellness);
  @Nullable
  public WellnessAreaVO getWellness() {
    return mWellness;
  }
  public abstract void setFragment(@Nullable WellnessAreaFragment fragment);
  @Nullable
  public WellnessAreaFragment getFragment() {
    return mFragment;
  }
  @NonNull
  public static FragmentWellnessAreaBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  @Deprecated
  public static FragmentWellnessAreaBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentWellnessAreaBinding>inflateInternal(inflater, R.layout.fragment_wellness_area, root, attachToRoot, component);
  }
  @NonNull
  public static FragmentWellnessAreaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  @Deprecated
  public static FragmentWellnessAreaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent means layout parameters from the layout's root element are not resolved
    // against any container.
    return ViewDataBinding.<FragmentWellnessAreaBinding>inflateInternal(inflater, R.layout.fragment_wellness_area, null, false, component);
  }
  @NonNull
  public static FragmentWellnessAreaBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  @Deprecated
  public static FragmentWellnessAreaBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells the base class which binding class to create for this view. The cast
    // relies on the view coming from that layout.
    return (FragmentWellnessAreaBinding)bind(component, view, R.layout.fragment_wellness_area);
  }
}
