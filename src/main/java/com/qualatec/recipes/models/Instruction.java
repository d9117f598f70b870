/*
 * Read-only cooking step: instruction text, a sequence kept as a string, an image string,
 * recipeId, categoryId and created and updated date strings. The private fields have getters only;
 * nothing in this class sets them.
 */
package com.qualatec.recipes.models;

public class Instruction {

    private int id;
    private String instruction;
    private String sequence;
    private String image;
    private int recipeId;
    private int categoryId;
    private String createdDate;
    private String updatedDate;

    public int getId() {
        return id;
    }

    public String getInstruction() {
        return instruction;
    }

    public String getSequence() {
        return sequence;
    }

    public String getImage() {
        return image;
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
