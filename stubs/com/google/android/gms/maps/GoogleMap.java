/*
 * Stand-in for com.google.android.gms.maps.GoogleMap, because the served Google Play services
 * client needs Google Play services on the device, which these machines lack. Instead of a map,
 * each marker is one clickable row (its title beside a square in the marker's colour) in the list
 * of the SupportMapFragment; a click on a row is the click on that marker's info window.
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.LinkedHashMap;
import java.util.Map;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private final UiSettings mUiSettings = new UiSettings();
    /** Each marker with the options it was made from, in the order they were added. */
    private final Map<Marker, MarkerOptions> mMarkers = new LinkedHashMap<>();
    private int mMapType = MAP_TYPE_NORMAL;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;
    private LinearLayout mRows;

    GoogleMap() {
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public void setMapType(int type) {
        mMapType = type;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options.getPosition());
        mMarkers.put(marker, options);
        if (mRows != null) {
            addRow(marker, options);
        }
        return marker;
    }

    /** Shows the markers in the given list, or in none while the fragment has no view. */
    void setRows(LinearLayout rows) {
        mRows = rows;
        if (rows != null) {
            for (Map.Entry<Marker, MarkerOptions> entry : mMarkers.entrySet()) {
                addRow(entry.getKey(), entry.getValue());
            }
        }
    }

    private void addRow(Marker marker, MarkerOptions options) {
        float density = mRows.getResources().getDisplayMetrics().density;
        int padding = (int) (12 * density);
        TextView row = new TextView(mRows.getContext());
        row.setText(options.getTitle());
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(padding, padding, padding, padding);
        if (options.getIcon() != null) {
            ColorDrawable square = new ColorDrawable(Color.HSVToColor(new float[]{options.getIcon().getHue(), 1f, 0.8f}));
            int size = (int) (16 * density);
            square.setBounds(0, 0, size, size);
            row.setCompoundDrawables(square, null, null, null);
            row.setCompoundDrawablePadding(padding);
        }
        row.setOnClickListener(view -> {
            if (mOnInfoWindowClickListener != null) {
                mOnInfoWindowClickListener.onInfoWindowClick(marker);
            }
        });
        mRows.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }
}
