/*
 * Full-screen waiting view that loads the connect-dots drawable into the dots ImageView with Glide
 * and closes itself once it is no longer visible.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.renratro.android.mediabackup.vault.cricket.R;
import com.bumptech.glide.Glide;

public class RenratroIdAnimationActivity extends AppCompatActivity
{

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_renratro_spinner);
        // The android.resource URI is built from the package name and the drawable id, so Glide
        // can load the drawable like any other URI.
        Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.drawable.renratro_connect_dots);
        ImageView dotsAnimation = (ImageView) findViewById(com.renratro.android.mediabackup.vault.R.id.renratro_dots_view);
        Glide.with(this).load(uri).into(dotsAnimation);
    }

    @Override
    public void onStop()
    {
        // Finishing in onStop removes this screen once another activity covers it, so Back never
        // returns to the spinner.
        finish();
        super.onStop();
    }
}
