/*
 * Read-only category row: id, name and recipeId, exposed through getters with no setters.
 */
package com.qualatec.recipes.models;

public class Category {

    private int id;
    private String name;
    private int recipeId;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getRecipeId() {
        return recipeId;
    }
}
