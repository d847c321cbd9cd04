package com.belmevel.spamresponse.sync;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.belmevel.spamresponse.interfaces.FetchContactListener;
import com.belmevel.spamresponse.model.ContactModel;
import com.belmevel.spamresponse.util.SMSUtility;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Loads every phone number of the contacts off the main thread, one ContactModel per contact,
 * and hands the list to SMSUtility on the main thread.
 */
public class FetchAllContact extends AsyncTask<Void, Void, ArrayList<ContactModel>> {

    /**
     * The activity is held until the task ends.
     */
    private final Activity mbrActivity;
    /**
     * May be null; it is then not called.
     */
    private final FetchContactListener mbrFetchContactListener;

    public FetchAllContact(Activity activity, FetchContactListener fetchContactListener) {
        mbrActivity = activity;
        mbrFetchContactListener = fetchContactListener;
    }

    @Override
    protected ArrayList<ContactModel> doInBackground(Void... voids) {
        // Keyed by contact id, so the numbers of one contact end up in one model, in query order.
        LinkedHashMap<String, ContactModel> contacts = new LinkedHashMap<>();
        String[] projection = {ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER};

        // One row per phone number, so a contact with two numbers gives two rows. A null sort
        // order leaves the order to the provider.
        Cursor cursor = mbrActivity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                projection, null, null, null);

        // A null cursor gives an empty list, not a failure.
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                    ContactModel contact = contacts.get(contactId);
                    if (contact == null) {
                        // The name comes from the contact's first row. Later rows of that contact
                        // only add numbers.
                        contact = new ContactModel(cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));
                        contacts.put(contactId, contact);
                    }
                    contact.getContactNumbers().add(cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                }
            } finally {
                // Closed even when getColumnIndexOrThrow throws for a missing column.
                cursor.close();
            }
        }

        // A new list in first-seen order of the contacts.
        return new ArrayList<>(contacts.values());
    }

    @Override
    protected void onPostExecute(ArrayList<ContactModel> contactList) {
        // Runs on the main thread and hands SMSUtility the new list. An empty list is passed on as
        // well.
        SMSUtility.getInstance(mbrActivity).setContactList(contactList);

        if (mbrFetchContactListener != null)
            mbrFetchContactListener.onFetchContacts();
    }
}
