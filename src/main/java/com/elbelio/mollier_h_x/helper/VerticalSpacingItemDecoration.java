/*
 * Adds a fixed vertical gap above every RecyclerView item except the one at adapter position 0.
 * The gap is converted from dp to pixels once, in the constructor.
 */
package com.elbelio.mollier_h_x.helper;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class VerticalSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int mSpacingPx;

    public VerticalSpacingItemDecoration(Context context, int spaceingDp) {
        // The dp value is scaled by display density and truncated; for example, 8 dp at density
        // 2.0 gives 16 px.
        mSpacingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spaceingDp, context.getResources().getDisplayMetrics());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Skipping position 0 keeps the first item flush with the top of the list.
        if (parent.getChildAdapterPosition(view) != 0) {
            outRect.top = mSpacingPx;
        }
    }
}
