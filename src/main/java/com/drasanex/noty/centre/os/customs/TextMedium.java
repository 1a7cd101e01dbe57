/*
 * A TextViewCustom built from layout XML that takes its font through the inherited changeTypeface.
 */
package com.drasanex.noty.centre.os.customs;

import android.content.Context;
import android.util.AttributeSet;

public class TextMedium extends TextViewCustom {

    public TextMedium(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
