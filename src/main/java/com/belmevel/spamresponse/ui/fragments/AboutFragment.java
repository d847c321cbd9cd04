/*
 * Shows the About screen by inflating the layout it shares with the privacy policy screen. It
 * fills that layout's body with HTML-formatted about text and reuses its two header views for an
 * effective date on the left and a version label on the right. A screen view is tracked each time
 * the view is created. The Mobile Analytics session is paused, with queued events submitted, when
 * the fragment pauses, and is resumed when it resumes.
 */
package com.belmevel.spamresponse.ui.fragments;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.belmevel.spamresponse.R;
import com.belmevel.spamresponse.util.AnalyticsUtility;
import com.belmevel.spamresponse.util.CommonUtilities;

/*
 * When user clicks About This App, following fragment will be loaded.
 */
public class AboutFragment extends Fragment {

    /**
     * Found again in each onCreateView, so after the view is recreated they point at the new
     * views.
     */
    TextView textAbout, textAboutHeader, textAboutHeaderRight;

    //Analytics
    private AnalyticsUtility analyticsUtility;
    /**
     * Null until the first onCreateView, which is why every lifecycle hook checks it. Because the
     * instance is retained, the null check there keeps the first manager when the view is
     * recreated.
     */
    private MobileAnalyticsManager awsAnalytics;

    public static AboutFragment createInstance() {
        return new AboutFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        analyticsUtility = AnalyticsUtility.getAnalyticsInstance(getActivity().getApplicationContext());
        analyticsUtility.trackScreen(getActivity(), getString(R.string.navigation_menu_about));

        // Obtain the shared AMA object.
        if (awsAnalytics == null) {
            awsAnalytics = analyticsUtility.getMobileAnalyticsManager();
        }

        // The privacy policy layout is reused here, so the view ids below have
        // terms-and-conditions names even though they hold About content.
        View view = inflater.inflate(R.layout.fragment_privacy_policy, container, false);

        textAbout = view.findViewById(R.id.tv_fm_terms_conditions);
        textAbout.setText(CommonUtilities.getInstance(getContext()).fromHtml(getString(R.string.about_data)));

        textAboutHeader = view.findViewById(R.id.tv_fm_terms_conditions_header);
        textAboutHeaderRight = view.findViewById(R.id.tv_fm_terms_conditions_header_2);

        // The right-hand header is made visible because this screen places the version label in
        // it.
        textAboutHeaderRight.setVisibility(View.VISIBLE);
        textAboutHeader.setText(getString(R.string.effective_date));
        // getDimension returns a pixel value that is already scaled for the display. The size is
        // therefore set in raw pixels so it is not scaled a second time.
        textAboutHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.text_size_medium));
        textAboutHeader.setGravity(Gravity.LEFT);
        // The version label is the localized prefix plus a fixed number string. It is not read
        // from the package info.
        textAboutHeaderRight.setText(getString(R.string.label_version) + " 1.09");
        textAboutHeaderRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.text_size_medium));
        textAboutHeaderRight.setGravity(Gravity.LEFT);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle(getString(R.string.navigation_menu_about));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the same fragment object across configuration changes, which is what lets the
        // analytics manager field survive view recreation.
        setRetainInstance(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (awsAnalytics != null) {
            // Events queued while this screen was showing are submitted every time it leaves the
            // foreground.
            awsAnalytics.getSessionClient().pauseSession();
            awsAnalytics.getEventClient().submitEvents();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (awsAnalytics != null)
            awsAnalytics.getSessionClient().resumeSession();
    }
}
