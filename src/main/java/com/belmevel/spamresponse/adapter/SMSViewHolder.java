/*
 * Holds an SMS row's contact icon, name or number text, message text, undo button and undo
 * background layout. These views are looked up once so that SMSAdapter can restyle recycled rows
 * without repeating findViewById.
 */
package com.belmevel.spamresponse.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmevel.spamresponse.R;

/**
 * Class for SMSViewHolder
 */
public class SMSViewHolder extends RecyclerView.ViewHolder {

    ImageView mbrIvContact;
    TextView mbrTvNumber, mbrTvMessage;
    Button mbrButtonUndo;
    RelativeLayout mbrRlUndo;

    public SMSViewHolder (View itemView) {
        super(itemView);
        mbrIvContact = itemView.findViewById(R.id.iv_sms_contact);
        mbrTvNumber = itemView.findViewById(R.id.tv_number);
        mbrTvMessage = itemView.findViewById(R.id.tv_messge);
        mbrButtonUndo = itemView.findViewById(R.id.btn_undo);
        mbrRlUndo = itemView.findViewById(R.id.rl_undo);
    }
}
