/*
 * Titleless dialog that asks for a PIN and reports to a PinListener. OK passes the typed text,
 * even when empty, to onApplyPin, and Cancel calls onCancelPin. Both buttons then dismiss the
 * dialog, and a null listener is skipped.
 */
package com.zenvinix.devs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

public class PinDialog extends Dialog {
    PinListener listener;

    public PinDialog(Context context, PinListener listener) {
        super(context);
        this.listener = listener;
    }

    EditText pin;
    Button ok, cancel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.unlock_dialog);

        pin = findViewById(R.id.pin_text);
        // Asks for the soft keyboard on every focus change of the PIN field, and shows the cursor
        // only while the field has focus.
        pin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                InputMethodManager imm = (InputMethodManager) getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(v.findFocus(), 0);
                }

                pin.setCursorVisible(hasFocus);
            }
        });


        ok = findViewById(R.id.button_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is passed as typed; checking it is left to the listener.
                String value = pin.getText().toString();
                if (listener != null)
                    listener.onApplyPin(value);
                dismiss();
            }
        });

        cancel = findViewById(R.id.button_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onCancelPin();
                dismiss();
            }
        });
    }
}
