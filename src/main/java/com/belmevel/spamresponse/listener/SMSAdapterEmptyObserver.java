/*
 * Keeps a RecyclerView and a placeholder view mutually exclusive: whenever the adapter reports a
 * change, insertion or removal, the item count decides which of the two is shown. The check also
 * runs once in the constructor, so the initial state only applies if the adapter is already set on
 * the RecyclerView.
 */
package com.belmevel.spamresponse.listener;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SMSAdapterEmptyObserver extends RecyclerView.AdapterDataObserver {

    private RecyclerView recyclerView;
    private View emptyView;

    public SMSAdapterEmptyObserver(RecyclerView recyclerView, View emptyView) {

        this.recyclerView = recyclerView;
        this.emptyView = emptyView;
        checkIfEmpty();
    }

    /**
     * With no empty view or no adapter nothing changes; a count of 0 shows the empty view and
     * hides the list, and any other count does the reverse. Range changes and moves need no
     * handling because they leave the count unchanged.
     */
    private void checkIfEmpty() {

        if (emptyView != null && recyclerView.getAdapter() != null ) {
            final boolean emptyViewVisible = recyclerView.getAdapter().getItemCount() == 0 ;
            emptyView.setVisibility(emptyViewVisible ? View.VISIBLE : View.GONE);
            recyclerView.setVisibility(emptyViewVisible ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onChanged() {
        checkIfEmpty();
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {

        checkIfEmpty();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {

        checkIfEmpty();
    }
}
