/*
 * Shows report history entries in a RecyclerView, binding each entry's image resource, display
 * name and reported date into a ReportHistoryHolder row.
 */
package com.belmevel.spamresponse.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belmevel.spamresponse.R;
import com.belmevel.spamresponse.db.ReportHistory;

import java.util.ArrayList;

public class ReportHistoryAdapter extends RecyclerView.Adapter {

    private Context mbrContext;
    /**
     * The caller's list is kept by reference rather than copied.
     */
    ArrayList<ReportHistory> userList;

    public ReportHistoryAdapter(Context context, ArrayList<ReportHistory> list) {
        mbrContext = context;
        userList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the RecyclerView without attaching, so the row's root layout params
        // apply.
        View layoutView = LayoutInflater.from(mbrContext).inflate(R.layout.row_report_history, parent, false);
        return new ReportHistoryHolder(layoutView);
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder always returns a ReportHistoryHolder.
        ReportHistoryHolder contactHolder = (ReportHistoryHolder) holder;
        contactHolder.ivProfile.setImageResource(userList.get(position).imageResourceId);
        String number = userList.get(position).number;
        // A null or empty name falls back to the number, so an entry with number 555 and no name
        // shows 555.
        String name = (TextUtils.isEmpty(userList.get(position).name) ? number : userList.get(position).name);
        contactHolder.tvName.setText(name);
        contactHolder.tvCreatedDate.setText(userList.get(position).reportedDate);
    }

    @Override
    public int getItemCount() {
        return this.userList.size();
    }
}
