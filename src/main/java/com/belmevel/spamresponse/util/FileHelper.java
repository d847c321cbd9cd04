/*
 * Handles files in the app's private storage: it resolves and creates directories through
 * Context.getDir, writes and reads text files, keeps an appending log file, and deletes matching
 * encrypted and decrypted SMS files. The static helpers hold no state and are called directly,
 * while the log and listing methods are instance methods reached through the getInstance
 * singleton. The log path is files/LOG_DIR/ plus Constants.LOG_FILE, the "InstanceID" preference
 * and ".txt". writeLog, getLogFile and checkLogFile each rebuild that path the same way, so they
 * point at one file only while that preference stays the same.
 */
package com.belmevel.spamresponse.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileHelper {

    /**
     * Created on the first getInstance call and returned to every later caller.
     */
    private static FileHelper mFileHelperInstance;

    private FileHelper() {
    }

    public static FileHelper getInstance() {
        if (mFileHelperInstance == null) mFileHelperInstance = new FileHelper();
        return mFileHelperInstance;
    }

    /**
     * Context.getDir already creates the directory when it is absent, so the mkdirs call is a
     * fallback; Android places it in the app's private data area with "app_" prefixed to the name.
     */
    public static File getAppDirectory(Context context, String dirName) {
        File appDirectory = context.getDir(dirName, Context.MODE_PRIVATE);
        if (!appDirectory.exists()) {
            appDirectory.mkdirs();
        }
        return appDirectory;
    }

    /**
     * Only builds the path and creates nothing on disk, so callers such as readDataFromFile and
     * deleteFile check exists() themselves.
     */
    public static File createFileInAppDirectory(Context context, String dirName, String fileName) {
        File appDirectory = getAppDirectory(context, dirName);
        return new File(appDirectory, fileName);
    }

    /**
     * Truncates and overwrites any existing file at the path, encoding content in the platform
     * default charset; failures are printed and never reach the caller, while
     * writeAndUpdateDataToFile appends instead.
     */
    public static void writeDataToFile(String filePath, String content) {
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(filePath);
            fileOutputStream.write(content.getBytes());
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lines are joined with no separator, so a file holding "ab\ncd" comes back as "abcd"; a
     * missing file gives "", and a read error returns whatever lines were read before it.
     */
    public static String readDataFromFile(Context context, String dirName, String filename) {
        String aBuffer = "";
        StringBuilder stringBuilder = new StringBuilder();
        File file = createFileInAppDirectory(context, dirName, filename);
        if (file.exists()) {
            try {
                FileInputStream fIn = new FileInputStream(file);
                InputStreamReader isr = new InputStreamReader(fIn);

                BufferedReader buffreader = new BufferedReader(isr);
                while ((aBuffer = buffreader.readLine()) != null) {
                    stringBuilder.append(aBuffer);
                }
                buffreader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return stringBuilder.toString();
    }

    //get text file data from the app's internal storage
    public static String getTextFileData(Context context, String fileName) {
        //read the entire text file and return data
        StringBuilder returnString = new StringBuilder();
        FileInputStream fIn = null;
        InputStreamReader isr = null;
        BufferedReader input = null;
        try {
            // openFileInput reads from the root of the files directory, not from a getDir
            // directory; a missing file throws FileNotFoundException, which is an IOException, so
            // the method logs and returns "".
            fIn = context.openFileInput(fileName);
            isr = new InputStreamReader(fIn, "UTF-8");
            input = new BufferedReader(isr);
            String line = "";
            while ((line = input.readLine()) != null) {
                // Every line gets "\n" back, so a file holding "a\nb" with no final newline is
                // returned as "a\nb\n".
                returnString.append(line + "\n");
            }
            input.close();
        } catch (IOException e) {
            Log.e("Error!", "Error occured while reading text file from Internal Storage!");
        }
        return returnString.toString();
    }

    /**
     * Prints the full path of each entry to standard output; when listFiles gives null or an empty
     * array nothing is printed.
     */
    public  void getListOfFiles(){
        String path = Environment.getDataDirectory() + "SMS_SPAM_SEND_DIR";
        File directory = new File(path);
        File[] files = directory.listFiles();
        if(files != null && files.length != 0){
            for(int i=0; i<files.length; i++)
            {
                String file = files[i].toString();
                System.out.println(file);
            }
        }
    }

    /**
     * Appends data plus a line break to the log, creating LOG_DIR and the file on first use and
     * starting the file over once it is too large; every failure is printed and swallowed, so
     * logging never throws into the caller.
     */
    public void writeLog(Context context,String data)
    {
        try {
            File file;
            File dir = context.getFilesDir();
            File direct = new File(dir, "LOG_DIR");
            if (!direct.exists()) {
                direct.mkdirs();
            }
            file = new File(direct, Constants.LOG_FILE + SharedPreferenceHelper.getSharedPreferenceString(context,"InstanceID","")+".txt");
            if (!file.exists()) {
                try {
                    file.createNewFile();
                }catch(IOException e){
                    e.printStackTrace();
                }
            } else if (getFileSize(file)>20) {
                // start a fresh log once the file grows beyond 20 MB
                file.delete();
                // getFileSize truncates to whole megabytes, so a 20.9 MB file reads as 20 and the
                // reset happens only once the length reaches 21 MB, 22,020,096 bytes; the
                // recreated file is empty when the append below runs.
                file.createNewFile();
            }
            // The FileWriter opens in append mode so earlier lines stay; the finally block closes
            // the writer, flushing the buffered line, even if the append throws.
            BufferedWriter bw = new BufferedWriter(new FileWriter(file,true));
            try {
                bw.append(data);
                bw.newLine();
            } finally {
                bw.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a content URI for sharing the log through the FileProvider with authority
     * packageName + ".fileprovider"; getUriForFile throws IllegalArgumentException when no
     * provider path covers the file, which is caught and yields null. The file's existence is not
     * checked here, so checkLogFile tells whether there is anything to share.
     */
    public Uri getLogFile(Context context)
    {

        Uri logFileUri =null;
        try
        {
            File dir = context.getFilesDir();
            File direct = new File(dir, "LOG_DIR");
            if (!direct.exists()) {
                direct.mkdirs();
            }
            File file = new File(direct, Constants.LOG_FILE + SharedPreferenceHelper.getSharedPreferenceString(context, "InstanceID", "") + ".txt");

             logFileUri = FileProvider.getUriForFile(
                    context,
                    context.getPackageName() + ".fileprovider", file);

        }
        catch(Exception e){
            e.printStackTrace();
        }
        return logFileUri;
    }

    /**
     * Unlike writeLog and getLogFile this creates no directory; it reports false when the file is
     * absent or any exception occurs.
     */
    public boolean checkLogFile(Context context)
    {

        boolean isLogFilePresent=false;
        try
        {
            File dir = context.getFilesDir();
            File direct = new File(dir, "LOG_DIR");

            File file = new File(direct, Constants.LOG_FILE + SharedPreferenceHelper.getSharedPreferenceString(context, "InstanceID", "") + ".txt");
            if (file.exists())
                isLogFilePresent = true;
            else
                isLogFilePresent = false;
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return isLogFilePresent;
    }

    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts as writable; MEDIA_MOUNTED_READ_ONLY and every other state
        // give false.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    // size in whole megabytes
    public static long getFileSize(File file){
        // Integer division truncates: 1,572,864 bytes (1.5 MB) gives 1, and any file under
        // 1,048,576 bytes gives 0.
        return file.length()/(1024*1024);
    }

    /**
     * Accepts a bare name or a path ending in the decrypted file name and deletes that file and
     * its encrypted twin from SMS_SPAM_SEND_DIR: for "/x/SpamSMSFile_Decr_7.txt" it removes
     * "SpamSMSFile_Decr_7.txt" and "SpamSMSFile_Encr_7.txt". It returns true only when both
     * deletions succeed, so a missing or undeletable file on either side gives false even if the
     * other was removed.
     */
    public static boolean deleteFile(Context context , String fileName){
        boolean status = false;
        Log.v("File Name", " in delete decrypted file:-" + fileName);

        String encryptedFileName = null;

        File encryptedFile;
        File decryptedFile;
        boolean deleteEnSMSFile = false;
        boolean deleteDeSMSFile = false;

        // With no "/" lastIndexOf gives -1, and substring(0) keeps the whole name.
        int decryptedIndex = fileName.lastIndexOf("/");//SpamSMSFile_Decr_
        String decryptedFileName = fileName.substring(decryptedIndex + 1);
        // A name without the "SpamSMSFile_Decr_" marker stays unchanged, so both File objects name
        // the same file; the first delete removes it, the second finds nothing, and the result is
        // false.
        encryptedFileName = decryptedFileName.replace("SpamSMSFile_Decr_", "SpamSMSFile_Encr_");


        encryptedFile = FileHelper.createFileInAppDirectory(context, "SMS_SPAM_SEND_DIR", encryptedFileName);
        decryptedFile = FileHelper.createFileInAppDirectory(context, "SMS_SPAM_SEND_DIR",decryptedFileName);
        Log.v("File Name", " in delete encrypted file:-" + encryptedFileName);
        if (encryptedFile.exists()) {
            Log.v("File Name exists", encryptedFileName+" - true ");

            deleteEnSMSFile = encryptedFile.delete();
            Log.v("File Name en delete", (deleteEnSMSFile ? "true" : "false"));
            if(deleteEnSMSFile){
                CustomLoggerUtility.log(context,"In Delete Utility", "Deleted encrypted file name - "+encryptedFile.getAbsolutePath()+"\n");
            }

        }

        if (decryptedFile.exists()) {
            Log.v("File Name exists", decryptedFileName+" - true ");
            deleteDeSMSFile = decryptedFile.delete();
            Log.v("File Name de delete", (deleteDeSMSFile ? "true" : "false"));
            if(deleteDeSMSFile){
                CustomLoggerUtility.log(context,"In Delete Utility", "Deleted decrypted file name - "+decryptedFile.toString()+ "\n");
            }
        }

        status=(deleteEnSMSFile && deleteDeSMSFile);

        return status;
    }
    public static void writeAndUpdateDataToFile(String filePath, String content) {
        try {
            // Passing true opens the stream in append mode, creating the file if it is missing, so
            // content lands after the existing bytes.
            FileOutputStream fileOutputStream = new FileOutputStream(filePath, true);
            fileOutputStream.write(content.getBytes());
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
