/*
 * Drives the report-spam SMS list, where each row shows a contact name or number, read-state
 * styling, a selection check mark and, for rows queued for removal, a red undo area. A long press
 * switches on multi-select, and each later tap while multi-select is on forwards the position to
 * the fragment; both act only when a carrier is available. Queuing a row with pendingRemoval posts
 * a runnable that removes it after 4000 ms unless undo cancels it, and removal then hands the
 * message to the fragment's spamSMSReport. Selected rows live in a SparseBooleanArray keyed by
 * adapter position, so remove and updateList shift those keys whenever rows move.
 */
package com.belmevel.spamresponse.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.belmevel.spamresponse.R;
import com.belmevel.spamresponse.model.SMSData;
import com.belmevel.spamresponse.ui.fragments.ReportSpamFragment;
import com.belmevel.spamresponse.util.CommonUtilities;
import com.belmevel.spamresponse.util.CustomLoggerUtility;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Class for SMSAdapter
 */
public class SMSAdapter extends RecyclerView.Adapter {

    private Context mbrContext;
    private ArrayList<SMSData> mbrSMSList;
    /**
     * Messages shown in undo state, looked up with contains and equals, so matching depends on
     * SMSData equality.
     */
    private ArrayList<SMSData> itemsPendingRemoval;
    /**
     * Maps each queued message to its delayed removal runnable so that undo can cancel exactly
     * that callback.
     */
    private HashMap<SMSData, Runnable> pendingRunnables = new HashMap<>();
    private ReportSpamFragment fragment;
    /**
     * Created with the no-argument constructor, so callbacks run on the looper of the thread that
     * built the adapter.
     */
    private Handler handler = new Handler();
    private boolean isMultiSelect = false;
    /**
     * Keys are adapter positions, and only true values are stored, because deselection deletes the
     * key rather than storing false.
     */
    private SparseBooleanArray mbrSelectedItemsIds;

    /**
     * Constructor
     */
    public SMSAdapter(Context context, ArrayList<SMSData> list, ReportSpamFragment reportSpamFragment) {
        mbrContext = context;
        mbrSMSList = list;
        itemsPendingRemoval = new ArrayList<>();
        fragment = reportSpamFragment;
        mbrSelectedItemsIds = new SparseBooleanArray();
    }

    @Override
    public SMSViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_report_spam_sms_view, parent, false);
        return new SMSViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        SMSViewHolder viewHolder = (SMSViewHolder) holder;
        final SMSData listItem = mbrSMSList.get(position);
        // Every visual property is set on each bind because holders are recycled and would
        // otherwise keep another message's styling.
        viewHolder.mbrTvNumber.setVisibility(View.VISIBLE);

        if (listItem.getName() != null && !listItem.getName().isEmpty()) {
            viewHolder.mbrTvNumber.setText(listItem.getName());
            viewHolder.mbrIvContact.setImageResource(R.drawable.ic_profile);
        } else {
            viewHolder.mbrTvNumber.setText(listItem.getNumber());
            viewHolder.mbrIvContact.setImageResource(R.drawable.ic_question_mark);
        }

        viewHolder.mbrTvMessage.setText(listItem.getMessage());
        // A read state of "0" draws both texts in bold black, and any other value draws them in
        // normal grey.
        if(listItem.getReadState().equals("0")) {
            viewHolder.mbrTvNumber.setTypeface(null, Typeface.BOLD);
            viewHolder.mbrTvMessage.setTypeface(null, Typeface.BOLD);
            viewHolder.mbrTvNumber.setTextColor(Color.BLACK);
            viewHolder.mbrTvMessage.setTextColor(Color.BLACK);
        } else {
            viewHolder.mbrTvNumber.setTypeface(null, Typeface.NORMAL);
            viewHolder.mbrTvMessage.setTypeface(null, Typeface.NORMAL);
            viewHolder.mbrTvNumber.setTextColor(ContextCompat.getColor(mbrContext, R.color.colorGrey));
            viewHolder.mbrTvMessage.setTextColor(ContextCompat.getColor(mbrContext, R.color.colorGrey));
        }

        // The listeners capture the position from this bind; remove and updateList call
        // notifyDataSetChanged, so every row is rebound with its new position after a shift.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A plain tap does nothing unless multi-select is already on, and without a
                // carrier it only logs and shows a toast.
                if(CommonUtilities.getInstance(mbrContext).isCarrierAvailable()) {
                    if (isMultiSelect) {
                        CustomLoggerUtility.log(mbrContext, mbrContext.getString(R.string.menu_item_report_spam) + " List", position + " - SMS selected");
                        // If multiple selection is enabled then select item on single click.
                        CustomLoggerUtility.log(mbrContext, mbrContext.getString(R.string.menu_item_report_spam) + " List", "Carrier available");
                        fragment.onListItemSelect(position);
                    }
                } else {
                    CustomLoggerUtility.log(mbrContext, mbrContext.getString(R.string.menu_item_report_spam) + " List", mbrContext.getString(R.string.msg_no_carrier));
                    Toast.makeText(mbrContext, R.string.msg_no_carrier, Toast.LENGTH_LONG).show();
                }
            }
        });
        // A long press sets the multi-select flag and then forwards the position the same way a
        // tap does, and it returns true so the event is consumed.
        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if(CommonUtilities.getInstance(mbrContext).isCarrierAvailable()) {
                    if (!isMultiSelect) {
                        // if multiple selection is not enabled then enable it & select the item on long press.
                        isMultiSelect = true;
                    }
                    CustomLoggerUtility.log(mbrContext, mbrContext.getString(R.string.menu_item_report_spam) + " List", position + " - SMS selected");
                    CustomLoggerUtility.log(mbrContext, mbrContext.getString(R.string.menu_item_report_spam) + " List", "Carrier available");
                    fragment.onListItemSelect(position);
                } else {
                    CustomLoggerUtility.log(mbrContext, mbrContext.getString(R.string.menu_item_report_spam) + " List", mbrContext.getString(R.string.msg_no_carrier));
                    Toast.makeText(mbrContext, R.string.msg_no_carrier, Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });

        // Pending removal takes priority over selection, so a queued row shows the undo state even
        // when its position is selected.
        if (itemsPendingRemoval.contains(listItem)) {
            //Red background to display undo to delete sms
            viewHolder.mbrRlUndo.setBackgroundColor(Color.RED);
            viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(mbrContext, R.color.light_grey));
            //Implementing undo functionality
            viewHolder.mbrButtonUndo.setVisibility(View.VISIBLE);
            viewHolder.mbrButtonUndo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Undo drops the runnable from both the map and the handler before clearing
                    // the pending flag, and it looks the row index up again because rows may have
                    // shifted since this bind.
                    Runnable pendingRemovalRunnable = pendingRunnables.get(listItem);
                    pendingRunnables.remove(listItem);
                    if (pendingRemovalRunnable != null)
                        handler.removeCallbacks(pendingRemovalRunnable);
                    itemsPendingRemoval.remove(listItem);
                    notifyItemChanged(mbrSMSList.indexOf(listItem));
                    CustomLoggerUtility.log(mbrContext, mbrContext.getString(R.string.menu_item_report_spam) + " List", "Undo SMS - " + listItem.getNumber());

                }
            });
        } else {
            if (mbrSelectedItemsIds.get(position)) {
                //White background with check mark to display selection for single/multiple sms selection
                viewHolder.mbrRlUndo.setBackgroundColor(Color.WHITE);
                viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(mbrContext, R.color.light_grey));
                viewHolder.mbrButtonUndo.setVisibility(View.GONE);
                viewHolder.mbrButtonUndo.setOnClickListener(null);
                // Overrides the contact icon set earlier in this bind, so selected rows show a
                // check mark instead.
                viewHolder.mbrIvContact.setImageResource(R.drawable.ic_check_mark);
            } else {
                //White background to display sms
                viewHolder.mbrRlUndo.setBackgroundColor(Color.WHITE);
                viewHolder.itemView.setBackgroundColor(Color.WHITE);
                viewHolder.mbrButtonUndo.setVisibility(View.GONE);
                viewHolder.mbrButtonUndo.setOnClickListener(null);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mbrSMSList != null ? mbrSMSList.size() : 0 ;
    }

    public boolean isPendingRemoval(int position) {
        // An out-of-range position or any other exception is logged and reported as pending,
        // returning true.
        try {
            SMSData item = mbrSMSList.get(position);
            return itemsPendingRemoval.contains(item);
        } catch (Exception e) {
            CustomLoggerUtility.log(mbrContext.getApplicationContext(), SMSAdapter.class.getSimpleName(), e.getLocalizedMessage());
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Method to mark items for removal
     */
    public void pendingRemoval(int position) {
        final SMSData item = mbrSMSList.get(position);
        // A message that is already queued is ignored, so repeated calls never post a second
        // runnable.
        if (!itemsPendingRemoval.contains(item)) {
            itemsPendingRemoval.add(item);
            // this will redraw row in "undo" state
            notifyItemChanged(position);
            // let's create, store and post a runnable to remove the item
            Runnable pendingRemovalRunnable = new Runnable() {
                @Override
                public void run() {
                    // Resolves the index when the timer fires, because earlier removals or
                    // insertions may have moved the message; if it is gone, indexOf gives -1 and
                    // remove returns early.
                    remove(mbrSMSList.indexOf(item));
                }
            };
            handler.postDelayed(pendingRemovalRunnable, 4000);
            pendingRunnables.put(item, pendingRemovalRunnable);
        }
    }

    /**
     * Method to remove items and update the list
     */
    public void remove(int position) {
        // -1 is what indexOf yields for a message no longer in the list, and the delayed runnable
        // can pass that value.
        if(position == -1) {
            return;
        }

        try {
            SMSData item = mbrSMSList.get(position);
            if (itemsPendingRemoval.contains(item)) {
                itemsPendingRemoval.remove(item);
            }
            // A removed row that was selected is dropped from the selection, and the fragment is
            // told through onListItemSelect with -2.
            if (mbrSelectedItemsIds.get(position)) {
                mbrSelectedItemsIds.delete(position);
                fragment.onListItemSelect(-2);
            }
            if (mbrSMSList.contains(item)) {
                mbrSMSList.remove(position);
                // Selected positions below the removed one move up by one to stay on the same
                // message, starting from the first entry
                for (int idx = 0; idx < mbrSelectedItemsIds.size(); idx++) {
                    // For example, removing position 2 with selection {1, 4} leaves {1, 3}; key 1
                    // stays as it is because it comes before the removed row.
                    int key = mbrSelectedItemsIds.keyAt(idx);
                    if (key > position) {
                        mbrSelectedItemsIds.delete(key);
                        mbrSelectedItemsIds.put(key - 1, true);
                    }
                }
                notifyItemRemoved(position);
                notifyDataSetChanged();
                CommonUtilities.getInstance(mbrContext).playSound();
            }
            CustomLoggerUtility.log(mbrContext, mbrContext.getString(R.string.menu_item_report_spam) + " List", item.getNumber() + " - SMS removed from list");
            // The fragment gets the report only after the list and selection are updated, and an
            // exception at any earlier step is logged and skips the report.
            fragment.spamSMSReport(item);
        } catch (Exception e) {
            CustomLoggerUtility.log(mbrContext.getApplicationContext(), SMSAdapter.class.getSimpleName(), e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    /**
     * Toggle the selection state of an item.
     *
     * @param position Position of the item to toggle the selection state
     */
    public void toggleSelection(int position) {
        // A missing key reads as false, so the first toggle of a position selects it and the next
        // toggle deselects it.
        selectView(position, !mbrSelectedItemsIds.get(position));
    }

    /**
     * Remove selected selections
     */
    public void removeSelection() {
        isMultiSelect = false;
        // A fresh array is assigned, so a reference obtained earlier from getSelectedIds keeps the
        // old entries.
        mbrSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    /**
     * Put or delete selected position into SparseBooleanArray
     */
    public void selectView(int position, boolean value) {
        // Selecting stores true and deselecting deletes the key, which keeps getSelectedCount
        // equal to the number of selected rows.
        if(value) {
            mbrSelectedItemsIds.put(position, value);
        } else {
            mbrSelectedItemsIds.delete(position);
            CustomLoggerUtility.log(mbrContext, mbrContext.getString(R.string.menu_item_report_spam) + " List", position + " - item deselect from list");
        }
        notifyDataSetChanged();
    }

    /**
     * Get total selected count
     */
    public int getSelectedCount() {
        return mbrSelectedItemsIds.size();
    }

    /**
     * Return all selected ids
     */
    public SparseBooleanArray getSelectedIds() {
        return mbrSelectedItemsIds;
    }

    public void updateList(SMSData smsData) {
        // The new message goes to the top, so every existing row moves down by one position.
        mbrSMSList.add(0, smsData);
        notifyDataSetChanged();
        if(getSelectedCount() > 0) {
            // With selection {0, 1}, key 1 becomes 2 first and then key 0 becomes 1, giving {1,
            // 2}; walking forward would write the new key 1 before the old key 1 was read.
            SparseBooleanArray selectedIds = getSelectedIds();
            // Shift selected positions down by one, starting from the last entry
            for(int idx=selectedIds.size() - 1; idx>=0; idx--) {
                if(selectedIds.valueAt(idx)) {
                    int key = selectedIds.keyAt(idx);
                    mbrSelectedItemsIds.delete(key);
                    notifyDataSetChanged();
                    mbrSelectedItemsIds.put(key + 1, true);
                    notifyDataSetChanged();
                }
            }
        }
    }

    public void setMultiselect() {
        isMultiSelect = true;
    }

    public ArrayList<SMSData> getUpdatedList() {
        return mbrSMSList;
    }

    /**
     * Returns the live pending list, not a copy.
     */
    public ArrayList<SMSData> getPendingSpamList() {
        return itemsPendingRemoval;
    }

    public void setPendingSpamList(ArrayList<SMSData> list) {
        // Replaces the pending list by reference, and the loop triggers a redraw only when some
        // listed message equals a pending one.
        this.itemsPendingRemoval = list;
        for (int i = 0; i < mbrSMSList.size(); i++) {
            SMSData s = mbrSMSList.get(i);
            for(int j=0 ; j<itemsPendingRemoval.size() ; j++) {
                SMSData sd1 = itemsPendingRemoval.get(j);
                if(s.equals(sd1)) {
                    notifyDataSetChanged();
                }
            }
        }
    }
}
