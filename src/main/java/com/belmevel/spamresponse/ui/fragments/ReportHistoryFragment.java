/*
 * Lists the stored spam-report history in a RecyclerView. onCreateView gets the database and
 * analytics objects. onViewCreated finds the views and starts ReadHistoryAsync, which shows a
 * progress bar, loads the entries and sets their names off the main thread through
 * getReportHistory, and then either fills the list in reversed order or shows the empty view. When
 * contacts permission is granted, getReportHistory can replace each entry's name and icon with the
 * result of a contact lookup, depending on a stored filter preference.
 */
package com.belmevel.spamresponse.ui.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.belmevel.spamresponse.R;
import com.belmevel.spamresponse.adapter.ReportHistoryAdapter;
import com.belmevel.spamresponse.db.ReportHistory;
import com.belmevel.spamresponse.db.SRADatabase;
import com.belmevel.spamresponse.util.AnalyticsUtility;
import com.belmevel.spamresponse.util.CustomLoggerUtility;
import com.belmevel.spamresponse.util.PermissionUtil;
import com.belmevel.spamresponse.util.SMSUtility;
import com.belmevel.spamresponse.util.SharedPreferenceHelper;

import java.util.ArrayList;
import java.util.Collections;

public class ReportHistoryFragment extends Fragment {

    private final String mbrTag = ReportHistoryFragment.class.getSimpleName();
    private TextView mbrViewEmpty;
    private ProgressBar mbrProgressBar;
    private RecyclerView mbrRecyclerView;
    /**
     * Set in onCreateView, which runs before onViewCreated starts the background read that uses
     * it.
     */
    private SRADatabase mbrDBInstance = null;

    private AnalyticsUtility mbrAnalyticsUtility;

    private MobileAnalyticsManager mbrAwsAnalytics;

    public static ReportHistoryFragment createInstance() {
        return new ReportHistoryFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mbrDBInstance = SRADatabase.getInMemoryDatabase(getActivity().getApplicationContext());

        this.mbrAnalyticsUtility = AnalyticsUtility.getAnalyticsInstance(getActivity().getApplicationContext());
        mbrAnalyticsUtility.trackScreen(getActivity(), getString(R.string.navigation_menu_report_history));
        if (mbrAwsAnalytics == null) {
            this.mbrAwsAnalytics = mbrAnalyticsUtility.getMobileAnalyticsManager();
        }

        return inflater.inflate(R.layout.fragment_report_history, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle(getString(R.string.navigation_menu_report_history));
        mbrViewEmpty = view.findViewById(R.id.empty_view);
        mbrProgressBar = view.findViewById(R.id.pb_spam_report);
        mbrRecyclerView = view.findViewById(R.id.recycler_view_report_history);
        //Initiating database operation in background thread
        new ReadHistoryAsync().execute();
    }

    /**
     * onPreExecute and onPostExecute run on the main thread and touch views; doInBackground runs
     * the database query and contact lookups off that thread.
     */
    class ReadHistoryAsync extends AsyncTask<Void, Void, ArrayList<ReportHistory>> {

        @Override
        protected ArrayList<ReportHistory> doInBackground(Void... voids) {
            return getReportHistory();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mbrProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(ArrayList<ReportHistory> histories) {
            super.onPostExecute(histories);

            // A null result, meaning the load failed, and an empty list both lead to the empty
            // view.
            if (histories != null && histories.size() > 0) {
                //Reversing the arraylist to display the latest number which is reported at First.
                Collections.reverse(histories);
                mbrRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                mbrRecyclerView.setAdapter(new ReportHistoryAdapter(getContext(), histories));
                mbrRecyclerView.setItemAnimator(new DefaultItemAnimator());
            } else {
                //Showing the view stating no items to display if the SPAM report history is empty
                mbrViewEmpty.setVisibility(View.VISIBLE);
            }
            mbrProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the history list with entries changed in place, or null when the database returns
     * null or any step throws, including a failed cast to ArrayList. Without contacts permission,
     * entries come back as stored. With it, each number is looked up. If the filter is on and a
     * name is found, the entry stays unchanged. If a name is found otherwise, that name and the
     * profile icon are set. If no name is found, the number itself becomes the name, with the
     * question-mark icon.
     */
    public ArrayList<ReportHistory> getReportHistory() {
        ArrayList<ReportHistory> mbrReportHistoryArrayList = null;
        try {
            String number;
            boolean isContactAllowed = false;

            //First check if the contacts permission is granted
            if (PermissionUtil.getPermissionStatus(getActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                isContactAllowed = true;
            }

            //Checking if the user has CHECKED the 'Filter out contact SMS' checkbox
            boolean blnFilterContactSMS = SharedPreferenceHelper.getSharedPreferenceBoolean(getContext(), "FILTER_OUT_CONTACT_SMS", false);

            mbrReportHistoryArrayList = (ArrayList<ReportHistory>) mbrDBInstance.getAllHistory();

            if (mbrReportHistoryArrayList != null && mbrReportHistoryArrayList.size() > 0) {
                for (int i = 0; i < mbrReportHistoryArrayList.size(); i++) {
                    ReportHistory mbrHistory = mbrReportHistoryArrayList.get(i);

                    number = mbrHistory.number;
                    if (isContactAllowed) {
                        String searchedContactName = SMSUtility.getInstance(getActivity()).searchForContactName(number);
                        // An empty name counts the same as no match, so it falls through to the
                        // question-mark branch.
                        if (blnFilterContactSMS && searchedContactName != null && !searchedContactName.isEmpty()) {
                            //Skipping name update as the user does not want contact updates
                        } else if (searchedContactName != null && !searchedContactName.isEmpty()) {
                            mbrHistory.name = searchedContactName;
                            mbrHistory.imageResourceId = R.drawable.ic_profile;
                        } else {
                            mbrHistory.name = number;
                            mbrHistory.imageResourceId = R.drawable.ic_question_mark;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            CustomLoggerUtility.log(getContext(), this.mbrTag, e.getLocalizedMessage());
            mbrReportHistoryArrayList = null;
        }
        return mbrReportHistoryArrayList;
    }

    @Override
    public void onPause() {
        // Pauses the AWS session and submits queued events whenever the fragment stops being
        // active.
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
