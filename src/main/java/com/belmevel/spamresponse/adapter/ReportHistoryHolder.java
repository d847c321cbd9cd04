/*
 * Looks up the row's profile image, name and creation date views once, when the holder is built,
 * so the adapter can fill them on each bind without searching the row again.
 */
package com.belmevel.spamresponse.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmevel.spamresponse.R;

/**
 * Holds the views of one report history row (row_report_history).
 */
public class ReportHistoryHolder extends RecyclerView.ViewHolder {

    ImageView ivProfile;
    TextView tvName, tvCreatedDate;

    /**
     * A view id missing from itemView leaves its field null.
     */
    public ReportHistoryHolder(View itemView) {
        super(itemView);
        ivProfile = itemView.findViewById(R.id.iv_profile);
        tvName = itemView.findViewById(R.id.tv_name);
        tvCreatedDate = itemView.findViewById(R.id.tv_created_date);
    }
}
