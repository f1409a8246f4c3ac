/*
 * Computes pixel sizes for a landscape dialog, its three buttons and a banner picture from the
 * display size. StartCount reads the display metrics, puts the longer side in ScreenWidth, and
 * calls DialogCount first, because the button and banner methods read only DialogWidth and
 * DialogHeight. Each getter returns 0 until StartCount has run.
 */
package com.aldatia.niceplaytoollist;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;

public class AldaTiaDialogCounter_LandScape {
    private int Btn_FiveStar_Width,  Btn_FiveStar_Height;
    private int Btn_Nothing_Width , Btn_Nothing_Height;
    private int Btn_Support_Width , Btn_Support_Height;
    private int DialogWidth,DialogHeight;
    private int BannerPic_Width,BannerPic_Height;

    public int getDialogHeight(){
        return DialogHeight ;
    }

    public int getDialogWidth(){
        return DialogWidth ;
    }

    public int getBtn_FiveStar_Width(){
        return Btn_FiveStar_Width;
    }

    public int getBtn_FiveStar_Height(){ return Btn_FiveStar_Height;}

    public int getBtn_Nothing_Width(){
        return Btn_Nothing_Width;
    }

    public int getBtn_Nothing_Height(){ return Btn_Nothing_Height;}

    public int getBtn_Support_Width(){
        return Btn_Support_Width;
    }

    public int getBtn_Support_Height(){ return Btn_Support_Height;}

    public int getBannerPic_Width(){
        return BannerPic_Width;
    }

    public int getBannerPic_Height(){ return BannerPic_Height;}

    /**
     * For a 1920x1080 display this gives a 1280x852 dialog, a 426x94 five-star button, 284x94 side
     * buttons and a 1136x568 banner, then returns 0.
     */
    public int StartCount(Activity act){
        DisplayMetrics metrics = new DisplayMetrics();
        int ScreenHeight,ScreenWidth;
        act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        if(metrics==null) {
            return -1;
        }

        if(metrics.heightPixels>metrics.widthPixels){//顯示高度大於寬度，高寬互換
            ScreenHeight = metrics.widthPixels;
            ScreenWidth = metrics.heightPixels;
        }else{//顯示寬度大於高度
            ScreenHeight = metrics.heightPixels;
            ScreenWidth = metrics.widthPixels;
        }

        DialogCount(ScreenWidth,ScreenHeight);
        FiveStarButtonCount();
        NothingButtonCount();
        SupportButtonCount();
        BannerPictureCount();

        return 0;
    }

    private void BannerPictureCount() {
        // The banner is twice as wide as it is high, and its height is two thirds of the dialog's:
        // a height of 852 gives a 1136x568 banner.
        BannerPic_Height = DialogHeight/3*2;
        BannerPic_Width = BannerPic_Height*2;
        Log.i("Print","BannerPic_Width "+BannerPic_Width);
        Log.i("Print","BannerPic_Height "+BannerPic_Height);
    }

    private void SupportButtonCount() {  //設定支援粉絲團按鈕寬與長
        // Same two-ninths width as the Nothing button, so both come out equal: 1280/9*2 = 142*2 =
        // 284.
        Btn_Support_Width   = DialogWidth/9*2;
        Btn_Support_Height  = DialogHeight/9;
        Log.i("Print","Btn_Support_Width "+Btn_Support_Width);
        Log.i("Print","Btn_Support_Height "+Btn_Support_Height);
    }

    private void NothingButtonCount() {  //設定不再邀請按鈕寬與長
        Btn_Nothing_Width   = DialogWidth/9*2;
        Btn_Nothing_Height  = DialogHeight/9;
        Log.i("Print","Btn_Nothing_Width "+Btn_Nothing_Width);
        Log.i("Print","Btn_Nothing_Height "+Btn_Nothing_Height);
    }

    private void FiveStarButtonCount() { //設定5顆星按鈕寬與長
        Btn_FiveStar_Width = DialogWidth/3;
        Btn_FiveStar_Height = DialogHeight/9;
        Log.i("Print","Btn_FiveStar_Width "+Btn_FiveStar_Width);
        Log.i("Print","Btn_FiveStar_Height "+Btn_FiveStar_Height);
    }

    private void DialogCount(final int ScreenWidth,final int ScreenHeight) {
        int delnum ;
        Log.i("Print","ScreenWidth "+ScreenWidth);
        Log.i("Print","ScreenHeight "+ScreenHeight);

        // Dividing before multiplying drops remainders: 1920/3*2 = 1280, then 1280/3*2 = 426*2 =
        // 852.
        DialogWidth = ScreenWidth/3*2;
        DialogHeight = DialogWidth/3*2;
        Log.i("Print","ScreenWidth "+ScreenWidth);
        Log.i("Print","ScreenHeight "+ScreenHeight);

        // If the 3:2 dialog would leave 40 px or less of screen height spare, the height becomes
        // ScreenHeight-40 rounded down to a multiple of 100 and the width is reset to 3:2. For
        // 2400x1080 the first height is 1066, which exceeds 1040, so delnum = 1040%100+40 = 80,
        // the height is 1000 and the width is 1500.
        if((ScreenHeight-40)<= DialogHeight){
            delnum = (ScreenHeight-40)%100+40;
            Log.i("Print","delnum "+delnum);
            DialogHeight = ScreenHeight-delnum;
            DialogWidth = DialogHeight/2*3;
        }
        Log.i("Print","DialogHeight "+DialogHeight);
        Log.i("Print","DialogWidth "+DialogWidth);
    }
}
