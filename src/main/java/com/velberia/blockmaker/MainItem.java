/*
 * Describes one row of the main menu list: a title, a description, a click listener, a type, and
 * an icon taken from either a drawable resource id or a bitmap, depending on the constructor.
 * MainActivity builds addon rows with the bitmap constructor and ADOON_MENU, and the "New Addon"
 * row with a resource id and a null type.
 */
package com.velberia.blockmaker;

import android.graphics.Bitmap;
import android.view.View;

public class MainItem {

    /**
     * 0 marks "no drawable". Rows built from a bitmap keep this value, so an imageResourceId of 0
     * means the icon is in getImageResource, which may itself be null.
     */
    public final int NO_RESOURCE_ID = 0;

    private int imageResourceId = NO_RESOURCE_ID;
    private Bitmap imageResource;
    private String menuName;
    private String menuDescription;
    private View.OnClickListener onClickListener;
    private MenuType menuType;

    public enum MenuType{
        ADOON_MENU,
        ITEM_MENU;
    }

    public MainItem(int imageResourceId, String menuName, String menuDescription, View.OnClickListener onClickListener, MenuType menuType) {
        this.imageResourceId = imageResourceId;
        this.menuName = menuName;
        this.menuDescription = menuDescription;
        this.onClickListener = onClickListener;
        this.menuType = menuType;
    }

    public MainItem(Bitmap imageResource, String menuName, String menuDescription, View.OnClickListener onClickListener, MenuType menuType) {
        this.imageResource = imageResource;
        this.menuName = menuName;
        this.menuDescription = menuDescription;
        this.onClickListener = onClickListener;
        this.menuType = menuType;
    }

    public void setImageResourceId(int imageResourceId) {
        this.imageResourceId = imageResourceId;
    }

    public int getImageResourceId() {
        return imageResourceId;
    }

    public Bitmap getImageResource() {
        return imageResource;
    }

    public String getMenuDescription() {
        return menuDescription;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public void setMenuDescription(String menuDescription) {
        this.menuDescription = menuDescription;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Can return null, as it does for MainActivity's "New Addon" row.
     */
    public MenuType menuType(){return menuType;}

}
