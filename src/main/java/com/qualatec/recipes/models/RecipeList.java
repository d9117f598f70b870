/*
 * A versionCode paired with a list of recipes, both public fields.
 */
package com.qualatec.recipes.models;

import java.util.List;

public class RecipeList {

    public int versionCode;
    public List<Recipe> recipes;
}
