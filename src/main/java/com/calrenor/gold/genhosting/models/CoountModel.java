/*
 * Pairs a category's id and name with an int count; the three fields start as null, null and 0 and
 * change only through setters.
 */
package com.calrenor.gold.genhosting.models;

public class CoountModel {
    private String category_id;
    private String category_name;
    /**
     * Stays 0 until setCount runs.
     */
    private int count;

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
