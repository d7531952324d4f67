/*
 * Page transformer for a ViewPager that shrinks pages and turns them about the vertical axis as
 * they move off centre. A page to the left turns one way and a page to the right turns the other.
 */
package com.lanraren.fbaprint;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class DepthPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;
    private static final float MAX_ROTATION = 20.0f;

    @Override
    public void transformPage(View page, float position) {
        // Scale falls with the page offset but never below 0.85: offset 0.1 gives 0.9, and offset
        // 0.5 gives 0.85.
        float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
        // The turn grows by 20 degrees per page of offset, so offset 0.5 gives 10 degrees.
        float rotation = MAX_ROTATION * Math.abs(position);
        // Pages beyond the left edge keep whatever transform they last had.
        if (position < -1) {            // [-∞,-1) 这个区间是page在屏幕左侧看不见的地方，不做处理
        } else if (position < 0) {        // [-1,0) 左侧页面：缩放并向一侧旋转
            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);
            page.setRotationY(rotation);
        } else if (position < 1) {        // [0,1) 右侧页面：缩放并向另一侧旋转
            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);
            page.setRotationY(-rotation);
        } else if (position >= 1) {        // [1, +∞)  这个区间是page在屏幕右侧看不见的地方
            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);
            page.setRotationY(-rotation);
        }
    }
}
