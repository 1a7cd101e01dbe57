package com.drasanex.noty.centre.os.objects;

/**
 * Holds a font's name (as fontNames gives it), its display name and whether it is selected.
 */
public class FontObject {
    private String font, displayName;
    private boolean selected;

    public FontObject(String font, String displayName, boolean selected) {
        this.font = font;
        this.displayName = displayName;
        this.selected = selected;
    }

    public String getFont() {
        return font;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
