package com.zenvinix.devs.Utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * This class is used for functions like the loading dialogue and conversion functions
 */


public class Utilities {


    /**
     * Holds only the most recent dialog; calling loading twice leaves the first one unreachable by
     * dismiss.
     */
    ProgressDialog pDialog;

    /**
     * A method for presenting a progressbar dialogue
     * @param context is the activity context
     */

    public void loading(Context context){

        this.pDialog = new ProgressDialog(context,2);
        this.pDialog.setMessage("Loading. Please wait....");
        this.pDialog.setIndeterminate(false);
        this.pDialog.setCancelable(true);
        this.pDialog.show();
    }

    /**
     * A method used by other class(activity) to dismiss the loading dialogue
     */

    public void dismiss(){
        // Throws NullPointerException if loading was never called on this instance.
        pDialog.dismiss();
    }

    /**
     * A method for converting millisecond to a readable text format
     * @param milliseconds e.g. 5000L
     * @return e.g. "0:05"
     */

    public String milliSecondsToTimer(long milliseconds){
        String finalTimerString = "";
        String secondsString = "";

        // Convert total duration into time
        int hours = (int)( milliseconds / (1000*60*60));
        // Minutes are taken from the remainder after whole hours, so 3,725,000 ms gives 1 hour, 2
        // minutes, 5 seconds, shown as "1:2:05"; minutes are not zero-padded even when hours are
        // shown.
        int minutes = (int)(milliseconds % (1000*60*60)) / (1000*60);
        int seconds = (int) ((milliseconds % (1000*60*60)) % (1000*60) / 1000);
        // Add hours if there
        if(hours > 0){
            finalTimerString = hours + ":";
        }

        // Prepending 0 to seconds if it is one digit
        if(seconds < 10){
            secondsString = "0" + seconds;
        }else{
            secondsString = "" + seconds;}

        finalTimerString = finalTimerString + minutes + ":" + secondsString;

        // return timer string
        return finalTimerString;
    }

    /**
     * A method for converting time to percentage
     * @param currentDuration e.g. 1000L
     * @param totalDuration e.g. 5000L
     * @return e.g. 20
     */

    public int getProgressPercentage(long currentDuration, long totalDuration){
        Double percentage = (double) 0;

        // Both durations are truncated to whole seconds first, so 1999 ms of 5000 ms counts as 1
        // of 5 and gives 20.
        long currentSeconds = (int) (currentDuration / 1000);
        long totalSeconds = (int) (totalDuration / 1000);

        // calculating percentage
        percentage =(((double)currentSeconds)/totalSeconds)*100;

        // return percentage
        return percentage.intValue();
    }

    /**
     * A method to get progress in the form of time
     * @param progress e.g. 20
     * @param totalDuration e.g. 5000L
     * @return e.g. 1000
     */

    public int progressToTimer(int progress, long totalDuration) {
        int currentDuration = 0;
        totalDuration = (int) (totalDuration / 1000);
        // Result keeps whole seconds only: progress 33 of 5000 ms gives 1.65 s, truncated to 1,
        // returned as 1000.
        currentDuration = (int) ((((double)progress) / 100) * totalDuration);

        // return current duration in milliseconds
        return currentDuration * 1000;
    }


}
