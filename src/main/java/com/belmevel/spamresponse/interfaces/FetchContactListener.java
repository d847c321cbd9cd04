package com.belmevel.spamresponse.interfaces;

/**
 * Callback waiting for contact fetching after selection of contact from contact list
 */
public interface FetchContactListener {
    /**
     * Fired once the picked contact has been fetched from the contact list.
     */
    void onFetchContacts();
}
