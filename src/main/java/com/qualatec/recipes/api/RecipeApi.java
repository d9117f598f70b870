/*
 * Declares three GET endpoints relative to the Retrofit base URL: all sites, the recipes of one
 * site, and the instructions of one recipe. For the last two, the id is placed into the path, for
 * example recipes/5.
 */
package com.qualatec.recipes.api;

import com.qualatec.recipes.models.InstructionList;
import com.qualatec.recipes.models.RecipeList;
import com.qualatec.recipes.models.SiteList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface RecipeApi {

    @GET("sites")
    Call<SiteList> getSites();

    @GET("recipes/{siteId}")
    Call<RecipeList> getRecipes(@Path("siteId") String siteId);

    @GET("instructions/{recipeId}")
    Call<InstructionList> getInstructions(@Path("recipeId") String recipeId);

}
