package com.aldatia.toollist_three.tool;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.aldatia.toollist_three.data.NPBannerData;
import com.aldatia.toollist_three.main.NPToolListActivity;

import java.util.List;

/** The banner pages: each banner's ImageView, its picture loaded from the banner url. */
public class NPPagerAdapter extends PagerAdapter {

    private List<? extends NPBannerData> npBannerDataList;
    private NPBitmapUtils npBitmapUtils;

    public NPPagerAdapter(List<? extends NPBannerData> list) {
        this(NPToolListActivity.npBitmapUtils, list);
    }

    protected NPPagerAdapter(NPBitmapUtils bitmapUtils, List<? extends NPBannerData> list) {
        npBitmapUtils = bitmapUtils;
        npBannerDataList = list;
    }

    @Override
    public int getCount() {
        return npBannerDataList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        NPBannerData npBannerData = npBannerDataList.get(position);
        ImageView imageView = npBannerData.getImageView();
        container.addView(imageView);
        npBitmapUtils.disPlay(imageView, npBannerData.getBannerUrl());
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
