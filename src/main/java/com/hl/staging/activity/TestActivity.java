/*
 * Test screen. Tapping its text view sends a broadcast with action "msgReceiver" and a "data"
 * string extra.
 */
package com.hl.staging.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.hl.staging.R;

public class TestActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        TextView textView = findViewById(R.id.textView);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No component or package is set, so delivery depends only on which receivers
                // match the action.
                Intent intent = new Intent("msgReceiver");
                intent.putExtra("data", "your_data_here");
                sendBroadcast(intent);
            }
        });
    }

}
