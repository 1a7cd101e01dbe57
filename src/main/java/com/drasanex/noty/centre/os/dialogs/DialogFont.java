/*
 * Offers a fixed set of thirteen font choices, each label showing its display name in its own
 * typeface. The names come from two resource arrays read in the same index order. Tapping label i
 * stores fontNames[i] under FONT_APPLICATION, sends "com.change.font" and closes the dialog. The
 * title shows the current font unless the stored value is "Default".
 */
package com.drasanex.noty.centre.os.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.drasanex.noty.centre.os.R;
import com.drasanex.noty.centre.os.customs.TextViewCustom;
import com.drasanex.noty.centre.os.utils.PreferenceUtil;

public class DialogFont extends Dialog implements View.OnClickListener {
    private Context context;
    private TextViewCustom tvFont0;
    private TextViewCustom tvFont1;
    private TextViewCustom tvFont2;
    private TextViewCustom tvFont3;
    private TextViewCustom tvFont4;
    private TextViewCustom tvFont5;
    private TextViewCustom tvFont6;
    private TextViewCustom tvFont7;
    private TextViewCustom tvFont8;
    private TextViewCustom tvFont9;
    private TextViewCustom tvFont10;
    private TextViewCustom tvFont11;
    private TextViewCustom tvFont12;
    /**
     * Parallel to fontNameDisplays and to tvFont0..tvFont12 by index; both arrays need at least
     * thirteen entries.
     */
    private String[] fontNames;
    private String[] fontNameDisplays;
    private RecyclerView fontRecyclerview;
    private TextViewCustom tvTitle;

    public DialogFont(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_font);
        // Loaded before the labels are filled and kept for onClick, which maps the clicked view to
        // the same index.
        fontNames = context.getResources().getStringArray(R.array.fontNames);
        fontNameDisplays = context.getResources().getStringArray(R.array.fontNameDisplays);
        initUI();
        // The order of this array is the index into both name arrays, so tvFont5 shows and stores
        // entry 5.
        TextViewCustom[] textViews = new TextViewCustom[]{tvFont0, tvFont1, tvFont2, tvFont3, tvFont4,
                tvFont5, tvFont6, tvFont7, tvFont8, tvFont9, tvFont10, tvFont11, tvFont12};
        setCustomFont(textViews, fontNames, fontNameDisplays);
    }

    private void initUI() {
        tvTitle = (TextViewCustom) findViewById(R.id.tv_title);

        // Only the exact value "Default" keeps the layout's typeface on the title; any other
        // stored value goes to changeTypeface.
        if (!PreferenceUtil.getString("FONT_APPLICATION", context).equals("Default")) {
            tvTitle.changeTypeface(PreferenceUtil.getString("FONT_APPLICATION", context), context);
        }
        tvFont0 = (TextViewCustom) findViewById(R.id.tv_font_0);
        tvFont1 = (TextViewCustom) findViewById(R.id.tv_font_1);
        tvFont2 = (TextViewCustom) findViewById(R.id.tv_font_2);
        tvFont3 = (TextViewCustom) findViewById(R.id.tv_font_3);
        tvFont4 = (TextViewCustom) findViewById(R.id.tv_font_4);
        tvFont5 = (TextViewCustom) findViewById(R.id.tv_font_5);
        tvFont6 = (TextViewCustom) findViewById(R.id.tv_font_6);
        tvFont7 = (TextViewCustom) findViewById(R.id.tv_font_7);
        tvFont8 = (TextViewCustom) findViewById(R.id.tv_font_8);
        tvFont9 = (TextViewCustom) findViewById(R.id.tv_font_9);
        tvFont10 = (TextViewCustom) findViewById(R.id.tv_font_10);
        tvFont11 = (TextViewCustom) findViewById(R.id.tv_font_11);
        tvFont12 = (TextViewCustom) findViewById(R.id.tv_font_12);

        // All thirteen labels share this dialog's onClick, which tells them apart by view id.
        tvFont0.setOnClickListener(this);
        tvFont1.setOnClickListener(this);
        tvFont2.setOnClickListener(this);
        tvFont3.setOnClickListener(this);
        tvFont4.setOnClickListener(this);
        tvFont5.setOnClickListener(this);
        tvFont6.setOnClickListener(this);
        tvFont7.setOnClickListener(this);
        tvFont8.setOnClickListener(this);
        tvFont9.setOnClickListener(this);
        tvFont10.setOnClickListener(this);
        tvFont11.setOnClickListener(this);
        tvFont12.setOnClickListener(this);
    }

    private void setCustomFont(TextViewCustom[] tv, String[] fontNames, String[] fontNameDisplays) {

        // The count is fixed at 13 instead of taken from the arrays, so shorter arrays end in an
        // ArrayIndexOutOfBoundsException here.
        for (int i = 0; i < 13; i++) {
            tv[i].setText(fontNameDisplays[i]);
            // Label 0 also previews its stored font name, unlike FontAdapter, which draws row 0 in
            // the default typeface.
            tv[i].changeTypeface(fontNames[i], context);
        }
    }

    @Override
    public void onClick(View view) {
        // Each case stores the font at the label's own index, e.g. tv_font_3 stores fontNames[3],
        // then sends the broadcast and closes, so the choice is written before the change is
        // announced.
        switch (view.getId()) {
            case R.id.tv_font_0:
                PreferenceUtil.setString("FONT_APPLICATION", fontNames[0], context);
                getContext().sendBroadcast(new Intent("com.change.font"));
                dismiss();
                break;
            case R.id.tv_font_1:
                PreferenceUtil.setString("FONT_APPLICATION", fontNames[1], context);
                getContext().sendBroadcast(new Intent("com.change.font"));
                dismiss();
                break;
            case R.id.tv_font_2:
                PreferenceUtil.setString("FONT_APPLICATION", fontNames[2], context);
                getContext().sendBroadcast(new Intent("com.change.font"));
                dismiss();
                break;
            case R.id.tv_font_3:
                PreferenceUtil.setString("FONT_APPLICATION", fontNames[3], context);
                getContext().sendBroadcast(new Intent("com.change.font"));
                dismiss();
                break;
            case R.id.tv_font_4:
                PreferenceUtil.setString("FONT_APPLICATION", fontNames[4], context);
                getContext().sendBroadcast(new Intent("com.change.font"));
                dismiss();
                break;
            case R.id.tv_font_5:
                PreferenceUtil.setString("FONT_APPLICATION", fontNames[5], context);
                getContext().sendBroadcast(new Intent("com.change.font"));
                dismiss();
                break;
            case R.id.tv_font_6:
                PreferenceUtil.setString("FONT_APPLICATION", fontNames[6], context);
                getContext().sendBroadcast(new Intent("com.change.font"));
                dismiss();
                break;
            case R.id.tv_font_7:
                PreferenceUtil.setString("FONT_APPLICATION", fontNames[7], context);
                getContext().sendBroadcast(new Intent("com.change.font"));
                dismiss();
                break;
            case R.id.tv_font_8:
                PreferenceUtil.setString("FONT_APPLICATION", fontNames[8], context);
                getContext().sendBroadcast(new Intent("com.change.font"));
                dismiss();
                break;
            case R.id.tv_font_9:
                PreferenceUtil.setString("FONT_APPLICATION", fontNames[9], context);
                getContext().sendBroadcast(new Intent("com.change.font"));
                dismiss();
                break;
            case R.id.tv_font_10:
                PreferenceUtil.setString("FONT_APPLICATION", fontNames[10], context);
                getContext().sendBroadcast(new Intent("com.change.font"));
                dismiss();
                break;
            case R.id.tv_font_11:
                PreferenceUtil.setString("FONT_APPLICATION", fontNames[11], context);
                getContext().sendBroadcast(new Intent("com.change.font"));
                dismiss();
                break;
            case R.id.tv_font_12:
                PreferenceUtil.setString("FONT_APPLICATION", fontNames[12], context);
                getContext().sendBroadcast(new Intent("com.change.font"));
                dismiss();
                break;
            // Any other view id closes the dialog without saving.
            default:
                dismiss();
                break;
        }
    }
}
