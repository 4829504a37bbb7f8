package com.norvetra.sharesdk;

/**
 * One platform in the share dialog: its icon, its name and its PlatformType value.
 */
public class PlatformModel {
    private int iconId;
    private String title;
    private int type;

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
