package com.elbelio.mollier_h_x.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.j256.ormlite.dao.Dao;
import com.elbelio.mollier_h_x.Mollier_h_x;
import com.elbelio.mollier_h_x.R;
import com.elbelio.mollier_h_x.databinding.FragmentWellnessAreaBinding;
import com.elbelio.mollier_h_x.dialogs.InvalidUserInputDialogFragment;
import com.elbelio.mollier_h_x.events.OnWellnessAreaSaveClickedEvent;
import com.elbelio.mollier_h_x.helper.Helper;
import com.elbelio.mollier_h_x.model.DiagramVO;
import com.elbelio.mollier_h_x.model.WellnessAreaVO;

import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import timber.log.Timber;

/**
 * Editor for one wellness area, made of a maximum and minimum temperature and four humidity
 * corners. Each field's check keeps it inside its own range from string resources and keeps TMin
 * at or below TMax, left bottom at or below right bottom, and left top at or below right top.
 */
@SuppressWarnings("unused")
public class WellnessAreaFragment extends Fragment {

  /**
   * This is static, so every instance shares it, and it is fetched again on each onCreateView.
   */
  private static Dao<WellnessAreaVO, Integer> mWellnessAreaDao;

  private WellnessAreaVO mWellnessAreaVO;

  private FragmentWellnessAreaBinding mBinding;

  // current values of the wellness area
  private float mTMax;
  /**
   * Each check compares its field against the partner's value stored here, not against the
   * partner's text, so every check must store its result at the end.
   */
  private float mTMin;
  private float mLeftBottom;
  private float mLeftTop;
  private float mRightTop;
  private float mRightBottom;

  //Parses user input with US locale
  private NumberFormat mNumberFormat = DecimalFormat.getNumberInstance(Locale.US);
  /**
   * This is optional, and saveWellnessArea calls it only when it is set.
   */
  OnWellnessAreaSaveClickedEvent onClickedListener;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without this, onCreateOptionsMenu is not called and the save action never appears.
    setHasOptionsMenu(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    //Create binding and bind all UI-Elements
    mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_wellness_area, container, false);
    mBinding.setFragment(this);

    // Each watcher acts only while its field has focus. Typing reaches the check, and so do the
    // increment and decrement buttons because they request focus first. Text set by code on an
    // unfocused field does not reach it, which is what keeps a check from running again when it
    // rewrites its own field.
    mBinding.wellnessAreaTMax.addTextChangedListener(new TextWatcher() {

      public void afterTextChanged(Editable s) {
        if (mBinding.wellnessAreaTMax.hasFocus()) {
          checkTMaxTextEdit();
        }
      }

      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }
    });

    mBinding.wellnessAreaTMin.addTextChangedListener(new TextWatcher() {

      public void afterTextChanged(Editable s) {
        if (mBinding.wellnessAreaTMin.hasFocus()) {
          checkTMinTextEdit();
        }
      }

      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }
    });

    mBinding.wellnessAreaLeftBottom.addTextChangedListener(new TextWatcher() {

      public void afterTextChanged(Editable s) {
        if (mBinding.wellnessAreaLeftBottom.hasFocus()) {
          checkLeftBottomTextEdit();
        }
      }

      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }
    });

    mBinding.wellnessAreaLeftTop.addTextChangedListener(new TextWatcher() {

      public void afterTextChanged(Editable s) {
        if (mBinding.wellnessAreaLeftTop.hasFocus()) {
          checkLeftTopTextEdit();
        }
      }

      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }
    });

    mBinding.wellnessAreaRightTop.addTextChangedListener(new TextWatcher() {

      public void afterTextChanged(Editable s) {
        if (mBinding.wellnessAreaRightTop.hasFocus()) {
          checkRightTopTextEdit();
        }
      }

      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }
    });

    mBinding.wellnessAreaRightBottom.addTextChangedListener(new TextWatcher() {

      public void afterTextChanged(Editable s) {
        if (mBinding.wellnessAreaRightBottom.hasFocus()) {
          checkRightBottomTextEdit();
        }
      }

      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }
    });

    try {
      //Initialise Wellness Area Dao
      mWellnessAreaDao = Mollier_h_x.getDatabaseHelper().getDao(WellnessAreaVO.class);
    } catch (SQLException sqle) {
      Timber.e(sqle, "Error performing WellnessAreaFragment");
    }

    //If an existing wellness area was named in the arguments then try to get this wellness area from the dao
    if (getArguments() != null && getArguments().containsKey("wellnessArea")) {
      // The argument is the id of an existing wellness area. ORMLite's queryForId returns null
      // when no row has that id, which falls through to a new area below.
      int wellnessAreaId = getArguments().getInt("wellnessArea");
      try {
        mWellnessAreaVO = mWellnessAreaDao.queryForId(wellnessAreaId);
      } catch (SQLException sqle) {
        Timber.e(sqle, "Error performing WellnessAreaFragment queryForId");
      }
    }

    //If any of this failed or no Wellness Area was provided
    if (mWellnessAreaVO == null) {

      // A new area starts from the defaults in the string resources, and saving it creates a row
      // through createOrUpdate.
      mWellnessAreaVO = new WellnessAreaVO();
      resetSettings();

    }
    //an update is possible
    else {
      // setSettings also loads the six cached values, so the first checks compare against the
      // stored area rather than zeros.
      setSettings();
    }

    //set listener for loss of focus to make sure value was formatted correctly after editing
    View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View view, boolean hasFocus) {
        try {
          TextView textview = (TextView) view;
          // The comma is turned into a point because the parser uses US locale, while
          // String.format writes with the default locale and may itself produce a comma.
          Number num = mNumberFormat.parse(textview.getText().toString().replace(",", "."));
          float formatted = num.floatValue();
          textview.setText(String.format("%.2f", formatted));

        } catch (ParseException ex) {
          Timber.w(ex, "Error parsing input");
        }
      }
    };

    mBinding.wellnessAreaTMax.setOnFocusChangeListener(focusChangeListener);
    mBinding.wellnessAreaTMin.setOnFocusChangeListener(focusChangeListener);
    mBinding.wellnessAreaLeftBottom.setOnFocusChangeListener(focusChangeListener);
    mBinding.wellnessAreaLeftTop.setOnFocusChangeListener(focusChangeListener);
    mBinding.wellnessAreaRightBottom.setOnFocusChangeListener(focusChangeListener);
    mBinding.wellnessAreaRightTop.setOnFocusChangeListener(focusChangeListener);

    return mBinding.getRoot();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Only layouts that have a fragment_wrapper view get this. A tap on it pops the fragment off
    // the back stack without saving.
    if (view.findViewById(R.id.fragment_wrapper) != null) {
      view.findViewById(R.id.fragment_wrapper).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          getFragmentManager().popBackStack();
        }
      });
    }
  }

  /**
   * Sets content of Views to the wellness area to update values for the currently
   * existing wellness area
   */
  private void setSettings() {

    // The binding shows the stored area. temperature2 is TMax, temperature1 is TMin, and humidity1
    // to humidity4 are left bottom, left top, right top and right bottom.
    mBinding.setWellness(mWellnessAreaVO);

    mTMax = mWellnessAreaVO.getTemperature2();
    mTMin = mWellnessAreaVO.getTemperature1();
    mLeftBottom = getWellnessAreaVO().getHumidity1();
    mLeftTop = getWellnessAreaVO().getHumidity2();
    mRightTop = getWellnessAreaVO().getHumidity3();
    mRightBottom = getWellnessAreaVO().getHumidity4();
  }

  /**
   * Resets this to the default values for all the wellness areas
   */
  public void resetSettings() {

    //Reset to default values
    mBinding.wellnessAreaTMax.setText(String.format("%.2f", Float.parseFloat(getResources().getString(R.string.wellness_area_tmax))));
    mBinding.wellnessAreaTMin.setText(String.format("%.2f", Float.parseFloat(getResources().getString(R.string.wellness_area_tmin))));
    mBinding.wellnessAreaLeftBottom.setText(String.format("%.2f", Float.parseFloat(getResources().getString(R.string.wellness_area_left_bottom))));
    mBinding.wellnessAreaLeftTop.setText(String.format("%.2f", Float.parseFloat(getResources().getString(R.string.wellness_area_left_top))));
    mBinding.wellnessAreaRightTop.setText(String.format("%.2f", Float.parseFloat(getResources().getString(R.string.wellness_area_right_top))));
    mBinding.wellnessAreaRightBottom.setText(String.format("%.2f", Float.parseFloat(getResources().getString(R.string.wellness_area_right_bottom))));

    //Initialize all settings
    mTMax = Float.parseFloat(getResources().getString(R.string.wellness_area_tmax));
    // Defaults are parsed with Float.parseFloat, so these strings must use a point as the decimal
    // separator.
    mTMin = Float.parseFloat(getResources().getString(R.string.wellness_area_tmin));
    mLeftBottom = Float.parseFloat(getResources().getString(R.string.wellness_area_left_bottom));
    mLeftTop = Float.parseFloat(getResources().getString(R.string.wellness_area_left_top));
    mRightTop = Float.parseFloat(getResources().getString(R.string.wellness_area_right_top));
    mRightBottom = Float.parseFloat(getResources().getString(R.string.wellness_area_right_bottom));

    //Enable all views
    Helper.enableViewAndChildren(mBinding.wellnessAreaTMaxDecrement, true);
    Helper.enableViewAndChildren(mBinding.wellnessAreaTMaxIncrement, true);
    Helper.enableViewAndChildren(mBinding.wellnessAreaTMinDecrement, true);
    Helper.enableViewAndChildren(mBinding.wellnessAreaTMinIncrement, true);
    Helper.enableViewAndChildren(mBinding.wellnessAreaLeftBottomDecrement, true);
    Helper.enableViewAndChildren(mBinding.wellnessAreaLeftBottomIncrement, true);
    Helper.enableViewAndChildren(mBinding.wellnessAreaLeftTopDecrement, true);
    Helper.enableViewAndChildren(mBinding.wellnessAreaLeftTopIncrement, true);
    Helper.enableViewAndChildren(mBinding.wellnessAreaRightBottomDecrement, true);
    Helper.enableViewAndChildren(mBinding.wellnessAreaRightBottomIncrement, true);
    Helper.enableViewAndChildren(mBinding.wellnessAreaRightTopDecrement, true);
    Helper.enableViewAndChildren(mBinding.wellnessAreaRightTopIncrement, true);

  }

  // ------  methods for onClick listeners  -------- //


  /**
   * Checks if the entered value makes sense - it's needed that tMax is greater than
   * tMin
   */
  private void checkTMaxTextEdit() {

    // NumberFormat.parse reads the longest leading number, so "23x" gives 23. Only text with no
    // leading number throws ParseException, and that happens before any button or cached value is
    // touched.
    try {

      // check if entry is float and set value
      float tMax = mNumberFormat.parse(mBinding.wellnessAreaTMax.getText().toString().replace(",", ".")).floatValue();

      // These are the bounds of TMax's own range and are separate from mTMin and mTMax.
      float tMaxMin = Float.parseFloat(getString(R.string.wellness_area_tmax_min));
      float tMaxMax = Float.parseFloat(getString(R.string.wellness_area_tmax_max));

      //enable buttons to be generous
      Helper.enableViewAndChildren(mBinding.wellnessAreaTMaxDecrement, true);
      Helper.enableViewAndChildren(mBinding.wellnessAreaTMaxIncrement, true);
      // TMin's increment depends on TMax. It is disabled below whenever TMax is at or under TMin,
      // since raising TMin would cross TMax.
      Helper.enableViewAndChildren(mBinding.wellnessAreaTMinIncrement, true);

      //Check if tMax is valid
      if (tMax <= mTMin) {

        //disable afterwards the button(s) to restrict entrance of invalid values
        Helper.enableViewAndChildren(mBinding.wellnessAreaTMaxDecrement, false);
        // An equal pair is kept as typed; only the two buttons that would invert it are disabled.
        Helper.enableViewAndChildren(mBinding.wellnessAreaTMinIncrement, false);

        //then check if value is even lower than tMin and if necessary
        //change to the equals tMin value to ensure valid input
        if (tMax < mTMin) {
          // Example: with mTMin at 20.00, typing 18 sets TMax to 20.00 and shows the minimum hint
          // with 20.00. The pair rule wins over the range, so the TMax range limits are not
          // checked in this branch.
          tMax = mTMin;
          // Focus is cleared before the rewrite so the watcher ignores the corrected text and this
          // check does not run a second time. Clearing focus also closes the keyboard.
          mBinding.wellnessAreaTMax.clearFocus();
          showInvalidUserInputDialog(true, tMax);
          mBinding.wellnessAreaTMax.setText(String.format("%.2f", tMax));
        }
        // min possible limit was reached
      } else if (tMax < tMaxMin) {
        //clear focus to close keyboard
        mBinding.wellnessAreaTMax.clearFocus();
        showInvalidUserInputDialog(true, tMaxMin);
        tMax = tMaxMin;
        mBinding.wellnessAreaTMax.setText(String.format("%.2f", tMaxMin));
        Helper.enableViewAndChildren(mBinding.wellnessAreaTMaxDecrement, false);
        // max possible limit was reached
      } else if (tMax > tMaxMax) {
        //clear focus to close keyboard
        mBinding.wellnessAreaTMax.clearFocus();
        showInvalidUserInputDialog(false, tMaxMax);
        tMax = tMaxMax;
        mBinding.wellnessAreaTMax.setText(String.format("%.2f", tMaxMax));
        Helper.enableViewAndChildren(mBinding.wellnessAreaTMaxIncrement, false);
      } else if (tMax == tMaxMax) {
        // A value exactly on a range limit is accepted, and only the button that would leave the
        // range is disabled.
        Helper.enableViewAndChildren(mBinding.wellnessAreaTMaxIncrement, false);
      } else if (tMax == tMaxMin) {
        Helper.enableViewAndChildren(mBinding.wellnessAreaTMaxDecrement, false);
      }

      // This is stored in every branch, including after clamping, so checkTMinTextEdit compares
      // against the corrected value.
      this.mTMax = tMax;
    } catch (ParseException ex) {
      // On unparseable text mTMax keeps its previous value.
      Timber.e(ex, "parse TMax failed");
    }

  }

  /**
   * Increments and decrements tMax
   *
   * @param increase true to increase
   */
  public void changeTMaxByButton(boolean increase) {

    try {

      //convert string value to a number before starting calculation
      String text = mBinding.wellnessAreaTMax.getText().toString().replace(",", ".");
      // Unparseable text makes the button only log.
      Number num = mNumberFormat.parse(text);
      float number = num.floatValue();

      float step = Float.parseFloat(getResources().getString(R.string.float_count_step_one));
      float min = Float.parseFloat(getString(R.string.wellness_area_tmax_min));
      float max = Float.parseFloat(getString(R.string.wellness_area_tmax_max));

      // The step and range come from string resources. The result is written back as text, not
      // into mTMax, so it still passes through checkTMaxTextEdit.
      float tMax = Helper.calculateFloatValue(increase, number, step, min, max);

      //focus set to enforce following callback
      mBinding.wellnessAreaTMax.requestFocus();
      mBinding.wellnessAreaTMax.setText(String.format("%.2f", tMax));
    } catch (ParseException ex) {
      Timber.e(ex, "parse tMax failed");
    }
  }

  /**
   * Checks if the entered value makes sense - it's needed that tMax is greater than
   * tMin
   */
  private void checkTMinTextEdit() {

    try {
      // check if entry is float and set value
      float tMin = mNumberFormat.parse(mBinding.wellnessAreaTMin.getText().toString().replace(",", ".")).floatValue();

      // These are the bounds of TMin's own range.
      float tMinMin = Float.parseFloat(getString(R.string.wellness_area_tmin_min));
      float tMinMax = Float.parseFloat(getString(R.string.wellness_area_tmin_max));

      //enable buttons to be generous
      Helper.enableViewAndChildren(mBinding.wellnessAreaTMinDecrement, true);
      Helper.enableViewAndChildren(mBinding.wellnessAreaTMinIncrement, true);
      // TMax's decrement depends on TMin and is disabled below while TMin is at or above TMax.
      Helper.enableViewAndChildren(mBinding.wellnessAreaTMaxDecrement, true);

      //Check if tMin is valid

      if (tMin >= mTMax) {
        //disable afterwards the button(s) to restrict entrance of invalid values
        Helper.enableViewAndChildren(mBinding.wellnessAreaTMinIncrement, false);
        Helper.enableViewAndChildren(mBinding.wellnessAreaTMaxDecrement, false);

        //then check if value is even higher than tMax and if necessary
        //change to the equals tMax value to ensure valid input
        if (tMin > mTMax) {
          // Example: with mTMax at 26.00, typing 28 sets TMin to 26.00 and shows the maximum hint.
          // TMin's own range limits are not checked in this branch.
          tMin = mTMax;
          // As in checkTMaxTextEdit, clearing focus first keeps the rewrite from running this
          // check again.
          mBinding.wellnessAreaTMin.clearFocus();
          showInvalidUserInputDialog(false, tMin);
          mBinding.wellnessAreaTMin.setText(String.format("%.2f", tMin));
        }
        // min possible limit was reached
      } else if (tMin < tMinMin) {
        //clear focus to close keyboard
        mBinding.wellnessAreaTMin.clearFocus();
        showInvalidUserInputDialog(true, tMinMin);
        tMin = tMinMin;
        mBinding.wellnessAreaTMin.setText(String.format("%.2f", tMinMin));
        Helper.enableViewAndChildren(mBinding.wellnessAreaTMinDecrement, false);
        // max possible limit was reached
      } else if (tMin > tMinMax) {
        //clear focus to close keyboard
        mBinding.wellnessAreaTMin.clearFocus();
        showInvalidUserInputDialog(false, tMinMax);
        tMin = tMinMax;
        mBinding.wellnessAreaTMin.setText(String.format("%.2f", tMinMax));
        Helper.enableViewAndChildren(mBinding.wellnessAreaTMinIncrement, false);
      } else if (tMin == tMinMax) {
        Helper.enableViewAndChildren(mBinding.wellnessAreaTMinIncrement, false);
      } else if (tMin == tMinMin) {
        Helper.enableViewAndChildren(mBinding.wellnessAreaTMinDecrement, false);
      }

      // This is kept for checkTMaxTextEdit's comparison.
      this.mTMin = tMin;
    } catch (ParseException ex) {
      Timber.e(ex, "parse TMin failed");
    }
  }

  /**
   * Increments and decrements tMin
   *
   * @param increase true to increase
   */
  public void changeTMinByButton(boolean increase) {

    try {

      //convert string value to a number before starting calculation
      String text = mBinding.wellnessAreaTMin.getText().toString().replace(",", ".");
      Number num = mNumberFormat.parse(text);
      float number = num.floatValue();

      float step = Float.parseFloat(getResources().getString(R.string.float_count_step_one));
      float min = Float.parseFloat(getString(R.string.wellness_area_tmin_min));
      float max = Float.parseFloat(getString(R.string.wellness_area_tmin_max));

      float tMin = Helper.calculateFloatValue(increase, number, step, min, max);

      //focus set to enforce following callback
      mBinding.wellnessAreaTMin.requestFocus();
      mBinding.wellnessAreaTMin.setText(String.format("%.2f", tMin));
    } catch (ParseException ex) {
      Timber.e(ex, "parse tMin failed");
    }
  }

  /**
   * Checks if the entered value makes sense - it's needed that leftBottom is less than
   * rightBottom
   */
  private void checkLeftBottomTextEdit() {

    try {
      // check if entry is float and set value
      float leftBottom = mNumberFormat.parse(mBinding.wellnessAreaLeftBottom.getText().toString().replace(",", ".")).floatValue();

      float leftBottomMin = Float.parseFloat(getString(R.string.wellness_area_left_bottom_min));
      float leftBottomMax = Float.parseFloat(getString(R.string.wellness_area_left_bottom_max));

      //enable buttons to be generous
      Helper.enableViewAndChildren(mBinding.wellnessAreaLeftBottomDecrement, true);
      Helper.enableViewAndChildren(mBinding.wellnessAreaLeftBottomIncrement, true);
      // Right bottom's decrement depends on left bottom and is disabled below while left bottom is
      // at or above it.
      Helper.enableViewAndChildren(mBinding.wellnessAreaRightBottomDecrement, true);

      //Check if leftBottom is valid
      if (leftBottom >= mRightBottom) {
        //disable afterwards the button(s) to restrict entrance of invalid values
        Helper.enableViewAndChildren(mBinding.wellnessAreaLeftBottomIncrement, false);
        Helper.enableViewAndChildren(mBinding.wellnessAreaRightBottomDecrement, false);
        //then check if value is even higher than rightBottom and if necessary
        //change to the equals rightBottom value to ensure valid input
        if (leftBottom > mRightBottom) {
          // Left bottom is capped at mRightBottom with the maximum hint, and an equal value is
          // kept.
          leftBottom = mRightBottom;
          mBinding.wellnessAreaLeftBottom.clearFocus();
          showInvalidUserInputDialog(false, leftBottom);
          mBinding.wellnessAreaLeftBottom.setText(String.format("%.2f", leftBottom));
        }
        // min possible limit was reached
      } else if (leftBottom < leftBottomMin) {
        mBinding.wellnessAreaLeftBottom.clearFocus();
        showInvalidUserInputDialog(true, leftBottomMin);
        leftBottom = leftBottomMin;
        mBinding.wellnessAreaLeftBottom.setText(String.format("%.2f", leftBottomMin));
        Helper.enableViewAndChildren(mBinding.wellnessAreaLeftBottomDecrement, false);
        // max possible limit was reached
      } else if (leftBottom > leftBottomMax) {
        mBinding.wellnessAreaLeftBottom.clearFocus();
        showInvalidUserInputDialog(false, leftBottomMax);
        leftBottom = leftBottomMax;
        mBinding.wellnessAreaLeftBottom.setText(String.format("%.2f", leftBottomMax));
        Helper.enableViewAndChildren(mBinding.wellnessAreaLeftBottomIncrement, false);
      } else if (leftBottom == leftBottomMax) {
        Helper.enableViewAndChildren(mBinding.wellnessAreaLeftBottomIncrement, false);
      } else if (leftBottom == leftBottomMin) {
        Helper.enableViewAndChildren(mBinding.wellnessAreaLeftBottomDecrement, false);
      }
      // This is kept for checkRightBottomTextEdit's comparison.
      this.mLeftBottom = leftBottom;
    } catch (ParseException ex) {
      Timber.e(ex, "parse LeftBottom failed");
    }
  }

  /**
   * Increments and decrements the humidity of x1
   *
   * @param increase true to increase
   */
  public void changeLeftBottomByButton(boolean increase) {

    try {

      //convert string value to a number before starting calculation
      String text = mBinding.wellnessAreaLeftBottom.getText().toString().replace(",", ".");
      Number num = mNumberFormat.parse(text);
      float number = num.floatValue();

      float step = Float.parseFloat(getResources().getString(R.string.float_count_step_one));
      float min = Float.parseFloat(getString(R.string.wellness_area_left_bottom_min));
      float max = Float.parseFloat(getString(R.string.wellness_area_left_bottom_max));

      // As with TMax, the result goes through the text so that checkLeftBottomTextEdit validates
      // it.
      float leftBottom = Helper.calculateFloatValue(increase, number, step, min, max);

      //focus set to enforce following callback
      mBinding.wellnessAreaLeftBottom.requestFocus();
      mBinding.wellnessAreaLeftBottom.setText(String.format("%.2f", leftBottom));
    } catch (ParseException ex) {
      Timber.e(ex, "parse leftBottom failed");
    }
  }


  /**
   * Checks if the entered value makes sense - it's needed that leftTop is less than
   * rightTop
   */
  private void checkLeftTopTextEdit() {

    try {

      // check if entry is float and set value
      float leftTop = mNumberFormat.parse(mBinding.wellnessAreaLeftTop.getText().toString().replace(",", ".")).floatValue();

      float leftTopMin = Float.parseFloat(getString(R.string.wellness_area_left_top_min));
      float leftTopMax = Float.parseFloat(getString(R.string.wellness_area_left_top_max));

      //enable buttons to be generous
      Helper.enableViewAndChildren(mBinding.wellnessAreaLeftTopDecrement, true);
      Helper.enableViewAndChildren(mBinding.wellnessAreaLeftTopIncrement, true);
      // Right top's decrement depends on left top and is disabled below while left top is at or
      // above it.
      Helper.enableViewAndChildren(mBinding.wellnessAreaRightTopDecrement, true);

      //Check if leftTop is valid

      if (leftTop >= mRightTop) {
        //disable afterwards the button(s) to restrict entrance of invalid values
        Helper.enableViewAndChildren(mBinding.wellnessAreaLeftTopIncrement, false);
        Helper.enableViewAndChildren(mBinding.wellnessAreaRightTopDecrement, false);
        //then check if value is even higher than rightTop and if necessary
        //change to the equals rightTop value to ensure valid input
        if (leftTop > mRightTop) {
          // Left top is capped at mRightTop with the maximum hint, and an equal value is kept.
          leftTop = mRightTop;
          mBinding.wellnessAreaLeftTop.clearFocus();
          showInvalidUserInputDialog(false, leftTop);
          mBinding.wellnessAreaLeftTop.setText(String.format("%.2f", leftTop));
        }
        // min possible limit was reached
      } else if (leftTop < leftTopMin) {
        mBinding.wellnessAreaLeftTop.clearFocus();
        showInvalidUserInputDialog(true, leftTopMin);
        leftTop = leftTopMin;
        mBinding.wellnessAreaLeftTop.setText(String.format("%.2f", leftTopMin));
        Helper.enableViewAndChildren(mBinding.wellnessAreaLeftTopDecrement, false);
        // max possible limit was reached
      } else if (leftTop > leftTopMax) {
        mBinding.wellnessAreaLeftTop.clearFocus();
        showInvalidUserInputDialog(false, leftTopMax);
        leftTop = leftTopMax;
        mBinding.wellnessAreaLeftTop.setText(String.format("%.2f", leftTopMax));
        Helper.enableViewAndChildren(mBinding.wellnessAreaLeftTopIncrement, false);
      } else if (leftTop == leftTopMax) {
        Helper.enableViewAndChildren(mBinding.wellnessAreaLeftTopIncrement, false);
      } else if (leftTop == leftTopMin) {
        Helper.enableViewAndChildren(mBinding.wellnessAreaLeftTopDecrement, false);
      }
      // This is kept for checkRightTopTextEdit's comparison.
      this.mLeftTop = leftTop;
    } catch (ParseException ex) {
      Timber.e(ex, "parse LeftTop failed");
    }
  }

  /**
   * Increments and decrements the humidity of x2
   *
   * @param increase true to increase
   */
  public void changeLeftTopByButton(boolean increase) {

    try {

      //convert string value to a number before starting calculation
      String text = mBinding.wellnessAreaLeftTop.getText().toString().replace(",", ".");
      Number num = mNumberFormat.parse(text);
      float number = num.floatValue();

      float step = Float.parseFloat(getResources().getString(R.string.float_count_step_one));
      float min = Float.parseFloat(getString(R.string.wellness_area_left_top_min));
      float max = Float.parseFloat(getString(R.string.wellness_area_left_top_max));

      float leftTop = Helper.calculateFloatValue(increase, number, step, min, max);

      //focus set to enforce following callback
      mBinding.wellnessAreaLeftTop.requestFocus();
      mBinding.wellnessAreaLeftTop.setText(String.format("%.2f", leftTop));
    } catch (ParseException ex) {
      Timber.e(ex, "parse leftTop failed");
    }
  }

  /**
   * Checks if the entered value makes sense - it's needed that leftTop is less than
   * rightTop
   */
  private void checkRightTopTextEdit() {
    try {

      // check if entry is float and set value
      float rightTop = mNumberFormat.parse(mBinding.wellnessAreaRightTop.getText().toString().replace(",", ".")).floatValue();

      float rightTopMin = Float.parseFloat(getString(R.string.wellness_area_right_top_min));
      float rightTopMax = Float.parseFloat(getString(R.string.wellness_area_right_top_max));

      //enable buttons to be generous
      Helper.enableViewAndChildren(mBinding.wellnessAreaRightTopDecrement, true);
      Helper.enableViewAndChildren(mBinding.wellnessAreaRightTopIncrement, true);
      // Left top's increment depends on right top and is disabled below while right top is at or
      // under it.
      Helper.enableViewAndChildren(mBinding.wellnessAreaLeftTopIncrement, true);

      //Check if rightTop is valid
      if (rightTop <= mLeftTop) {
        //disable afterwards the button(s) to restrict entrance of invalid values
        Helper.enableViewAndChildren(mBinding.wellnessAreaRightTopDecrement, false);
        Helper.enableViewAndChildren(mBinding.wellnessAreaLeftTopIncrement, false);
        //then check if value is even lower than leftTop and if necessary
        //change to the equals leftTop value to ensure valid input
        if (rightTop < mLeftTop) {
          // Right top is raised to mLeftTop with the minimum hint, and an equal value is kept.
          rightTop = mLeftTop;
          mBinding.wellnessAreaRightTop.clearFocus();
          showInvalidUserInputDialog(true, rightTop);
          mBinding.wellnessAreaRightTop.setText(String.format("%.2f", rightTop));
        }
        // min possible limit was reached
      } else if (rightTop < rightTopMin) {
        mBinding.wellnessAreaRightTop.clearFocus();
        showInvalidUserInputDialog(true, rightTopMin);
        rightTop = rightTopMin;
        mBinding.wellnessAreaRightTop.setText(String.format("%.2f", rightTopMin));
        Helper.enableViewAndChildren(mBinding.wellnessAreaRightTopDecrement, false);
        // max possible limit was reached
      } else if (rightTop > rightTopMax) {
        mBinding.wellnessAreaRightTop.clearFocus();
        showInvalidUserInputDialog(false, rightTopMax);
        rightTop = rightTopMax;
        mBinding.wellnessAreaRightTop.setText(String.format("%.2f", rightTopMax));
        Helper.enableViewAndChildren(mBinding.wellnessAreaRightTopIncrement, false);
      } else if (rightTop == rightTopMax) {
        Helper.enableViewAndChildren(mBinding.wellnessAreaRightTopIncrement, false);
      } else if (rightTop == rightTopMin) {
        Helper.enableViewAndChildren(mBinding.wellnessAreaRightTopDecrement, false);
      }
      // This is kept for checkLeftTopTextEdit's comparison.
      this.mRightTop = rightTop;
    } catch (ParseException ex) {
      Timber.e(ex, "parse RightTop failed");
    }
  }

  /**
   * Increments and decrements the humidity of x3
   *
   * @param increase true to increase
   */
  public void changeRightTopByButton(boolean increase) {

    try {

      //convert string value to a number before starting calculation
      String text = mBinding.wellnessAreaRightTop.getText().toString().replace(",", ".");
      Number num = mNumberFormat.parse(text);
      float number = num.floatValue();

      float step = Float.parseFloat(getResources().getString(R.string.float_count_step_one));
      float min = Float.parseFloat(getString(R.string.wellness_area_right_top_min));
      float max = Float.parseFloat(getString(R.string.wellness_area_right_top_max));

      float rightTop = Helper.calculateFloatValue(increase, number, step, min, max);

      //focus set to enforce following callback
      mBinding.wellnessAreaRightTop.requestFocus();
      mBinding.wellnessAreaRightTop.setText(String.format("%.2f", rightTop));
    } catch (ParseException ex) {
      Timber.e(ex, "parse rightTop failed");
    }
  }

  /**
   * Checks if the entered value makes sense - it's needed that rightBottom is greater than
   * leftBottom
   */
  private void checkRightBottomTextEdit() {

    try {

      // check if entry is float and set value
      float rightBottom = mNumberFormat.parse(mBinding.wellnessAreaRightBottom.getText().toString().replace(",", ".")).floatValue();

      float rightBottomMin = Float.parseFloat(getString(R.string.wellness_area_right_bottom_min));
      float rightBottomMax = Float.parseFloat(getString(R.string.wellness_area_right_bottom_max));

      //enable buttons to be generous
      Helper.enableViewAndChildren(mBinding.wellnessAreaRightBottomDecrement, true);
      Helper.enableViewAndChildren(mBinding.wellnessAreaRightBottomIncrement, true);
      // Left bottom's increment depends on right bottom and is disabled below while right bottom
      // is at or under it.
      Helper.enableViewAndChildren(mBinding.wellnessAreaLeftBottomIncrement, true);

      //Check if is valid
      if (rightBottom <= mLeftBottom) {
        //disable afterwards the button(s) to restrict entrance of invalid values
        Helper.enableViewAndChildren(mBinding.wellnessAreaRightBottomDecrement, false);
        Helper.enableViewAndChildren(mBinding.wellnessAreaLeftBottomIncrement, false);
        //then check if value is even lower than leftBottom and if necessary
        //change to the equals leftBottom value to ensure valid input
        if (rightBottom < mLeftBottom) {
          // Right bottom is raised to mLeftBottom with the minimum hint, and an equal value is
          // kept.
          rightBottom = mLeftBottom;
          mBinding.wellnessAreaRightBottom.clearFocus();
          showInvalidUserInputDialog(true, rightBottom);
          mBinding.wellnessAreaRightBottom.setText(String.format("%.2f", rightBottom));

        }
        // min possible limit was reached
      } else if (rightBottom < rightBottomMin) {
        mBinding.wellnessAreaRightBottom.clearFocus();
        showInvalidUserInputDialog(true, rightBottomMin);
        rightBottom = rightBottomMin;
        mBinding.wellnessAreaRightBottom.setText(String.format("%.2f", rightBottomMin));
        Helper.enableViewAndChildren(mBinding.wellnessAreaRightBottomDecrement, false);
        // max possible limit was reached
      } else if (rightBottom > rightBottomMax) {
        mBinding.wellnessAreaRightBottom.clearFocus();
        showInvalidUserInputDialog(false, rightBottomMax);
        rightBottom = rightBottomMax;
        mBinding.wellnessAreaRightBottom.setText(String.format("%.2f", rightBottomMax));
        Helper.enableViewAndChildren(mBinding.wellnessAreaRightBottomIncrement, false);
      } else if (rightBottom == rightBottomMax) {
        Helper.enableViewAndChildren(mBinding.wellnessAreaRightBottomIncrement, false);
      } else if (rightBottom == rightBottomMin) {
        Helper.enableViewAndChildren(mBinding.wellnessAreaRightBottomDecrement, false);
      }
      // This is kept for checkLeftBottomTextEdit's comparison.
      this.mRightBottom = rightBottom;
    } catch (ParseException ex) {
      Timber.e(ex, "parse RightBottom failed");
    }
  }

  /**
   * Increments and decrements the humidity of x4
   *
   * @param increase true to increase
   */
  public void changeRightBottomByButton(boolean increase) {

    try {

      //convert string value to a number before starting calculation
      String text = mBinding.wellnessAreaRightBottom.getText().toString().replace(",", ".");
      Number num = mNumberFormat.parse(text);
      float number = num.floatValue();

      float step = Float.parseFloat(getResources().getString(R.string.float_count_step_one));
      float min = Float.parseFloat(getString(R.string.wellness_area_right_bottom_min));
      float max = Float.parseFloat(getString(R.string.wellness_area_right_bottom_max));

      float rightBottom = Helper.calculateFloatValue(increase, number, step, min, max);

      //focus set to enforce following callback
      mBinding.wellnessAreaRightBottom.requestFocus();
      mBinding.wellnessAreaRightBottom.setText(String.format("%.2f", rightBottom));
    } catch (ParseException ex) {
      Timber.e(ex, "parse rightBottom failed");
    }
  }

  /**
   * When isMinimum is true the minimum hint is shown, and when false the maximum hint, each
   * filled with the value. Callers pass a float, which autoboxes to Float and is written with two
   * decimals.
   */
  public void showInvalidUserInputDialog(boolean isMinimum, Object value) {
    String message;
    String strValue;
    // This is an exact class match, so a Double would be printed through toString and not with two
    // decimals.
    if (value.getClass().equals(Float.class)) {
      strValue = String.format("%.2f", value);
    } else {
      strValue = value.toString();
    }
    if (isMinimum) {
      message = getString(R.string.graph_configuration_hint_minimum, strValue);
    } else {
      message = getString(R.string.graph_configuration_hint_maximum, strValue);
    }
    InvalidUserInputDialogFragment dialog = InvalidUserInputDialogFragment.create(message);
    dialog.show(getFragmentManager(), "dialog_invalid_user_input");
  }

  /**
   * All six values are read from the field text, not from the cached values.
   */
  public void saveWellnessArea() {

    //Save wellness area in the database
    try {
      // Temperatures are stored as whole numbers because intValue truncates toward zero, so 22.75
      // becomes 22 and -3.5 becomes -3.
      int tMax = mNumberFormat.parse(mBinding.wellnessAreaTMax.getText().toString().replace(",", ".")).intValue();
      int tMin = mNumberFormat.parse(mBinding.wellnessAreaTMin.getText().toString().replace(",", ".")).intValue();
      // TMin goes to temperature1 and temperature4, and TMax goes to temperature2 and
      // temperature3. setSettings reads TMax back from temperature2 and TMin from temperature1.
      mWellnessAreaVO.setTemperature1(tMin);
      mWellnessAreaVO.setTemperature2(tMax);
      mWellnessAreaVO.setTemperature3(tMax);
      mWellnessAreaVO.setTemperature4(tMin);

      float leftBottom = mNumberFormat.parse(mBinding.wellnessAreaLeftBottom.getText().toString().replace(",", ".")).floatValue();
      float leftTop = mNumberFormat.parse(mBinding.wellnessAreaLeftTop.getText().toString().replace(",", ".")).floatValue();
      float rightTop = mNumberFormat.parse(mBinding.wellnessAreaRightTop.getText().toString().replace(",", ".")).floatValue();
      float rightBottom = mNumberFormat.parse(mBinding.wellnessAreaRightBottom.getText().toString().replace(",", ".")).floatValue();

      // The humidity order is left bottom, left top, right top, right bottom, the same order that
      // setSettings reads back.
      mWellnessAreaVO.setHumidity1(leftBottom);
      mWellnessAreaVO.setHumidity2(leftTop);
      mWellnessAreaVO.setHumidity3(rightTop);
      mWellnessAreaVO.setHumidity4(rightBottom);

    } catch (ParseException parseEx) {
      // A field without a number stops the save: nothing is written and the screen stays open.
      Timber.e(parseEx, "Error performing WellnessAreaFragment saveWellnessArea ParseException set WellnessArea");
      return;
    }
    try {

      // createOrUpdate inserts a new area or updates the one loaded in onCreateView.
      mWellnessAreaDao.createOrUpdate(mWellnessAreaVO);

      //update the diagram as well
      DiagramVO diagram = mWellnessAreaVO.getDiagram();
      // The owning diagram's modification time is set to the current epoch milliseconds on every
      // save.
      diagram.setLastModification(System.currentTimeMillis());
      Dao diagramDao = Mollier_h_x.getDatabaseHelper().getDao(DiagramVO.class);
      diagramDao.update(diagram);

    } catch (SQLException sqle) {
      Timber.e(sqle, "Error performing WellnessAreaFragment saveWellnessArea SQLException createOrUpdate WellnessArea");
    }

    // This is called even when storing failed, since that error is only logged.
    if (onClickedListener != null) {
      onClickedListener.onWellnessAreaSaveClicked();
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.fragment_wellness_area, menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handle presses on the action bar items
    switch (item.getItemId()) {
      case R.id.action_save:
        // Returning true marks the save action as handled.
        saveWellnessArea();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  /**
   * @return the wellnessAreaVO
   */
  public WellnessAreaVO getWellnessAreaVO() {
    return mWellnessAreaVO;
  }

  /**
   * @param wellnessAreaVO the wellnessAreaVO to set
   */
  public void setWellnessAreaVO(WellnessAreaVO wellnessAreaVO) {
    // This replaces the area only; the fields and cached values are not refreshed.
    this.mWellnessAreaVO = wellnessAreaVO;
  }

  public void setOnWellnessAreaSaveClickedEventListener(OnWellnessAreaSaveClickedEvent listener) {
    this.onClickedListener = listener;
  }


}
