/*
 * Implements the air-transition row binding by recording changed inputs in a bit mask and, on the
 * next binding pass, recomputing only the texts and view properties that depend on those inputs.
 * Each setter stores its value, sets its bit and requests a rebind. executeBindings then snapshots
 * and clears the mask, reads the transition, asks the adapter for name, index, color and delete
 * visibility, and writes them to the views. Clicks on the card and on the delete icon reach
 * _internalCallbackOnClick through two listener objects tagged with source ids, and are forwarded
 * to the adapter with the current transition.
 */
package com.elbelio.mollier_h_x.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elbelio.mollier_h_x.BR;

public class AirTransitionListEntryBindingImpl extends AirTransitionListEntryBinding implements com.elbelio.mollier_h_x.generated.callback.OnClickListener.Listener {

    /**
     * Both tables are null because the layout has no included layouts and no views that are
     * referenced only by id without a binding expression.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final androidx.cardview.widget.CardView mboundView0;
    // listeners
    private final android.view.View.OnClickListener mCallback2;
    /**
     * Both listeners are created once in the constructor and attached to views only on a full
     * invalidation; their ids 1 and 2 select the branch in _internalCallbackOnClick.
     */
    private final android.view.View.OnClickListener mCallback3;

    public AirTransitionListEntryBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Asks mapBindings to collect the 9 tagged views of the layout into an array indexed by
        // binding number.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private AirTransitionListEntryBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The array order follows the tags in the layout, not the field order: for example, index
        // 8 is the delete icon and index 1 is the ID text.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[8]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            );
        // Clears the binding tags that mapBindings used to locate each view.
        this.airTransitionDelete.setTag(null);
        this.airTransitionID.setTag(null);
        this.airTransitionName.setTag(null);
        this.airTransitionPower.setTag(null);
        this.airTransitionRelativeHumidity.setTag(null);
        this.airTransitionSpecificEnthalpy.setTag(null);
        this.airTransitionSpecificHumidity.setTag(null);
        this.airTransitionTemperature.setTag(null);
        this.mboundView0 = (androidx.cardview.widget.CardView) bindings[0];
        this.mboundView0.setTag(null);
        // Stores this binding on the root so that later bind or getBinding calls on the same view
        // return it.
        setRootTag(root);
        // listeners
        mCallback2 = new com.elbelio.mollier_h_x.generated.callback.OnClickListener(this, 1);
        mCallback3 = new com.elbelio.mollier_h_x.generated.callback.OnClickListener(this, 2);
        // Forces a first full pass, so the listeners and all texts are set even before any
        // variable is assigned.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Setting only bit 0x8 is enough for a full pass, because every mask tested in
                // executeBindings (0x9, 0xd, 0xf) includes it, and this bit alone attaches the
                // click listeners.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Returns true from construction until the first pass, since mDirtyFlags starts with
            // all bits set.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Routes a variable id from the BR table to the typed setter; an unknown id returns false,
        // and a value of the wrong type throws ClassCastException.
        if (BR.airTransition == variableId) {
            setAirTransition((com.elbelio.mollier_h_x.model.AirTransitionsVO) variable);
        }
        else if (BR.context == variableId) {
            setContext((android.content.Context) variable);
        }
        else if (BR.adapter == variableId) {
            setAdapter((com.elbelio.mollier_h_x.components.AirTransitionsListAdapter) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setAirTransition(@Nullable com.elbelio.mollier_h_x.model.AirTransitionsVO AirTransition) {
        // No equality check is made, so setting the same object again still marks the row dirty.
        this.mAirTransition = AirTransition;
        synchronized(this) {
            // Bit 0x1 drives the transition texts (mask 0x9), the index and delete visibility
            // (0xd), and the name and color (0xf).
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.airTransition);
        // Schedules executeBindings rather than running it, so several setter calls made before
        // the next frame share one pass.
        super.requestRebind();
    }
    @Override
    public void setContext(@Nullable android.content.Context Context) {
        this.mContext = Context;
        synchronized(this) {
            // Bit 0x2 appears only in mask 0xf, so a new context refreshes just the adapter name
            // and the card color.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.context);
        super.requestRebind();
    }
    @Override
    public void setAdapter(@Nullable com.elbelio.mollier_h_x.components.AirTransitionsListAdapter Adapter) {
        this.mAdapter = Adapter;
        synchronized(this) {
            // Bit 0x4 falls in masks 0xd and 0xf, so a new adapter refreshes the index, delete
            // visibility, name and color, but not the transition texts.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.adapter);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable objects are registered, so field change events never require a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshots and clears the mask under the lock, so a setter that runs during this pass
            // sets fresh bits and triggers another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String airTransitionTemperatureText = null;
        int adapterDeleteVisibility = 0;
        // Copies the variables into locals so the whole pass works on one consistent set even if a
        // setter runs meanwhile.
        com.elbelio.mollier_h_x.model.AirTransitionsVO airTransition = mAirTransition;
        android.content.Context context = mContext;
        int adapterCardBackgroundColor = 0;
        com.elbelio.mollier_h_x.components.AirTransitionsListAdapter adapter = mAdapter;
        java.lang.String airTransitionPowerText = null;
        int adapterIndex = 0;
        float airTransitionPower = 0f;
        float airTransitionRelativeHumidityPercent = 0f;
        float airTransitionSpecificEnthalpy = 0f;
        boolean airTransitionPowerNegative = false;
        java.lang.String airTransitionRelativeHumidityText = null;
        java.lang.String airTransitionSpecificEnthalpyText = null;
        float airTransitionSpecificHumidity = 0f;
        java.lang.String airTransitionSpecificHumidityText = null;
        float airTransitionTemperature = 0f;
        java.lang.String adapterName = null;
        java.lang.String airTransitionIdText = null;
        java.lang.String airTransitionNegativePowerText = null;
        java.lang.String airTransitionPositivePowerText = null;

        if ((dirtyFlags & 0xfL) != 0) {


            if ((dirtyFlags & 0x9L) != 0) {
                    // With a null transition every value stays 0, so the row shows, for example,
                    // "t: 0.00 °C" and a non-negative zero power.
                    if (airTransition != null) {
                        // read airTransition.temperature
                        airTransitionTemperature = airTransition.getTemperature();
                        // read airTransition.relativeHumidity * 100
                        airTransitionRelativeHumidityPercent = airTransition.getRelativeHumidity() * 100;
                        // read airTransition.specificEnthalpy
                        airTransitionSpecificEnthalpy = airTransition.getSpecificEnthalpy();
                        // read airTransition.power
                        airTransitionPower = airTransition.getPower();
                        // read airTransition.specificHumidity
                        airTransitionSpecificHumidity = airTransition.getSpecificHumidity();
                    }


                    // String.format without a Locale uses the device default, so the decimal
                    // separator may be a comma.
                    airTransitionTemperatureText = java.lang.String.format("t: %.2f \u00b0C", airTransitionTemperature);
                    // Relative humidity is stored as a fraction: 0.455 becomes 45.5 and is shown
                    // with "45.50 %", where %% produces the literal percent sign.
                    airTransitionRelativeHumidityText = java.lang.String.format("\u03a6: %.2f %%", airTransitionRelativeHumidityPercent);
                    airTransitionSpecificEnthalpyText = java.lang.String.format("h: %.2f kJ/kg", airTransitionSpecificEnthalpy);
                    // read airTransition.power < 0f
                    airTransitionPowerNegative = (airTransitionPower) < (0f);
                    airTransitionSpecificHumidityText = java.lang.String.format("x: %.2f g/kg", airTransitionSpecificHumidity);
                // Bit 0x20 or 0x10 is set only in the local copy of the mask; it picks which power
                // text is built below and is never stored back.
                if((dirtyFlags & 0x9L) != 0) {
                    if(airTransitionPowerNegative) {
                            dirtyFlags |= 0x20L;
                    }
                    else {
                            dirtyFlags |= 0x10L;
                    }
                }
            }
            // The index and delete visibility depend on the transition and the adapter but not on
            // the context, which is why the mask is 0xd.
            if ((dirtyFlags & 0xdL) != 0) {



                // Without an adapter, the index stays 0 and the visibility stays 0, which equals
                // View.VISIBLE, so the delete icon is shown.
                if (adapter != null) {
                    // read adapter.getDeleteVisibility(airTransition)
                    adapterDeleteVisibility = adapter.getDeleteVisibility(airTransition);
                    // read adapter.getIndex(airTransition)
                    adapterIndex = adapter.getIndex(airTransition);
                }


                airTransitionIdText = java.lang.String.format("%d", adapterIndex);
            }

            // This block has no mask test of its own because every bit inside 0xf affects the name
            // and color; the context, which may be null, is passed straight to the adapter.
            if (adapter != null) {
                // read adapter.getCardBackgroundColor(context, airTransition)
                adapterCardBackgroundColor = adapter.getCardBackgroundColor(context, airTransition);
                // read adapter.getName(context, airTransition)
                adapterName = adapter.getName(context, airTransition);
            }
        }
        if ((dirtyFlags & 0x20L) != 0) {
            // Moves the sign into the prefix: a power of -3.5 gives "P: (-)3.50 kW".
            airTransitionNegativePowerText = java.lang.String.format("P: (-)%.2f kW", (-1f) * airTransitionPower);
        }
        if ((dirtyFlags & 0x10L) != 0) {
            // A power of 2 gives "P: 2.00 kW".
            airTransitionPositivePowerText = java.lang.String.format("P: %.2f kW", airTransitionPower);
        }
        if ((dirtyFlags & 0x9L) != 0) {

            if (airTransitionPowerNegative) {
                // Relies on the bit chosen above, so the text picked here is the one that was
                // actually built.
                airTransitionPowerText = airTransitionNegativePowerText;
            } else {
                airTransitionPowerText = airTransitionPositivePowerText;
            }
        }
        if ((dirtyFlags & 0x8L) != 0) {

            // Listeners are attached only when bit 0x8 is set, that is, on construction and on
            // invalidateAll; the callbacks read the current variables at click time, so later
            // setter calls do not need to reattach them.
            this.airTransitionDelete.setOnClickListener(mCallback3);
            this.mboundView0.setOnClickListener(mCallback2);
        }
        if ((dirtyFlags & 0xdL) != 0) {

            this.airTransitionDelete.setVisibility(adapterDeleteVisibility);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.airTransitionID, airTransitionIdText);
        }
        if ((dirtyFlags & 0xfL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.airTransitionName, adapterName);
            // With no adapter, the color is 0, which is a fully transparent ARGB value.
            this.mboundView0.setCardBackgroundColor(adapterCardBackgroundColor);
        }
        if ((dirtyFlags & 0x9L) != 0) {

            // TextViewBindingAdapter skips the update when the text shown is already equal, which
            // avoids needless layout passes.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.airTransitionPower, airTransitionPowerText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.airTransitionRelativeHumidity, airTransitionRelativeHumidityText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.airTransitionSpecificEnthalpy, airTransitionSpecificEnthalpyText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.airTransitionSpecificHumidity, airTransitionSpecificHumidityText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.airTransitionTemperature, airTransitionTemperatureText);
        }
    }

    // source 1: card click, source 2: delete icon click
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Reads mAdapter and mAirTransition at click time rather than as of the last pass; a null
        // adapter drops the click, while a null transition is still forwarded.
        switch(sourceId) {
            case 1: {
                com.elbelio.mollier_h_x.components.AirTransitionsListAdapter adapter = mAdapter;
                com.elbelio.mollier_h_x.model.AirTransitionsVO airTransition = mAirTransition;
                if (adapter != null) {
                    adapter.onAirTransitionClick(airTransition);
                }
                break;
            }
            case 2: {
                com.elbelio.mollier_h_x.components.AirTransitionsListAdapter adapter = mAdapter;
                com.elbelio.mollier_h_x.model.AirTransitionsVO airTransition = mAirTransition;
                if (adapter != null) {
                    adapter.onDeleteClick(airTransition);
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): airTransition
        flag 1 (0x2L): context
        flag 2 (0x4L): adapter
        flag 3 (0x8L): null
        flag 4 (0x10L): positive power text
        flag 5 (0x20L): negative power text
    flag mapping end*/
}
