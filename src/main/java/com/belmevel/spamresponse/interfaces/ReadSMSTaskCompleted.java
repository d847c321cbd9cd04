/*
 * Two callbacks: one marks the start of an SMS read, the other delivers the resulting list.
 */
package com.belmevel.spamresponse.interfaces;

import com.belmevel.spamresponse.model.SMSData;

import java.util.ArrayList;

public interface ReadSMSTaskCompleted {

    void onTaskStarted();
    void onTaskComplete(ArrayList<SMSData> smsDataList);

}
