/*
 * Spinner dialog for choosing one entry from a list of series, which it reports to a
 * SeriesListener. Index 0 of the spinner is a "Select Episode" prompt, so position p stands for
 * series entry p - 1. Picking a real entry calls onOpenSerie and dismisses the dialog. The back
 * key calls onCancelSerie and dismisses it as well.
 */
package com.zenvinix.devs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import java.util.ArrayList;
import java.util.List;

public class SeriesDialog extends Dialog {

    List<String> series, episodes;
    SeriesListener listener;

    public SeriesDialog(Context context, SeriesListener listener, List<String> series) {
        super(context);
        this.listener = listener;
        this.series = series;
        // Each label shows the entry with the list size, so ["1", "2", "3"] gives "1 / 3", "2 / 3"
        // and "3 / 3" after the prompt.
        episodes = new ArrayList<String>();
        episodes.add("Select Episode");
        for (String s : series) {
            episodes.add(s + " / " + series.size());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.series_dialog);
        spinnerSeries = findViewById(R.id.episodes_spinner);
        adapter = new ArrayAdapter<String>(getContext(), R.layout.text_spinner, R.id.text1, episodes);
        spinnerSeries.setAdapter(adapter);
        spinnerSeries.setPrompt("Select Episode");
        // Starting on the prompt means the selection event the spinner sends on setup, at position
        // 0, opens nothing.
        spinnerSeries.setSelection(0);


        spinnerSeries.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the "Select Episode" prompt entry
                if (position > 0) {
                    if (listener != null)
                        listener.onOpenSerie(series.get(position - 1));
                    dismiss();
                }
                first = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Resets to the prompt, so no entry counts as chosen.
                spinnerSeries.setSelection(0);
            }
        });
    }
    Spinner spinnerSeries;
    SpinnerAdapter adapter;
    boolean first = true;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here, so the listener hears of the cancellation before the dialog
        // closes.
        if(keyCode ==  KeyEvent.KEYCODE_BACK){
            if (listener != null)
                listener.onCancelSerie();
            dismiss();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
