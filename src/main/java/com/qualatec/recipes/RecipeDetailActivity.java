package com.qualatec.recipes;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Hosts RecipeDetailActivityFragment, which reads recipeId, recipeImage and recipeName from this
 * activity's intent and calls back to show the header image and the cooking button.
 */
public class RecipeDetailActivity extends BaseActivity {

    private ImageView recipeImage;
    private View cookingButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipe_detail);

        recipeImage = (ImageView) findViewById(R.id.recipe_image);
        cookingButton = findViewById(R.id.cooking_button);

        cookingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent cookingIntent = new Intent(RecipeDetailActivity.this, CookingActivity.class);
                cookingIntent.putExtra("recipeId", getIntent().getStringExtra("recipeId"));
                startActivity(cookingIntent);
            }
        });
    }

    public void setRecipeImage(String url) {
        Glide.with(this).load(url).placeholder(R.drawable.placeholder_rev).into(recipeImage);
    }

    /**
     * Called once the recipe has instructions to cook from.
     */
    public void enableCookingButton() {
        cookingButton.setVisibility(View.VISIBLE);
    }
}
