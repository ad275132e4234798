/*
 * Helpers for device identity and for reshaping date and duration strings. Identity comes from the
 * Android ID or from a hash of a MAC address. The date methods cut a leading date off a longer
 * string at a space or an opening parenthesis, then rewrite it or parse it with SimpleDateFormat.
 * Most of them print and swallow errors, returning an empty string or zero.
 */
package com.zenvinix.devs.Utils;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.zenvinix.devs.NetworkUtility;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;

/**
 * This class is used to implement generic global functions
 */


public class Utils {

    private static final String TAG = "Utils";


    /**
     * A method to get the system id of the current device
     *
     * @param context is the activity context
     * @return system id in string
     */

    public static String getSystemId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * A method to get the signature of the current device
     *
     * @param context is the activity context
     * @return signature
     */

    public static String getSignature(Context context) {
        // Builds the signature as the SHA-1 digest of the UTF-8 bytes of the first entry from
        // NetworkUtility.getMacAddresses, written as two uppercase hex digits per byte, giving 40
        // characters.
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        byte[] digest = null;
        try {
            digest = md.digest(NetworkUtility.getMacAddresses(context)[0].getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }


    /**
     * Keeps the text before the first space, splits it on hyphens and reverses the three parts,
     * e.g. "a-b-c x" becomes "c/b/a". Empty input or fewer than three parts throws, and the method
     * returns an empty string.
     */
    public String getPublishDate(String data) {
        try {
            String firsData = new StringTokenizer(data, " ").nextToken();
            String[] publishData = firsData.split("-");
            String year = publishData[0];
            String month = publishData[1];
            String day = publishData[2];

            return day + "/" + month + "/" + year;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Both dates must be MM/dd/yyyy. The result is toDate minus fromDate in whole days, negative
     * if toDate is earlier, and 0 if either fails to parse.
     */
    public long getDaysBetweenDates(String fromDate , String toDate){

        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
        Date d1 = null;
        Date d2 = null;
        long diff = 0;
        try {
            d1 = dateFormat.parse(fromDate);
            d2 = dateFormat.parse(toDate);

            //in days
            diff = getUnitBetweenDates(d1,d2,TimeUnit.DAYS);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return diff;
    }

    /**
     * TimeUnit.convert truncates toward zero, so a gap of 36 hours gives 1.
     */
    private static long getUnitBetweenDates(Date startDate, Date endDate, TimeUnit unit) {
        long timeDiff = endDate.getTime() - startDate.getTime();
        return unit.convert(timeDiff, TimeUnit.MILLISECONDS);
    }

    /**
     * Splits whole seconds into unpadded fields, e.g. 3725 gives 5 seconds and 62 minutes, then 1
     * hour and 2 minutes, so the result is "1:2:5".
     */
    public static String secondsToTimeConversion(int duration) {

        int second = duration % 60;
        int minute = duration / 60;
        int hour = minute / 60;
        minute %= 60;

        return hour + ":" + minute + ":" + second;
    }

    /**
     * Returns the text before the first opening parenthesis with dots turned into slashes, keeping
     * any trailing space. With no try block, empty input lets the tokenizer's exception reach the
     * caller.
     */
    public String getExpiryDate(String data){

        Log.d(TAG, "getExpiryDate: "+data);

        String firsData = new StringTokenizer(data, "(").nextToken();

        Log.d(TAG, "getExpiryDate: "+firsData);

        String expiryDate = firsData.replace(".", "/");

        return expiryDate;
    }

    public final String DATE_FORMAT = "MM/dd/yyyy";
    public final String REG_EXP_DATE_FORMAT = "dd, MMMM yyyy";

    /**
     * Parses the part before the first parenthesis as MM.dd.yyyy and rewrites it in
     * REG_EXP_DATE_FORMAT. No locale is given, so the month name follows the device default, and
     * any failure yields an empty string.
     */
    public String getFormattedExpiryDate(String data){

        String formattedDate = "";

        try {
            String firsData = new StringTokenizer(data, "(").nextToken();
            SimpleDateFormat df = new SimpleDateFormat(REG_EXP_DATE_FORMAT);
            SimpleDateFormat dtf = new SimpleDateFormat("MM.dd.yyyy");
            Date dt = dtf.parse(firsData);
            formattedDate = df.format(dt);

        }catch (Exception e){
            e.printStackTrace();
        }

        return formattedDate;
    }

    /**
     * Same rewrite as getFormattedExpiryDate, but the input is the yyyy-MM-dd text before the
     * first space.
     */
    public String getFormattedRegistrationDate(String regDate){

        String formattedDate = "";

        try {
            String firsData = new StringTokenizer(regDate, " ").nextToken();
            SimpleDateFormat df = new SimpleDateFormat(REG_EXP_DATE_FORMAT);
            SimpleDateFormat dtf = new SimpleDateFormat("yyyy-MM-dd");
            Date dt = dtf.parse(firsData);
            formattedDate = df.format(dt);

        }catch (Exception e){
            e.printStackTrace();
        }

        return formattedDate;
    }

}
