/*
 * A TextViewCustom built from layout XML, so its font can be swapped with changeTypeface.
 */
package com.drasanex.noty.centre.os.customs;

import android.content.Context;
import android.util.AttributeSet;

public class TextLight extends TextViewCustom {

    public TextLight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
