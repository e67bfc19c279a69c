package com.cyrora.dsemu.model;

/**
 * One row of the slide menu: an icon resource and its name.
 */
public class SlideMenuItemModel {
    /**
     * A drawable resource id, passed straight to ImageView.setImageResource.
     */
    private int icon;
    private String name;

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
