/*
 * Keeps the air transition editing views in sync with a transition and wires six step buttons to
 * the fragment. setTransition and setFragment each store their value, set a dirty bit and request
 * a rebind. executeBindings takes and clears the bits under the lock, then writes the transition's
 * name, temperature, specific humidity and percent-scaled relative humidity as two-decimal text.
 * On a full invalidation it also attaches six click listeners, whose source ids 1 to 6
 * _internalCallbackOnClick dispatches to the fragment's temperature, specific humidity and
 * relative humidity step methods with a decrement or increment flag.
 */
package com.elbelio.mollier_h_x.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elbelio.mollier_h_x.BR;
import com.elbelio.mollier_h_x.R;

public class FragmentAirTransitionBindingImpl extends FragmentAirTransitionBinding implements com.elbelio.mollier_h_x.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // The six views that have ids but no binding expression get fixed slots 11 to 16, so
        // mapBindings can place them in the array.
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
    @Nullable
    private final android.view.View.OnClickListener mCallback27;
    private final android.view.View.OnClickListener mCallback25;
    private final android.view.View.OnClickListener mCallback23;
    private final android.view.View.OnClickListener mCallback28;
    private final android.view.View.OnClickListener mCallback26;
    private final android.view.View.OnClickListener mCallback24;

    public FragmentAirTransitionBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 17 slots: 0 is the root, 1 to 10 are the bound inputs and frames, and 11 to 16 are the
        // id-only views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }
    private FragmentAirTransitionBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast takes the slot for the matching field. For example, slot 3 is the temperature
        // input, slot 2 its decrement frame and slot 4 its increment frame.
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
        // Only the ten views that carried binding tags, plus the root, are cleared; the id-only
        // views keep their ids.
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
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        mCallback27 = new com.elbelio.mollier_h_x.generated.callback.OnClickListener(this, 5);
        mCallback25 = new com.elbelio.mollier_h_x.generated.callback.OnClickListener(this, 3);
        mCallback23 = new com.elbelio.mollier_h_x.generated.callback.OnClickListener(this, 1);
        mCallback28 = new com.elbelio.mollier_h_x.generated.callback.OnClickListener(this, 6);
        mCallback26 = new com.elbelio.mollier_h_x.generated.callback.OnClickListener(this, 4);
        mCallback24 = new com.elbelio.mollier_h_x.generated.callback.OnClickListener(this, 2);
        // Sets the full-invalidation bit so the first pass attaches the listeners and writes the
        // texts.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns 0x4, the listener bit. Mask 0x6 also contains it, so a full invalidation
                // rewrites the texts too.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while any bit is still waiting for executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Any other id returns false.
        if (BR.fragment == variableId) {
            setFragment((com.elbelio.mollier_h_x.fragments.AirTransitionFragment) variable);
        }
        else if (BR.transition == variableId) {
            setTransition((com.elbelio.mollier_h_x.model.AirTransitionsVO) variable);
        }
        else {
            // Unknown ids leave both variables unchanged.
            variableSet = false;
        }
            return variableSet;
    }

    public void setFragment(@Nullable com.elbelio.mollier_h_x.fragments.AirTransitionFragment Fragment) {
        this.mFragment = Fragment;
        synchronized(this) {
            // Bit 0x1 is in no mask executeBindings tests, so a new fragment schedules a pass that
            // writes nothing; the callbacks read mFragment when clicked instead.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.fragment);
        super.requestRebind();
    }
    public void setTransition(@Nullable com.elbelio.mollier_h_x.model.AirTransitionsVO Transition) {
        this.mTransition = Transition;
        synchronized(this) {
            // Bit 0x2 lies only in mask 0x6, so a new transition rewrites the four texts without
            // reattaching listeners.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.transition);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing observable is bound, so changes made inside the transition object are not picked
        // up here.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing the bits under the setters' lock keeps a bit set concurrently
            // for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.elbelio.mollier_h_x.fragments.AirTransitionFragment fragment = mFragment;
        java.lang.String transitionName = null;
        java.lang.String relativeHumidityText = null;
        float transitionGetTemperature = 0f;
        float transitionRelativeHumidityPercent = 0f;
        com.elbelio.mollier_h_x.model.AirTransitionsVO transition = mTransition;
        java.lang.String temperatureText = null;
        float transitionGetSpecificHumidity = 0f;
        java.lang.String specificHumidityText = null;

        if ((dirtyFlags & 0x6L) != 0) {

                // With a null transition, the name stays null and the three numbers stay 0f, which
                // format as 0.00.
                if (transition != null) {
                    // read transition.getName()
                    transitionName = transition.getName();
                    // read transition.getRelativeHumidity() * 100
                    transitionRelativeHumidityPercent = transition.getRelativeHumidity() * 100;
                    // read transition.getTemperature()
                    transitionGetTemperature = transition.getTemperature();
                    // read transition.getSpecificHumidity()
                    transitionGetSpecificHumidity = transition.getSpecificHumidity();
                }
                // read java.lang.String.format("%.2f", transition.getRelativeHumidity() * 100)
                relativeHumidityText =
                    java.lang.String.format(
                        "%.2f",
                        transitionRelativeHumidityPercent);
                // read java.lang.String.format("%.2f", transition.getTemperature())
                temperatureText =
                    java.lang.String.format(
                        "%.2f",
                        transitionGetTemperature);
                // read java.lang.String.format("%.2f", transition.getSpecificHumidity())
                specificHumidityText =
                    java.lang.String.format(
                        "%.2f",
                        transitionGetSpecificHumidity);
        }
        // The same 0x6 mask covers all four texts, so they are always written together.
        if ((dirtyFlags & 0x6L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.airTransitionName, transitionName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.airTransitionRelativeHumidity, relativeHumidityText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.airTransitionSpecificHumidity, specificHumidityText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.airTransitionTemperature, temperatureText);
        }
        // Set only on a full invalidation, because the callback objects are final and need wiring
        // once.
        if ((dirtyFlags & 0x4L) != 0) {

            // Each decrement frame gets the odd id and each increment frame the even id of its
            // pair.
            this.airTransitionRelativeHumidityDecrement.setOnClickListener(mCallback27);
            this.airTransitionRelativeHumidityIncrement.setOnClickListener(mCallback28);
            this.airTransitionSpecificHumidityDecrement.setOnClickListener(mCallback25);
            this.airTransitionSpecificHumidityIncrement.setOnClickListener(mCallback26);
            this.airTransitionTemperatureDecrement.setOnClickListener(mCallback23);
            this.airTransitionTemperatureIncrement.setOnClickListener(mCallback24);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // One flag per case, each holding whether the fragment snapshot taken below is non-null.
        boolean fragmentJavaLangObjectNull14 = false;
        boolean fragmentJavaLangObjectNull32 = false;
        boolean fragmentJavaLangObjectNull26 = false;
        boolean fragmentJavaLangObjectNull62 = false;
        boolean fragmentJavaLangObjectNull8 = false;
        boolean fragmentJavaLangObjectNull20 = false;
        // localize variables for thread safety
        // fragment
        com.elbelio.mollier_h_x.fragments.AirTransitionFragment fragment = mFragment;

        // Source ids outside 1 to 6 match no case and do nothing.
        switch(sourceId) {
            case 1: {
                // fragment != null
                fragmentJavaLangObjectNull14 = (fragment) != (null);
                if (fragmentJavaLangObjectNull14) {

                    // Odd ids pass false and even ids pass true, which matches the decrement and
                    // increment frames wired in executeBindings.
                    fragment.changeAirTransitionTemperatureByButton(false);
                }
                break;
            }
            case 2: {
                // fragment != null
                fragmentJavaLangObjectNull32 = (fragment) != (null);
                if (fragmentJavaLangObjectNull32) {

                    // Temperature increment frame.
                    fragment.changeAirTransitionTemperatureByButton(true);
                }
                break;
            }
            case 3: {
                // fragment != null
                fragmentJavaLangObjectNull26 = (fragment) != (null);
                if (fragmentJavaLangObjectNull26) {

                    // Specific humidity decrement frame.
                    fragment.changeAirTransitionSpecificHumidityByButton(false);
                }
                break;
            }
            case 4: {
                // fragment != null
                fragmentJavaLangObjectNull62 = (fragment) != (null);
                if (fragmentJavaLangObjectNull62) {

                    // Specific humidity increment frame.
                    fragment.changeAirTransitionSpecificHumidityByButton(true);
                }
                break;
            }
            case 5: {
                // fragment != null
                fragmentJavaLangObjectNull8 = (fragment) != (null);
                if (fragmentJavaLangObjectNull8) {

                    // Relative humidity decrement frame.
                    fragment.changeAirTransitionRelativeHumidityByButton(false);
                }
                break;
            }
            case 6: {
                // fragment != null
                fragmentJavaLangObjectNull20 = (fragment) != (null);
                if (fragmentJavaLangObjectNull20) {

                    // Relative humidity increment frame.
                    fragment.changeAirTransitionRelativeHumidityByButton(true);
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
