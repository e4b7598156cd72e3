/*
 * Shows the picture held in Constatnt.bitmap and the text of the intent's "path" extra. The shared
 * field is read once, in onCreate, so the caller has to set it before starting this screen.
 */
package com.fenrano.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrano.R;
import com.fenrano.object.Constatnt;

/**
 * Shows the picture just saved and where it was written.
 */
public class SaveActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.save_layout);
        ((ImageView) findViewById(R.id.saved_image)).setImageBitmap(Constatnt.bitmap);
        ((TextView) findViewById(R.id.saved_path)).setText(getIntent().getStringExtra("path"));
    }
}
