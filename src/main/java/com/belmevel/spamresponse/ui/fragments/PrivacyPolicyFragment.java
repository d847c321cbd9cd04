/*
 * Shows the privacy policy as body text converted from HTML, under a plain-text header, using the
 * layout shared with the other document screens. Creating the view records the screen with the
 * analytics helper and caches the AWS analytics manager once per retained instance. onPause pauses
 * that session and submits queued events, and onResume resumes it.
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

public class PrivacyPolicyFragment extends Fragment {

    TextView mbrTextPrivacyPolicy;
    TextView mbrTextPrivacyPolicyHeader;

    private AnalyticsUtility mbrAnalyticsUtility;

    private MobileAnalyticsManager mbrAwsAnalytics;

    public static PrivacyPolicyFragment createInstance() {
        return new PrivacyPolicyFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        this.mbrAnalyticsUtility = AnalyticsUtility.getAnalyticsInstance(getActivity().getApplicationContext());
        mbrAnalyticsUtility.trackScreen(getActivity(), getString(R.string.privacy_policy));
        // The instance survives configuration changes, so the manager is looked up only the first
        // time a view is created.
        if (mbrAwsAnalytics == null) {
            this.mbrAwsAnalytics = mbrAnalyticsUtility.getMobileAnalyticsManager();
        }

        View view = inflater.inflate(R.layout.fragment_privacy_policy, container, false);
        mbrTextPrivacyPolicy = view.findViewById(R.id.tv_fm_terms_conditions);
        mbrTextPrivacyPolicy.setText(CommonUtilities.getInstance(getContext()).fromHtml(getString(R.string.privacy_policy_data)));
        // Lets taps on link spans in the converted text reach their handlers; without it they
        // behave as plain text.
        mbrTextPrivacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());

        mbrTextPrivacyPolicyHeader = view.findViewById(R.id.tv_fm_terms_conditions_header);
        mbrTextPrivacyPolicyHeader.setText(getString(R.string.privacy_policy_header));

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle(getString(R.string.privacy_policy));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    /**
     * Pauses the AWS session and submits pending events when the screen leaves the foreground. The
     * null check skips both if no manager was obtained.
     */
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
