package com.aldatia.news_three;

import android.content.Context;

import com.aldatia.toollist_three.tool.NPBitmapUtils;
import com.aldatia.toollist_three.tool.NPPagerAdapter;

import java.util.List;

/** The news pop-up's banner pages: the tool list's pager, with its own picture cache. */
public class NPNewsPagerAdapter extends NPPagerAdapter {

    public NPNewsPagerAdapter(Context context, List<NPNewsBannerData> list) {
        super(new NPBitmapUtils(context), list);
    }
}
