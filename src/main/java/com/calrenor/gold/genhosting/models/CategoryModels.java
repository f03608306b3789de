/*
 * Holds a category's id, name and parent id as strings; only the id and name can be read back.
 */
package com.calrenor.gold.genhosting.models;

public class CategoryModels {
    private String id;
    private String name;
    private String parent_id;

    public CategoryModels(String id, String name, String parent_id) {
        this.id = id;
        this.name = name;
        this.parent_id = parent_id;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
