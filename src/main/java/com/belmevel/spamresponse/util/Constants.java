package com.belmevel.spamresponse.util;

/**
 * Names shared by several classes.
 */
public class Constants {

    /**
     * Start of the log file name in files/LOG_DIR; FileHelper adds the InstanceID and ".txt".
     */
    public static final String LOG_FILE = "SRA_Log";
}
