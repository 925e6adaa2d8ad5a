package com.mivitra.taxidriver.client.core.menu;

/**
 * A row of the drawer menu: its id, title and icon.
 */
public class MenuItem {

    private final int id;
    private final int titleRes;
    private final int iconRes;

    public MenuItem(int id, int titleRes, int iconRes) {
        this.id = id;
        this.titleRes = titleRes;
        this.iconRes = iconRes;
    }

    public int getId() {
        return id;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getIconRes() {
        return iconRes;
    }
}
