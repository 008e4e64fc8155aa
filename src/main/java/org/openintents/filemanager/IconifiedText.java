package org.openintents.filemanager;

import android.graphics.drawable.Drawable;

/**
 * One row of a local listing: name, info line (size, date) and icon.
 */
public class IconifiedText {

    private String text;
    private String info;
    private Drawable icon;
    private boolean selected;
    /** marks the ".." row that leads to the parent folder */
    private boolean parentEntry;

    public IconifiedText(String text, String info, Drawable icon) {
        this.text = text;
        this.info = info;
        this.icon = icon;
    }

    /**
     * Marks this entry as the ".." row.
     */
    public void setParentEntry(boolean parentEntry) {
        this.parentEntry = parentEntry;
    }

    public boolean isParentEntry() {
        return parentEntry;
    }

    public String getText() {
        return text;
    }

    public String getInfo() {
        return info;
    }

    public Drawable getIcon() {
        return icon;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
