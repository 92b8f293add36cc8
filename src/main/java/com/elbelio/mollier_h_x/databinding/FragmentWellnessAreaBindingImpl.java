/*
 * Connects a layout rooted in a ScrollView, holding six EditText fields, twelve clickable
 * FrameLayouts and a reset Button, to a WellnessAreaVO and a WellnessAreaFragment. setFragment,
 * setWellness and invalidateAll only set bits in mDirtyFlags under synchronized(this) and request
 * a rebind. executeBindings later takes and clears those bits. It writes the six values as
 * two-decimal text when the wellness or invalidate-all bit is set, and it attaches the thirteen
 * click listeners on invalidate-all passes. Each listener carries a number from 1 to 13, which
 * _internalCallbackOnClick turns into a call on the current fragment; the call is skipped while
 * the fragment is null.
 */
package com.elbelio.mollier_h_x.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elbelio.mollier_h_x.BR;

public class FragmentWellnessAreaBindingImpl extends FragmentWellnessAreaBinding implements com.elbelio.mollier_h_x.generated.callback.OnClickListener.Listener {

    /**
     * Both tables are null because the layout includes no other layouts and keeps no view that is
     * found only by id, so mapBindings gets no extra lookup data.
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
    private final android.widget.ScrollView mboundView0;
    // variables
    @Nullable
    private final android.view.View.OnClickListener mCallback15;
    /**
     * Each callback field wraps this binding with a fixed source id, and that id, not the number
     * in the field name, selects the case in _internalCallbackOnClick. For example, mCallback15
     * carries id 6 and mCallback10 carries id 1.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback11;
    @Nullable
    private final android.view.View.OnClickListener mCallback19;
    @Nullable
    private final android.view.View.OnClickListener mCallback16;
    @Nullable
    private final android.view.View.OnClickListener mCallback12;
    @Nullable
    private final android.view.View.OnClickListener mCallback17;
    @Nullable
    private final android.view.View.OnClickListener mCallback13;
    @Nullable
    private final android.view.View.OnClickListener mCallback21;
    @Nullable
    private final android.view.View.OnClickListener mCallback20;
    @Nullable
    private final android.view.View.OnClickListener mCallback14;
    @Nullable
    private final android.view.View.OnClickListener mCallback10;
    @Nullable
    private final android.view.View.OnClickListener mCallback22;
    @Nullable
    private final android.view.View.OnClickListener mCallback18;

    /**
     * Bits are 0x1 for fragment changed, 0x2 for wellness changed and 0x4 for rebind everything.
     * The starting value -1L sets every bit, but the constructor's call to invalidateAll replaces
     * it with 0x4.
     */
    private long mDirtyFlags = -1L;

    public FragmentWellnessAreaBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree under root and fills a 20-slot array. Slot 0 is the
        // ScrollView kept as mboundView0, and the private constructor reads the other views by
        // these fixed indexes.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }
    private FragmentWellnessAreaBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the number of observable local fields, which is why onFieldChange never has
        // anything to handle. Each cast must match the view type at its index, or construction
        // fails with ClassCastException.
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
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        // mapBindings located each view through its binding tag. Once the views are held in
        // fields, the tags are cleared back to null.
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
        // Links the root view to this binding so the binding can be looked up from the view later.
        setRootTag(root);
        // listeners
        mCallback15 = new com.elbelio.mollier_h_x.generated.callback.OnClickListener(this, 6);
        // Source ids pair up per control: 1 and 2 for TMax, 3 and 4 for TMin, 5 and 6 for left
        // bottom, 7 and 8 for left top, 9 and 10 for right top, 11 and 12 for right bottom, and 13
        // for reset. Within each pair the odd id goes to the decrement button and the even id to
        // the increment button.
        mCallback11 = new com.elbelio.mollier_h_x.generated.callback.OnClickListener(this, 2);
        mCallback19 = new com.elbelio.mollier_h_x.generated.callback.OnClickListener(this, 10);
        mCallback16 = new com.elbelio.mollier_h_x.generated.callback.OnClickListener(this, 7);
        mCallback12 = new com.elbelio.mollier_h_x.generated.callback.OnClickListener(this, 3);
        mCallback17 = new com.elbelio.mollier_h_x.generated.callback.OnClickListener(this, 8);
        mCallback13 = new com.elbelio.mollier_h_x.generated.callback.OnClickListener(this, 4);
        mCallback21 = new com.elbelio.mollier_h_x.generated.callback.OnClickListener(this, 12);
        mCallback20 = new com.elbelio.mollier_h_x.generated.callback.OnClickListener(this, 11);
        mCallback14 = new com.elbelio.mollier_h_x.generated.callback.OnClickListener(this, 5);
        mCallback10 = new com.elbelio.mollier_h_x.generated.callback.OnClickListener(this, 1);
        mCallback22 = new com.elbelio.mollier_h_x.generated.callback.OnClickListener(this, 13);
        mCallback18 = new com.elbelio.mollier_h_x.generated.callback.OnClickListener(this, 9);
        // Sets the invalidate-all bit, so the first pass both fills the six text fields (0x4 lies
        // inside the 0x6 mask) and attaches all thirteen listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning 0x4 instead of OR-ing it drops any pending 0x1 or 0x2 bit without
                // losing work, because 0x4 alone passes both the 0x6 text check and the 0x4
                // listener check in executeBindings.
                mDirtyFlags = 0x4L;
        }
        // Only schedules a pass; the views change later, in executeBindings.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any remaining bit means a pass is still owed. With no included layouts, there are no
            // child bindings to check as well.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any id other than fragment and wellness returns false so the caller knows this layout has
     * no such variable. A value of the wrong type throws ClassCastException.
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
        // Worked case: with only bit 0x1 set, executeBindings tests 0x1 & 0x6 = 0 and 0x1 & 0x4 =
        // 0, so that pass changes no view. No change is needed, because each click reads mFragment
        // when it happens, so a new fragment takes effect on the next click.
        this.mFragment = Fragment;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Tells callbacks registered on this binding as an Observable that the fragment variable
        // changed.
        notifyPropertyChanged(BR.fragment);
        super.requestRebind();
    }
    @Override
    public void setWellness(@Nullable com.elbelio.mollier_h_x.model.WellnessAreaVO Wellness) {
        // Bit 0x2 lies inside the 0x6 text mask but outside the 0x4 listener mask. With flags 0x2,
        // the next pass rewrites the six fields and leaves the listeners as they are.
        this.mWellness = Wellness;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.wellness);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable field is registered, since the superclass got a count of 0. Edits made
        // inside the WellnessAreaVO after setWellness therefore go unnoticed until setWellness or
        // invalidateAll marks the fields dirty again.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The bits are copied and cleared under the same lock the setters use. A setter running
        // during this pass then sets fresh bits for a further pass instead of having them wiped.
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
        // mWellness is read once, so all six getters below see the same object even if setWellness
        // runs meanwhile.
        com.elbelio.mollier_h_x.model.WellnessAreaVO wellness = mWellness;
        float wellnessTemperature2 = 0.0f;
        float wellnessHumidity3 = 0.0f;
        float wellnessHumidity1 = 0.0f;
        float wellnessTemperature1 = 0.0f;
        float wellnessHumidity4 = 0.0f;
        float wellnessHumidity2 = 0.0f;

        if ((dirtyFlags & 0x6L) != 0) {

                // When wellness is null every float stays 0.0f, so all six fields show 0.00.
                // String.format without a Locale uses the default locale, so 21.5f becomes 21.50,
                // or 21,50 where the decimal mark is a comma.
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
        // temperature2 fills TMax and temperature1 fills TMin. humidity1 to humidity4 fill left
        // bottom, left top, right top and right bottom, in that order.
        if ((dirtyFlags & 0x6L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.wellnessAreaLeftBottom, leftBottomText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.wellnessAreaLeftTop, leftTopText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.wellnessAreaRightBottom, rightBottomText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.wellnessAreaRightTop, rightTopText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.wellnessAreaTMax, tMaxText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.wellnessAreaTMin, tMinText);
        }
        // Listeners are attached only on passes that carry bit 0x4. A fragment change needs no
        // reattaching, because the callback objects never change and look up mFragment at click
        // time.
        if ((dirtyFlags & 0x4L) != 0) {

            this.wellnessAreaLeftBottomDecrement.setOnClickListener(mCallback14);
            this.wellnessAreaLeftBottomIncrement.setOnClickListener(mCallback15);
            this.wellnessAreaLeftTopDecrement.setOnClickListener(mCallback16);
            this.wellnessAreaLeftTopIncrement.setOnClickListener(mCallback17);
            this.wellnessAreaResetButton.setOnClickListener(mCallback22);
            this.wellnessAreaRightBottomDecrement.setOnClickListener(mCallback20);
            this.wellnessAreaRightBottomIncrement.setOnClickListener(mCallback21);
            this.wellnessAreaRightTopDecrement.setOnClickListener(mCallback18);
            this.wellnessAreaRightTopIncrement.setOnClickListener(mCallback19);
            this.wellnessAreaTMaxDecrement.setOnClickListener(mCallback10);
            this.wellnessAreaTMaxIncrement.setOnClickListener(mCallback11);
            this.wellnessAreaTMinDecrement.setOnClickListener(mCallback12);
            this.wellnessAreaTMinIncrement.setOnClickListener(mCallback13);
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



        // The fragment is read once on entry, so one click always talks to a single fragment. A
        // null fragment turns every case into a no-op, a sourceId outside 1 to 13 matches no case,
        // and the clicked view argument is never used.
        switch(sourceId) {
            case 1: {
                // fragment != null
                fragmentJavaLangObjectNull = (fragment) != (null);
                if (fragmentJavaLangObjectNull) {




                    // Id 1 is the TMax decrement button and passes false; its partner, id 2,
                    // passes true. The same false/true split holds for every pair below.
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




                    // Id 13 is the reset button and takes no direction flag.
                    fragment.resetSettings();
                }
                break;
            }
        }
    }
}
