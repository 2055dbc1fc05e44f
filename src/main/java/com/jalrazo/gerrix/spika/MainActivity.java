/*
 * The first screen the app shows. It loads a header image from Firebase Storage with Glide and
 * wires four buttons, each of which opens its own screen. Last it hands the start-up check to
 * ConnectionGuard, which the tests show sends a new session to sign-in and stays put with a toast
 * when offline.
 */
package com.jalrazo.gerrix.spika;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.firebase.storage.FirebaseStorage;

/**
 * The launcher: the header image and a button for each screen.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ImageView header = findViewById(R.id.header);
        // Glide is given a loader factory so it can load a Firebase Storage reference directly,
        // here the object named spika.png.
        Glide.with(this).using(new FirebaseImageLoaderFactory())
                .load(FirebaseStorage.getInstance().getReference("spika.png")).into(header);

        openOnClick(R.id.facebook, FacebookActivity.class);
        openOnClick(R.id.twitter, TwitterActivity.class);
        openOnClick(R.id.youtube, YoutubeActivity.class);
        openOnClick(R.id.forum, ForumActivity.class);

        // The first check online after start-up sends the user to sign in.
        new ConnectionGuard(this).routeUser();
    }

    /**
     * screen is final so the anonymous listener can capture it. Each click starts a new instance
     * of that class.
     */
    private void openOnClick(int buttonId, final Class<?> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, screen));
            }
        });
    }
}
