/*
 * Holds a versionCode together with the categories, ingredients and instructions lists, all as
 * public fields.
 */
package com.qualatec.recipes.models;

import java.util.List;

public class InstructionList {

    public int versionCode;
    public List<Category> categories;
    public List<Ingredient> ingredients;
    public List<Instruction> instructions;
}
