package com.calrenor.gold.genhosting.models;

import java.io.Serializable;

/**
 * One card of a card page: the image code that names the screen its click opens (1 movies,
 * 2 series, 4 apps, 5 account, 6 settings) and the cell (0..6) MetroLayout places it in.
 */
public class KidsModel_Up implements Serializable {
    private String image;
    private int cell;

    public KidsModel_Up(String image, int cell) {
        this.image = image;
        this.cell = cell;
    }

    public String getImage() {
        return image;
    }

    public int getCell() {
        return cell;
    }
}
