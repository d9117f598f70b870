package com.qualatec.recipes;

import android.os.Bundle;
import android.support.annotation.Nullable;

/**
 * The cooking screen: hosts CookingFragment, which reads "recipeId" from this activity's intent.
 */
public class CookingActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cooking);
    }
}
