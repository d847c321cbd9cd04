/*
 * Shows the terms and conditions as body text converted from HTML, under a plain-text header, in
 * the layout shared with the privacy policy screen. Creating the view records the screen with the
 * analytics helper and, on the first pass for each retained instance, stores the AWS analytics
 * manager. That manager's session is paused, with its events submitted, in onPause and resumed in
 * onResume, and both steps are skipped while it is null.
 */
package com.belmevel.spamresponse.ui.fragments;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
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

public class TermsAndConditionsFragment extends Fragment {

    TextView mbrTextTermsAndConditions;
    TextView mbrTextTermsAndConditionsHeader;

    private AnalyticsUtility mbrAnalyticsUtility;

    private MobileAnalyticsManager mbrAwsAnalytics;

    public static TermsAndConditionsFragment createInstance() {
        return new TermsAndConditionsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        this.mbrAnalyticsUtility = AnalyticsUtility.getAnalyticsInstance(getActivity().getApplicationContext());
        mbrAnalyticsUtility.trackScreen(getActivity(), getString(R.string.terms_conditions));
        // The instance is retained across configuration changes, so a manager fetched for an
        // earlier view is kept rather than fetched again.
        if (mbrAwsAnalytics == null) {
            this.mbrAwsAnalytics = mbrAnalyticsUtility.getMobileAnalyticsManager();
        }
        View view = inflater.inflate(R.layout.fragment_privacy_policy, container, false);
        mbrTextTermsAndConditions = view.findViewById(R.id.tv_fm_terms_conditions);
        mbrTextTermsAndConditions.setText(CommonUtilities.getInstance(getContext()).fromHtml(getString(R.string.terms_and_conditions_data)));
        // Routes taps to any link spans produced by the HTML conversion; without it they are not
        // clickable.
        mbrTextTermsAndConditions.setMovementMethod(LinkMovementMethod.getInstance());

        mbrTextTermsAndConditionsHeader = view.findViewById(R.id.tv_fm_terms_conditions_header);
        mbrTextTermsAndConditionsHeader.setText(getString(R.string.terms_and_conditions_header));

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The activity title is set on every view creation, so it is restored after this fragment
        // comes back from the back stack.
        getActivity().setTitle(getString(R.string.terms_conditions));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onPause() {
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
