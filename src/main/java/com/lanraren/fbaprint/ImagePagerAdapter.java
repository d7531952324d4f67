/*
 * Pager adapter over a fixed list of ImageViews: it adds the view for a position when the pager
 * asks for it and removes that view when the page is destroyed. The view itself serves as the page
 * key.
 */
package com.lanraren.fbaprint;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {
    private List<ImageView> images;

    public ImagePagerAdapter(List<ImageView> images) {
        this.images = images;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the pager shows no pages.
        return images == null ? 0 : images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView iv = images.get(position);
        // The list's own ImageView is added, so it must not already have a parent, or addView
        // throws.
        container.addView(iv);
        return iv;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(images.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity match, because instantiateItem returns the view itself.
        return view == object;
    }
}
