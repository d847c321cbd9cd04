/*
 * On an incoming SMS broadcast, rebuilds the message from its PDUs into one SMSData. If both the
 * contacts and SMS read permissions are granted, the record is handed to MainActivity's list. When
 * the FILTER_OUT_CONTACT_SMS preference is set, messages from senders that match a saved contact
 * are dropped; otherwise a matched contact name is attached to the record. The context is cast to
 * Activity for the permission checks and contact lookup, so the receiver relies on being given an
 * Activity context.
 */
package com.belmevel.spamresponse.receiver;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.belmevel.spamresponse.model.SMSData;
import com.belmevel.spamresponse.ui.activities.MainActivity;
import com.belmevel.spamresponse.util.PermissionUtil;
import com.belmevel.spamresponse.util.SMSUtility;
import com.belmevel.spamresponse.util.SharedPreferenceHelper;

public class SmsBroadcastReceiver extends BroadcastReceiver {

    public static final String SMS_BUNDLE = "pdus";
    private SMSData smsData;

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle intentExtras = intent.getExtras();

        boolean checkContacts = PermissionUtil.getPermissionStatus((Activity) context, Manifest.permission.READ_CONTACTS) == PermissionUtil.PERMISSION_GRANTED;
        boolean checkSms = PermissionUtil.getPermissionStatus((Activity) context, Manifest.permission.READ_SMS) == PermissionUtil.PERMISSION_GRANTED;
        boolean isFilterCheck = SharedPreferenceHelper.getSharedPreferenceBoolean(context, "FILTER_OUT_CONTACT_SMS", false);


        smsData = new SMSData();

        if(intentExtras != null){

            Object[] pdus = (Object[]) intentExtras.get(SMS_BUNDLE);
            // A long message can arrive as several PDUs, and the array is sized to hold one parsed
            // part per PDU.
            SmsMessage[] messages = new SmsMessage[pdus.length];

            // The parts' bodies are joined in order; the sender is that of the last part.
            for(int i = 0; i < messages.length; i++) {

                // From API 23 the format extra (3gpp or 3gpp2) is passed to createFromPdu; older
                // versions use the one-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    String format = intentExtras.getString("format");
                    messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i], format);

                } else {

                    messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                }

                // At i == 0 the body starts fresh, and later parts are appended: for parts "Hel"
                // and "lo" the message becomes "Hello".
                smsData.setMessage((i == 0 ? "" : smsData.getMessage()) + messages[i].getMessageBody().toString());
                smsData.setNumber(messages[i].getOriginatingAddress());
                // The read state is "0", and the time is the receipt time on this device rather
                // than the PDU's own timestamp; both are rewritten with the same values on each
                // pass.
                smsData.setReadState("0");
                smsData.setTime(String.valueOf(System.currentTimeMillis()));
            }

            if(checkSms && checkContacts){

                String contactName = SMSUtility.getInstance((Activity) context).searchForContactName(smsData.getNumber());

                // Passes when filtering is off, or when the sender has no contact name (null or
                // empty); with filtering on, messages from known contacts are dropped.
                if(!isFilterCheck || contactName == null || contactName.isEmpty()) {

                    if ((contactName != null) && (!contactName.isEmpty())) {
                        smsData.setName(contactName);
                    }
                    // Reached only when both permissions were granted; if either is missing, the
                    // message is not added to the list.
                    MainActivity.instance().updateList(smsData);
                }
            }

        }
    }

}
