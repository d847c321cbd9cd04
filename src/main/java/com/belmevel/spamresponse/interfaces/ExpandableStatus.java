package com.belmevel.spamresponse.interfaces;

import android.util.SparseBooleanArray;

/**
 * Callback waiting for expand and collapse of the Expandable Recyclerview
 */
public interface ExpandableStatus {
    /**
     * Receives the current expand state of the rows, keyed by adapter position.
     */
    void onExpand(SparseBooleanArray nowExpanded);
}
