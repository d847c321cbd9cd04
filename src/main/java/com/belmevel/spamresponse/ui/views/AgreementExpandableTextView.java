package com.belmevel.spamresponse.ui.views;

import android.content.Context;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.belmevel.spamresponse.interfaces.ExpandableStatus;

/**
 * Text view that shows its text cut to a few lines or whole; a tap switches between the two.
 */
public class AgreementExpandableTextView extends AppCompatTextView {

    private static final int COLLAPSED_MAX_LINES = 4;

    public AgreementExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the text as the array says for this position (true = expanded, missing = collapsed).
     * A tap stores the new state in the same array and hands the array to expandableStatus.
     */
    public void setText(Spanned text, final SparseBooleanArray expandedStatus, final int position,
                        final ExpandableStatus expandableStatus) {
        // The view keeps no state of its own. A view reused for another position therefore shows
        // that position's state from the array.
        setText(text);
        showExpanded(expandedStatus.get(position, false));

        // Replaces any earlier listener, so a reused view toggles only its current position.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean expanded = !expandedStatus.get(position, false);
                expandedStatus.put(position, expanded);
                showExpanded(expanded);
                expandableStatus.onExpand(expandedStatus);
            }
        });
    }

    private void showExpanded(boolean expanded) {
        // Integer.MAX_VALUE means no line limit. The ellipsis is shown only while collapsed.
        setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_MAX_LINES);
        setEllipsize(expanded ? null : TextUtils.TruncateAt.END);
    }
}
