/*
 * A TextViewCustom built from layout XML. It adds nothing beyond the font switching it inherits.
 */
package com.drasanex.noty.centre.os.customs;

import android.content.Context;
import android.util.AttributeSet;

public class TextRegular extends TextViewCustom {

    public TextRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
