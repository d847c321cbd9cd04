package com.belmevel.spamresponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmevel.spamresponse.db.SRADatabase;
import com.belmevel.spamresponse.ui.activities.MainActivity;
import com.belmevel.spamresponse.util.FileHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.time.Duration;

public class ReportSpamTest extends AppTest {

    private MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static RecyclerView list(MainActivity activity) {
        return activity.findViewById(R.id.recycler_view_report_history);
    }

    /** Drags the row to the right across the screen, as a finger would. */
    private static void swipeRight(RecyclerView list, int position) {
        View row = list.getChildAt(position);
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10 + i * 60, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 610, y, 0));
    }

    @Test
    public void swipedSmsIsReportedAfterTheUndoTime() {
        grantSmsAndContacts();
        inboxSms("1", "+15550100", "Win a prize now", "0");
        inboxSms("2", "+15550101", "Cheap loans", "1");
        MainActivity activity = startMain();
        waitFor(() -> list(activity).getAdapter() != null && list(activity).getChildCount() == 2);
        TextView number = list(activity).getChildAt(0).findViewById(R.id.tv_number);
        assertEquals("+15550100", number.getText().toString());

        swipeRight(list(activity), 0);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> list(activity).getAdapter().getItemCount() == 1);
        File dir = FileHelper.getAppDirectory(app, "SMS_SPAM_SEND_DIR");
        waitFor(() -> dir.listFiles().length > 0);
        System.out.println(java.util.Arrays.toString(dir.listFiles()));
    }
}
