/*
 * Read-only ingredient of a recipe: name, quantity as text, recipeId, categoryId and created and
 * updated dates as strings. Only getters are shown; nothing in this class assigns the private
 * fields.
 */
package com.qualatec.recipes.models;

public class Ingredient {

    private int id;
    private String name;
    private String quantity;
    private int recipeId;
    private int categoryId;
    private String createdDate;
    private String updatedDate;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getQuantity() {
        return quantity;
    }

    public int getRecipeId() {
        return recipeId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getUpdatedDate() {
        return updatedDate;
    }
}
