/*
 * Presents a contact form. Its Send button validates the trimmed fields and then opens an email
 * chooser with a prefilled support message, with the app log attached if requested. The chooser is
 * started for a result: on RESULT_OK the form panel is swapped for a thank-you panel, and the
 * fields are cleared for any result with this request code. Clear, Cancel, Send and the
 * attach-logs checkbox each report a click event. The Mobile Analytics session follows onPause and
 * onResume.
 */
package com.belmevel.spamresponse.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.belmevel.spamresponse.MyApplication;
import com.belmevel.spamresponse.R;
import com.belmevel.spamresponse.ui.activities.MainActivity;
import com.belmevel.spamresponse.util.AnalyticsUtility;
import com.belmevel.spamresponse.util.CommonUtilities;
import com.belmevel.spamresponse.util.FileHelper;

public class ContactUsFragment extends Fragment implements View.OnClickListener {

    private RelativeLayout rlMainLayout, rlThankyou;
    private Button btnSend, btnClear, btnCancel;
    private EditText etName, etEmail, etSubject, etMessage;
    private CheckBox attachLogsCheckBox;

    /**
     * Only onActivityResult reads this back, to recognise the chooser's result.
     */
    private static final int SEND_EMAIL_REQUEST_CODE = 100;

    //Analytics
    private AnalyticsUtility analyticsUtility;
    private MobileAnalyticsManager awsAnalytics;

    public static ContactUsFragment createInstance() {
        return new ContactUsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Uses the application object, not the activity, as the analytics context.
        analyticsUtility = AnalyticsUtility.getAnalyticsInstance(MyApplication.getInstance());
        analyticsUtility.trackScreen(getActivity(), getString(R.string.title_contact_us));

        // Obtain the shared AMA object.
        if (awsAnalytics == null) {
            awsAnalytics = analyticsUtility.getMobileAnalyticsManager();
        }

        View view = inflater.inflate(R.layout.fragment_contact_us, container, false);

        initUI(view);

        return view;
    }

    private void initUI(View view) {

        rlMainLayout = view.findViewById(R.id.rl_main_layout);
        rlThankyou = view.findViewById(R.id.rl_thank_you);

        btnSend = view.findViewById(R.id.btn_send);
        btnSend.setOnClickListener(this);

        btnCancel = view.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this);

        btnClear = view.findViewById(R.id.btn_clear);
        btnClear.setOnClickListener(this);

        etName = view.findViewById(R.id.et_name);
        etEmail = view.findViewById(R.id.et_email_address);
        etSubject = view.findViewById(R.id.et_subject);
        etMessage = view.findViewById(R.id.et_message);
        attachLogsCheckBox = view.findViewById(R.id.chk_box);
        attachLogsCheckBox.setOnClickListener(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle(getString(R.string.title_contact_us));
    }

    @Override
    public void onClick(View view) {

        if (view == btnCancel) {
            // The button's visible label is sent as the event action, so changing the label text
            // changes the reported value.
            sendEvent(btnCancel.getText().toString());
            // Leaves the form through MainActivity's fragment callback; the text entered is not
            // cleared first.
            MainActivity.instance().onFragmentCallBack();
        } else if (view == btnClear) {
            clearText();
            sendEvent(btnClear.getText().toString());
        } else if (view == btnSend) {
            String name = etName.getText().toString().trim();
            String emailAddress = etEmail.getText().toString().trim();
            String subject = etSubject.getText().toString().trim();
            String message = etMessage.getText().toString().trim();

            // validateMe shows its own toast on failure, so a false result needs no further
            // handling here.
            if (validateMe(name, emailAddress, subject, message)) {
                sendEvent(btnSend.getText().toString());
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("vnd.android.cursor.dir/email");

                String to = "info@support.example";

                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
                // Every subject gets a fixed prefix ahead of the text the user typed.
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "SRA: " + subject);

                emailIntent.putExtra(Intent.EXTRA_TEXT, getEmailBody(name, emailAddress, message));
                // The attachment is optional: if the box is checked but no log URI comes back, the
                // email is still sent without it.
                if (attachLogsCheckBox.isChecked()) {
                    Uri uri = FileHelper.getInstance().getLogFile(getActivity());
                    if (uri != null) {
                        emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        // setFlags replaces any earlier flags, and addFlags then adds write
                        // access, so the receiving app gets both read and write grants on the log
                        // URI.
                        emailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        emailIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                }
                startActivityForResult(Intent.createChooser(emailIntent, "Send email..."), SEND_EMAIL_REQUEST_CODE);
            }
        } else if (view == attachLogsCheckBox) {
            if (attachLogsCheckBox.isChecked()) {
                // The checked event is recorded before the log check, so it is reported even when
                // the box is then unchecked because no log exists.
                sendEvent(getString(R.string.checked));
                if (!FileHelper.getInstance().checkLogFile(getActivity())) {
                    attachLogsCheckBox.setChecked(false);
                    Toast.makeText(getActivity(), R.string.error_no_log, Toast.LENGTH_LONG).show();
                }
            } else {
                sendEvent(getString(R.string.un_checked));
            }
        }
    }

    /**
     * Builds the body as the name with the email in brackets, a line break, the fixed body text, a
     * blank line and then the message. For example, name Ann and message Hi give four lines, with
     * Ann first and Hi last.
     */
    private String getEmailBody(String userName, String emailAddress, String message) {
        StringBuffer sb = new StringBuffer();
        sb.append(userName);
        sb.append(" (" + emailAddress + ")");
        // Uses the platform line separator rather than a literal newline.
        sb.append(System.getProperty("line.separator"));
        sb.append(getString(R.string.email_body_part));
        sb.append(System.getProperty("line.separator"));
        sb.append(System.getProperty("line.separator"));
        sb.append(message);

        return sb.toString();
    }

    /**
     * Checks in a fixed order and stops at the first failure, each with its own toast. The order
     * is: all four fields blank, then name, email, subject and message empty, and only then the
     * email format. Inputs arrive trimmed, so whitespace counts as empty; for example, name A,
     * email x, subject s and message m pass every emptiness check and fail only the format check.
     */
    private boolean validateMe(String name, String emailAddress, String subject, String message) {

        boolean allFieldBlank = TextUtils.isEmpty(name) && TextUtils.isEmpty(emailAddress) &&
                TextUtils.isEmpty(subject) && TextUtils.isEmpty(message);


        if (allFieldBlank) {
            Toast.makeText(getActivity(), R.string.error_msg_fill_all_details, Toast.LENGTH_LONG).show();
            return false;
        } else if (TextUtils.isEmpty(name)) {
            Toast.makeText(getActivity(), R.string.error_msg_enter_name, Toast.LENGTH_LONG).show();
            return false;
        } else if (TextUtils.isEmpty(emailAddress)) {
            Toast.makeText(getActivity(), R.string.error_msg_email, Toast.LENGTH_LONG).show();
            return false;
        } else if (TextUtils.isEmpty(subject)) {
            Toast.makeText(getActivity(), R.string.error_msg_subject, Toast.LENGTH_LONG).show();
            return false;
        } else if (TextUtils.isEmpty(message)) {
            Toast.makeText(getActivity(), R.string.error_msg__message, Toast.LENGTH_LONG).show();
            return false;
        } else if (!CommonUtilities.getInstance(getActivity()).isEmailValid(emailAddress)) {
            Toast.makeText(getActivity(), R.string.error_msg_invalid_email, Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    private void clearText() {
        etName.setText("");
        etEmail.setText("");
        etSubject.setText("");
        etMessage.setText("");
        // Also unchecks the attach box, so the next send carries no log unless the box is ticked
        // again.
        attachLogsCheckBox.setChecked(false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Fields are cleared for every result of this request, but the thank-you panel replaces
        // the form only on RESULT_OK.
        if (requestCode == SEND_EMAIL_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                rlMainLayout.setVisibility(View.GONE);
                rlThankyou.setVisibility(View.VISIBLE);
            }
            clearText();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (awsAnalytics != null) {
            // Events queued while the form was showing are submitted every time it leaves the
            // foreground.
            awsAnalytics.getSessionClient().pauseSession();
            awsAnalytics.getEventClient().submitEvents();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (awsAnalytics != null)
            awsAnalytics.getSessionClient().resumeSession();
    }

    //Send analytics event
    private void sendEvent(String action) {
        // These events go only to Google Analytics; unlike the settings screen's sendEvent,
        // nothing is passed to reportEvent.
        analyticsUtility.trackEvent_GoogleAnalytics(getString(R.string.event_btn_click), getString(R.string.title_contact_us), action);
    }
}
