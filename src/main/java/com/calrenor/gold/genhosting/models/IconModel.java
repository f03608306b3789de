package com.calrenor.gold.genhosting.models;

/**
 * One carousel slot: the icon number it shows (an index into R.array.icon_images) and its place.
 */
public class IconModel {
    private int number;
    private int pos;

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }
}
