/*
 * Shows a color-picker dialog whose Ok button passes the picked color to the caller's
 * OnButtonClick and then closes, while Cancel or any other clicked view just closes it. The
 * constructor only stores the context, the alpha flag and the callback. onCreate inflates the
 * layout, then initUI looks up the views and shows or hides the alpha slider, and changeFont walks
 * the layout to apply the font named in preferences. The views exist only after onCreate, so the
 * view fields stay null until the dialog is first shown.
 */
package com.drasanex.noty.centre.os.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.slider.AlphaSlider;
import com.drasanex.noty.centre.os.R;
import com.drasanex.noty.centre.os.customs.TextLight;
import com.drasanex.noty.centre.os.customs.TextLightClock;
import com.drasanex.noty.centre.os.customs.TextMedium;
import com.drasanex.noty.centre.os.customs.TextRegular;
import com.drasanex.noty.centre.os.customs.TextViewCustom;
import com.drasanex.noty.centre.os.utils.PreferenceUtil;

public class DialogPickColor extends Dialog implements View.OnClickListener {

    private Context context;
    private TextRegular tvCancel, tvOk;
    /**
     * When false, the alpha slider is set to GONE, so it is hidden and takes no space in the
     * layout.
     */
    private boolean hasAlpha;
    private ColorPickerView colorPickerView;
    private AlphaSlider alphaSlider;
    /**
     * Must be non-null whenever Ok can be pressed, since onClick calls it without a check.
     */
    private OnButtonClick onButtonClick;
    private LinearLayout rootDialog;

    public interface OnButtonClick {
        /**
         * Called once per Ok press with the picker's selected color int, before the dialog is
         * dismissed.
         */
        void okClicked(int color);
    }

    public DialogPickColor(@NonNull Context context, boolean hasAlpha, OnButtonClick onButtonClick) {
        super(context);
        this.context = context;
        this.hasAlpha = hasAlpha;
        this.onButtonClick = onButtonClick;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pick_color);
        // initUI must come before changeFont and the listener calls because it assigns rootDialog,
        // tvCancel and tvOk, and it must follow setContentView or findViewById finds nothing.
        initUI();
        changeFont(context, rootDialog);
        tvCancel.setOnClickListener(this);
        tvOk.setOnClickListener(this);
    }

    private void initUI() {
        rootDialog = (LinearLayout) findViewById(R.id.root_dialog);
        tvCancel = (TextRegular) findViewById(R.id.tv_cancel);
        tvOk = (TextRegular) findViewById(R.id.tv_ok);
        colorPickerView = (ColorPickerView) findViewById(R.id.color_picker_view);
        alphaSlider = (AlphaSlider) findViewById(R.id.v_alpha_slider);
        if (hasAlpha) {
            alphaSlider.setVisibility(View.VISIBLE);
        } else {
            alphaSlider.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_ok:
                // The color is read at click time, so it reflects the picker's latest state, and
                // the callback runs before dismiss.
                onButtonClick.okClicked(colorPickerView.getSelectedColor());
                dismiss();
                break;
            default:
                // Any other view using this listener also just closes the dialog; only the two
                // buttons are registered here.
                dismiss();
                break;
        }
    }

    /**
     * recursively scans through all children
     * in the root tag and enforces changes
     *
     * @param context context
     * @param v       view
     */

    private void changeFont(Context context, View v) {
        // Read again on every recursive call, so once per visited view.
        String font = PreferenceUtil.getString("FONT_APPLICATION", context);
        try {
            // Containers are recursed into; a leaf matches at most one branch, the first class in
            // this order that it is an instance of.
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);
                    changeFont(context, child);
                }
            } else if (v instanceof TextViewCustom) {
                // An empty or "Default" preference passes null to setTypeface, which falls back to
                // the default typeface; any other value goes to changeTypeface.
                if (font.equals("") || font.equals("Default")) {
                    ((TextViewCustom) v).setTypeface(null);
                } else {
                    ((TextViewCustom) v).changeTypeface(font, context);
                }
            } else if (v instanceof TextLightClock) {
                if (font.equals("") || font.equals("Default")) {
                    ((TextLightClock) v).setTypeface(null);
                } else {
                    ((TextLightClock) v).changeTypeface(font, context);
                }
            } else if (v instanceof TextLight) {
                if (font.equals("") || font.equals("Default")) {
                    ((TextLight) v).setTypeface(null);
                } else {
                    ((TextLight) v).changeTypeface(font, context);
                }
            } else if (v instanceof TextMedium) {
                if (font.equals("") || font.equals("Default")) {
                    ((TextMedium) v).setTypeface(null);
                } else {
                    ((TextMedium) v).changeTypeface(font, context);
                }
            } else if (v instanceof TextRegular) {
                if (font.equals("") || font.equals("Default")) {
                    ((TextRegular) v).setTypeface(null);
                } else {
                    ((TextRegular) v).changeTypeface(font, context);
                }
            }

        } catch (Exception e) {
            // Each recursive call has its own catch, so a failure on one view leaves its siblings
            // and the rest of the walk unaffected.
            e.printStackTrace();
        }
    }


}
