/*
 * Shows the FAQ text converted from HTML and turns the first occurrence of the
 * terms-and-conditions and privacy-policy phrases inside it into bold, non-underlined tappable
 * spans. Tapping a span calls replaceFragmentStack, which swaps the matching fragment into the
 * activity's content frame and adds that step to the back stack. Each time the view is created,
 * the screen is reported to the analytics helper and the AWS analytics manager is cached. onPause
 * and onResume then pause and resume that manager's session and submit its events. The instance is
 * retained across configuration changes, so the cached fields outlive recreated views.
 */
package com.belmevel.spamresponse.ui.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.belmevel.spamresponse.R;
import com.belmevel.spamresponse.util.AnalyticsUtility;
import com.belmevel.spamresponse.util.CommonUtilities;

public class FAQsFragment extends Fragment {

    private TextView mbrTextFAQs;
    private TextView mbrTextFAQsHeader;

    private AnalyticsUtility mbrAnalyticsUtility;
    private MobileAnalyticsManager mbrAwsAnalytics;

    public static FAQsFragment createInstance() {
        return new FAQsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        this.mbrAnalyticsUtility = AnalyticsUtility.getAnalyticsInstance(getActivity().getApplicationContext());
        mbrAnalyticsUtility.trackScreen(getActivity(), getString(R.string.title_faqs));
        // setRetainInstance keeps this object, so the manager may already be cached from an
        // earlier view; it is fetched only while the field is still null.
        if (mbrAwsAnalytics == null) {
            this.mbrAwsAnalytics = mbrAnalyticsUtility.getMobileAnalyticsManager();
        }

        // Reuses the privacy-policy layout, whose body and header text views carry the
        // terms-and-conditions ids used below.
        View view = inflater.inflate(R.layout.fragment_privacy_policy, container, false);
        mbrTextFAQs = view.findViewById(R.id.tv_fm_terms_conditions);
        mbrTextFAQs.setText(CommonUtilities.getInstance(getContext()).fromHtml(getString(R.string.faq_data)));

        mbrTextFAQsHeader = view.findViewById(R.id.tv_fm_terms_conditions_header);
        mbrTextFAQsHeader.setText(CommonUtilities.getInstance(getContext()).fromHtml(getString(R.string.faq_header)));
        // The header text is set, but the view is gone, so it takes no space and only the body is
        // shown.
        mbrTextFAQsHeader.setVisibility(View.GONE);

        // Opens a new TermsAndConditionsFragment in place of this one; its class name serves as
        // both the transaction tag and the back-stack name.
        ClickableSpan mbrTermsConditionsClickableSpan = new ClickableSpan() {
            public void onClick(View view) {
                TermsAndConditionsFragment mbrTermsAndConditionsFragment = new TermsAndConditionsFragment();
                replaceFragmentStack(R.id.content_frame, mbrTermsAndConditionsFragment, mbrTermsAndConditionsFragment.getClass().getName());
            }

            // Replaces the default link look of link colour plus underline with bold text in the
            // app's clickable colour and no underline.
            public void updateDrawState(TextPaint textPaint) {
                textPaint.setColor(getResources().getColor(R.color.clickable_span_color));
                textPaint.setUnderlineText(false);
                textPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
        };

        // Styled like the terms span, but it opens the privacy policy instead.
        ClickableSpan mbrPrivacyPolicyClickableSpan = new ClickableSpan() {
            public void onClick(View view) {
                PrivacyPolicyFragment mbrPrivacyPolicyFragment = new PrivacyPolicyFragment();
                replaceFragmentStack(R.id.content_frame, mbrPrivacyPolicyFragment, mbrPrivacyPolicyFragment.getClass().getName());
            }

            public void updateDrawState(TextPaint textPaint) {
                textPaint.setColor(getResources().getColor(R.color.clickable_span_color));
                textPaint.setUnderlineText(false);
                textPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
        };

        // This must run after the setText above, because makeLinks reads the text already in the
        // view. The two arrays pair by index, so the first phrase gets the terms span and the
        // second gets the privacy span.
        makeLinks(mbrTextFAQs, new String[]{getString(R.string.terms_conditions_link), getString(R.string.privacy_policy)}, new ClickableSpan[]{mbrTermsConditionsClickableSpan, mbrPrivacyPolicyClickableSpan});

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle(getString(R.string.title_faqs));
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

    /**
     * Replaces whatever the given container holds and records the step on the back stack, so Back
     * returns to this fragment. commitAllowingStateLoss does not throw if the activity has already
     * saved its state, but the change can then be lost when that state is restored.
     */
    protected void replaceFragmentStack(int frameLayoutID, Fragment replacementFragment, String tag) {
        FragmentManager mbrFragmentManager = getFragmentManager();
        FragmentTransaction mbrFragmentTransaction = mbrFragmentManager.beginTransaction();
        mbrFragmentTransaction.replace(frameLayoutID, replacementFragment, tag);
        mbrFragmentTransaction.addToBackStack(tag);
        mbrFragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Builds a spannable copy of the view's current text, keeping any spans it already has, and
     * attaches clickableSpans[i] to the first place links[i] appears. clickableSpans must be at
     * least as long as links. A phrase that is missing gets no span, and later repeats are never
     * linked. Example: in "See Terms here", "Terms" starts at 4, so the span covers 4 to 9.
     */
    public void makeLinks(TextView textView, String[] links, ClickableSpan[] clickableSpans) {
        SpannableString spannableString = new SpannableString(textView.getText());
        for (int i = 0; i < links.length; i++) {
            ClickableSpan clickableSpan = clickableSpans[i];
            String link = links[i];
            int startIndexOfLink = textView.getText().toString().indexOf(link);

            if (startIndexOfLink != -1) {
                spannableString.setSpan(clickableSpan, startIndexOfLink, startIndexOfLink + link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // Without LinkMovementMethod, taps are never routed to ClickableSpan.onClick.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableString, TextView.BufferType.SPANNABLE);
    }
}
