package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.flask.colorpicker.slider.AlphaSlider;

/**
 * Stand-in for the colour picker library, which no registry here serves: a grid of hues (across)
 * and brightness (down). A touch picks the colour under it; a visible AlphaSlider beside it in the
 * same parent sets that colour's alpha, else the colour stays opaque.
 */
public class ColorPickerView extends View {
    private static final int COLUMNS = 12, ROWS = 6;
    private final Paint paint = new Paint();
    private int selectedColor = Color.WHITE;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int colorAt(int column, int row) {
        return Color.HSVToColor(new float[]{column * 360f / COLUMNS, 1f, 1f - (float) row / ROWS});
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = (float) getWidth() / COLUMNS, h = (float) getHeight() / ROWS;
        for (int c = 0; c < COLUMNS; c++) {
            for (int r = 0; r < ROWS; r++) {
                paint.setColor(colorAt(c, r));
                canvas.drawRect(c * w, r * h, (c + 1) * w, (r + 1) * h, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int c = (int) (event.getX() * COLUMNS / getWidth()), r = (int) (event.getY() * ROWS / getHeight());
        selectedColor = colorAt(Math.max(0, Math.min(COLUMNS - 1, c)), Math.max(0, Math.min(ROWS - 1, r)));
        return true;
    }

    public int getSelectedColor() {
        ViewGroup parent = (ViewGroup) getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View v = parent.getChildAt(i);
            if (v instanceof AlphaSlider && v.getVisibility() == VISIBLE) {
                return (selectedColor & 0xFFFFFF) | (((AlphaSlider) v).getAlpha255() << 24);
            }
        }
        return selectedColor;
    }
}
