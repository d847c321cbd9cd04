/*
 * Reads the SMS inbox into SMSData items, leaving out messages whose id is already in the report
 * history database and naming senders found in a cached contact list. The singleton holds the
 * latest Activity for fetchAllContact, which starts FetchAllContact when the contacts permission
 * is granted, while the contact list itself arrives through setContactList. searchForContactName
 * reads only that cache, so names stay empty until a list has been set; the static search method
 * queries the contacts provider directly instead.
 */
package com.belmevel.spamresponse.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import com.belmevel.spamresponse.db.ReportHistory;
import com.belmevel.spamresponse.db.SRADatabase;
import com.belmevel.spamresponse.interfaces.FetchContactListener;
import com.belmevel.spamresponse.model.ContactModel;
import com.belmevel.spamresponse.model.SMSData;
import com.belmevel.spamresponse.sync.FetchAllContact;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class SMSUtility {

    private static SMSUtility smsUtility;
    /**
     * Replaced on every getInstance call; fetchAllContact uses it, so getInstance must come first.
     */
    private static Activity mContext = null;
    /**
     * Null until setContactList is called.
     */
    private ArrayList<ContactModel> contactList = null;

    private SMSUtility() {

    }

    /**
     * The Activity of the latest call is kept in a static field, so a destroyed Activity is not
     * reused by later calls.
     */
    public static SMSUtility getInstance(Activity context) {

        if (smsUtility == null) {
            smsUtility = new SMSUtility();
        }
        mContext = context;

        return smsUtility;
    }

    public ArrayList<SMSData> getAllSMS(Activity context) {
        ArrayList<SMSData> allSms = new ArrayList<SMSData>();
        // findId below looks up each message id here; a row found means the message was handled
        // already and is skipped.
        SRADatabase mDb = SRADatabase.getInMemoryDatabase(context.getApplicationContext());
        Uri uriSms = Uri.parse("content://sms/inbox");

        Cursor cursor = context.getContentResolver().query(uriSms, null, null, null, null);
        PermissionUtil.getPermissionStatus(context, Manifest.permission.READ_CONTACTS);
        boolean filterOutContactSMS = SharedPreferenceHelper.getSharedPreferenceBoolean(context, "FILTER_OUT_CONTACT_SMS", false);
        try {
            // moveToFirst is false on an empty inbox; a null cursor is read as an empty inbox.
            if (cursor != null && cursor.moveToFirst()) { // must check the result to prevent exception
                // Runs once per row counted by the cursor, with moveToNext at the end of each
                // pass.
                for (int idx = 0; idx < cursor.getCount(); idx++) {
                    SMSData smsData = new SMSData();
                    String smsId = cursor.getString(cursor.getColumnIndexOrThrow("_id"));

                    ReportHistory smsPresent = mDb.historyModel().findId(smsId);
                    if (smsPresent == null) {
                        smsData.setId(smsId);
                        String smsNumber = cursor.getString(cursor.getColumnIndexOrThrow("address"));
                        smsData.setNumber(smsNumber);
                        String smsText = cursor.getString(cursor.getColumnIndexOrThrow("body"));
                        smsData.setMessage(smsText);
                        String readState = cursor.getString(cursor.getColumnIndex("read")); // "0" for have not read sms and "1" for have read sms
                        smsData.setReadState(readState);
                        Date time = new Date(cursor.getLong(cursor.getColumnIndexOrThrow("date")));
                        // "hh" is a 12-hour clock with "a" for AM/PM, shown in UTC: a date of 0 ms
                        // becomes "1970-01-01 12:00:00 AM".
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a");
                        format.setTimeZone(TimeZone.getTimeZone("UTC"));
                        smsData.setTime(format.format(time));

                        String contactName = searchForContactName(cursor.getString(cursor.getColumnIndexOrThrow("address")).toString());

                        // When the FILTER_OUT_CONTACT_SMS preference is true only messages from
                        // unknown senders are kept, and a named one is dropped after setName;
                        // otherwise every message is kept, with its name when one was found.
                        if (filterOutContactSMS) {
                            //Only keep SMS from senders outside the contacts
                            if (contactName != null && !contactName.isEmpty()) {
                                smsData.setName(contactName);
                            } else {
                                allSms.add(smsData);
                            }
                        } else {
                            if (contactName != null && !contactName.isEmpty()) {
                                smsData.setName(contactName);
                                allSms.add(smsData);
                            } else {
                                allSms.add(smsData);
                            }
                        }

                    }
                    // Sits outside the history check, so skipped rows still advance the cursor;
                    // without it the loop would read the same row again.
                    cursor.moveToNext();
                }
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return allSms;
    }


    public static String search(Context context, String number) {
        String contactName = null;
        // The number is URI-encoded so characters such as "+" and "#" survive as part of the path.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        String[] projection = {ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME};

        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);

        if (cursor != null) {
            try {
                // Only the first matching row's display name is used; no match or a null cursor
                // leaves the result null.
                if (cursor.getCount() > 0) {
                    cursor.moveToNext();
                    contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                }
            } finally {
                cursor.close();
            }
        }

        return contactName;
    }

    /**
     * Scans every number of every cached contact with no early exit, so when several contacts
     * match, the last one in the list wins; a null list or no match gives null, and an exception
     * returns whatever name was found before it.
     */
    public String searchForContactName(String number) {
        String contactName = null;

        try {
            if (contactList != null) {
                for(int i=0; i< contactList.size();i++){
                    ContactModel contact = contactList.get(i);

                    ArrayList<String> phoneNumbers = contact.getContactNumbers();

                    if (phoneNumbers != null) {
                        if (phoneNumbers.size() > 0) {
                            for (int j = 0; j < phoneNumbers.size(); j++) {
                                // PhoneNumberUtils.compare ignores formatting such as spaces and
                                // dashes, so two spellings of one number can match.
                                boolean isEqualPhone = PhoneNumberUtils.compare(number, phoneNumbers.get(j));

                                if(isEqualPhone)
                                    contactName = contact.getContactName();
                            }
                        }
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return contactName;
    }

    public void fetchAllContact(FetchContactListener fetchContactListener) {

        SharedPreferenceHelper.getSharedPreferenceBoolean(mContext, "FILTER_OUT_CONTACT_SMS", false);
        // Below Android 6.0 getPermissionStatus always reports granted, so the task always starts
        // there; on newer devices nothing happens without READ_CONTACTS, and the listener is not
        // called from here.
        boolean isContactPermissionEnabled = (PermissionUtil.getPermissionStatus(mContext, Manifest.permission.READ_CONTACTS) == PermissionUtil.PERMISSION_GRANTED);
        //Fetch contacts only when the contacts permission is granted
        if (isContactPermissionEnabled) {
            // Starts a new FetchAllContact on every call, using the Activity from the latest
            // getInstance.
            new FetchAllContact(mContext, fetchContactListener).execute();
        }
    }

    public ArrayList<ContactModel> getContactList() {
        return contactList;
    }

    public void setContactList(ArrayList<ContactModel> contactList) {
        this.contactList = contactList;
    }
}
