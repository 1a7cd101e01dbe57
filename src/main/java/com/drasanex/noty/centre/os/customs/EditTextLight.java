/*
 * An EditText that is built from layout XML and its attributes, with no behaviour added.
 */
package com.drasanex.noty.centre.os.customs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EditTextLight extends EditText {

    public EditTextLight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
