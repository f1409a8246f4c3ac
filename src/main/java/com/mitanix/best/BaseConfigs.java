package com.mitanix.best;

public class BaseConfigs {

    public static final int ID_S = 0;

    /**
     * Product ID  for Google pay
     */
    public static final int GOOGLE_PRODUCT_ID = 1;


    /**
     * Mutable static table; each row holds three strings.
     */
    public static String[][] points = {{"1", "gas", "测试"}};

}
