/*
 * Full-screen image viewer. It loads the image named by the "path" intent extra with Glide. It
 * closes on the close button, on bgBack, or on a double tap. Both touch listeners below read and
 * write the same count and firClick fields. So one press on the background followed by one on the
 * image also counts as a double tap.
 */
package com.hl.staging.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.hl.staging.R;

public class LoadImageActivity extends Activity {
    private ImageView image;

    private RelativeLayout bg;
    private TextView close;

    /**
     * Presses counted in the current pair; between events it is only ever 0 or 1, because the
     * second press always resets it.
     */
    private int count = 0;
    private long firClick = 0;
    private long secClick = 0;
    /**
     * Largest gap in milliseconds between two presses that still counts as a double tap.
     */
    private final int interval = 1500;

    /**
     * Closes the screen when this view is clicked.
     */
    public void bgBack(View view){
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_image);
        image = findViewById(R.id.img);
        close = findViewById(R.id.close);
        bg = findViewById(R.id.bg);

        Intent intent = getIntent();
        String path = intent.getStringExtra("path");
        Glide.with(this).load(path).into(image);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        bg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the press counts, so move and up events in the same gesture add no taps.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    count++;
                    if (1 == count) {
                        firClick = System.currentTimeMillis();
                    } else if (2 == count) {
                        secClick = System.currentTimeMillis();
                        long dis = secClick - firClick;
                        // Example: first press at 1000 ms and second at 2200 ms gives 1200 < 1500,
                        // so the screen closes. A second press at 2600 ms gives 1600, which is not
                        // a double tap. That press then becomes the new first press, with count 1.
                        if (dis < interval) {
                            // 双击事件
                            finish();
                            count = 0;
                            firClick = 0;
                        }else {
                            firClick = secClick;
                            count = 1;
                        }
                        secClick = 0;
                    }
                }
                // Consuming every event, including the down press, keeps the rest of the gesture
                // coming to this listener.
                return true;
            }
        });

        image.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Same logic as the background listener, sharing its counter and timestamps.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    count++;
                    if (1 == count) {
                        firClick = System.currentTimeMillis();
                    } else if (2 == count) {
                        secClick = System.currentTimeMillis();
                        long dis = secClick - firClick;
                        if (dis < interval) {
                            // 双击事件
                            finish();
                            count = 0;
                            firClick = 0;
                        }else {
                            firClick = secClick;
                            count = 1;
                        }
                        secClick = 0;
                    }
                }
                return true;
            }
        });
    }
}
