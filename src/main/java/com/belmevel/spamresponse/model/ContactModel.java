package com.belmevel.spamresponse.model;

import java.util.ArrayList;

/**
 * One phone contact: its display name and all of its numbers.
 */
public class ContactModel {

    private final String contactName;
    /**
     * Starts empty. FetchAllContact adds one entry per phone row, so a number listed twice appears
     * twice.
     */
    private final ArrayList<String> contactNumbers = new ArrayList<>();

    public ContactModel(String contactName) {
        this.contactName = contactName;
    }

    public String getContactName() {
        return contactName;
    }

    /**
     * The list itself, so numbers are added to it directly.
     */
    public ArrayList<String> getContactNumbers() {
        return contactNumbers;
    }
}
