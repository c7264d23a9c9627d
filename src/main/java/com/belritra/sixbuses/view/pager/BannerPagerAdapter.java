/*
 * Supplies banner pages to a ViewPager, one page per string in the list. Each page is inflated and
 * its image loaded when the pager asks for it, and removed from the container when the pager drops
 * it.
 */
package com.belritra.sixbuses.view.pager;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.belritra.sixbuses.R;
import com.belritra.sixbuses.glide.ImageUtils;

import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {

    private List<String> list;

    public BannerPagerAdapter(List<String> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // The list is held by reference, so after changing it the caller must notify the pager for
        // the count to match.
        return list.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as its key, so an identity comparison is
        // enough.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.include_banner_item, container, false);
        ImageView imageView = view.findViewById(R.id.iv_cover);
        // Each string is handed to the image loader as the banner source, with a colour resource
        // as the placeholder.
        ImageUtils.loadLibraryBanner(container.getContext(), list.get(position), true, false, imageView, R.color.color_1a323232);
        imageView.setTag(position);

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removing the view that instantiateItem added keeps the container from piling up pages
        // during swipes.
        container.removeView((View) object);
    }
}
