package com.calrenor.gold.genhosting.models;

import java.util.List;

/**
 * One tab of the card pages: the cards it shows.
 */
public class CategoryModel_Up {
    private List<KidsModel_Up> kidsModels_Up;

    public CategoryModel_Up(List<KidsModel_Up> kidsModels_Up) {
        this.kidsModels_Up = kidsModels_Up;
    }

    public List<KidsModel_Up> getKidsModels_Up() {
        return kidsModels_Up;
    }
}
