/*
 * Backs a list of styled text entries in which each row hosts an expandable text view. Each row's
 * view receives the shared collapse-status map, its row position and this adapter as the callback.
 * When a view reports through onExpand, the adapter adopts the status map it is given and redraws
 * every row, so later rows are built from the latest reported state. Rows 0 and 1 get fixed header
 * titles, and the current map can be read back through its getter.
 */
package com.belmevel.spamresponse.adapter;

import android.content.Context;
import android.text.Spanned;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belmevel.spamresponse.R;
import com.belmevel.spamresponse.interfaces.ExpandableStatus;
import com.belmevel.spamresponse.ui.views.AgreementExpandableTextView;

import java.util.ArrayList;

public class AgreementExpandableTextListAdapter extends BaseAdapter implements ExpandableStatus {

    private final Context mbrContext;
    private final ArrayList<Spanned> sampleStrings;

    /**
     * The constructor always replaces this with the caller's array, and every onExpand call
     * replaces it again, so the initial empty array is never what rows are built from.
     */
    private SparseBooleanArray mbrCollapsedStatus = new SparseBooleanArray();

    public AgreementExpandableTextListAdapter(Context mbrContext, ArrayList<Spanned> items, SparseBooleanArray collapsedStatus) {
        this.mbrContext = mbrContext;
        this.mbrCollapsedStatus = collapsedStatus;
        this.sampleStrings = items;
    }

    @Override
    public int getCount() {
        return sampleStrings.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call instead of reusing convertView, so each row's views
        // start from the layout's defaults.
        convertView = LayoutInflater.from(mbrContext)
                .inflate(R.layout.row_agreement, parent, false);
        ViewHolder vh = new ViewHolder();
        vh.expandableTextView = convertView.findViewById(R.id.expand_text_view);
        vh.tvHeaderMain = convertView.findViewById(R.id.tv_header_main);
        vh.tvHeaderSub = convertView.findViewById(R.id.tv_header_sub);
        vh.expandableTextView.setText(sampleStrings.get(position), mbrCollapsedStatus, position, this);

        if (position == 0) {
            vh.tvHeaderMain.setText(mbrContext.getString(R.string.terms_and_cond));
            vh.tvHeaderSub.setText(mbrContext.getString(R.string.terms_and_conditions_header));
        }
        if (position == 1) {
            vh.tvHeaderMain.setText(mbrContext.getString(R.string.privacy_policy));
            vh.tvHeaderSub.setText(mbrContext.getString(R.string.privacy_policy_header));
        }
        // The sub header is hidden for every position, including the two rows that just received
        // sub header text.
        vh.tvHeaderSub.setVisibility(View.GONE);
        return convertView;
    }

    //Get status of position expanded
    public SparseBooleanArray getMbrCollapsedStatus() {
        return mbrCollapsedStatus;
    }

    //Expand callback
    @Override
    public void onExpand(SparseBooleanArray sparseBooleanArray) {
        mbrCollapsedStatus = sparseBooleanArray;
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        AgreementExpandableTextView expandableTextView;
        TextView tvHeaderMain, tvHeaderSub;
    }
}
