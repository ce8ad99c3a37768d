/*
 * Hides the status bar, then has Picasso fetch the image from the "img" extra's address in the
 * background and set it into the view once it arrives.
 */
package com.norrerio.csc;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

/**
 * Shows the notice image whose address comes in the "img" extra, full screen.
 */
public class ImageShow extends AppCompatActivity {
    ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_image_show);
        imageView = findViewById(R.id.img);
        Picasso.get().load(getIntent().getExtras().getString("img")).into(imageView);
    }
}
