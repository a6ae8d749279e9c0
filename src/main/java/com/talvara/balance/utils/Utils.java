/*
 * Static helpers for an Android balance-testing app: log appending with size-based trimming, file
 * copying and checksums, device identification, unit conversions, per-activity preference reads
 * and writes, and conversion of 14-byte sensor samples to and from comma-separated text lines.
 * appendErrorLog trims its file through readFromFileAndDeleteLines, which in turn relies on the
 * three-argument copyFile. Text sample files are loaded by getRawDataFromFile and its variants.
 * These read trimmed non-blank lines and pack them with getByteArrayFromArrayList, the inverse of
 * putByteArrayIntoArrayList. The class holds no mutable state; what calls share lives in files
 * named by Constants or in SharedPreferences.
 */
package com.talvara.balance.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.talvara.balance.Constants;
import com.talvara.balance.R;
import com.talvara.balance.participant.Participant;
import com.talvara.balance.participant.PreviousTestItem;
import com.talvara.balance.sensor.ChosenSensor;
import com.talvara.balance.sensor.ShimmerData;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Objects;

import org.apache.commons.io.FileUtils;

public class Utils {

    public final static String TAG = "Balance:Utils";

    private final static int linesToBeDeleted = 5000;

    /**
     * Joins six string resources into one line. The product name and the version label are joined
     * with no space between them, so any separator there must come from the resources.
     */
    public static String getSoftwareManufacturerString(Context context) {
        String prduct_label = context.getResources().getString(R.string.str_product_label);
        String prduct_name = context.getResources().getString(R.string.str_product_name);
        String application_version_label = context.getResources().getString(R.string.str_application_version_label);
        String application_version_name = context.getResources().getString(R.string.str_application_version_name);
        String application_manufacturer_label = context.getResources().getString(R.string.str_application_manufacturer_label);

        String manufacturer_name = context.getResources().getString(R.string.str_company_name);

        return prduct_label+" "+prduct_name+
                application_version_label+" "+application_version_name+" "+
                application_manufacturer_label+" "+manufacturer_name;

    }

    /**
     * Appends one line "tag,timestamp,text" to the system log file, creating the log folder and
     * file first if either is missing. Failures are only printed as stack traces, never thrown.
     * Unlike appendErrorLog, this file is never size-checked or trimmed. Each call opens and
     * closes its own writer.
     */
    public static void appendLog(String tag,String text)
    {
        // A fresh formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
        // With kk, hours run 1 to 24, so midnight prints as 24.
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy'T'kkmmss", Constants.APPLOCALE);
        Date now = new Date();
        String strDate = sdf.format(now);
        File logFile = new File(Constants.SYSTEMLOGFILE);
        File file = new File(Constants.SYSTEMLOGLOCATION);
        // The folder must exist before createNewFile, which fails with an IOException when the
        // parent directory is missing.
        if (!file.exists())
        {
            try
            {
                file.mkdirs();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        if (!logFile.exists())
        {
            try
            {
                logFile.createNewFile();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        try
        {

            //BufferedWriter for performance, true to set append to file flag
            BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
            buf.append(tag + "," + strDate + "," + text);
            buf.newLine();
            buf.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Moves the file to the temp log path and copies it back to its original path, skipping the
     * first 5000 bytes of the temp copy. It then deletes the temp copy. The result keeps the
     * remaining content in its original order.
     */
    public static void   readFromFileAndDeleteLines(File fileToModify) throws IOException
    {
        File tmpFile = new File(Constants.SYSTEMTEMPLOGFILE);
        // The rename must come first, because opening an output stream on the same path as the
        // input would truncate the data before it could be read.
        fileToModify.renameTo(tmpFile);

        // The copy goes back to the original path in the log folder.
        Utils.copyFile(tmpFile, fileToModify, 5000);

        tmpFile.delete();
    }

    /**
     * Same line format as appendLog, but written to the error log. Failures go to Logcat instead
     * of stderr, and the size is checked before every append.
     */
    public static void appendErrorLog(String tag,String text)
    {
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy'T'kkmmss", Constants.APPLOCALE);
        Date now = new Date();
        String strDate = sdf.format(now);
        File logFile = new File(Constants.SYSTEMERRORLOGFILE);
        File file = new File(Constants.SYSTEMLOGLOCATION);
        if (!file.exists())
        {
            try
            {
                file.mkdirs();
            }
            catch (Exception e)
            {
                Log.e(TAG,"Exception: " + Log.getStackTraceString(e));
            }
        }
        if (!logFile.exists())
        {
            try
            {
                logFile.createNewFile();
            }
            catch (IOException e)
            {
                Log.e(TAG,"Exception: " + Log.getStackTraceString(e));
            }
            // check size of the file every time when we add new log statement
        }

        try
        {
            long fileSizeInBytes = logFile.length();
            // Convert the bytes to Megabytes (1 MB = 1000 * 1000 Bytes)
            long fileSizeInMB = fileSizeInBytes / (1000 * 1000);
            // Integer division means this holds only from 101,000,000 bytes on. A file of
            // 100,999,999 bytes gives 100 and is not trimmed. A missing file has length 0.
            if (fileSizeInMB > 100){
                Utils.readFromFileAndDeleteLines(logFile);
                Log.i(TAG, "log file modified, top 5000 lines removed to make room for  more log statements");
            }

            //BufferedWriter for performance, true to set append to file flag
            BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
            buf.append(tag + "," + strDate + "," + text);
            buf.newLine();
            buf.close();
        }
        catch (IOException e)
        {
            Log.e(TAG,"Exception: " + Log.getStackTraceString(e));
        }
    }

    /**
     * Appends the text alone as one line to the web backup log. The tag argument is not written
     * and no timestamp is added.
     */
    public static void appendWebBackupTimeLog(String tag,String text)
    {
        File logFile = new File(Constants.SYSTEMWEBBACKUPLOGFILE);
        File file = new File(Constants.SYSTEMLOGLOCATION);
        if (!file.exists())
        {
            try
            {
                file.mkdirs();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        if (!logFile.exists())
        {
            try
            {
                logFile.createNewFile();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        try
        {
            //BufferedWriter for performance, true to set append to file flag
            BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
            buf.append(text);
            buf.newLine();
            buf.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Copies the whole source over the destination. Opening the FileOutputStream truncates any
     * existing destination content first. Any IOException, including a missing source, is rethrown
     * as an unchecked RuntimeException, and the output stream is closed in finally.
     */
    public static void copyFile(File sourceFile, File destFile)
    {
        try
        {
            FileOutputStream outStream = new FileOutputStream(destFile);

            try
            {
                FileInputStream inStream = new FileInputStream(sourceFile);

                FileChannel source = inStream.getChannel();

                FileChannel destination = outStream.getChannel();
                destination.transferFrom(source, 0, source.size());

                inStream.close();

            }
            catch (IOException e)
            {
                throw new RuntimeException(e);
            }
            finally
            {
                outStream.close();
            }

        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same copy, but it starts at an offset into the source, and errors are only logged to Logcat.
     * Callers therefore cannot tell a failed copy from a successful one.
     */
    public static void copyFile(File sourceFile, File destFile, int linesToBeDeleted)
    {
        try
        {
            FileOutputStream outStream = new FileOutputStream(destFile);

            try
            {
                FileInputStream inStream = new FileInputStream(sourceFile);

                FileChannel source = inStream.getChannel();

                FileChannel destination = outStream.getChannel();
                // the source content from this position on is written to the start of the destination
                source.position(linesToBeDeleted);
                // transferFrom reads from the source's current position. With an offset of 5000
                // and a 12,000-byte source, the destination receives the last 7,000 bytes, written
                // from its start.
                destination.transferFrom(source, 0, source.size());

                inStream.close();

            }
            catch (IOException e)
            {
                Log.e(TAG,"Exception: " + Log.getStackTraceString(e));
            }
            finally
            {
                outStream.close();
            }

        }
        catch (IOException e)
        {
            Log.e(TAG,"Exception: " + Log.getStackTraceString(e));
        }
    }

    /**
     * Calls the hidden SystemProperties.get(key, default) through reflection, as it is not part of
     * the public SDK. It tries sys.serialnumber first and ril.serialnumber when the first returns
     * the "Error" default. Exceptions are swallowed. If reflection fails the result is "", and if
     * neither key is set the result is the string "Error".
     */
    public static String getDeviceSerialNumber() {
        String serialNumber =  "";

        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class );

            serialNumber = (String)(get.invoke(c, "sys.serialnumber", "Error"));

            if (serialNumber.equals("Error")){
                serialNumber = (String)(get.invoke(c, "ril.serialnumber", "Error"));
            }
        } catch (Exception ignored)

        {}

        return serialNumber;
    }

    /**
     * Capitalizes the manufacturer and appends the model after a space: manufacturer "acme" with
     * model "X1" gives "Acme X1".
     */
    public static String getDeviceModel() {

        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String device_name = capitalize(manufacturer) + " " + model;

        Log.i(TAG,"Device Name " + device_name);

        return device_name;
    }

    /**
     * Turns Wi-Fi on when it is off, then reads the MAC from the current connection info.
     * requireNonNull throws a NullPointerException if the system returns no Wi-Fi service.
     */
    public static String getPhoneMacAddress(Context context) {

        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        Objects.requireNonNull(manager);
        if (!manager.isWifiEnabled()) {
            manager.setWifiEnabled(true);
        }

        WifiInfo info = manager.getConnectionInfo();
        String address = info.getMacAddress();
        return address;
    }


    /**
     * Looks for an interface named wlan0, ignoring case, and formats its hardware address as
     * uppercase hex pairs joined by colons. A wlan0 with no hardware address yields "". An
     * exception, or no wlan0 at all, yields the fixed fallback string.
     */
    public static String getPhoneMacAddress()
    {

        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all){
                if(nif.getName().equalsIgnoreCase("wlan0")){

                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null) {
                        return "";
                    }

                    StringBuilder res1 = new StringBuilder();
                    for (byte b : macBytes)
                    {
                        // Each byte becomes two uppercase hex digits plus a colon, so bytes 0x0A,
                        // 0x1B build "0A:1B:".
                        res1.append(String.format("%02X:",b));
                    }
                    // Drops the trailing colon, giving "0A:1B". The guard covers an empty address
                    // array.
                    if (res1.length() > 0) {
                        res1.deleteCharAt(res1.length() - 1);
                    }
                    return res1.toString();
                }
            }

        } catch (Exception e) {
            appendErrorLog(TAG,"Exception in retrieving phone MAC address" + Log.getStackTraceString(e));
            e.printStackTrace();
            return  "02:00:00:00:00:00"; // default mac address when it cannot be retrieved
        }
        return "02:00:00:00:00:00"; // default mac address when no wlan0 interface is found
    }

    /**
     * Upper-cases only the first character and leaves the rest unchanged. Null or empty input
     * gives "".
     */
    private static String capitalize(String str)
    {
        if (str == null || str.length() == 0) {
            return "";
        }
        char first = str.charAt(0);
        if (Character.isUpperCase(first)) {
            return str;
        } else {
            return Character.toUpperCase(first) + str.substring(1);
        }
    }

    /**
     * Activity.getPreferences opens a preferences file private to the calling activity's class, so
     * a value is only seen by the same activity class that wrote it. The key read is
     * "particpantID", and it gives "" when absent.
     */
    public static String getParticpantIDFromPreferences(AppCompatActivity activity)
    {
        SharedPreferences pref = activity.getPreferences(Context.MODE_PRIVATE);
        return pref.getString("particpantID","");
    }

    /**
     * Builds a date from three ints stored under "dobcalday", "dobcalweek" and "dobyear". The
     * "dobcalweek" value is used as the month argument, which GregorianCalendar counts from 0 for
     * January. Missing keys read as 0.
     */
    public static GregorianCalendar getDOBFromPreferences(AppCompatActivity activity)
    {
        SharedPreferences pref = activity.getPreferences(Context.MODE_PRIVATE);
        int dobDay = pref.getInt("dobcalday",0);
        int dobMonth = pref.getInt("dobcalweek",0);
        int dobYear = pref.getInt("dobyear",0);
        GregorianCalendar dob = new GregorianCalendar(dobYear,dobMonth,dobDay);

        return dob;
    }

    /**
     * Maps the exact strings "MALE" and "FEMALE" to those values, and a missing or empty entry to
     * UNDEFINED. Any other stored string, including a different case, returns null, so callers
     * must handle null.
     */
    public static Participant.Gender getGender(AppCompatActivity activity)
    {
        SharedPreferences pref = activity.getPreferences(Context.MODE_PRIVATE);
        String genderStr = pref.getString("gender","");
        Participant.Gender participantGender = null;

        if (genderStr.equals("MALE"))
            participantGender = Participant.Gender.MALE;

        if (genderStr.equals("FEMALE"))
            participantGender = Participant.Gender.FEMALE;

        if (genderStr.equals(""))
            participantGender = Participant.Gender.UNDEFINED;

        return participantGender;
    }

    /**
     * Reads the float stored under "height" by savePatientProfile, widened to double. It is 0 when
     * absent.
     */
    public static double getHeight(AppCompatActivity activity)
    {
        SharedPreferences pref = activity.getPreferences(Context.MODE_PRIVATE);
        return pref.getFloat("height",0);
    }

    /**
     * Reads the float stored under "weight" by savePatientProfile, widened to double. It is 0 when
     * absent.
     */
    public static double getWeight(AppCompatActivity activity)
    {
            SharedPreferences pref = activity.getPreferences(Context.MODE_PRIVATE);
            return pref.getFloat("weight",0);

    }
    /**
     * Divides by 2.205, so 10 lb gives about 4.535 kg. Kgs2Lbs below multiplies by the same
     * factor.
     */
    public static float Lbs2Kgs(float lbs){
        return lbs / (float) 2.205;
    }
    public static float Kgs2Lbs(float kg){
        return kg * (float) 2.205;
    }
    /**
     * Whole stones come from floor, and the fractional stone times 14 gives pounds. For 70 kg: 70
     * / 6.350293 ≈ 11.0231, giving 11 st and 0.0231 × 14 ≈ 0.32 lb.
     */
    public static float[] Kgs2StLbs(float kg){ // convert to stones
        float st = kg / (float) 6.350293;  // 6.350293 kg per stone
        float fst = (float) Math.floor(st);
        float lb = (st -  fst) *  (float) 14.0;
        return new float[] {fst ,lb} ;
    }
    /**
     * val[0] is stones and val[1] is pounds. 11 st and 0.32 lb give 69.853 + 0.145 ≈ 70.0 kg.
     */
    public static float StLbs2Kgs(float[] val){
        return val[0] * (float) 6.350293 + val[1] * (float) 0.45359236;
    }
    /**
     * Divides the argument by 2.54, so 254 gives 100.
     */
    public static float M2Inches(float meters){
        return meters / (float) 2.54;
    }
    /**
     * Multiplies by 12 and then by 2.54, that is by 30.48, so 5.5 gives 167.64.
     */
    public static float Feet2M2(float heightInFeetsAndInches)
    {
        return heightInFeetsAndInches * (float) 12 * (float) 2.54 ;
    }

    /**
     * For 170 cm: 170 / 30.48 ≈ 5.5774, giving 5 ft and 0.5774 × 12 ≈ 6.93 in.
     */
    public static float[] Cm2FtIn(float cm){

        float feet = cm / (float) 30.48;
        float ffeet = (float) Math.floor(feet);
        float inches = (feet -  ffeet) * (float) 12.0;

        return new float[] {ffeet ,inches} ;
    }
    /**
     * ftIn[0] is feet and ftIn[1] is inches. 5 ft 6.93 in gives 152.4 + 17.6 ≈ 170.0 cm.
     */
    public static float FtIn2Cm(float[] ftIn){
        return ftIn[0] * (float) 30.48 + ftIn[1] * (float) 2.54;
    }

    /**
     * Returns the MD5 of the UTF-8 bytes as lowercase hex, or null if MD5 is unavailable. ORing
     * each byte with 0x100 makes toHexString always yield three digits, and substring(1, 3) keeps
     * the last two. For example, 0x0A becomes "10a" and then "0a".
     */
    private static String MD5(String md5)
    {
        String retVal;
        try {

            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] array = md.digest(md5.getBytes(StandardCharsets.UTF_8));
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; ++i) {
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1, 3));
            }

            retVal = sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            retVal = null;
        }
        return retVal;

    }

    /**
     * Reads the entire file into memory and Base64-encodes it with NO_WRAP, so the result is one
     * line with no line breaks. Path and name are joined with '/'. An IOException, including a
     * missing file, returns "" and is written to the error log.
     */
    public static String getBytesByFilename(String path,String filename)
    {
        String bytesfromfile="";
        // read the whole file and encode it as Base64
        File file = new File(path + '/' + filename);
        try {
            bytesfromfile =  Base64.encodeToString(FileUtils.readFileToByteArray(file), Base64.NO_WRAP);

        } catch (IOException e) {
            Log.e(TAG,"Exception: " + Log.getStackTraceString(e));
            appendErrorLog(TAG, Log.getStackTraceString(e));
        }
        return bytesfromfile;
    }

    /*
     * Get the MD5 Checksum of a given string
     */
    public static String getMD5CheckSumByString(String checksumMe) {
        // A null argument makes MD5 throw a NullPointerException, which is caught here and leaves
        // "". If MD5 is unavailable, the null it returns is passed on.
        String checksum = "";
        try {
            checksum = MD5(checksumMe);
        } catch (Exception ex) {
            Log.e(TAG, "Error getting MD5 Checksum");

        }
        return checksum;

    }

    /**
     * Feeds the file to MD5 in 1024-byte chunks, so the file is never fully loaded, and returns 32
     * lowercase hex characters. Adding 0x100 before toString(..., 16) forces three digits, and
     * substring(1) drops the leading 1, so 0x05 becomes "105" and then "05". Any failure returns
     * "" and logs under the "web backup" tag; a missing file logs only its URI.
     */
    public static String getChecksumByFilename(String path,String filename)
    {
        String checksum = "";
        File file = new File(path + '/' +filename);
        try
        {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            FileInputStream inputStream = new FileInputStream(file);

            int read;
            byte[] buffer = new byte[1024];
            while ((read = inputStream.read(buffer)) != -1)
            {
                messageDigest.update(buffer, 0, read);
            }
            byte[] theDigest = messageDigest.digest();
            StringBuffer stringBuffer = new StringBuffer();
            for (byte tmp : theDigest)
            {
                stringBuffer.append(Integer.toString((tmp & 0xff) + 0x100, 16)
                        .substring(1));
            }

            checksum = stringBuffer.toString();
            Log.i("web backup", "checksum " + checksum);
            inputStream.close();
            } catch (NoSuchAlgorithmException e) {
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                String exceptionAsString = sw.toString();
                Log.e("web backup", exceptionAsString);
            } catch (FileNotFoundException e) {
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                String exceptionAsString = sw.toString();
                Log.e("web backup", "backup file " + file.toURI() + " missing");
            } catch (IOException e) {
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                String exceptionAsString = sw.toString();
                Log.e("web backup", exceptionAsString);
            }
        return checksum;

    }



    /**
     * Creates the external data folder if needed and returns it, or null if it still does not
     * exist. mkdirs returns false for a folder that already exists, so existence is checked
     * instead of its return value. The context argument is not used.
     */
    public static File getInternalStorageFolder(Context context){
        File txtpath = new File(Constants.EXTERNALDATALOCATION);
        txtpath.mkdirs();

        if (!txtpath.exists())
            return  null;
        else
            return txtpath;

    }

    /**
     * Context.getDir creates the private folder on first use and returns the same folder
     * afterwards. Its name is the application-name resource plus "_private".
     */
    public static File getWorkFolder(Context context)  // return work folder for this app
    {
        String n = context.getString(R.string.str_application_name);
        File f = context.getDir(n + "_private" ,Context.MODE_PRIVATE);
        return f;
    }

    /**
     * Adds each given action to a new filter. With no arguments, the filter has no actions.
     */
    public static IntentFilter newFilter(String... actions)
    {
        IntentFilter filter = new IntentFilter();

        for(String action : actions)
        {
            filter.addAction(action);
        }
        return filter;
    }

    /**
     * Returns a new list holding the same item objects in reverse order, and leaves the input list
     * unchanged.
     */
    public  static ArrayList<PreviousTestItem> reverseTestArrayList(ArrayList<PreviousTestItem> items){
        ArrayList<PreviousTestItem> revlist = new ArrayList<>();
        for (int i= items.size()-1; i >= 0 ; i--){
            revlist.add(items.get(i));
        }
        return revlist;
    }

    /**
     * Decodes consecutive 14-byte samples into lines "v0,v1,v2,v3,v4,v5,ldtr" appended to the
     * given list. Bytes 2 to 13 form six pairs, each passed to ShimmerData.twoBytesToShort with
     * the odd-index byte first. Bytes past the last whole sample are ignored, so 30 bytes give two
     * lines.
     */
    public static void putByteArrayIntoArrayList( byte[] rawData, ArrayList<String> rawDataArrayList ) {
        int nsamples = rawData.length/14;

        for (int i =0; i < nsamples; i++)
        {
            int ii = i*14;
            // Masking keeps both bytes in 0..255. Byte 1 becomes the high byte below, so 0x34,
            // 0x12 give 4660, never a negative value.
            short ldtrh  =  (short)((rawData[ii+0] & 0xFF)) ;
            short ldtrl  =  (short)(rawData[ii+1] & 0xFF);

            String line = String.valueOf(ShimmerData.twoBytesToShort(rawData[ii + 3], rawData[ii + 2])) + "," +
                    ShimmerData.twoBytesToShort(rawData[ii + 5], rawData[ii + 4]) + ","  +
                    ShimmerData.twoBytesToShort(rawData[ii + 7], rawData[ii + 6]) + "," +
                    ShimmerData.twoBytesToShort(rawData[ii + 9], rawData[ii + 8]) + "," +
                    ShimmerData.twoBytesToShort(rawData[ii + 11], rawData[ii + 10]) + "," +
                    ShimmerData.twoBytesToShort(rawData[ii + 13], rawData[ii + 12])+","+
                    String.valueOf((ldtrl << 8) + ldtrh);

            rawDataArrayList.add(line);
        }
    }

    /**
     * Inverse of putByteArrayIntoArrayList, producing 14 bytes per line with the low byte at the
     * even index. Each line needs at least seven comma-separated integers, the first six within
     * the short range. Otherwise a NumberFormatException is thrown, or an
     * ArrayIndexOutOfBoundsException when fields are missing.
     */
    public static byte[] getByteArrayFromArrayList(List<String> arrayListtocopy)
    {
        byte[] rawdata = new byte[14* arrayListtocopy.size()];
        for (int i = 0; i <  arrayListtocopy.size(); i++){
            String aLine = arrayListtocopy.get(i);
            String content[] = aLine.split(",");
            short x_acceleration  = Short.valueOf(content[0]);
            short y_acceleration  = Short.valueOf(content[1]);
            short z_acceleration  = Short.valueOf(content[2]);
            short x_gyroscome  = Short.valueOf(content[3]);
            short y_gyroscome  = Short.valueOf(content[4]);
            short z_gyroscome  = Short.valueOf(content[5]);

            // Only the low 16 bits of this field are stored, so 70000 is written as 4464.
            int ldtr = Integer.valueOf(content[6]);

            int ii = i*14;
            rawdata[ii] = (byte)ldtr;        //ldtr lowest byte
            rawdata[ii+1] = (byte)(ldtr>>8);

            rawdata[ii+2] = (byte)x_acceleration ;
            rawdata[ii+3] = (byte)(x_acceleration>>8);
            rawdata[ii+4] = (byte)y_acceleration;;
            rawdata[ii+5] = (byte)(y_acceleration>>8);
            rawdata[ii+6] = (byte)z_acceleration;;
            rawdata[ii+7] = (byte)(z_acceleration>>8);

            rawdata[ii+8] = (byte)x_gyroscome ;
            rawdata[ii+9]= (byte)( x_gyroscome >>8);
            rawdata[ii+10] =  (byte)y_gyroscome;;
            rawdata[ii+11] =  (byte)( y_gyroscome>>8);
            rawdata[ii+12] =  (byte)z_gyroscome;;
            rawdata[ii+13] =  (byte)( z_gyroscome>>8);
        }
        return rawdata;
    }

    /**
     * Parses ".txt" files line by line into 14-byte samples and copies any other file byte for
     * byte into memory. A read error on a text file is logged and rethrown unchecked. A read error
     * on a binary file is logged and returns null.
     */
    public static byte[] getRawDataFromFile(String filename) {
        // The file is either text (.txt, one comma separated sample per line)
        // or raw binary data



        if (filename.endsWith(".txt")) // text version
        {
            List<String> counterArrayList = new ArrayList<>();

            try {
                BufferedReader fileIn      = new BufferedReader(new FileReader(new File(filename)));

                for (String line; (line = fileIn.readLine()) != null; ) {

                    line = line.trim(); // leading and trainting spaces removed

                    // Blank lines are skipped because an empty line would fail to parse in
                    // getByteArrayFromArrayList.
                    if (line.length() > 0) counterArrayList.add(line);
                }
                fileIn.close();

            } catch (IOException e) {
                appendErrorLog(TAG, Log.getStackTraceString(e));
                throw new RuntimeException(e);
            }

            return Utils.getByteArrayFromArrayList(counterArrayList);
        }
        // if you have gone this far then you must have tried to read a binary file
        byte[] rawdatafromfile = null;

        try {

            ByteArrayOutputStream bos = new ByteArrayOutputStream(10000);
            FileChannel src = new FileInputStream(new File(filename)).getChannel();

            // The 10000-byte capacity is only the starting size; the ByteArrayOutputStream grows
            // to hold the whole file.
            src.transferTo(0, src.size(), Channels.newChannel(bos));
            src.close();
            rawdatafromfile = bos.toByteArray();
        } catch (IOException e) {
            Log.e(TAG,"Exception: " + Log.getStackTraceString(e));
            appendErrorLog(TAG,Log.getStackTraceString(e));
            rawdatafromfile = null;
        }

        return rawdatafromfile;

    }
    /**
     * Same as getRawDataFromFile, except a text-file read error returns null instead of throwing,
     * so callers must check for null in both branches. Malformed text lines still throw from
     * getByteArrayFromArrayList.
     */
    public static byte[] getRawDataFromFileSafe(String filename) {
        // The file is either text (.txt, one comma separated sample per line)
        // or raw binary data

        if (filename.endsWith(".txt")) // text version
        {
            List<String> counterArrayList = new ArrayList<>();

            try {
                BufferedReader fileIn      = new BufferedReader(new FileReader(new File(filename)));

                for (String line; (line = fileIn.readLine()) != null; ) {

                    line = line.trim(); // leading and trainting spaces removed

                    if (line.length() > 0) counterArrayList.add(line);
                }
                fileIn.close();

            } catch (IOException e) {
                Log.e(TAG,"Exception: " + Log.getStackTraceString(e));
                appendErrorLog(TAG, Log.getStackTraceString(e));
                return null;
            }

            return Utils.getByteArrayFromArrayList(counterArrayList);
        }
        // if you have gone this far then you must have tried to read a binary file
        byte[] rawdatafromfile = null;

        try {

            ByteArrayOutputStream bos = new ByteArrayOutputStream(10000);
            FileChannel src = new FileInputStream(new File(filename)).getChannel();

            src.transferTo(0, src.size(), Channels.newChannel(bos));
            src.close();
            rawdatafromfile = bos.toByteArray();
        } catch (IOException e) {
            Log.e(TAG,"Exception: " + Log.getStackTraceString(e));
            appendErrorLog(TAG,Log.getStackTraceString(e));
            rawdatafromfile = null;
        }

        return rawdatafromfile;
    }


    /**
     * Builds participantId + "_BAL_PHONE_" + timestamp + ".txt". The timestamp is day, month,
     * four-digit year, a literal T, then hour (1 to 24), minute and second. These name builders
     * use the default locale, not Constants.APPLOCALE.
     */
    public static String getOnBoardSensorFilename(String participantId, Date date){

        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy'T'kkmmss");
        String strDate = sdf.format(date);

        String log_filename = participantId + "_BAL_PHONE" + "_" +   strDate + ".txt";
        return log_filename;
    }

    /**
     * Same timestamp as the on-board name, with the "_BAL_SH_" marker.
     */
    public static String getBalanceExternalSensorFilename(String participantId, Date date){

        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy'T'kkmmss");
        String strDate = sdf.format(date);

        String log_filename = participantId + "_BAL_SH" + "_" +   strDate + ".txt";
        return log_filename;
    }

    /**
     * Same timestamp, with the "_BAL_FTSS_SH_" marker.
     */
    public static String getFtssExternalSensorFilename(String participantId, Date date){

        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy'T'kkmmss");
        String strDate = sdf.format(date);

        String log_filename = participantId + "_BAL_FTSS_SH" + "_" +   strDate + ".txt";
        return log_filename;
    }

    /**
     * Same as getFtssExternalSensorFilename, with "_failed" before the extension.
     */
    public static String getFailedFtssExternalSensorFilename(String participantId, Date date){

        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy'T'kkmmss");
        String strDate = sdf.format(date);

        String log_filename = participantId + "_BAL_FTSS_SH" + "_" +   strDate + "_failed.txt";
        return log_filename;
    }

    /**
     * The timestamp uses an underscore instead of the literal T.
     */
    public static String getFallsHistoryFilename(String participantId, Date date){

        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy_kkmmss");
        String strDate = sdf.format(date);

        String log_filename = participantId + "_BAL_FallsHistory" + "_" +   strDate + ".txt";
        return log_filename;
    }

    /**
     * Same timestamp, with the "_BAL_RESULTS_" marker.
     */
    public static String getBalanceResultsFilename(String participantId, Date date){

        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy'T'kkmmss");
        String strDate = sdf.format(date);

        String log_filename = participantId + "_BAL_RESULTS_" + strDate + ".txt";
        return log_filename;
    }

    /**
     * Same timestamp, with the "_FTSS_RESULTS_" marker and no "_BAL" part.
     */
    public static String getFtssResultsFilename(String participantId, Date date){

        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy'T'kkmmss");
        String strDate = sdf.format(date);

        String log_filename = participantId + "_FTSS_RESULTS_" + strDate + ".txt";
        return log_filename;
    }

    /**
     * Same timestamp, with the "_BAL_FTSS_PHONE_" marker.
     */
    public static String getFTSS_Filename(String participantId,Date date){
        SimpleDateFormat sdf =  new SimpleDateFormat("ddMMyyyy'T'kkmmss");
        String strDate = sdf.format(date);
        String log_filename = participantId + "_BAL_FTSS_PHONE_"  + strDate + ".txt";

        return log_filename;
    }

    /**
     * Same as getFTSS_Filename, with "_failed" before the extension.
     */
    public static String getFailedFTSS_Filename(String participantId,Date date){
        SimpleDateFormat sdf =  new SimpleDateFormat("ddMMyyyy'T'kkmmss");
        String strDate = sdf.format(date);
        String log_filename = participantId + "_BAL_FTSS_PHONE_"  + strDate + "_failed.txt";

        return log_filename;
    }

    /**
     * Produces participant_SH_sensorName_locationTag_timestamp.txt from the chosen sensor's name
     * and location tag.
     */
    public static String getResearchFilename(String participantId,ChosenSensor chosenSensor,Date date) {

        SimpleDateFormat sdf =  new SimpleDateFormat("ddMMyyyy'T'kkmmss");
        String textoptions = "%s_SH_%s_%s_%s.txt";
        String sensorName = chosenSensor.getName();
        String locationTag = chosenSensor.getLocationTag();
        String strDate = sdf.format(date);

        String log_filename = String.format(textoptions, participantId, sensorName, locationTag, strDate);
        return log_filename;
    }

 /**
  * Produces participant_PHONE_timestamp.txt.
  */
 public static String getResearchFilename(String participantId,Date date) {

        SimpleDateFormat sdf =  new SimpleDateFormat("ddMMyyyy'T'kkmmss");
        String textoptions = "%s_PHONE_%s.txt";
        String strDate = sdf.format(date);

        String log_filename = String.format(textoptions, participantId, strDate);
        return log_filename;
    }

    /**
     * Same behaviour as getInternalStorageFolder: creates the external data folder and returns
     * null if it still does not exist.
     */
    public static File getInternalDataStorageFolder(Context context){
        File txtpath = new File(Constants.EXTERNALDATALOCATION);
        txtpath.mkdirs();

        if (!txtpath.exists())
            return  null;
        else
            return txtpath;

    }

    /**
     * Reads the short at idx+16 and idx+17, with the higher index passed first, as in
     * putByteArrayIntoArrayList. rawdata must hold at least idx+18 bytes.
     */
    public static int getGyroY(byte rawdata[],int idx)  // idx: start index of the sample in rawdata
    {
        return ShimmerData.twoBytesToShort(rawdata[idx + 17], rawdata[idx + 16]);
    }

    /**
     * Parses lines as the text branch of getRawDataFromFileSafe does, using the platform default
     * charset. The stream is not closed here, so the caller keeps ownership of it.
     */
    public static byte[] getRawDataFromFileSafe(InputStream is){
        List<String> counterArrayList = new ArrayList<>();

        try {
            InputStreamReader cr = new InputStreamReader(is);

            BufferedReader  reader = new BufferedReader(cr);

            String line;
            while ((line = reader.readLine()) != null) {

                line = line.trim(); // leading and trainting spaces removed

                if (line.length() > 0) counterArrayList.add(line);
            }
        } catch (IOException e) {
            Log.e(TAG,"Exception: " + Log.getStackTraceString(e));
            appendErrorLog(TAG, Log.getStackTraceString(e));
            return null;
        }

        return Utils.getByteArrayFromArrayList(counterArrayList);
    }

    /**
     * Reads the same way but returns the trimmed non-blank lines unparsed, or null on an
     * IOException.
     */
    public static List<String> getRawDataArray(InputStream is){
        List<String> counterArrayList = new ArrayList<>();

        try {
            InputStreamReader cr = new InputStreamReader(is);

            BufferedReader  reader = new BufferedReader(cr);

            String line;
            while ((line = reader.readLine()) != null) {

                line = line.trim(); // leading and trainting spaces removed

                if (line.length() > 0) counterArrayList.add(line);
            }
        } catch (IOException e) {
            Log.e(TAG,"Exception: " + Log.getStackTraceString(e));
            appendErrorLog(TAG, Log.getStackTraceString(e));
            return null;
        }

        return counterArrayList  ;
    }

    /**
     * Returns true for an empty array, since the loop never finds a false.
     */
    public static boolean allTrue(boolean[] finger) {
        for(boolean b : finger) if(!b) return false;
        return true;
    }

    /**
     * Stores the profile in the calling activity's own preferences; getHeight and getWeight read
     * back the float "height" and "weight" keys. commit blocks until the data is written. gender
     * must not be null because toString is called on it, and height and weight are narrowed to
     * float.
     */
    public static void savePatientProfile(AppCompatActivity activity, String participantId, Participant.Gender gender, double height, double weight, int age, String parkinsons, String aid, String stroke){

        SharedPreferences sharedPreferences = activity.getPreferences(activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("participantId",participantId);
        editor.putInt("participantAge",age);
        editor.putString("gender", gender.toString());
        editor.putString("parkinsons", parkinsons);
        editor.putString("stroke", stroke);
        editor.putString("walkingaid", aid);
        editor.putFloat("height", (float) height);
        editor.putFloat("weight", (float) weight);
        editor.commit();
    }

    /**
     * Shows a long toast and cancels it after 2000 ms. new Handler() binds to the calling thread's
     * Looper, so this must run on a thread that has one, normally the main thread.
     */
    public static void toastMessage(Context context, String message) { // not suitable if you need to wait for clikk to close toast
        final Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);

        LinearLayout layout = (LinearLayout) toast.getView();

        toast.show();

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
            }
        }, 2000);
    }

    /**
     * Writes rawdata from position 0. Opening the stream truncates any existing content. Failures
     * are written to the error log and rethrown unchecked.
     */
    static void saveRawFile(File file, byte[] rawdata){
        FileChannel out;
        try {
            out = new FileOutputStream(file).getChannel();

            try {
                InputStream rawDataStream = new ByteArrayInputStream(rawdata);
                ReadableByteChannel rawDataChannel = Channels.newChannel(rawDataStream);

                out.transferFrom(rawDataChannel, 0, rawdata.length);
            } catch (IOException e) {
                appendErrorLog(TAG, Log.getStackTraceString(e));
                throw new RuntimeException(e);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            appendErrorLog(TAG, Log.getStackTraceString(e));
            throw new RuntimeException(e);
        }
    }

    /**
     * The calendar uses the default time zone and locale.
     */
    public static Calendar toCalendar(Date date){
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    /**
     * Subtracts birth year from current year, then takes one off if this year's birthday has not
     * arrived. Born on the 15th of a month and checked on the 10th of the same month 30 years
     * later, the result is 29. On the birthday itself, the full year counts. A future date throws.
     */
    public static int getYearsOfAge(Calendar dateOfBirth) {

        Calendar today = Calendar.getInstance();

        if (dateOfBirth.after(today)) {
            throw new IllegalArgumentException("Can't be born in the future");
        }

        int year1 = today.get(Calendar.YEAR);
        int year2 = dateOfBirth.get(Calendar.YEAR);
        int age = year1 - year2;

        int month1 = today.get(Calendar.MONTH);
        int month2 = dateOfBirth.get(Calendar.MONTH);

        // birthday not reached yet this year
        if (month2 > month1) {
            age--;
        } else if (month1 == month2) {
            int day1 = today.get(Calendar.DAY_OF_MONTH);
            int day2 = dateOfBirth.get(Calendar.DAY_OF_MONTH);
            if (day2 > day1) {
                age--;
            }
        }
        return age;
    }

    /**
     * Recurses into submenus and clears the leaf items. Items that own a submenu are not unchecked
     * themselves.
     */
    public static void unCheckAllMenuItems(Menu menu) {
        final int size = menu.size();
        for (int i = 0; i < size; i++) {
            final MenuItem item = menu.getItem(i);
            if (item.hasSubMenu()) {
                unCheckAllMenuItems(item.getSubMenu());
            } else {
                item.setChecked(false);
            }
        }
    }

    /**
     * Wires the two buttons in the first header view. Close unchecks every menu item and closes
     * all drawers. Exit sends a broadcast with action "ACTION_KILL". Any exception during setup,
     * such as a missing header or button, is only written to the error log and leaves the buttons
     * unwired.
     */
    public static void  initialiseNavDrawerHeaderButtons(NavigationView nDrawer, DrawerLayout mDrawerLayout)
    {
        try {
            View headerLayout = nDrawer.getHeaderView(0); // 0-index header

            final Context localContext = headerLayout.getContext();


            Button close_menu = (Button) headerLayout.findViewById(R.id.id_btn_menu_close);
            close_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Handle navigation view item clicks here.
                    Utils.unCheckAllMenuItems(nDrawer.getMenu());
                    // This will close drawer for menu Item click
                    mDrawerLayout.closeDrawers();
                }
            });

            Button exit_app = (Button) headerLayout.findViewById(R.id.id_btn_exit_app);
            exit_app.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ask the app to shut down
                    localContext.sendBroadcast(new Intent("ACTION_KILL"));

                }
            });
        }
        catch(Exception e){
            appendErrorLog(TAG,Log.getStackTraceString(e));
        }

    }

    /**
     * Formats both dates as dd/MM/yyyy and parses them back, dropping the time of day. They
     * compare equal exactly when they fall on the same calendar day in the default time zone. A
     * null date or any parse failure gives false.
     */
    public static boolean QuestionnaireCompleteToday( Date dateLastBalanceQuestionnaire){
        if (dateLastBalanceQuestionnaire == null) return false;
        boolean retval = true;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", com.talvara.balance.Constants.APPLOCALE);
            Date System_CurrentDate = sdf.parse(sdf.format(new Date()));
            Date QuestionnaireDate = sdf.parse(sdf.format(dateLastBalanceQuestionnaire));
            if (System_CurrentDate.compareTo(QuestionnaireDate) == 0) { ;}
            else
                retval = false;
        }
        catch(Exception e) {
            retval = false;
        }
            return retval;

    }


    // Notification frequency options

    public static boolean isDaily(SharedPreferences sharedPreferences){
        // A missing key reads as "daily", so with nothing stored isDaily is true and the other
        // four frequency checks are false. An unrecognised stored value makes all five false.
        String notification_frequency = sharedPreferences.getString("notification_frequency","daily");
        if("daily".equals(notification_frequency))
            return true;
        return false;
    }

    public static boolean isWeekly(SharedPreferences sharedPreferences){
        String notification_frequency = sharedPreferences.getString("notification_frequency","daily");
        if("weekly".equals(notification_frequency))
            return true;
        return false;
    }

    public static boolean isBiweekly(SharedPreferences sharedPreferences){
        String notification_frequency = sharedPreferences.getString("notification_frequency","daily");
        if("biweekly".equals(notification_frequency))
            return true;
        return false;
    }

    public static boolean isMonthly(SharedPreferences sharedPreferences){
        String notification_frequency = sharedPreferences.getString("notification_frequency","daily");
        if("monthly".equals(notification_frequency))
            return true;
        return false;
    }

    public static boolean isOff(SharedPreferences sharedPreferences){
        String notification_frequency = sharedPreferences.getString("notification_frequency","daily");
        if("off".equals(notification_frequency))
            return true;
        return false;
    }

    /**
     * Off unless the user has turned it on.
     */
    public static boolean isSaveFailedTests(SharedPreferences sharedPreferences){
        return sharedPreferences.getBoolean("save_failed_tests", false);
    }

    /**
     * On unless a value of false has been stored.
     */
    public static boolean isRepCounter(SharedPreferences sharedPreferences){
        return sharedPreferences.getBoolean("rep_counter_on", true);
    }

    /**
     * On unless a value of false has been stored.
     */
    public static boolean isStopAutomatically(SharedPreferences sharedPreferences){
        return sharedPreferences.getBoolean("stop_ftss_automatically", true);
    }

    /**
     * Divides by 0.45359237 kg per pound, so 70 kg gives about 154.32 lb.
     */
    public static double kilos2Pounds(double kilos){
        return kilos / 0.45359237;
    }

    /**
     * Inverse of kilos2Pounds: 154.32 lb gives about 70 kg.
     */
    public static double pounds2Kilos(double pounds){
        return pounds * 0.45359237;
    }

}
