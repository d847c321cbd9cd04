package com.belmevel.spamresponse.interfaces;

/**
 * Callback waiting for delete operation
 */
public interface FragmentCallbacks {
    /**
     * Fired so the host can react after a delete finishes.
     */
    void onFragmentCallBack();
}
