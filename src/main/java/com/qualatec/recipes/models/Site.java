/*
 * Read-only site: id, name, image string, url and created and updated date strings, each private
 * field exposed by a getter and none by a setter.
 */
package com.qualatec.recipes.models;

public class Site {

    private int id;
    private String name;
    private String image;
    private String url;
    private String createdDate;
    private String updatedDate;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getUpdatedDate() {
        return updatedDate;
    }
}
