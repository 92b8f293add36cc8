/*
 * Binds the tablet-width air transition layout. It fills four text views from an AirTransitionsVO
 * and sends clicks on six plus/minus buttons back to an AirTransitionFragment. setTransition,
 * setFragment and invalidateAll set bits in mDirtyFlags under a lock and ask for a rebind.
 * executeBindings later takes those bits and refreshes only the views they cover. Clicks go
 * through OnClickListener objects that carry a source id; _internalCallbackOnClick maps that id to
 * a fragment method and a true/false direction. The fragment is read when a button is clicked, not
 * when views are bound.
 */
package com.elbelio.mollier_h_x.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elbelio.mollier_h_x.BR;
import com.elbelio.mollier_h_x.R;

/**
 * Implementing Listener lets each OnClickListener built in the constructor call back into
 * _internalCallbackOnClick with its own source id.
 */
public class FragmentAirTransitionBindingSw600dpImpl extends FragmentAirTransitionBinding implements com.elbelio.mollier_h_x.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // These views have ids but no binding expression, so this table puts them in slots 11 to
        // 16 of the bindings array. Slots 0 to 10 hold the views that carry binding tags.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.airTransitionNewView, 11);
        sViewsWithIds.put(R.id.airTransitionMixingView, 12);
        sViewsWithIds.put(R.id.airTransitionMixingPercentage, 13);
        sViewsWithIds.put(R.id.airTransitionMixingId1, 14);
        sViewsWithIds.put(R.id.airTransitionMixingSeekBar, 15);
        sViewsWithIds.put(R.id.airTransitionMixingId2, 16);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    // listeners
    @NonNull
    private final android.view.View.OnClickListener mCallback8;
    @NonNull
    private final android.view.View.OnClickListener mCallback6;
    @NonNull
    private final android.view.View.OnClickListener mCallback4;
    @NonNull
    private final android.view.View.OnClickListener mCallback9;
    @NonNull
    private final android.view.View.OnClickListener mCallback7;
    @NonNull
    private final android.view.View.OnClickListener mCallback5;

    public FragmentAirTransitionBindingSw600dpImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array length 17 covers slots 0 to 16, which is the highest index used in the table
        // and in the casts below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }
    private FragmentAirTransitionBindingSw600dpImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast index must match the slot mapBindings gave that view, or the constructor
        // throws a ClassCastException. The local field count is 0 because no observable fields are
        // watched, which is why onFieldChange always returns false.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[16]
            , (android.widget.EditText) bindings[13]
            , (android.widget.SeekBar) bindings[15]
            , (android.widget.LinearLayout) bindings[12]
            , (android.widget.EditText) bindings[1]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.EditText) bindings[9]
            , (android.widget.FrameLayout) bindings[8]
            , (android.widget.FrameLayout) bindings[10]
            , (android.widget.EditText) bindings[6]
            , (android.widget.FrameLayout) bindings[5]
            , (android.widget.FrameLayout) bindings[7]
            , (android.widget.EditText) bindings[3]
            , (android.widget.FrameLayout) bindings[2]
            , (android.widget.FrameLayout) bindings[4]
            );
        // Once the views are mapped, their binding tags are cleared so they are not taken for
        // binding markers again.
        this.airTransitionName.setTag(null);
        this.airTransitionRelativeHumidity.setTag(null);
        this.airTransitionRelativeHumidityDecrement.setTag(null);
        this.airTransitionRelativeHumidityIncrement.setTag(null);
        this.airTransitionSpecificHumidity.setTag(null);
        this.airTransitionSpecificHumidityDecrement.setTag(null);
        this.airTransitionSpecificHumidityIncrement.setTag(null);
        this.airTransitionTemperature.setTag(null);
        this.airTransitionTemperatureDecrement.setTag(null);
        this.airTransitionTemperatureIncrement.setTag(null);
        // The root LinearLayout in slot 0 has no public field; it is held here only so its tag can
        // be cleared.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        mCallback8 = new com.elbelio.mollier_h_x.generated.callback.OnClickListener(this, 5);
        mCallback6 = new com.elbelio.mollier_h_x.generated.callback.OnClickListener(this, 3);
        mCallback4 = new com.elbelio.mollier_h_x.generated.callback.OnClickListener(this, 1);
        mCallback9 = new com.elbelio.mollier_h_x.generated.callback.OnClickListener(this, 6);
        mCallback7 = new com.elbelio.mollier_h_x.generated.callback.OnClickListener(this, 4);
        mCallback5 = new com.elbelio.mollier_h_x.generated.callback.OnClickListener(this, 2);
        // This call comes last because the first executeBindings attaches the listeners, which
        // must already exist.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assignment replaces the all-ones starting value instead of adding to it.
                // Bit 0x4 falls inside both the 0x6 mask and the 0x4 mask, so one pass refreshes
                // the texts and attaches the listeners.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means a change has not reached the views yet.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Unknown variable ids make the method return false, so the caller can tell the variable
        // belongs to no layout here.
        boolean variableSet = true;
        if (BR.fragment == variableId) {
            setFragment((com.elbelio.mollier_h_x.fragments.AirTransitionFragment) variable);
        }
        else if (BR.transition == variableId) {
            setTransition((com.elbelio.mollier_h_x.model.AirTransitionsVO) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setFragment(@Nullable com.elbelio.mollier_h_x.fragments.AirTransitionFragment Fragment) {
        this.mFragment = Fragment;
        synchronized(this) {
            // No branch in executeBindings tests bit 0x1, so a new fragment changes no view.
            // Clicks pick it up from mFragment when they happen.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.fragment);
        super.requestRebind();
    }
    @Override
    public void setTransition(@Nullable com.elbelio.mollier_h_x.model.AirTransitionsVO Transition) {
        this.mTransition = Transition;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.transition);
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
            // The flags are copied and cleared under the same lock the setters use. A setter that
            // runs during the pass sets fresh bits and triggers another rebind.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String relativeHumidityText = null;
        float transitionSpecificHumidity = 0f;
        float transitionTemperature = 0f;
        java.lang.String temperatureText = null;
        com.elbelio.mollier_h_x.fragments.AirTransitionFragment fragment = mFragment;
        java.lang.String specificHumidityText = null;
        java.lang.String transitionName = null;
        com.elbelio.mollier_h_x.model.AirTransitionsVO transition = mTransition;
        float transitionRelativeHumidityPercent = 0f;

        if ((dirtyFlags & 0x6L) != 0) {



                // With a null transition the name stays null and all three numbers stay 0, so the
                // fields show "0.00".
                if (transition != null) {
                    // read transition != null
                    // read transition.name
                    transitionName = transition.getName();
                    // read transition.relativeHumidity * 100
                    transitionRelativeHumidityPercent = transition.getRelativeHumidity() * 100;
                    // read transition.temperature
                    transitionTemperature = transition.getTemperature();
                    // read transition.specificHumidity
                    transitionSpecificHumidity = transition.getSpecificHumidity();
                }


                // values are shown with two decimals
                temperatureText = java.lang.String.format("%.2f", transitionTemperature);
                // String.format without a locale uses the device's default locale, so the decimal
                // separator may be a comma.
                relativeHumidityText = java.lang.String.format("%.2f", transitionRelativeHumidityPercent);
                specificHumidityText = java.lang.String.format("%.2f", transitionSpecificHumidity);
        }
        if ((dirtyFlags & 0x6L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.airTransitionName, transitionName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.airTransitionRelativeHumidity, relativeHumidityText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.airTransitionSpecificHumidity, specificHumidityText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.airTransitionTemperature, temperatureText);
        }
        // Listeners are attached only on a full invalidation, because the listener objects never
        // change.
        if ((dirtyFlags & 0x4L) != 0) {

            this.airTransitionRelativeHumidityDecrement.setOnClickListener(mCallback8);
            this.airTransitionRelativeHumidityIncrement.setOnClickListener(mCallback9);
            this.airTransitionSpecificHumidityDecrement.setOnClickListener(mCallback6);
            this.airTransitionSpecificHumidityIncrement.setOnClickListener(mCallback7);
            this.airTransitionTemperatureDecrement.setOnClickListener(mCallback4);
            this.airTransitionTemperatureIncrement.setOnClickListener(mCallback5);
        }
    }
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // fragment != null
        boolean fragmentJavaLangObjectNull = false;
        // fragment
        com.elbelio.mollier_h_x.fragments.AirTransitionFragment fragment = mFragment;



        // A null fragment makes every case do nothing, so a click before setFragment is dropped.
        switch(sourceId) {
            case 1: {
                // fragment
                fragmentJavaLangObjectNull = (fragment) != (null);
                // fragment != null
                if (fragmentJavaLangObjectNull) {




                    // false asks the fragment to lower the value and true asks it to raise it. The
                    // cases below follow the same rule.
                    fragment.changeAirTransitionTemperatureByButton(false);
                }
                break;
            }
            case 5: {
                // fragment
                fragmentJavaLangObjectNull = (fragment) != (null);
                // fragment != null
                if (fragmentJavaLangObjectNull) {




                    fragment.changeAirTransitionRelativeHumidityByButton(false);
                }
                break;
            }
            case 3: {
                // fragment
                fragmentJavaLangObjectNull = (fragment) != (null);
                // fragment != null
                if (fragmentJavaLangObjectNull) {




                    fragment.changeAirTransitionSpecificHumidityByButton(false);
                }
                break;
            }
            case 2: {
                // fragment
                fragmentJavaLangObjectNull = (fragment) != (null);
                // fragment != null
                if (fragmentJavaLangObjectNull) {




                    fragment.changeAirTransitionTemperatureByButton(true);
                }
                break;
            }
            case 6: {
                // fragment
                fragmentJavaLangObjectNull = (fragment) != (null);
                // fragment != null
                if (fragmentJavaLangObjectNull) {




                    fragment.changeAirTransitionRelativeHumidityByButton(true);
                }
                break;
            }
            case 4: {
                // fragment
                fragmentJavaLangObjectNull = (fragment) != (null);
                // fragment != null
                if (fragmentJavaLangObjectNull) {




                    fragment.changeAirTransitionSpecificHumidityByButton(true);
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): fragment
        flag 1 (0x2L): transition
        flag 2 (0x4L): null
    flag mapping end*/
}
