/*
 * Shows the "Using the App" text converted from HTML in black, in the shared document layout, with
 * its header view hidden. Unlike the other document screens, it builds the view before registering
 * the screen with the analytics helper and caching the AWS analytics manager. That manager's
 * session is paused, with its events submitted, in onPause and resumed in onResume. The instance
 * is retained across configuration changes.
 */
package com.belmevel.spamresponse.ui.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.belmevel.spamresponse.R;
import com.belmevel.spamresponse.util.AnalyticsUtility;
import com.belmevel.spamresponse.util.CommonUtilities;

/**
 * Fragment to show 'Using the App'
 */
public class UsingTheApp extends Fragment {
    TextView mbrTextUsingTheApp;
    TextView mbrTextUsingTheAppHeader;

    private AnalyticsUtility mbrAnalyticsUtility;

    private MobileAnalyticsManager mbrAwsAnalytics;

    public static UsingTheApp createInstance() {
        return new UsingTheApp();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_privacy_policy, container, false);
        mbrTextUsingTheApp = view.findViewById(R.id.tv_fm_terms_conditions);
        mbrTextUsingTheApp.setText(CommonUtilities.getInstance(getContext()).fromHtml(getString(R.string.using_the_app_data)));
        // Overrides whatever text colour the shared layout gives the body view.
        mbrTextUsingTheApp.setTextColor(ContextCompat.getColor(getContext(), R.color.black));

        mbrTextUsingTheAppHeader = view.findViewById(R.id.tv_fm_terms_conditions_header);
        // Hidden, so the size and typeface set next only take effect if the header is made
        // visible.
        mbrTextUsingTheAppHeader.setVisibility(View.GONE);
        // getDimension already returns a pixel value scaled for the screen, so the unit is given
        // as pixels to avoid scaling it a second time.
        mbrTextUsingTheAppHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_medium));
        mbrTextUsingTheAppHeader.setTypeface(null, Typeface.NORMAL);

        // Runs after the view is built, so if the text setup throws, no screen view is recorded.
        this.mbrAnalyticsUtility = AnalyticsUtility.getAnalyticsInstance(getActivity().getApplicationContext());
        mbrAnalyticsUtility.trackScreen(getActivity(), getString(R.string.title_using_the_app));
        // Only fetched while null, because the retained instance can keep a manager from an
        // earlier view.
        if (mbrAwsAnalytics == null) {
            this.mbrAwsAnalytics = mbrAnalyticsUtility.getMobileAnalyticsManager();
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle(getString(R.string.title_using_the_app));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onPause() {
        // Pauses the session and submits queued events when leaving the screen; onResume below
        // resumes the same session.
        super.onPause();
        if (mbrAwsAnalytics != null) {
            this.mbrAwsAnalytics.getSessionClient().pauseSession();
            this.mbrAwsAnalytics.getEventClient().submitEvents();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mbrAwsAnalytics != null) {
            this.mbrAwsAnalytics.getSessionClient().resumeSession();
        }
    }
}
