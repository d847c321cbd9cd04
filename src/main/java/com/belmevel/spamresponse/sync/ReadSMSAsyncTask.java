package com.belmevel.spamresponse.sync;

import android.app.Activity;
import android.os.AsyncTask;

import com.belmevel.spamresponse.interfaces.ReadSMSTaskCompleted;
import com.belmevel.spamresponse.model.SMSData;
import com.belmevel.spamresponse.util.SMSUtility;

import java.util.ArrayList;

/**
 * Reads the SMS inbox off the main thread; the listener hears of the start and gets the list on
 * the main thread.
 */
public class ReadSMSAsyncTask extends AsyncTask<Void, Void, ArrayList<SMSData>> {

    /**
     * Must not be null, since onPreExecute and onPostExecute call it without a check.
     */
    private final ReadSMSTaskCompleted mbrListener;
    private final Activity mbrActivity;

    public ReadSMSAsyncTask(ReadSMSTaskCompleted listener, Activity activity) {
        mbrListener = listener;
        mbrActivity = activity;
    }

    @Override
    protected void onPreExecute() {
        // Runs on the main thread before the read begins.
        mbrListener.onTaskStarted();
    }

    @Override
    protected ArrayList<SMSData> doInBackground(Void... voids) {
        // Runs on the background thread. The listener gets the result only in onPostExecute.
        return SMSUtility.getInstance(mbrActivity).getAllSMS(mbrActivity);
    }

    @Override
    protected void onPostExecute(ArrayList<SMSData> smsDataList) {
        mbrListener.onTaskComplete(smsDataList);
    }
}
