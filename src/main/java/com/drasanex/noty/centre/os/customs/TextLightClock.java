package com.drasanex.noty.centre.os.customs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextClock;

/**
 * A clock whose font can be changed like TextViewCustom's.
 */
public class TextLightClock extends TextClock {

    public TextLightClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void changeTypeface(String font, Context context) {
        setTypeface(TextViewCustom.loadFont(font, context));
    }
}
