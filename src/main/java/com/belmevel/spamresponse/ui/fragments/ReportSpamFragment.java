/*
 * Lists the device's SMS messages and lets the user report selected or swiped ones as spam.
 * ReadSMSAsyncTask reads the messages and is given this fragment as its listener, so onTaskStarted
 * and onTaskComplete hide the list and then hand the result to setSMSAdapter. Selecting items
 * drives a toolbar action mode. Each report runs on one background executor: it builds delimited
 * report lines, encrypts them to a file, stores history rows and uploads a decrypted copy when
 * online, then updates the list on the main thread. Adapter state is snapshotted in onPause and
 * restored from the saved bundle, so onResume can rebuild the list without reading the SMS again.
 */
package com.belmevel.spamresponse.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;
import com.belmevel.spamresponse.R;
import com.belmevel.spamresponse.adapter.SMSAdapter;
import com.belmevel.spamresponse.db.ReportHistory;
import com.belmevel.spamresponse.db.SRADatabase;
import com.belmevel.spamresponse.interfaces.NavigationDrawerController;
import com.belmevel.spamresponse.interfaces.ReadSMSTaskCompleted;
import com.belmevel.spamresponse.listener.SMSAdapterEmptyObserver;
import com.belmevel.spamresponse.listener.SwipeUtil;
import com.belmevel.spamresponse.model.SMSData;
import com.belmevel.spamresponse.sync.ReadSMSAsyncTask;
import com.belmevel.spamresponse.ui.views.ToolbarActionModeCallback;
import com.belmevel.spamresponse.util.AESHelper;
import com.belmevel.spamresponse.util.AnalyticsUtility;
import com.belmevel.spamresponse.util.CommonUtilities;
import com.belmevel.spamresponse.util.CustomLoggerUtility;
import com.belmevel.spamresponse.util.FileHelper;
import com.belmevel.spamresponse.util.NetworkUtil;
import com.belmevel.spamresponse.util.PermissionUtil;
import com.belmevel.spamresponse.util.SharedPreferenceHelper;
import com.belmevel.spamresponse.util.SparseBooleanArrayParcelable;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements ReadSMSTaskCompleted so it can be passed to ReadSMSAsyncTask as the listener.
 * setRetainInstance in onCreate keeps its fields, including the onPause snapshots, when the
 * activity is recreated.
 */
public class ReportSpamFragment extends Fragment implements ReadSMSTaskCompleted {

    private static final String TAG = "ReportSpamFragment";
    /**
     * Runs the reports one after another, so each report fills and stores its own history list.
     */
    private static final ExecutorService REPORT_EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * The view inflated for this instance. It is reassigned on every onCreateView.
     */
    private View mbrView = null;

    /**
     * Null until a non-empty list is shown, and set back to null by setSMSAdapter when the list is
     * empty, so every user outside the list paths checks it first.
     */
    private SMSAdapter mbrAdapterSMS;
    /**
     * Built in initUI from the recycler and the empty view, and registered on each adapter that
     * setSMSAdapter or updateList creates.
     */
    private SMSAdapterEmptyObserver mbrSMSAdapterObserver;
    /**
     * Non-null only while the selection toolbar is active. onListItemSelect starts and finishes
     * it, and setNullToActionMode clears the reference.
     */
    public ActionMode mbrActionMode;
    ToolbarActionModeCallback toolbarActionModeCallback;

    /**
     * mbrItems is the list the adapter shows. mbrListItemInCurrentContext and
     * mbrUndoSelectionPendingList are snapshots taken in onPause so that onResume can rebuild the
     * adapter without reading the SMS again.
     */
    private ArrayList<SMSData> mbrItems, mbrListItemInCurrentContext, mbrUndoSelectionPendingList;
    /**
     * Keys are list positions. setSMSAdapter feeds them back to onListItemSelect to rebuild the
     * selection.
     */
    private SparseBooleanArray mbrMultipleSelectionSBArray;
    private RecyclerView mbrRecyclerView;
    private NavigationDrawerController mbrDrawer;

    private RelativeLayout mbrRlBottomShareLayout, mbrRlMsgFilterLayout, mbrRlUsageTip;

    private TextView mbrViewEmpty, mbrTvInfo;

    private boolean showProgress = false;
    private ProgressBar mbrProgressBar = null;
    private ProgressDialog mbrProgressDialog = null;

    private Handler mbrHandler;
    /**
     * Replaced by a new list at the start of each report and filled as each report line is built,
     * then passed to SRADatabase.populateHistory.
     */
    private ArrayList<ReportHistory> mbrHistoryArrayList = null;
    /**
     * True while the bottom share bar is up. onResume reads it to show the bar again after the
     * fragment returns.
     */
    private boolean mbrThankYouMsgShown;

    private MobileAnalyticsManager mbrAwsAnalytics;
    private AnalyticsUtility mbrAnalyticsUtility;
    private SRADatabase mbrDBInstance = null;
    private Button mbrBtnYes, mbrBtnNo;

    private ShareDialog shareDialog;
    private CallbackManager callbackManager;
    private ImageView mbrIVFacebook, mbrIVTwitter;

    public static ReportSpamFragment createInstance() {
        return new ReportSpamFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mbrView = inflater.inflate(R.layout.fragment_report_history, container, false);
        mbrDBInstance = SRADatabase.getInMemoryDatabase(getActivity().getApplicationContext());

        mbrHandler = new Handler();
        // The host activity must implement NavigationDrawerController, or this cast throws. The
        // drawer is locked while items are selected.
        mbrDrawer = (NavigationDrawerController) getActivity();
        initUI(mbrView);

        mbrAnalyticsUtility = AnalyticsUtility
                .getAnalyticsInstance(getActivity().getApplicationContext());

        mbrAnalyticsUtility.trackScreen(getActivity(), getString(R.string.title_activity_report_spam));

        // Fetched only once, because the retained instance keeps the manager across view
        // recreation.
        if (mbrAwsAnalytics == null) {
            mbrAwsAnalytics = mbrAnalyticsUtility.getMobileAnalyticsManager();
        }

        /*Facebook Click*/
        mbrIVFacebook = mbrView.findViewById(R.id.iv_fb_icon);
        mbrIVFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (NetworkUtil.isNetworkAvailable(getContext())) {
                            shareOnFacebook();
                        } else {
                            Toast.makeText(getContext(), R.string.no_data_available, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

        /*Twitter Click*/
        mbrIVTwitter = mbrView.findViewById(R.id.iv_twitter_icon);
        mbrIVTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtil.isNetworkAvailable(getContext())) {
                    shareOnTwitter();
                } else {
                    Toast.makeText(getContext(), R.string.no_data_available, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Runs only when the system passed a saved bundle, and it overwrites the retained fields.
        // A key that is missing reads back as null, so a snapshot taken in onPause is replaced by
        // null here.
        if (savedInstanceState != null) {
            mbrMultipleSelectionSBArray = savedInstanceState.getParcelable("MultipleSelectionBooleanArray");
            mbrListItemInCurrentContext = savedInstanceState.getParcelableArrayList("CurrentContextListData");
            mbrUndoSelectionPendingList = savedInstanceState.getParcelableArrayList("UndoPendingList");
            mbrThankYouMsgShown = savedInstanceState.getBoolean("ThankYouShown", false);
        }

        return mbrView;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getActivity().setTitle(getString(R.string.navigation_menu_report_spam));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /**
         * Call this method to set the retain instance state to
         * true, so that recycler view can retain the states.
         */
        setRetainInstance(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The action-mode reference is dropped and the drawer unlocked before saving. The
        // selection itself is written to the bundle below.
        setNullToActionMode();

        if (mbrAdapterSMS != null) {
            SparseBooleanArray selected = mbrAdapterSMS.getSelectedIds();
            // The keys are written only when at least one item is selected. With nothing selected,
            // a restore yields a null selection and a thank-you flag of false.
            if (selected.size() > 0) {
                outState.putParcelable("MultipleSelectionBooleanArray", new SparseBooleanArrayParcelable(selected));
                outState.putBoolean("ThankYouShown", mbrThankYouMsgShown);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Snapshots the list, the selection and the pending-undo items, so onResume can rebuild
        // the same screen without starting a new SMS read.
        if (mbrAdapterSMS != null) {
            SparseBooleanArray selected = mbrAdapterSMS.getSelectedIds();
            mbrMultipleSelectionSBArray = new SparseBooleanArrayParcelable(selected);
            mbrListItemInCurrentContext = mbrAdapterSMS.getUpdatedList();
            mbrUndoSelectionPendingList = mbrAdapterSMS.getPendingSpamList();
        }

        // Pairs with resumeSession in onResume, and flushes queued analytics events while the
        // fragment is not visible.
        if (mbrAwsAnalytics != null) {
            mbrAwsAnalytics.getSessionClient().pauseSession();
            mbrAwsAnalytics.getEventClient().submitEvents();
        }
    }

    private void initUI(View view) {

        mbrViewEmpty = view.findViewById(R.id.empty_view);
        mbrProgressBar = view.findViewById(R.id.pb_spam_report);
        // The dialog is created once per view and cannot be cancelled, so the user cannot dismiss
        // it while a report for the selection is running.
        mbrProgressDialog = new ProgressDialog(getActivity());
        mbrProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mbrProgressDialog.setMessage(getString(R.string.progress_dialog_msg));
        mbrProgressDialog.setCancelable(false);

        mbrRlMsgFilterLayout = view.findViewById(R.id.rl_msg_filter_layout);
        mbrRlUsageTip = view.findViewById(R.id.rlUsageTip);
        mbrRecyclerView = view.findViewById(R.id.recycler_view_report_history);
        // Must follow the lookups of the recycler and the empty view, because the observer is
        // built from both.
        mbrSMSAdapterObserver = new SMSAdapterEmptyObserver(mbrRecyclerView, mbrViewEmpty);

        mbrBtnNo = view.findViewById(R.id.btn_no);
        mbrBtnYes = view.findViewById(R.id.btn_yes);
        mbrTvInfo = view.findViewById(R.id.tv_info);
        mbrRlBottomShareLayout = view.findViewById(R.id.rlBottomShareLayout);

        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());

        /*Twitter initialize*/
        Twitter.initialize(getActivity());

        // The callback manager has to exist before the share dialog registers with it.
        // onActivityResult passes results on to it so the callback below is reached.
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, callback);
    }

    public void showContactFilterDialogAndUserTip() {
        // Only READ_SMS decides the flow here. The READ_CONTACTS result on the next line is not
        // stored.
        boolean isSMSPermissionGranted = PermissionUtil.getPermissionStatus(getActivity(), Manifest.permission.READ_SMS)
                == PackageManager.PERMISSION_GRANTED;
        PermissionUtil.getPermissionStatus((Activity) getContext(), Manifest.permission.READ_CONTACTS);

        if (isSMSPermissionGranted) {
            // The usage tip is shown only when messages can be read, and only until the preference
            // records that it was shown.
            boolean isUserTipShown = SharedPreferenceHelper.getSharedPreferenceBoolean(getContext(), "USER_TOOLTP_SHOWN", false);
            if (!isUserTipShown) {
                showTipLayout();
            }
        }

        final boolean isFirstTimeContactSmsFilter = SharedPreferenceHelper.getSharedPreferenceBoolean(getActivity(), "FIRST_TIME_FILTER_OUT_CONTACT_SMS", false);
        // Runs only on the first pass. It turns the contact-message filter on by default once, so
        // a later choice by the user is not overwritten.
        if (!isFirstTimeContactSmsFilter) {
            SharedPreferenceHelper.setSharedPreferenceBoolean(getActivity(), "FIRST_TIME_FILTER_OUT_CONTACT_SMS", true);
            SharedPreferenceHelper.setSharedPreferenceBoolean(getActivity(), "FILTER_OUT_CONTACT_SMS", true);
        }
    }

    private void showTipLayout() {
        // The preference is stored before the tip appears, so the tip is shown at most once even
        // if the user leaves during the 5 s display.
        SharedPreferenceHelper.setSharedPreferenceBoolean(getContext(), "USER_TOOLTP_SHOWN", true);
        mbrRlMsgFilterLayout.setVisibility(View.GONE);
        mbrRlUsageTip.setVisibility(View.VISIBLE);
        mbrRlUsageTip.bringToFront();

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                slideTopAnimation(mbrRlUsageTip);
            }
        }, 5000);
    }

    private void slideTopAnimation(final View v) {
        // Moves the view up by its own height as measured now. A view that has not been laid out
        // has height 0 and does not move.
        TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, 0.0f, -v.getHeight());
        animation.setDuration(1000);// time duration
        animation.setFillAfter(true);
        v.startAnimation(animation);
        // The visibility is set to GONE when the 1000 ms slide has run, so the slide is seen.
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setVisibility(View.GONE); // hide the viewgroup
            }
        }, 1000);
    }

    public void slideUpFromBottomAnimation() {
        // The flag is set before the animation, so a pause during the 8 s display still brings the
        // bar back in onResume.
        mbrThankYouMsgShown = true;
        mbrRlBottomShareLayout.setVisibility(View.VISIBLE);
        // Starts the bar one full height below its place and slides it up to its layout position.
        TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, mbrRlBottomShareLayout.getHeight(), 0.0f);
        animation.setDuration(1000);// time duration
        //  animation for bottom to top.
        mbrRlBottomShareLayout.startAnimation(animation);
        mbrRlBottomShareLayout.bringToFront();
        // Removing the pending hide before posting keeps only one hide queued. For example,
        // reports 5 s apart keep the bar up until 8 s after the second one.
        mbrHandler.removeCallbacks(hideShareTipBarRunnable);
        mbrHandler.postDelayed(hideShareTipBarRunnable, 8000);
    }

    /**
     * Held in a field so that removeCallbacks in slideUpFromBottomAnimation matches the same
     * Runnable instance.
     */
    private Runnable hideShareTipBarRunnable = new Runnable() {
        @Override
        public void run() {
            mbrThankYouMsgShown = false;
            // Slides the bar down by its height. It is set to GONE only at the animation end, so
            // it does not jump back after sliding out.
            TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, 0.0f, mbrRlBottomShareLayout.getHeight());
            animation.setDuration(1000);// time duration
            //  animation for top to bottom.
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mbrRlBottomShareLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mbrRlBottomShareLayout.startAnimation(animation);
        }
    };

    private void setUpRecyclerView() {
        boolean isSMSPermissionGranted = PermissionUtil.getPermissionStatus(getActivity(), Manifest.permission.READ_SMS)
                == PackageManager.PERMISSION_GRANTED;
        if (isSMSPermissionGranted) {

            // Reads the messages off the main thread. The results come back through onTaskStarted
            // and onTaskComplete of this fragment.
            new ReadSMSAsyncTask(this, getActivity()).execute();

        } else {
            // With no READ_SMS permission, all snapshots are emptied so that an old list or
            // selection cannot be restored later, and the share-bar flag is cleared.
            mbrListItemInCurrentContext = new ArrayList<>();
            if (mbrUndoSelectionPendingList != null && mbrUndoSelectionPendingList.size() > 0)
                mbrUndoSelectionPendingList = new ArrayList<>();

            if (mbrMultipleSelectionSBArray != null && mbrMultipleSelectionSBArray.size() > 0)
                mbrMultipleSelectionSBArray = new SparseBooleanArray();

            mbrThankYouMsgShown = false;
            mbrViewEmpty.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            mbrViewEmpty.setText(R.string.sms_permission_denied);
            mbrViewEmpty.setVisibility(View.VISIBLE);
            // Tapping the underlined message opens this app's system settings page, where the
            // permission can be granted.
            mbrViewEmpty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
                    intent.setData(uri);
                    ReportSpamFragment.this.startActivity(intent);
                }
            });
        }
    }

    /**
     * On item select in the list
     * @param position position of list item
     */
    public void onListItemSelect(int position) {
        // The value -2 means recount only: the selection count is read again without toggling any
        // row.
        if(position != -2) {
            mbrAdapterSMS.toggleSelection(position);
        }

        boolean hasCheckedItems = mbrAdapterSMS.getSelectedCount() > 0;

        // The action mode starts only on the change from zero to one or more selected items. A
        // second selection only updates the count shown.
        if (hasCheckedItems && mbrActionMode == null) {
            // there are some selected items, start the actionMode
            toolbarActionModeCallback = new ToolbarActionModeCallback(
                    getContext(), mbrAdapterSMS, this, mbrItems);

            // The host must be an AppCompatActivity. The callback gets the adapter, this fragment
            // and the current list to act on the selection.
            mbrActionMode = ((AppCompatActivity) getActivity())
                    .startSupportActionMode(toolbarActionModeCallback);

            if (mbrDrawer != null)
                mbrDrawer.lockDrawer();
        } else if (!hasCheckedItems && mbrActionMode != null)
            // there no selected items, finish the actionMode
            mbrActionMode.finish();

        // Keeps the toolbar count in step after every toggle. For example, selecting rows 2 and 5
        // shows "2".
        if (mbrActionMode != null && toolbarActionModeCallback != null)
            toolbarActionModeCallback
                    .setSelectedCount(String.valueOf(mbrAdapterSMS.getSelectedCount()));
    }

    /**
     * Set null to action mode
     */
    public void setNullToActionMode() {
        // Only drops the reference. Any active mode is finished by onListItemSelect or in
        // spamSMSReport.
        if (mbrActionMode != null)
            mbrActionMode = null;

        if (mbrDrawer != null)
            mbrDrawer.unlockDrawer();
    }

    /**
     * Adds the reported SMS to the pending report history list.
     *
     * @param smsData      reported message
     * @param reportedDate date of the report
     */
    private void getReportHistoryData(SMSData smsData, String reportedDate) {
        // A failure here is logged and only the history row is lost. The caller still gets its
        // report line.
        try {
            ReportHistory reportHistory = new ReportHistory();
            reportHistory.id = smsData.getId();
            reportHistory.message = smsData.getMessage();
            reportHistory.name = smsData.getName();
            reportHistory.number = smsData.getNumber();
            reportHistory.dateTime = smsData.getTime();
            reportHistory.imageResourceId = R.drawable.ic_question_mark;
            reportHistory.reportedDate = reportedDate;

            // spamSMSReport creates this list before it builds any line. If a line is built before
            // any report has run, the add throws on the null list, the exception is caught, and no
            // row is kept.
            mbrHistoryArrayList.add(reportHistory);
        } catch (Exception ex) {
            CustomLoggerUtility.log(getContext(), TAG, ex.getLocalizedMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Builds the "|||"-separated report line for an SMS and records it in the history list.
     *
     * @param smsData message to report
     * @return report line ending with a newline
     */
    public String createSMSSpamReportFormat(SMSData smsData) {

        // The line has the form operator|||message time|||number|||message|||UTC
        // now|||KEY_UUID~~~InstanceID, and ends with a newline, so several messages become several
        // lines.
        String strReport = CommonUtilities.getInstance(getActivity()).getNetworkOperatorName();
        strReport += "|||" + smsData.getTime();
        strReport += "|||" + smsData.getNumber();
        // Escapes line breaks, so that a message "Hi" newline "there" stays on one report line as
        // Hi\nthere.
        strReport += "|||" + smsData.getMessage().replace("\n", "\\n");
        strReport += "|||" + CommonUtilities.getInstance(getActivity()).getUTCCurrentDateTime();
        // A missing preference gives an empty string, which leaves an empty field around the ~~~
        // separator.
        strReport += "|||" + SharedPreferenceHelper.getSharedPreferenceString(getContext(), "KEY_UUID", "")
                + "~~~" + SharedPreferenceHelper.getSharedPreferenceString(getContext(), "InstanceID", "");

        strReport += "\n";
        // The history row stores local time from getCurrentDateTime, while the report line carries
        // UTC.
        getReportHistoryData(smsData, CommonUtilities.getInstance(getActivity()).getCurrentDateTime());

        return strReport;
    }

    /**
     * Writes a spam report for the given SMS, or for the selected SMS when it is null,
     * and uploads it when the network is available.
     *
     * @param smsData message to report, or null for the current selection
     */
    public synchronized void spamSMSReport(SMSData smsData) {

        // Returns at once. All file, encryption, database and network work runs on the shared
        // single thread, and each UI change is posted back with runOnUiThread.
        REPORT_EXECUTOR.execute(
                new Runnable() {
                    @Override
                    public void run() {

                        try {
                            // The blocking dialog is shown only for a report on the selection
                            // (smsData null). A single message reported by itself runs without it.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (smsData == null)
                                        mbrProgressDialog.show();
                                }
                            });


                            // The name joins the current time in milliseconds with a device token,
                            // so reports made one after another get distinct file names in
                            // SMS_SPAM_SEND_DIR.
                            final String encryptedFileName = "SpamSMSFile_Encr_" + new Date().getTime() + CommonUtilities.getInstance(getContext()).getFileManufactureModelToken() + ".txt";
                            File encryptedFileDirectory = FileHelper.createFileInAppDirectory(getContext(), "SMS_SPAM_SEND_DIR", encryptedFileName);

                            CustomLoggerUtility.log(getContext(), getContext().getString(R.string.menu_item_report_spam) + " List", "Created Encrypted file as " + encryptedFileName + "\n on path - \n " + encryptedFileDirectory.getAbsolutePath() + "\n");

                            String strReport = "";
                            final ArrayList<SMSData> reportedItems = new ArrayList<>();
                            mbrHistoryArrayList = new ArrayList<>();

                            // A non-null smsData reports only that one message. Otherwise every
                            // selected row is reported and collected for removal.
                            if (smsData != null) {

                                strReport += createSMSSpamReportFormat(smsData);
                            } else {
                                if (mbrAdapterSMS != null) {
                                    SparseBooleanArray selected = mbrAdapterSMS
                                            .getSelectedIds();
                                    // The loop walks the selection from the highest key down.
                                    // SparseBooleanArray keeps its keys in ascending order. For
                                    // example, with keys {1,4}, 4 is reported and then 1.
                                    for (int ii = selected.size() - 1; ii >= 0; ii--) {
                                        // If current id is selected report the item via key
                                        if (selected.valueAt(ii)) {
                                            // Each key is an index into mbrItems. Nothing is
                                            // removed from mbrItems in this loop, so every key
                                            // still points at the row that was selected.
                                            SMSData selectedItem = mbrItems.get(selected.keyAt(ii));

                                            strReport += createSMSSpamReportFormat(selectedItem);
                                            // Removed from the list on the UI thread below, where
                                            // the adapter is told at once.
                                            reportedItems.add(selectedItem);
                                        }
                                    }
                                }
                            }

                            CustomLoggerUtility.log(getContext(), getContext().getString(R.string.menu_item_report_spam) + " List", "Created SMS Spam Format is - " + strReport + "\n");

                            // The encrypted file and the history rows are written before the
                            // network check, so they exist whether or not the upload runs.
                            String encryptedString = AESHelper.encryptSpamReportFormat(getContext(), strReport);
                            FileHelper.writeDataToFile(encryptedFileDirectory.toString(), encryptedString);
                            SRADatabase.populateHistory(mbrHistoryArrayList);

                            // Online, the encrypted file is read back and decrypted, and the plain
                            // text is written to a file of the same name with the Decr prefix.
                            // That file is the one uploaded.
                            if (NetworkUtil.isNetworkAvailable(getContext())) {
                                CustomLoggerUtility.log(getContext(), getContext().getString(R.string.menu_item_report_spam) + " List", "Internet Available \n");
                                String encryptedText = FileHelper.readDataFromFile(getContext(), "SMS_SPAM_SEND_DIR", encryptedFileName);
                                String decryptedString = AESHelper.decryptSpamReportFormat(getContext(), encryptedText);

                                String decryptedFileName = encryptedFileName.replace("SpamSMSFile_Encr_", "SpamSMSFile_Decr_");

                                File fileDirectory = FileHelper.createFileInAppDirectory(getContext(), "SMS_SPAM_SEND_DIR", decryptedFileName);
                                CustomLoggerUtility.log(getContext(), getContext().getString(R.string.menu_item_report_spam) + " List", "Created Decrypted file as - " + decryptedFileName + "\n On path - \n " + fileDirectory.getAbsolutePath() + "\n");
                                FileHelper.writeDataToFile(fileDirectory.toString(), decryptedString);
                                CustomLoggerUtility.log(getContext(), getContext().getString(R.string.menu_item_report_spam) + " List", "Write decrypted data to file - " + decryptedFileName + "\n");

                                CustomLoggerUtility.log(getContext(), getContext().getString(R.string.menu_item_report_spam) + " List", "Upload utility get called\n");
                                // An empty decrypted file, for example when nothing was selected,
                                // is not uploaded.
                                if (fileDirectory.length() > 0)
                                    CommonUtilities.getInstance(getContext()).beginUpload(fileDirectory);
                            } else {
                                // Offline, a notification is posted instead of an upload. The
                                // encrypted file stays where it was written.
                                CommonUtilities.getInstance(getContext()).sendNotification(getString(R.string.msg_no_internet_small_msg), 2);
                            }

                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        // Removes the same objects that were taken from mbrItems.
                                        // For a single-message report reportedItems is empty, so
                                        // nothing is removed here.
                                        mbrItems.removeAll(reportedItems);
                                        if (mbrAdapterSMS != null)
                                            mbrAdapterSMS.notifyDataSetChanged();
                                        if (smsData == null) {
                                            if (mbrActionMode != null) {
                                                mbrActionMode.finish();
                                            }
                                        }

                                        // The share bar is shown after every report that reaches
                                        // this point, whether or not it was uploaded.
                                        slideUpFromBottomAnimation();
                                        // The network is checked again here, so the toast reflects
                                        // the state at the time the report finished.
                                        if (!NetworkUtil.isNetworkAvailable(getContext())) {
                                            Toast.makeText(getContext(), R.string.msg_no_internet, Toast.LENGTH_LONG).show();
                                            CustomLoggerUtility.log(getContext(), getContext().getString(R.string.menu_item_report_spam) + " List", getString(R.string.msg_no_internet) + "\n");
                                        }
                                    }
                                });
                            }

                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    mbrProgressDialog.dismiss();
                                }
                            });

                        } catch (Exception e) {

                            // Any failure in the report is logged, the dialog is closed and the
                            // user is told; the selected messages stay in the list.
                            CustomLoggerUtility.log(getContext(), TAG, e.getLocalizedMessage());
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        mbrProgressDialog.dismiss();
                                        Toast.makeText(getContext(), R.string.error_report_spam, Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }
                    }
                });
    }

    /**
     * Enables swipe-to-report on the list.
     */
    private void setSwipeForRecyclerView() {

        // Only a swipe to the right reports a message. The SwipeUtil arguments allow no drag
        // directions.
        SwipeUtil swipeUtil = new SwipeUtil(0, ItemTouchHelper.RIGHT) {
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {

                SMSAdapter adapter = (SMSAdapter) mbrRecyclerView.getAdapter();
                int position = viewHolder.getAdapterPosition();
                CustomLoggerUtility.log(getContext(), getContext().getString(R.string.menu_item_report_spam) + " List", position + " - SMS swiped");

                // Without a carrier, the swipe is refused: a toast is shown and the adapter
                // redraws, which brings the row back into place.
                if (CommonUtilities.getInstance(getContext()).isCarrierAvailable()) {

                    CustomLoggerUtility.log(getContext(), getContext().getString(R.string.menu_item_report_spam) + " List", "Carrier available");

                    // Marks the row as pending removal in the adapter. onPause later snapshots
                    // that state through getPendingSpamList.
                    adapter.pendingRemoval(position);
                } else {

                    CustomLoggerUtility.log(getContext(), getContext().getString(R.string.menu_item_report_spam) + " List", getContext().getString(R.string.msg_no_carrier));

                    Toast.makeText(getContext(), R.string.msg_no_carrier, Toast.LENGTH_LONG).show();
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                int position = viewHolder.getAdapterPosition();
                SMSAdapter adapter = (SMSAdapter) mbrRecyclerView.getAdapter();
                // A row already pending removal returns no swipe directions, so the same message
                // cannot be swiped a second time.
                if (adapter.isPendingRemoval(position)) {
                    return 0;
                }
                return super.getSwipeDirs(recyclerView, viewHolder);
            }
        };
        // A new helper is attached each time the adapter is rebuilt in setSMSAdapter or created in
        // updateList.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeUtil);
        itemTouchHelper.attachToRecyclerView(mbrRecyclerView);
    }

    private void setUpAnimationDecoratorHelper() {
        // While rows animate into place after a removal, this draws a background into the gap they
        // leave.
        mbrRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            // we want to cache this and not allocate anything repeatedly in the onDraw method
            Drawable background;
            boolean initiated;

            private void init() {
                background = new ColorDrawable(0);
                initiated = true;
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

                // The drawable is created lazily on the first draw and then reused for every
                // frame.
                if (!initiated) {
                    init();
                }

                // Nothing extra is drawn unless the item animator is running.
                if (parent.getItemAnimator().isRunning()) {
                    // some items might be animating

                    int left = 0;
                    int right = parent.getWidth();

                    // we find overlapping siblings of the removing item, if any.
                    View lastViewComingDown = null;
                    View firstViewComingUp = null;

                    int top = 0;
                    int bottom = 0;
                    // find relevant translating views
                    int childCount = parent.getLayoutManager().getChildCount();

                    for (int i = 0; i < childCount; i++) {
                        View child = parent.getLayoutManager().getChildAt(i);
                        // A negative translationY means the view is drawn above its layout
                        // position and moving down. The last such view is kept, along with the
                        // first view moving up.
                        if (child.getTranslationY() < 0) {
                            // view is coming down
                            lastViewComingDown = child;
                        } else if (child.getTranslationY() > 0) {
                            // view is coming up
                            if (firstViewComingUp == null) {
                                firstViewComingUp = child;
                            }
                        }
                    }

                    // With both kinds present, the gap runs from the visible bottom of the view
                    // coming down to the visible top of the view going up. For example, a bottom
                    // of 300 with translationY -100 and a top of 400 with translationY 50 give a
                    // gap from 200 to 450.
                    if (lastViewComingDown != null && firstViewComingUp != null) {
                        // views are coming down AND going up to fill the void.
                        top = lastViewComingDown.getBottom() + (int) lastViewComingDown.getTranslationY();
                        bottom = firstViewComingUp.getTop() + (int) firstViewComingUp.getTranslationY();
                    } else if (lastViewComingDown != null) {
                        // views are going down to fill the void
                        top = lastViewComingDown.getBottom() + (int) lastViewComingDown.getTranslationY();

                        bottom = lastViewComingDown.getBottom();
                    } else if (firstViewComingUp != null) {
                        // views are going up to fill the void
                        top = firstViewComingUp.getTop();
                        bottom = firstViewComingUp.getTop() + (int) firstViewComingUp.getTranslationY();
                    }

                    // If no child is translated, top and bottom stay 0, the bounds are empty and
                    // nothing shows.
                    background.setBounds(left, top, right, bottom);
                    background.draw(c);
                }
                super.onDraw(c, parent, state);
            }

        });
    }

    /**
     * Update the list upon notification received.
     *
     * @param smsData message data
     */
    public void updateList(SMSData smsData) {
        // With no adapter yet, the list starts with just this message, and the recycler is wired
        // the same way as in setSMSAdapter. No saved selection or undo state is restored here.
        if (mbrAdapterSMS == null) {
            mbrItems = new ArrayList<>();
            mbrItems.add(smsData);

            mbrAdapterSMS = new SMSAdapter(getActivity(), mbrItems, this);
            mbrAdapterSMS.registerAdapterDataObserver(mbrSMSAdapterObserver);
            mbrRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            mbrRecyclerView.setAdapter(mbrAdapterSMS);
            mbrViewEmpty.setVisibility(View.GONE);
            mbrRecyclerView.setVisibility(View.VISIBLE);

            setSwipeForRecyclerView();
            setUpAnimationDecoratorHelper();
        } else {
            // With an adapter present, the new message is passed on to the adapter.
            mbrAdapterSMS.updateList(smsData);
        }
    }

    /**
     * Called when reading the SMS has finished; shows the list.
     *
     * @param smsList list of SMS
     */
    @Override
    public void onTaskComplete(ArrayList<SMSData> smsList) {
        // Runs when the read finishes. setSMSAdapter also brings back any selection and pending
        // rows that were saved.
        mbrItems = smsList;
        setSMSAdapter(mbrItems);
        mbrProgressBar.setVisibility(View.GONE);
    }

    /**
     * Called when reading the SMS starts; shows the progress bar.
     */
    @Override
    public void onTaskStarted() {
        // The old adapter is detached while reading, so a stale list is not shown or touched
        // during the read.
        mbrProgressBar.setVisibility(View.VISIBLE);
        mbrRecyclerView.setVisibility(View.GONE);
        mbrRecyclerView.setAdapter(null);
        mbrProgressBar.bringToFront();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // && binds tighter than ||, so the snapshot is restored when the pending list is
        // non-empty, or when both the selection and the list snapshot are non-empty. Otherwise the
        // SMS are read again.
        if ((mbrUndoSelectionPendingList != null && mbrUndoSelectionPendingList.size() > 0)
                || (mbrMultipleSelectionSBArray != null && mbrMultipleSelectionSBArray.size() > 0)
                && (mbrListItemInCurrentContext != null && mbrListItemInCurrentContext.size() > 0)) {

            boolean isSMSPermissionGranted = PermissionUtil.getPermissionStatus(getActivity(), Manifest.permission.READ_SMS)
                    == PackageManager.PERMISSION_GRANTED;

            // The permission can be revoked while the fragment is paused, so it is checked again
            // before the snapshot is reused.
            if (isSMSPermissionGranted) {

                mbrItems = mbrListItemInCurrentContext;
                setSMSAdapter(mbrItems);

                if (mbrThankYouMsgShown) {
                    slideUpFromBottomAnimation();
                }

            } else {
                // Same handling as the no-permission branch of setUpRecyclerView: the snapshots
                // are emptied and a tappable message leads to the settings page.
                mbrListItemInCurrentContext = new ArrayList<>();
                if (mbrUndoSelectionPendingList != null && mbrUndoSelectionPendingList.size() > 0)
                    mbrUndoSelectionPendingList = new ArrayList<>();

                if (mbrMultipleSelectionSBArray != null && mbrMultipleSelectionSBArray.size() > 0)
                    mbrMultipleSelectionSBArray = new SparseBooleanArray();

                mbrThankYouMsgShown = false;
                mbrViewEmpty.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
                mbrViewEmpty.setText(R.string.sms_permission_denied);
                mbrViewEmpty.setVisibility(View.VISIBLE);
                mbrViewEmpty.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
                        intent.setData(uri);
                        ReportSpamFragment.this.startActivity(intent);
                    }
                });
            }
        } else {
            // After clearInstance, or when there is no snapshot, this path starts a new SMS read.
            setUpRecyclerView();
        }

        // Runs on every resume, which lets the tip and the first-run filter default apply after
        // the permission has been granted.
        showContactFilterDialogAndUserTip();

        // Pairs with pauseSession in onPause.
        if (mbrAwsAnalytics != null)
            mbrAwsAnalytics.getSessionClient().resumeSession();
    }

    /**
     * A facebook callback listener
     */
    private FacebookCallback<Sharer.Result> callback = new FacebookCallback<Sharer.Result>() {

        @Override
        public void onSuccess(Sharer.Result result) {
            Log.v(TAG, "Successfully posted");
        }

        @Override
        public void onCancel() {
            Log.v(TAG, "Sharing cancelled");
        }

        @Override
        public void onError(FacebookException error) {
            Log.v(TAG, error.getMessage());
        }
    };

    private void shareOnFacebook() {
        try {
            // Nothing is shown when the share dialog cannot display link content. Any exception is
            // logged and not rethrown.
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                // Shares this app's store page, built from the package name, with the share
                // message as the quote.
                ShareLinkContent shareLinkContent = new ShareLinkContent.Builder().setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName()))
                        .setQuote(getString(R.string.share_message))
                        .build();
                shareDialog.show(shareLinkContent);
            }
        } catch (Exception e) {
            CustomLoggerUtility.log(getContext(), TAG, e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    private void shareOnTwitter() {
        // Opens the Twitter composer with the share message followed by this app's store page
        // address.
        new TweetComposer.Builder(getActivity())
                .text(getString(R.string.share_message) + " https://play.google.com/store/apps/details?id=" + getActivity().getPackageName())
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result is passed on to the Facebook callback manager below, so that the share
        // callback receives the outcome.
        super.onActivityResult(requestCode, resultCode, data);
        // FB sdk.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * called to update to adapter
     *
     * @param smsList list of SMS
     */
    public void setSMSAdapter(ArrayList<SMSData> smsList) {

        mbrItems = smsList;
        // A null or empty list leaves no adapter, which means onPause takes no snapshot and
        // onListItemSelect must not be called.
        if (mbrItems != null && mbrItems.size() > 0) {

            mbrRecyclerView.setVisibility(View.VISIBLE);
            // The old adapter is detached before a new one is created over the same list object,
            // so the recycler never holds two adapters.
            mbrRecyclerView.setAdapter(null);
            mbrAdapterSMS = new SMSAdapter(getActivity(), mbrItems, this);
            mbrAdapterSMS.registerAdapterDataObserver(mbrSMSAdapterObserver);
            mbrRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            mbrRecyclerView.setAdapter(mbrAdapterSMS);
            mbrViewEmpty.setVisibility(View.GONE);

            setSwipeForRecyclerView();
            setUpAnimationDecoratorHelper();

            // setMultiselect is called first, then each saved key goes through onListItemSelect,
            // which toggles that row and restarts the action mode with the right count.
            if (mbrMultipleSelectionSBArray != null && mbrMultipleSelectionSBArray.size() > 0) {
                mbrAdapterSMS.setMultiselect();
                for (int i = 0; i < mbrMultipleSelectionSBArray.size(); i++) {
                    onListItemSelect(mbrMultipleSelectionSBArray.keyAt(i));
                }
            }

            if (mbrUndoSelectionPendingList != null && mbrUndoSelectionPendingList.size() > 0) {
                // Gives the adapter back the rows that were swiped but not yet confirmed, so the
                // undo state is shown again.
                mbrAdapterSMS.setPendingSpamList(mbrUndoSelectionPendingList);
            }

        } else {
            // With nothing to show, the adapter is dropped and the empty view takes the place of
            // the list.
            mbrAdapterSMS = null;
            mbrRecyclerView.setAdapter(null);
            mbrViewEmpty.setVisibility(View.VISIBLE);
            mbrRecyclerView.setVisibility(View.GONE);
        }
    }

    private void sendEvent_ReportSpam() {

        // Sends the same report-spam event through both tracking calls of AnalyticsUtility, with
        // an empty label.
        mbrAnalyticsUtility.trackEvent_GoogleAnalytics(getString(R.string.event_report_spam),
                getString(R.string.menu_item_report_spam), "");
        mbrAnalyticsUtility.reportEvent(getString(R.string.event_report_spam),
                getString(R.string.menu_item_report_spam), "");
    }

    private void sendEvent_FilterContact(String sendtoAWS) {

        // Like sendEvent_ReportSpam, but passes the caller's value as the label to both calls.
        mbrAnalyticsUtility.trackEvent_GoogleAnalytics(getString(R.string.event_filter_contact),
                getString(R.string.menu_item_report_spam), sendtoAWS);
        mbrAnalyticsUtility.reportEvent(getString(R.string.event_filter_contact),
                getString(R.string.menu_item_report_spam), sendtoAWS);
    }

    public void clearInstance() {
        // Leaves every snapshot empty and the flag false, so the next onResume fails its restore
        // test and reads the SMS again.
        mbrMultipleSelectionSBArray = new SparseBooleanArrayParcelable();
        mbrListItemInCurrentContext = new ArrayList<>();
        mbrUndoSelectionPendingList = new ArrayList<>();
        mbrThankYouMsgShown = false;
    }
}
