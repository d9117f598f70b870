/*
 * Read-only recipe: name, excerpt, image string, the siteId of the site it belongs to, and created
 * and updated date strings. The private fields have getters only and no setters.
 */
package com.qualatec.recipes.models;

public class Recipe {

    private int id;
    private String name;
    private String excerpt;
    private String image;
    private int siteId;
    private String createdDate;
    private String updatedDate;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getExcerpt() {
        return excerpt;
    }

    public String getImage() {
        return image;
    }

    public int getSiteId() {
        return siteId;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getUpdatedDate() {
        return updatedDate;
    }
}
