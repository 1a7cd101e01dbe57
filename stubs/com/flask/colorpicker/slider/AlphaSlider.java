package com.flask.colorpicker.slider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the colour picker library's alpha slider, which no registry here serves: a bar from
 * transparent (left) to opaque (right); a touch sets the alpha that ColorPickerView applies.
 */
public class AlphaSlider extends View {
    private final Paint paint = new Paint();
    private int alpha = 255;

    public AlphaSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getAlpha255() {
        return alpha;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int x = 0; x < getWidth(); x += 4) {
            paint.setColor(Color.argb(255 * x / getWidth(), 0, 0, 0));
            canvas.drawRect(x, 0, x + 4, getHeight(), paint);
        }
        paint.setColor(Color.RED);
        float x = alpha * getWidth() / 255f;
        canvas.drawRect(x - 2, 0, x + 2, getHeight(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        alpha = Math.max(0, Math.min(255, (int) (event.getX() * 255 / getWidth())));
        invalidate();
        return true;
    }
}
