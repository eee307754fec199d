/*
 * Shows a map for one coordinate pair in a WebView. newInstance stores the latitude and longitude
 * as arguments, and onCreateView reads them back and loads the page built by mapUrl, with
 * JavaScript on. onDestroyView destroys the WebView. Back removes the fragment through the
 * activity captured in onAttach.
 */
package com.pridalor.nm.view.events;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import com.pridalor.nm.R;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.ExtFragment;

import java.util.Locale;

/**
 * Shows an event's location: the OpenStreetMap embed page around the point, with a marker on it.
 */
public class MapViewFragment extends ExtFragment {

    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";
    /** Half the width and height of the area shown, in degrees (about 1 km). */
    private static final double SPAN = 0.005;

    private FragmentActivity activity;
    private WebView webView;

    /**
     * The coordinates travel in the arguments Bundle, which the framework keeps when it recreates
     * the fragment; onCreateView reads them with the same keys.
     */
    public static MapViewFragment newInstance(double latitude, double longitude) {
        MapViewFragment fragment = new MapViewFragment();
        Bundle args = new Bundle();
        args.putDouble(LATITUDE, latitude);
        args.putDouble(LONGITUDE, longitude);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity is only kept when the context is a FragmentActivity, and it is used later
        // for strings and for removing the fragment.
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        parentView = inflater.inflate(R.layout.fragment_map_view, container, false);

        changeTitleToolbar(LocStringUtil.getString(activity, R.string.LOCATION_LBL_TAG));

        double latitude = requireArguments().getDouble(LATITUDE);
        double longitude = requireArguments().getDouble(LONGITUDE);

        webView = parentView.findViewById(R.id.wv_map_view);
        // The embed page is loaded with JavaScript enabled.
        webView.getSettings().setJavaScriptEnabled(true);
        // Links stay inside the view instead of opening a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(mapUrl(latitude, longitude));

        onReady();
        return parentView;
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            // The WebView is destroyed before the superclass call and then nulled, so a second
            // onDestroyView skips it.
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onBackPressed() {
        FragmentUtil.remove(activity);
    }

    /**
     * Numbers are written with a dot whatever the device locale.
     */
    private static String mapUrl(double latitude, double longitude) {
        // The bbox is given as lon, lat, lon, lat and the marker as lat, lon. For example,
        // latitude 48.0 and longitude 11.0 give bbox 10.995000,47.995000,11.005000,48.005000 and
        // marker 48.000000,11.000000, because %f prints six decimals.
        return String.format(Locale.US,
                "https://www.openstreetmap.org/export/embed.html?bbox=%f,%f,%f,%f&layer=mapnik&marker=%f,%f",
                longitude - SPAN, latitude - SPAN, longitude + SPAN, latitude + SPAN, latitude, longitude);
    }
}
