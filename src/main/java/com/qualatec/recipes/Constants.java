package com.qualatec.recipes;

public class Constants {

    /**
     * Ends with a slash so Retrofit resolves the relative endpoint paths beneath it. The system
     * property recipes.baseUrl points it elsewhere, such as at the API stand-in in stubs/.
     */
    public static final String BASE_URL =
            System.getProperty("recipes.baseUrl", "http://recipes-api.example/recipesapi/public/");
}
