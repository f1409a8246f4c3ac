package com.aldatia.news_three;

import com.aldatia.toollist_three.data.NPBannerData;

/** A banner of the news pop-up: the tool list's banner data. */
public class NPNewsBannerData extends NPBannerData {
}
