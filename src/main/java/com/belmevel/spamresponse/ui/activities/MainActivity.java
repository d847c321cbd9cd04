/*
 * Hosts the app's navigation drawer and shows one content fragment at a time in the content frame,
 * pushing each change onto the back stack under the fragment's class name. Drawer taps and the
 * startup path both go through displaySelectedScreen, which reuses a cached fragment per menu item
 * and hands it to fragmentReplace. A back stack listener reads the top entry's name to keep the
 * checked drawer item in step. From Android M on, the report screen needs READ_SMS first; if it is
 * missing, permissions are requested and onRequestPermissionsResult opens the screen. An SMS
 * receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.belmevel.spamresponse.ui.activities;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.belmevel.spamresponse.R;
import com.belmevel.spamresponse.db.SRADatabase;
import com.belmevel.spamresponse.interfaces.FragmentCallbacks;
import com.belmevel.spamresponse.interfaces.NavigationDrawerController;
import com.belmevel.spamresponse.model.SMSData;
import com.belmevel.spamresponse.receiver.SmsBroadcastReceiver;
import com.belmevel.spamresponse.ui.fragments.AboutFragment;
import com.belmevel.spamresponse.ui.fragments.AppInfoFragment;
import com.belmevel.spamresponse.ui.fragments.ContactUsFragment;
import com.belmevel.spamresponse.ui.fragments.FAQsFragment;
import com.belmevel.spamresponse.ui.fragments.PrivacyPolicyFragment;
import com.belmevel.spamresponse.ui.fragments.ReportHistoryFragment;
import com.belmevel.spamresponse.ui.fragments.ReportSpamFragment;
import com.belmevel.spamresponse.ui.fragments.TermsAndConditionsFragment;
import com.belmevel.spamresponse.ui.fragments.UsingTheApp;
import com.belmevel.spamresponse.util.AnalyticsUtility;
import com.belmevel.spamresponse.util.CommonUtilities;
import com.belmevel.spamresponse.util.CustomLoggerUtility;
import com.belmevel.spamresponse.util.PermissionUtil;
import com.belmevel.spamresponse.util.SMSUtility;

public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, FragmentCallbacks, NavigationDrawerController {

    /**
     * Bundle key under which the fragment manager stores, and later restores, the visible content
     * fragment.
     */
    public static final String KEY_LAST_FRAGMENT = "last_fragment";
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Request code sent with the READ_SMS and READ_CONTACTS request; onRequestPermissionsResult
     * acts only on results that carry this code.
     */
    public static final int MY_PERMISSIONS_REQUEST_READ_SMS = 99;
    /**
     * Set in onStart and not reset anywhere in this class, so instance() returns null until the
     * first start.
     */
    private static MainActivity mMainActivity = null;
    private DrawerLayout mbrDrawer;
    private CommonUtilities commonUtilities = null;
    private AnalyticsUtility mbrAnalyticsUtility;
    /**
     * One cached instance per drawer screen, created lazily in displaySelectedScreen and reused on
     * later selections instead of building a new fragment each time.
     */
    private ReportSpamFragment reportSpamFragment = null;
    private AboutFragment aboutFragment = null;
    private ReportHistoryFragment reportHistoryFragment = null;
    private AppInfoFragment appInfoFragment = null;
    private PrivacyPolicyFragment privacyPolicyFragment = null;
    private TermsAndConditionsFragment termsAndConditionsFragment = null;
    /**
     * The fragment most recently chosen for the content frame; it is saved and restored across
     * recreation and passed to fragmentReplace.
     */
    private Fragment mbrContentFragment = null;
    /**
     * Created with the activity, registered for incoming SMS broadcasts in onCreate and
     * unregistered in onDestroy, so it is registered only while this activity exists.
     */
    private SmsBroadcastReceiver mbrSmsBroadcastReceiver = new SmsBroadcastReceiver();
    NavigationView navigationView;

    /**
     * Gives code that holds no reference to this activity a way to reach members such as
     * updateList; returns null before onStart has run.
     */
    public static MainActivity instance() {
        return mMainActivity;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Published here rather than in onCreate, so instance() stays null while the activity is
        // still being built.
        mMainActivity = this;
    }



    /**
     * Overriding onRestoreInstanceState method
     *
     * @param savedInstanceState {@link Bundle}
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Get back the fragments content from the FragmentManager
        mbrContentFragment = getSupportFragmentManager().getFragment(savedInstanceState, KEY_LAST_FRAGMENT);
    }

    /**
     * Overriding onSaveInstanceState method
     *
     * @param outState {@link Bundle}
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // putFragment only accepts a fragment attached to this manager, so a missing or unadded
        // content fragment is skipped instead of saved.
        if (mbrContentFragment != null && mbrContentFragment.isAdded() && getFragmentManager() != null) {
            getSupportFragmentManager().putFragment(outState, KEY_LAST_FRAGMENT, mbrContentFragment);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Overriding onResume method
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Overriding onPause method
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Overriding onCreate method
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when this window first gets focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_base);

        mbrAnalyticsUtility = AnalyticsUtility.getAnalyticsInstance(getApplicationContext());
        commonUtilities = CommonUtilities.getInstance(getApplicationContext());
        commonUtilities.setNetworkOperatorName();

        // Set up the toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Contacts are preloaded only when READ_CONTACTS is already granted; otherwise
        // onRequestPermissionsResult calls fetchAllContact once the grant arrives.
        boolean brPermissionGranted = (PermissionUtil.getPermissionStatus(MainActivity.this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED);

        if (brPermissionGranted) {
            // Fetch contact with Phone number
            SMSUtility smsUtility = SMSUtility.getInstance(MainActivity.this);
            // A non-null list means contacts were already loaded, for example by SplashActivity,
            // so the fetch is not repeated.
            if (smsUtility.getContactList() == null)
                smsUtility.fetchAllContact(null);
        }

        mbrDrawer = findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's drawer icon to the drawer; syncState runs after
        // registration so the icon matches the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, mbrDrawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mbrDrawer.addDrawerListener(toggle);
        toggle.syncState();

        // Get the Navigation View
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Raised above the other children of the drawer layout so the drawer menu draws and takes
        // touches over the content frame.
        navigationView.bringToFront();
        // Get Navigation Header View
        View headerView = navigationView.getHeaderView(0);
        TextView tvVersionView = headerView.findViewById(R.id.tv_nav_app_name);
        tvVersionView.setText(commonUtilities.fromHtml(getString(R.string.splash_app_name)));


        // Each back stack entry is named after its fragment's class (see fragmentReplace), so the
        // top entry's name tells which screen is visible. For example, popping back to
        // ReportHistoryFragment checks the history item. An empty stack checks the report spam
        // item as the default.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                String strDefaultMenuTitle = ReportSpamFragment.class.getName();
                FragmentManager fragmentManager = getSupportFragmentManager();
                if (fragmentManager.getBackStackEntryCount() > 0) {
                    String strName = fragmentManager.getBackStackEntryAt
                            (fragmentManager.getBackStackEntryCount() - 1).getName();

                    if (!TextUtils.isEmpty(strName))
                        selectNavigationDrawerItem(strName);

                } else if (fragmentManager.getBackStackEntryCount() == 0)
                    selectNavigationDrawerItem(strDefaultMenuTitle);
            }
        });

        // A fresh start has an empty stack and shows the report screen. After recreation the stack
        // is kept, and the report screen is shown again only if no fragment is found under the top
        // entry's tag.
        if (getFragmentCount() == 0) {
            showReportSpamFragment();
        } else if (getCurrentFragment() == null) {
            showReportSpamFragment();
        }

        // Create channel to show notifications.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_LOW));
        }

        // Registered with this activity, since SmsBroadcastReceiver casts its context to Activity.
        registerReceiver(mbrSmsBroadcastReceiver, new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
    }

    /**
     * Below Android M, permissions are granted at install, so the screen opens at once. From M on,
     * it opens only if READ_SMS is held; otherwise the request is made and
     * onRequestPermissionsResult opens the screen after the user answers.
     */
    private void showReportSpamFragment() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSMSContactsPermission())
                displaySelectedScreen(R.id.nav_report_spam);
        } else
            displaySelectedScreen(R.id.nav_report_spam);
    }

    /**
     * Override method of NavigationView.OnNavigationItemSelectedListener
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Returning true marks the tapped item as the selected one in the drawer.
        displaySelectedScreen(item.getItemId());
        return true;
    }

    /**
     * Method for displaying the Fragments on the basis of selected item from Navigation View
     *
     * @param itemId Integer
     */
    private void displaySelectedScreen(int itemId) {
        // handle navigation view item clicks here.
        if (itemId == R.id.nav_report_spam) {
            // Every branch, exit included, logs a menu event before acting.
            trackEvent(getString(R.string.category_menu), getString(R.string.menu_item_report_spam));
            if (reportSpamFragment == null) {
                reportSpamFragment = ReportSpamFragment.createInstance();
            }

            // clearInstance is called each time this item is selected; no other cached screen gets
            // such a call before it is shown.
            reportSpamFragment.clearInstance();
            mbrContentFragment = reportSpamFragment;

        } else if (itemId == R.id.nav_report_history) {
            trackEvent(getString(R.string.category_menu), getString(R.string.navigation_menu_report_history));

            if (reportHistoryFragment == null) {
                reportHistoryFragment = ReportHistoryFragment.createInstance();
            }
            mbrContentFragment = reportHistoryFragment;


        } else if (itemId == R.id.nav_about) {
            trackEvent(getString(R.string.category_menu), getString(R.string.navigation_menu_about));

            if (aboutFragment == null) {
                aboutFragment = AboutFragment.createInstance();
            }
            mbrContentFragment = aboutFragment;


        } else if (itemId == R.id.nav_app_info) {
            trackEvent(getString(R.string.category_menu), getString(R.string.navigation_menu_app_info));

            if (appInfoFragment == null) {
                appInfoFragment = AppInfoFragment.createInstance();
            }

            mbrContentFragment = appInfoFragment;


        } else if (itemId == R.id.nav_privacy_policy) {
            trackEvent(getString(R.string.category_menu), getString(R.string.privacy_policy));

            if (privacyPolicyFragment == null) {
                privacyPolicyFragment = PrivacyPolicyFragment.createInstance();
            }
            mbrContentFragment = privacyPolicyFragment;


        } else if (itemId == R.id.nav_terms_and_conditions) {
            trackEvent(getString(R.string.category_menu), getString(R.string.terms_conditions));

            if (termsAndConditionsFragment == null) {
                termsAndConditionsFragment = TermsAndConditionsFragment.createInstance();
            }
            mbrContentFragment = termsAndConditionsFragment;

        } else if (itemId == R.id.nav_exit) {
            trackEvent(getString(R.string.category_menu), getString(R.string.navigation_menu_exit));
            finish();
        }

        // Stays null until a screen has been chosen or restored, so choosing exit first skips the
        // replace.
        if (mbrContentFragment != null)
            fragmentReplace(mbrContentFragment);

        // The drawer closes after every selection, even when the same screen is chosen again.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
    }

    /**
     * Sending Google Analytics
     *
     * @param category Category to track
     * @param action   Action needs to be passed
     */
    private void trackEvent(String category, String action) {
        // Uses the analyticsUtility field inherited from BaseActivity rather than the
        // mbrAnalyticsUtility set in onCreate; the event name is fixed, and only category and
        // action change.
        analyticsUtility.trackEvent_GoogleAnalytics(getString(R.string.event_menu_click), category,
                action);
    }

    /**
     * Method to select navigation drawer item as per title
     *
     * @param strTitle Display Name of the menu item
     */
    private void selectNavigationDrawerItem(String strTitle) {
        // Compares against the back stack names written by fragmentReplace; a name not listed here
        // leaves the checked item unchanged.
        if (strTitle.equals(ReportSpamFragment.class.getName())) {
            navigationView.setCheckedItem(R.id.nav_report_spam);

        } else if (strTitle.equals(ReportHistoryFragment.class.getName())) {
            navigationView.setCheckedItem(R.id.nav_report_history);

        } else if (strTitle.equals(AboutFragment.class.getName())) {
            navigationView.setCheckedItem(R.id.nav_about);

        } else if (strTitle.equals(AppInfoFragment.class.getName()) ||
                strTitle.equals(UsingTheApp.class.getName()) ||
                strTitle.equals(FAQsFragment.class.getName()) ||
                strTitle.equals(ContactUsFragment.class.getName())) {
            // The app info item also stays checked while UsingTheApp, FAQsFragment or
            // ContactUsFragment is on top.
            navigationView.setCheckedItem(R.id.nav_app_info);

        } else if (strTitle.equals(PrivacyPolicyFragment.class.getName())) {
            navigationView.setCheckedItem(R.id.nav_privacy_policy);

        } else if (strTitle.equals(TermsAndConditionsFragment.class.getName())) {
            navigationView.setCheckedItem(R.id.nav_terms_and_conditions);
        }
    }

    /**
     * Fragment Replace in FragmentLayout
     *
     * @param fragment Fragment instance
     */
    public void fragmentReplace(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Tag and back stack name are both the class name; getFragmentAt finds the fragment by
        // this tag, and the back stack listener uses it to choose the drawer item.
        ft.replace(R.id.content_frame, fragment, fragment.getClass().getName());
        // Every call adds an entry, so choosing the same screen twice puts two entries for it on
        // the stack.
        ft.addToBackStack(fragment.getClass().getName());
        // commitAllowingStateLoss does not throw when called after the state has been saved, but a
        // change committed then may be lost if the activity is recreated.
        ft.commitAllowingStateLoss();
    }

    /**
     * Passes a new message on to the report screen; the message is dropped if that screen has not
     * yet been created in this activity.
     */
    public void updateList(SMSData smsData) {
        if (reportSpamFragment != null) {
            reportSpamFragment.updateList(smsData);
        }
    }

    /**
     * Method to check permission READ SMS and READ CONTACTS
     *
     * @return boolean (true/false)
     */
    public boolean checkSMSContactsPermission() {
        // Only READ_SMS decides the result; READ_CONTACTS is requested along with it but not
        // checked here.
        boolean brResult = true;

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_SMS)
                != PackageManager.PERMISSION_GRANTED)
            brResult = false;

        if (!brResult) {
            // The request is asynchronous: false is returned at once, and the user's answer
            // arrives later in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, permissions,
                    MY_PERMISSIONS_REQUEST_READ_SMS);
        }

        return brResult;
    }

    /**
     * Order matters: onRequestPermissionsResult reads grantResults[0] as READ_SMS and
     * grantResults[1] as READ_CONTACTS.
     */
    String[] permissions = new String[]{
            Manifest.permission.READ_SMS,
            Manifest.permission.READ_CONTACTS
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_SMS:

                // An empty result array means the request was interrupted, for example when the
                // dialog was cancelled; in that case nothing is logged and the report screen is
                // not opened.
                if (grantResults.length > 0) {

                    // Contacts are fetched right after READ_CONTACTS is granted, before the report
                    // screen is opened below.
                    if (grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        SMSUtility.getInstance(MainActivity.this).fetchAllContact(null);

                        // update informative message
                        CustomLoggerUtility.log(getApplicationContext(), TAG,
                                "Permission granted for Manifest.permission.READ_CONTACTS");

                        sendEvent_Permission(getString(R.string.read_contact),
                                getString(R.string.button_title_accept));


                    } else if (grantResults[1] == PackageManager.PERMISSION_DENIED) {

                        Toast.makeText(this, R.string.msg_permission_denied_read_contact, Toast.LENGTH_LONG).show();

                        // update informative message
                        CustomLoggerUtility.log(getApplicationContext(), TAG,
                                "Permission denied for Manifest.permission.READ_CONTACTS");

                        sendEvent_Permission(getString(R.string.read_contact),
                                getString(R.string.button_title_decline));

                    }

                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                        // update informative message
                        CustomLoggerUtility.log(getApplicationContext(), TAG,
                                "Permission granted for Manifest.permission.READ_SMS");

                        sendEvent_Permission(getString(R.string.read_sms),
                                getString(R.string.button_title_accept));

                    } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        // update informative message
                        CustomLoggerUtility.log(getApplicationContext(), TAG,
                                "Permission denied for Manifest.permission.READ_SMS");

                        sendEvent_Permission(getString(R.string.read_sms),
                                getString(R.string.button_title_decline));
                    }

                    // Runs whatever the answers were, so a denial still leads to the report
                    // screen.
                    displaySelectedScreen(R.id.nav_report_spam);
                }
                break;
        }

    }

    private void sendEvent_Permission(String strPermissionTitle, String strSelection) {
        mbrAnalyticsUtility.trackEvent_GoogleAnalytics(getString(R.string.event_permission), strPermissionTitle,
                strSelection);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        // An open drawer takes the first back press; only when the drawer is closed does back move
        // through the fragments.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);

        } else {
            try {
                // With two or more entries, the one below the top is where back returns. For
                // example, with ReportSpam then History on the stack, count - 2 is 0, which is
                // ReportSpam, so that screen is cleared before it reappears.
                if (getSupportFragmentManager().getBackStackEntryCount() >= 2) {

                    // Reset the report screen when going back to it
                    String strBackStackFragmentName = getSupportFragmentManager().getBackStackEntryAt
                            (getSupportFragmentManager().getBackStackEntryCount() - 2).getName();

                    if (strBackStackFragmentName.equals(ReportSpamFragment.class.getName())) {
                        if (reportSpamFragment != null) {
                            reportSpamFragment.clearInstance();
                        }
                    }
                }

            } catch (Exception e) {
                // A failure while reading the stack is only logged, so the back handling below
                // still runs.
                CustomLoggerUtility.log(getApplicationContext(), TAG, e.getLocalizedMessage());
                e.printStackTrace();
            }

            if (getSupportFragmentManager().getBackStackEntryCount() == 1) {

                // If only one fragment is there, so remove the fragment first then exit the app.
                getSupportFragmentManager().popBackStack(getSupportFragmentManager().getBackStackEntryAt(0).getId(),
                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
                super.onBackPressed();

            } else {
                // With no entries, or two or more, the default handling runs and either pops the
                // top entry or leaves the activity.
                super.onBackPressed();
            }
        }
    }

    /**
     * OnFragmentCallBack listener to onBack pressed from fragment
     */
    @Override
    public void onFragmentCallBack() {
        // Fragments send their back actions through the same path as the system back key,
        // including the drawer check and the report screen reset.
        onBackPressed();
    }

    /**
     * Getting number of Fragments in fragment manager
     *
     * @return Count of fragments
     */
    protected int getFragmentCount() {
        // Counts back stack entries, one per fragmentReplace call, not attached fragments.
        return getSupportFragmentManager().getBackStackEntryCount();
    }

    /**
     * Method to get the fragment of the top back stack entry
     *
     * @param index Integer - Index
     * @return Fragment Instance
     */
    private Fragment getFragmentAt(int index) {
        // Reads the name of the top entry and returns the fragment tagged with it in
        // fragmentReplace, or null if none is attached; onCreate calls this only after checking
        // that the stack is not empty.
        String name = getSupportFragmentManager().
                getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
        return getSupportFragmentManager().findFragmentByTag(name);
    }

    /**
     * Method to get the current Fragment
     *
     * @return Fragment
     */
    protected Fragment getCurrentFragment() {
        return getFragmentAt(getFragmentCount() - 1);
    }

    /**
     * Overriding on destroy method to remove database instance
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate; a receiver left registered would keep a
        // reference to this destroyed activity.
        unregisterReceiver(mbrSmsBroadcastReceiver);
        // Close open database connection
        SRADatabase.destroyInstance();
    }

    /**
     * Lock the drawerLayout
     */
    @Override
    public void lockDrawer() {
        // LOCKED_CLOSED keeps the drawer shut and ignores swipes until unlockDrawer is called; the
        // null check covers calls made before onCreate has set mbrDrawer.
        if (mbrDrawer != null)
            mbrDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Unlock the drawerLayout
     */
    @Override
    public void unlockDrawer() {
        // Brings back normal opening by swipe and by toggle after lockDrawer.
        if (mbrDrawer != null)
            mbrDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }
}
