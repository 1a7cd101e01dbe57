/*
 * Shows a dialog for typing a network name, with Done and Cancel. Done stays unclickable while the
 * field is empty. Done stores the text under NETWORK_NAME, calls the caller's
 * OnButtonPressed.okPressed and closes. Cancel only closes. Before any listener is set, every text
 * view under the root layout gets the typeface stored under FONT_APPLICATION.
 */
package com.drasanex.noty.centre.os.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.drasanex.noty.centre.os.R;
import com.drasanex.noty.centre.os.customs.EditTextLight;
import com.drasanex.noty.centre.os.customs.TextLight;
import com.drasanex.noty.centre.os.customs.TextLightClock;
import com.drasanex.noty.centre.os.customs.TextMedium;
import com.drasanex.noty.centre.os.customs.TextRegular;
import com.drasanex.noty.centre.os.customs.TextViewCustom;
import com.drasanex.noty.centre.os.utils.PreferenceUtil;

public class DialogChangeNetworkName extends Dialog {
    private Context context;
    private EditTextLight edtName;
    private TextMedium tvDone;
    private TextMedium tvCancel;
    private OnButtonPressed onButtonPressed;
    private LinearLayout rootNameNetworkDialog;

    public DialogChangeNetworkName(@NonNull Context context, OnButtonPressed onButtonPressed) {
        super(context);
        this.context = context;
        this.onButtonPressed = onButtonPressed;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_change_network);
        rootNameNetworkDialog = (LinearLayout) findViewById(R.id.root_name_network_dialog);
        edtName = (EditTextLight) findViewById(R.id.edt_network_name);
        tvDone = (TextMedium) findViewById(R.id.done);
        tvCancel = (TextMedium) findViewById(R.id.cancel);
        // Applied once, when the dialog is created, so a font chosen while it is open is not
        // picked up.
        changeFont(context, rootNameNetworkDialog);
        edtName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // onTextChanged fires only on edits; Done starts unclickable below, as the field
                // starts empty. An empty field makes Done unclickable.
                if (charSequence.toString().equals("")) {
                    tvDone.setClickable(false);
                } else {
                    tvDone.setClickable(true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any non-empty text is stored as typed, spaces included; it is written before
                // okPressed so the callback can read the new value.
                PreferenceUtil.setString("NETWORK_NAME", edtName.getText().toString(), context);
                onButtonPressed.okPressed();
                dismiss();
            }
        });
        // View.setOnClickListener marks the view clickable, so this must come after the listener
        // is attached or Done would start enabled.
        tvDone.setClickable(false);
    }

    /**
     * Implemented by the caller and called only after a Done press, once the name is saved.
     */
    public interface OnButtonPressed {
        void okPressed();
    }
    /**
     * Walks the view tree depth-first, recursing into every ViewGroup and restyling each custom
     * text type it meets, where the first instanceof branch that matches decides the call. Each
     * call has its own try, so an exception from one child is printed and its siblings are still
     * processed.
     */
    private void changeFont(Context context, View v) {
        String f = PreferenceUtil.getString("FONT_APPLICATION", context);
        try {
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);
                    changeFont(context, child);
                }
            } else if (v instanceof TextViewCustom) {
                // An empty or "Default" value resets the view to the default typeface; any other
                // value is handed to changeTypeface.
                if (f.equals("") || f.equals("Default")) {
                    ((TextViewCustom) v).setTypeface(null);
                } else {
                    ((TextViewCustom) v).changeTypeface(f, context);
                }
            } else if (v instanceof TextLightClock) {
                if (f.equals("") || f.equals("Default")) {
                    ((TextLightClock) v).setTypeface(null);
                } else {
                    ((TextLightClock) v).changeTypeface(f, context);
                }
            } else if (v instanceof TextLight) {
                if (f.equals("") || f.equals("Default")) {
                    ((TextLight) v).setTypeface(null);
                } else {
                    ((TextLight) v).changeTypeface(f, context);
                }
            } else if (v instanceof TextMedium) {
                if (f.equals("") || f.equals("Default")) {
                    ((TextMedium) v).setTypeface(null);
                } else {
                    ((TextMedium) v).changeTypeface(f, context);
                }
            } else if (v instanceof TextRegular) {
                if (f.equals("") || f.equals("Default")) {
                    ((TextRegular) v).setTypeface(null);
                } else {
                    ((TextRegular) v).changeTypeface(f, context);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
