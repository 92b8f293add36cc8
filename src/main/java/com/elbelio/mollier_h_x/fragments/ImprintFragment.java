/*
 * Shows an imprint HTML page from the app's assets in a WebView, picked by the device language,
 * and returns to the previous screen when its wrapper view is tapped.
 */
package com.elbelio.mollier_h_x.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.elbelio.mollier_h_x.R;

import java.util.Locale;

public class ImprintFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_imprint, container, false);
        WebView webView = (WebView) v.findViewById(R.id.imprintWebView);
        // Only de, en and fr are loaded as imprint-<lang>.html; any other language code, e.g.
        // "es", falls back to imprint-en.html.
        String lang=Locale.getDefault().getLanguage();
        if(!lang.equals("de") &&
                !lang.equals("en") &&
                !lang.equals("fr") ){
            lang="en";
        }
        webView.loadUrl("file:///android_asset/imprint-"+lang+".html");
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The wrapper is optional in the layout; when present, tapping it pops the back stack to
        // leave this screen.
        if (view.findViewById(R.id.fragment_wrapper) != null) {
            view.findViewById(R.id.fragment_wrapper).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getFragmentManager().popBackStack();
                }
            });
        }
    }
}
