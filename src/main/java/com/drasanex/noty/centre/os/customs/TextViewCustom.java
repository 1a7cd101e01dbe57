package com.drasanex.noty.centre.os.customs;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import java.io.IOException;
import java.util.Arrays;

/**
 * A text view whose font can be changed to one of the app's fonts, by the name the fontNames array
 * gives it.
 */
public class TextViewCustom extends TextView {

    public TextViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void changeTypeface(String font, Context context) {
        setTypeface(loadFont(font, context));
    }

    /**
     * The font of that name from the app's assets/fonts. A name with no font there ("Default", "")
     * gives null, which text views take as the default typeface.
     */
    static Typeface loadFont(String font, Context context) {
        try {
            if (Arrays.asList(context.getAssets().list("fonts")).contains(font)) {
                return Typeface.createFromAsset(context.getAssets(), "fonts/" + font);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
