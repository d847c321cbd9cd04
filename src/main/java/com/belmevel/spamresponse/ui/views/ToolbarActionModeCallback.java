/*
 * Runs a contextual action bar for selecting SMS messages. Creating the mode inflates a custom bar
 * holding a report button and a selection-count label. The button plays a sound and asks the
 * fragment to report spam. The fragment can push count text through setSelectedCount once the bar
 * exists. Ending the mode clears the adapter's selection and tells the fragment the mode is gone,
 * while the menu hooks do nothing.
 */
package com.belmevel.spamresponse.ui.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;

import com.belmevel.spamresponse.R;
import com.belmevel.spamresponse.adapter.SMSAdapter;
import com.belmevel.spamresponse.model.SMSData;
import com.belmevel.spamresponse.ui.fragments.ReportSpamFragment;
import com.belmevel.spamresponse.util.CommonUtilities;

import java.util.List;

public class ToolbarActionModeCallback implements ActionMode.Callback {

    private Context mbrContext;
    private SMSAdapter mbrSMSAdapter;
    private ReportSpamFragment mbrReportSpamFragment;
    private List<SMSData> mbrMessageModels;
    /**
     * Stays null until onCreateActionMode inflates the custom view.
     */
    private TextView selectedCount;

    public ToolbarActionModeCallback(Context mbrContext, SMSAdapter mbrSMSAdapter, ReportSpamFragment mbrReportSpamFragment, List<SMSData> mbrMessageModels) {
        this.mbrContext = mbrContext;
        this.mbrSMSAdapter = mbrSMSAdapter;
        this.mbrReportSpamFragment = mbrReportSpamFragment;
        this.mbrMessageModels = mbrMessageModels;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        View v = LayoutInflater.from(mbrContext).inflate(R.layout.button_red_report_spam, null);
        mode.setCustomView(v);
        Button btnRedReportSpam = v.findViewById(R.id.btn_red_report_spam);
        selectedCount = v.findViewById(R.id.tv_selected_count);
        btnRedReportSpam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtilities.getInstance(mbrContext).playSound();
                mbrReportSpamFragment.spamSMSReport(null);
            }
        });
        // Returning true lets the action mode start; false would cancel it.
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // False tells the framework the menu was not changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
        // No menu items are handled here; the custom button does the work.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Clears the adapter's selection as the bar closes.
        mbrSMSAdapter.removeSelection();
        mbrReportSpamFragment.setNullToActionMode();
    }


    public void setSelectedCount(String count) {
        // Counts set before the mode is created are dropped rather than failing.
        if (selectedCount != null)
            selectedCount.setText(count);
    }


}
