/*
 * Binds a layout rooted in a LinearLayout, with six EditText value fields, twelve clickable
 * FrameLayouts and one reset Button, to a WellnessAreaVO and a WellnessAreaFragment. The two
 * setters and invalidateAll only record dirty bits under synchronized(this) and ask for a rebind.
 * executeBindings then takes and clears the bits, turns the six floats into two-decimal text when
 * wellness or everything is dirty, and wires the click listeners on full-rebind passes. Every
 * listener carries a source id from 1 to 13, which _internalCallbackOnClick dispatches to a change
 * method on whichever fragment is set at click time.
 */
package com.elbelio.mollier_h_x.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elbelio.mollier_h_x.BR;

public class FragmentWellnessAreaBindingSw600dpImpl extends FragmentWellnessAreaBinding implements com.elbelio.mollier_h_x.generated.callback.OnClickListener.Listener {

    /**
     * Both stay null: nothing is included from another layout, and no view is kept only by id, so
     * mapBindings receives no extra lookup tables.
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
    private final android.widget.LinearLayout mboundView0;
    // variables
    @Nullable
    private final android.view.View.OnClickListener mCallback47;
    /**
     * A callback field's number does not match its source id. mCallback47 carries id 9 and
     * mCallback39 carries id 1, and only the id decides the case taken in
     * _internalCallbackOnClick.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback43;
    @Nullable
    private final android.view.View.OnClickListener mCallback51;
    @Nullable
    private final android.view.View.OnClickListener mCallback48;
    @Nullable
    private final android.view.View.OnClickListener mCallback44;
    @Nullable
    private final android.view.View.OnClickListener mCallback39;
    @Nullable
    private final android.view.View.OnClickListener mCallback45;
    @Nullable
    private final android.view.View.OnClickListener mCallback41;
    @Nullable
    private final android.view.View.OnClickListener mCallback49;
    @Nullable
    private final android.view.View.OnClickListener mCallback46;
    @Nullable
    private final android.view.View.OnClickListener mCallback42;
    @Nullable
    private final android.view.View.OnClickListener mCallback40;
    @Nullable
    private final android.view.View.OnClickListener mCallback50;

    /**
     * Starts with every bit set (-1L), but the constructor ends with invalidateAll, which
     * overwrites it with the invalidate-all bit alone.
     */
    private long mDirtyFlags = -1L;

    public FragmentWellnessAreaBindingSw600dpImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills a 20-entry array from the tagged views under root. Entry 0 is the
        // LinearLayout kept as mboundView0, and the private constructor depends on these fixed
        // positions.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }
    private FragmentWellnessAreaBindingSw600dpImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 tells the superclass that no observable fields are tracked, which matches
        // onFieldChange always returning false. A view whose type differs from the cast at its
        // index makes construction throw ClassCastException.
        super(bindingComponent, root, 0
            , (android.widget.EditText) bindings[8]
            , (android.widget.FrameLayout) bindings[7]
            , (android.widget.FrameLayout) bindings[9]
            , (android.widget.EditText) bindings[11]
            , (android.widget.FrameLayout) bindings[10]
            , (android.widget.FrameLayout) bindings[12]
            , (android.widget.Button) bindings[19]
            , (android.widget.EditText) bindings[17]
            , (android.widget.FrameLayout) bindings[16]
            , (android.widget.FrameLayout) bindings[18]
            , (android.widget.EditText) bindings[14]
            , (android.widget.FrameLayout) bindings[13]
            , (android.widget.FrameLayout) bindings[15]
            , (android.widget.EditText) bindings[2]
            , (android.widget.FrameLayout) bindings[1]
            , (android.widget.FrameLayout) bindings[3]
            , (android.widget.EditText) bindings[5]
            , (android.widget.FrameLayout) bindings[4]
            , (android.widget.FrameLayout) bindings[6]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // The binding tags were only needed to locate the views; once the views are stored in
        // fields the tags are reset to null.
        this.mboundView0.setTag(null);
        this.wellnessAreaLeftBottom.setTag(null);
        this.wellnessAreaLeftBottomDecrement.setTag(null);
        this.wellnessAreaLeftBottomIncrement.setTag(null);
        this.wellnessAreaLeftTop.setTag(null);
        this.wellnessAreaLeftTopDecrement.setTag(null);
        this.wellnessAreaLeftTopIncrement.setTag(null);
        this.wellnessAreaResetButton.setTag(null);
        this.wellnessAreaRightBottom.setTag(null);
        this.wellnessAreaRightBottomDecrement.setTag(null);
        this.wellnessAreaRightBottomIncrement.setTag(null);
        this.wellnessAreaRightTop.setTag(null);
        this.wellnessAreaRightTopDecrement.setTag(null);
        this.wellnessAreaRightTopIncrement.setTag(null);
        this.wellnessAreaTMax.setTag(null);
        this.wellnessAreaTMaxDecrement.setTag(null);
        this.wellnessAreaTMaxIncrement.setTag(null);
        this.wellnessAreaTMin.setTag(null);
        this.wellnessAreaTMinDecrement.setTag(null);
        this.wellnessAreaTMinIncrement.setTag(null);
        // Ties this binding to the root view so it can be retrieved from that view later.
        setRootTag(root);
        // listeners
        mCallback47 = new com.elbelio.mollier_h_x.generated.callback.OnClickListener(this, 9);
        // Ids come in pairs per control, with the odd id for decrement and the even id for
        // increment: TMax 1/2, TMin 3/4, left bottom 5/6, left top 7/8, right top 9/10, right
        // bottom 11/12. Id 13 is reset.
        mCallback43 = new com.elbelio.mollier_h_x.generated.callback.OnClickListener(this, 5);
        mCallback51 = new com.elbelio.mollier_h_x.generated.callback.OnClickListener(this, 13);
        mCallback48 = new com.elbelio.mollier_h_x.generated.callback.OnClickListener(this, 10);
        mCallback44 = new com.elbelio.mollier_h_x.generated.callback.OnClickListener(this, 6);
        mCallback39 = new com.elbelio.mollier_h_x.generated.callback.OnClickListener(this, 1);
        mCallback45 = new com.elbelio.mollier_h_x.generated.callback.OnClickListener(this, 7);
        mCallback41 = new com.elbelio.mollier_h_x.generated.callback.OnClickListener(this, 3);
        mCallback49 = new com.elbelio.mollier_h_x.generated.callback.OnClickListener(this, 11);
        mCallback46 = new com.elbelio.mollier_h_x.generated.callback.OnClickListener(this, 8);
        mCallback42 = new com.elbelio.mollier_h_x.generated.callback.OnClickListener(this, 4);
        mCallback40 = new com.elbelio.mollier_h_x.generated.callback.OnClickListener(this, 2);
        mCallback50 = new com.elbelio.mollier_h_x.generated.callback.OnClickListener(this, 12);
        // The invalidate-all bit makes the first pass both write the six fields and attach all
        // thirteen listeners, since 0x4 satisfies both masks tested in executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment discards any pending fragment or wellness bit, but 0x4 already
                // triggers every block those bits would, so the next pass does the same work.
                mDirtyFlags = 0x4L;
        }
        // Schedules the pass; no view is touched here.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any bit still set means a pass is owed. With no included layouts, there are no child
            // bindings to ask as well.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the fragment and wellness ids are accepted. Other ids return false, and a wrongly
     * typed value throws ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.fragment == variableId) {
            setFragment((com.elbelio.mollier_h_x.fragments.WellnessAreaFragment) variable);
        }
        else if (BR.wellness == variableId) {
            setWellness((com.elbelio.mollier_h_x.model.WellnessAreaVO) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setFragment(@Nullable com.elbelio.mollier_h_x.fragments.WellnessAreaFragment Fragment) {
        this.mFragment = Fragment;
        synchronized(this) {
            // Example: a pending value of 0x1 alone gives 0x1 & 0x6 = 0 and 0x1 & 0x4 = 0, so that
            // pass is a no-op. Clicks still reach the new fragment, because the dispatcher reads
            // mFragment at each click.
            mDirtyFlags |= 0x1L;
        }
        // Notifies callbacks registered on this binding as an Observable that the fragment
        // variable changed.
        notifyPropertyChanged(BR.fragment);
        super.requestRebind();
    }
    @Override
    public void setWellness(@Nullable com.elbelio.mollier_h_x.model.WellnessAreaVO Wellness) {
        this.mWellness = Wellness;
        synchronized(this) {
            // For pending flags 0x2, the text block runs (0x2 & 0x6 = 2) and the listener block
            // does not (0x2 & 0x4 = 0), so only the six fields are rewritten.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.wellness);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no tracked fields, a value changed inside the WellnessAreaVO is not picked up on
        // its own. The fields refresh after setWellness or invalidateAll sets a dirty bit again.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reading and zeroing under the lock the setters hold means a setter racing with this pass
        // leaves its bit for the following pass instead of losing it.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.elbelio.mollier_h_x.fragments.WellnessAreaFragment fragment = mFragment;
        java.lang.String leftBottomText = null;
        java.lang.String leftTopText = null;
        java.lang.String rightBottomText = null;
        java.lang.String rightTopText = null;
        java.lang.String tMaxText = null;
        java.lang.String tMinText = null;
        // The variable is copied once, so every getter below reads the same object even if
        // setWellness is called during the pass.
        com.elbelio.mollier_h_x.model.WellnessAreaVO wellness = mWellness;
        float wellnessTemperature2 = 0.0f;
        float wellnessHumidity3 = 0.0f;
        float wellnessHumidity1 = 0.0f;
        float wellnessTemperature1 = 0.0f;
        float wellnessHumidity4 = 0.0f;
        float wellnessHumidity2 = 0.0f;

        if ((dirtyFlags & 0x6L) != 0) {

                // A null wellness leaves every float at 0.0f, and each field then shows 0.00. The
                // format uses the default locale, so 3.25f prints as 3.25, or as 3,25 where a
                // comma is the decimal mark.
                if (wellness != null) {
                    // read wellness.temperature2
                    wellnessTemperature2 = wellness.getTemperature2();
                    // read wellness.humidity3
                    wellnessHumidity3 = wellness.getHumidity3();
                    // read wellness.humidity1
                    wellnessHumidity1 = wellness.getHumidity1();
                    // read wellness.temperature1
                    wellnessTemperature1 = wellness.getTemperature1();
                    // read wellness.humidity4
                    wellnessHumidity4 = wellness.getHumidity4();
                    // read wellness.humidity2
                    wellnessHumidity2 = wellness.getHumidity2();
                }


                // read String.format("%.2f", wellnessTemperature2)
                tMaxText = java.lang.String.format("%.2f", wellnessTemperature2);
                // read String.format("%.2f", wellnessHumidity3)
                rightTopText = java.lang.String.format("%.2f", wellnessHumidity3);
                // read String.format("%.2f", wellnessHumidity1)
                leftBottomText = java.lang.String.format("%.2f", wellnessHumidity1);
                // read String.format("%.2f", wellnessTemperature1)
                tMinText = java.lang.String.format("%.2f", wellnessTemperature1);
                // read String.format("%.2f", wellnessHumidity4)
                rightBottomText = java.lang.String.format("%.2f", wellnessHumidity4);
                // read String.format("%.2f", wellnessHumidity2)
                leftTopText = java.lang.String.format("%.2f", wellnessHumidity2);
        }
        // TMax gets temperature2 and TMin gets temperature1. Left bottom, left top, right top and
        // right bottom get humidity1, humidity2, humidity3 and humidity4 respectively.
        if ((dirtyFlags & 0x6L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.wellnessAreaLeftBottom, leftBottomText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.wellnessAreaLeftTop, leftTopText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.wellnessAreaRightBottom, rightBottomText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.wellnessAreaRightTop, rightTopText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.wellnessAreaTMax, tMaxText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.wellnessAreaTMin, tMinText);
        }
        // Listeners go on only when bit 0x4 is set. The callback objects never change and resolve
        // the fragment on each click, so a fragment change needs no rewiring.
        if ((dirtyFlags & 0x4L) != 0) {

            this.wellnessAreaLeftBottomDecrement.setOnClickListener(mCallback43);
            this.wellnessAreaLeftBottomIncrement.setOnClickListener(mCallback44);
            this.wellnessAreaLeftTopDecrement.setOnClickListener(mCallback45);
            this.wellnessAreaLeftTopIncrement.setOnClickListener(mCallback46);
            this.wellnessAreaResetButton.setOnClickListener(mCallback51);
            this.wellnessAreaRightBottomDecrement.setOnClickListener(mCallback49);
            this.wellnessAreaRightBottomIncrement.setOnClickListener(mCallback50);
            this.wellnessAreaRightTopDecrement.setOnClickListener(mCallback47);
            this.wellnessAreaRightTopIncrement.setOnClickListener(mCallback48);
            this.wellnessAreaTMaxDecrement.setOnClickListener(mCallback39);
            this.wellnessAreaTMaxIncrement.setOnClickListener(mCallback40);
            this.wellnessAreaTMinDecrement.setOnClickListener(mCallback41);
            this.wellnessAreaTMinIncrement.setOnClickListener(mCallback42);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // fragment != null
        boolean fragmentJavaLangObjectNull = false;
        // fragment
        com.elbelio.mollier_h_x.fragments.WellnessAreaFragment fragment = mFragment;



        // The fragment is captured once at entry, so a single click uses one fragment throughout.
        // If it is null, no case does anything, a sourceId outside 1 to 13 falls through every
        // case, and the view argument is ignored.
        switch(sourceId) {
            case 1: {
                // fragment != null
                fragmentJavaLangObjectNull = (fragment) != (null);
                if (fragmentJavaLangObjectNull) {




                    // Id 1 is the TMax decrement button and passes false; id 2, its increment
                    // partner, passes true. The same split holds for each pair below.
                    fragment.changeTMaxByButton(false);
                }
                break;
            }
            case 2: {
                // fragment != null
                fragmentJavaLangObjectNull = (fragment) != (null);
                if (fragmentJavaLangObjectNull) {




                    fragment.changeTMaxByButton(true);
                }
                break;
            }
            case 3: {
                // fragment != null
                fragmentJavaLangObjectNull = (fragment) != (null);
                if (fragmentJavaLangObjectNull) {




                    fragment.changeTMinByButton(false);
                }
                break;
            }
            case 4: {
                // fragment != null
                fragmentJavaLangObjectNull = (fragment) != (null);
                if (fragmentJavaLangObjectNull) {




                    fragment.changeTMinByButton(true);
                }
                break;
            }
            case 5: {
                // fragment != null
                fragmentJavaLangObjectNull = (fragment) != (null);
                if (fragmentJavaLangObjectNull) {




                    fragment.changeLeftBottomByButton(false);
                }
                break;
            }
            case 6: {
                // fragment != null
                fragmentJavaLangObjectNull = (fragment) != (null);
                if (fragmentJavaLangObjectNull) {




                    fragment.changeLeftBottomByButton(true);
                }
                break;
            }
            case 7: {
                // fragment != null
                fragmentJavaLangObjectNull = (fragment) != (null);
                if (fragmentJavaLangObjectNull) {




                    fragment.changeLeftTopByButton(false);
                }
                break;
            }
            case 8: {
                // fragment != null
                fragmentJavaLangObjectNull = (fragment) != (null);
                if (fragmentJavaLangObjectNull) {




                    fragment.changeLeftTopByButton(true);
                }
                break;
            }
            case 9: {
                // fragment != null
                fragmentJavaLangObjectNull = (fragment) != (null);
                if (fragmentJavaLangObjectNull) {




                    fragment.changeRightTopByButton(false);
                }
                break;
            }
            case 10: {
                // fragment != null
                fragmentJavaLangObjectNull = (fragment) != (null);
                if (fragmentJavaLangObjectNull) {




                    fragment.changeRightTopByButton(true);
                }
                break;
            }
            case 11: {
                // fragment != null
                fragmentJavaLangObjectNull = (fragment) != (null);
                if (fragmentJavaLangObjectNull) {




                    fragment.changeRightBottomByButton(false);
                }
                break;
            }
            case 12: {
                // fragment != null
                fragmentJavaLangObjectNull = (fragment) != (null);
                if (fragmentJavaLangObjectNull) {




                    fragment.changeRightBottomByButton(true);
                }
                break;
            }
            case 13: {
                // fragment != null
                fragmentJavaLangObjectNull = (fragment) != (null);
                if (fragmentJavaLangObjectNull) {




                    // Id 13 comes from the reset button and calls the fragment without a direction
                    // flag.
                    fragment.resetSettings();
                }
                break;
            }
        }
    }

    /* flag mapping
        flag 0 (0x1L): fragment
        flag 1 (0x2L): wellness
        flag 2 (0x4L): invalidate all
    flag mapping end*/
}
