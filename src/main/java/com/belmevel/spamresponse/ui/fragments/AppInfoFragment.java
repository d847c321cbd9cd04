/*
 * Builds the app settings screen. It has three switches (contact filtering, sound and
 * notifications) backed by SharedPreferences booleans, and three links that put the usage guide,
 * the FAQs or the contact form on the back stack. Contact filtering shows as on only when its
 * stored flag is set and READ_CONTACTS is granted. Tapping it without that permission reverts the
 * switch and opens a dialog that leads to the system app settings. onResume rechecks the
 * permission; when it is granted and the cached contact list is empty, it shows a blocking spinner
 * and starts a contact fetch, and the fetch callback onFetchContacts dismisses the spinner. Each
 * switch change is reported to analytics through sendEvent.
 */
package com.belmevel.spamresponse.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.belmevel.spamresponse.R;
import com.belmevel.spamresponse.interfaces.FetchContactListener;
import com.belmevel.spamresponse.model.ContactModel;
import com.belmevel.spamresponse.util.AnalyticsUtility;
import com.belmevel.spamresponse.util.PermissionUtil;
import com.belmevel.spamresponse.util.SMSUtility;
import com.belmevel.spamresponse.util.SharedPreferenceHelper;

import java.util.ArrayList;

public class AppInfoFragment extends Fragment implements FetchContactListener {

    private Switch switchContactFiltering;
    /**
     * Holds the result of the READ_CONTACTS check. It is set in onCreateView and refreshed in
     * onResume, so a permission granted in system settings takes effect when the user returns.
     */
    private boolean runtimeContactPermission = false;
    /**
     * Created for each view in onCreateView and made non-cancelable, so it stays up until
     * onFetchContacts or onPause dismisses it.
     */
    private ProgressDialog progressDialog = null;

    //Analytics
    private AnalyticsUtility analyticsUtility;
    /**
     * Fetched once per retained instance and null before the first onCreateView, so the lifecycle
     * hooks check it before use.
     */
    private MobileAnalyticsManager awsAnalytics;

    public static AppInfoFragment createInstance() {
        return new AppInfoFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        analyticsUtility = AnalyticsUtility.getAnalyticsInstance(getActivity().getApplicationContext());
        analyticsUtility.trackScreen(getActivity(), getString(R.string.navigation_menu_app_info));

        // Obtain the shared AMA object.
        if (awsAnalytics == null) {
            awsAnalytics = analyticsUtility.getMobileAnalyticsManager();
        }

        View view = inflater.inflate(R.layout.fragment_app_info, container, false);

        //set contact switch
        runtimeContactPermission = (PermissionUtil.getPermissionStatus((Activity) getContext(),
                Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED);
        switchContactFiltering = view.findViewById(R.id.switch_contact_filtering);

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.progress_dialog_msg_contact));
        progressDialog.setCancelable(false);

        // The stored flag defaults to false. Even a stored true is shown as off when the
        // permission is missing, and the preference itself is left as it is.
        if (SharedPreferenceHelper.getSharedPreferenceBoolean(getContext(), "FILTER_OUT_CONTACT_SMS", false)
                && runtimeContactPermission) {
            switchContactFiltering.setChecked(true);
        } else {
            switchContactFiltering.setChecked(false);
        }

        switchContactFiltering.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // By the time onClick runs, the switch has already toggled, so isChecked reports
                // the state the user chose and the setChecked calls only confirm it.
                if (runtimeContactPermission) {
                    if (switchContactFiltering.isChecked()) {
                        SharedPreferenceHelper.setSharedPreferenceBoolean(getContext(), "FILTER_OUT_CONTACT_SMS", true);
                        // Enabling also sets a separate first-time flag, which disabling never
                        // clears.
                        SharedPreferenceHelper.setSharedPreferenceBoolean(getContext(), "FIRST_TIME_FILTER_OUT_CONTACT_SMS", true);
                        switchContactFiltering.setChecked(true);
                        sendEvent(getString(R.string.action_enable), getString(R.string.event_filter_contact));
                    } else {
                        SharedPreferenceHelper.setSharedPreferenceBoolean(getContext(), "FILTER_OUT_CONTACT_SMS", false);
                        switchContactFiltering.setChecked(false);
                        sendEvent(getString(R.string.action_disable), getString(R.string.event_filter_contact));
                    }
                } else {
                    // Without the permission the toggle is undone and nothing is stored.
                    switchContactFiltering.setChecked(false);
                    showInfoDialog();
                }
            }
        });

        //set sound switch
        final Switch switchSound = view.findViewById(R.id.switch_sound);

        // Sound and notifications default to on when no value has been stored yet.
        if (SharedPreferenceHelper.getSharedPreferenceBoolean(getContext(),
                "APP_SOUND_SETTING", true)) {
            switchSound.setChecked(true);
        } else {
            switchSound.setChecked(false);
        }

        switchSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same toggle-then-store pattern as contact filtering, but with no
                // permission gate.
                if (switchSound.isChecked()) {
                    SharedPreferenceHelper.setSharedPreferenceBoolean(getContext(), "APP_SOUND_SETTING", true);
                    switchSound.setChecked(true);
                    sendEvent(getString(R.string.action_enable), getString(R.string.event_sound_setting));
                } else {
                    SharedPreferenceHelper.setSharedPreferenceBoolean(getContext(), "APP_SOUND_SETTING", false);
                    switchSound.setChecked(false);
                    sendEvent(getString(R.string.action_disable), getString(R.string.event_sound_setting));
                }
            }
        });

        //set notifications switch
        final Switch switchNotification = view.findViewById(R.id.switch_notifications);

        if (SharedPreferenceHelper.getSharedPreferenceBoolean(getContext(),
                "APP_NOTIFICATION_SETTING", true)) {
            switchNotification.setChecked(true);
        } else {
            switchNotification.setChecked(false);
        }

        switchNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (switchNotification.isChecked()) {
                    SharedPreferenceHelper.setSharedPreferenceBoolean(getContext(), "APP_NOTIFICATION_SETTING", true);
                    switchNotification.setChecked(true);
                    sendEvent(getString(R.string.action_enable), getString(R.string.event_notification_setting));
                } else {
                    SharedPreferenceHelper.setSharedPreferenceBoolean(getContext(), "APP_NOTIFICATION_SETTING", false);
                    switchNotification.setChecked(false);
                    sendEvent(getString(R.string.action_disable), getString(R.string.event_notification_setting));
                }
            }
        });

        //using the app
        TextView tvUsingTheApp = view.findViewById(R.id.tv_using_the_app);
        tvUsingTheApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UsingTheApp usingTheApp = new UsingTheApp();
                // Tagged with the full class name, as MainActivity matches back stack names
                // against class names to keep the drawer item checked.
                replaceFragmentStack(R.id.content_frame, usingTheApp, usingTheApp.getClass().getName());
            }
        });

        //FAQs
        TextView tvFAQs = view.findViewById(R.id.tv_faqs);
        tvFAQs.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FAQsFragment faqsFragment = new FAQsFragment();
                        replaceFragmentStack(R.id.content_frame, faqsFragment, faqsFragment.getClass().getName());
                    }
                }
        );

        //contact us
        TextView tvContactUs = view.findViewById(R.id.tv_contact_us);
        tvContactUs.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ContactUsFragment contactUsFragment = new ContactUsFragment();
                        replaceFragmentStack(R.id.content_frame, contactUsFragment, contactUsFragment.getClass().getName());
                    }
                }
        );

        return view;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle(getString(R.string.navigation_menu_app_info));
    }

    /**
     * Adds the fragment on top of the current one instead of replacing it, with an open
     * transition, and records it on the back stack under the same name it uses as its tag. Plain
     * commit() throws if the activity has already saved its state.
     */
    protected void addFragmentStack(int contentFrame, Fragment newFragment, String backstackName) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.add(contentFrame, newFragment, backstackName);
        ft.addToBackStack(backstackName);
        ft.commit();
    }

    /**
     * Replaces whatever is in the container and pushes the step onto the back stack, so Back
     * restores this screen; the name is also the fragment tag. commitAllowingStateLoss lets a
     * click that arrives after the state was saved still go through, at the cost that the
     * transaction may be lost if the activity is later restored.
     */
    protected void replaceFragmentStack(int contentFrame, Fragment newFragment, String backstackName) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(contentFrame, newFragment, backstackName);
        ft.addToBackStack(backstackName);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the analytics manager and the fields across configuration
        // changes.
        setRetainInstance(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume shows it again while the contacts are still loading.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (awsAnalytics != null) {
            awsAnalytics.getSessionClient().pauseSession();
            awsAnalytics.getEventClient().submitEvents();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecked on every resume because the user may have changed the permission in system
        // settings meanwhile. The context is cast to Activity, so the fragment must be hosted by
        // one.
        runtimeContactPermission = (PermissionUtil.getPermissionStatus((Activity) getContext(),
                Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED);
        ArrayList<ContactModel> contactList = SMSUtility.getInstance(getActivity()).getContactList();
        // Fetches only when the permission is granted and the shared contact cache is null or
        // empty. For example, returning with the permission newly granted and no contacts cached
        // shows the spinner and starts the fetch, while a later resume with contacts already
        // loaded skips it.
        if (runtimeContactPermission && (contactList == null || contactList.size() == 0)) {
            progressDialog.show();
            SMSUtility.getInstance(getActivity()).fetchAllContact(this);
        }
        // Repeats the onCreateView rule so the switch turns off if the permission was revoked
        // while the screen was away.
        if (SharedPreferenceHelper.getSharedPreferenceBoolean(getContext(), "FILTER_OUT_CONTACT_SMS", false)
                && runtimeContactPermission) {
            switchContactFiltering.setChecked(true);
        } else {
            switchContactFiltering.setChecked(false);
        }

        if (awsAnalytics != null)
            awsAnalytics.getSessionClient().resumeSession();
    }

    //Send analytics event
    private void sendEvent(String action, String eventName) {
        // Sends each event to both trackers, passing this screen's title alongside the event name
        // and action.
        analyticsUtility.trackEvent_GoogleAnalytics(eventName, getString(R.string.navigation_menu_app_info), action);
        analyticsUtility.reportEvent(eventName, getString(R.string.navigation_menu_app_info), action);
    }

    @Override
    public void onFetchContacts() {
        // Called when the contact fetch finishes; it only dismisses the spinner, and the switch
        // state is left unchanged.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    //if user denied the permission then following dialog will open.
    public void showInfoDialog() {
        // The dialog is non-cancelable, and the contact switch stays off whichever button is
        // pressed.
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.dialog_permission_setting);
        dialog.setCancelable(false);
        Button btnOk = dialog.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setAction(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // A package URI for this app makes ACTION_APPLICATION_DETAILS_SETTINGS open its
                // own settings page, where the contacts permission can be granted. onResume picks
                // up the change when the user returns.
                Uri uri = Uri.fromParts("package",
                        getContext().getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        });
        Button btnCancel = dialog.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
