/*
 * Full-screen image viewer: Glide loads the address in the "path" extra into the image view. It
 * shows a loading drawable until the image arrives and an error drawable if loading fails. One
 * click listener is shared by the close button and the image itself, so tapping either one
 * finishes the activity.
 */
package com.solririx.msy.Aty;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.solririx.msy.ParentActivity;
import com.solririx.msy.R;

/**
 * 全屏查看图片, extra "path" 为图片的完整地址; 点击图片或返回关闭
 */
public class ImageActivity extends ParentActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_activity);
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        findViewById(R.id.close).setOnClickListener(close);
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setOnClickListener(close);
        Glide.with(this)
                .load(getIntent().getStringExtra("path"))
                .placeholder(R.drawable.image_loading)
                .error(R.drawable.image_error)
                .into(image);
    }
}
