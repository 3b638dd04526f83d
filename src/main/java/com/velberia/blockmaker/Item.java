/*
 * Holds one item's display name, identifier, namespace tag and count. Its icon is either a
 * drawable resource id or a bitmap, depending on which constructor was used.
 */
package com.velberia.blockmaker;

import android.graphics.Bitmap;

public class Item{

    /**
     * tag starts as "minecraft" and count as 1 until a setter changes them.
     */
    private String mName, tag = "minecraft", mIdentifier;
    private Bitmap imageIcon;
    private int imageResourceId, count = 1;

    /**
     * Leaves imageIcon null. The bitmap constructor instead leaves imageResourceId at 0.
     */
    public Item(String name, String identifier, int imageResourceId){
        mName = name;
        mIdentifier = identifier;
        this.imageResourceId = imageResourceId;
    }

    public Item(String name, String identifier, Bitmap imageIcon) {
        mName = name;
        mIdentifier = identifier;
        this.imageIcon = imageIcon;
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public int getImageResourceId() {
        return imageResourceId;
    }

    public void setImageResourceId(int imageResourceId) {
        this.imageResourceId = imageResourceId;
    }

    public Bitmap getImageIcon() {
        return imageIcon;
    }

    public String getmIdentifier() {
        return mIdentifier;
    }

    public void setImageIcon(Bitmap imageIcon) {
        this.imageIcon = imageIcon;
    }

    public void setmIdentifier(String mIdentifier) {
        this.mIdentifier = mIdentifier;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

}
