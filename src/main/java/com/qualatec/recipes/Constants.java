package com.qualatec.recipes;

public class Constants {

    /**
     * Ends with a slash so Retrofit resolves the relative endpoint paths beneath it.
     */
    public static final String BASE_URL = "http://recipes-api.example/recipesapi/public/";
}
