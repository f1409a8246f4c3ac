/*
 * Places a draggable floating icon over an activity's window through WindowManager. On release it
 * snaps the icon to the left or right screen edge. After ten idle seconds it fades the icon to
 * half alpha and slides it half off-screen. A click, meaning a release within 15 pixels of the
 * press, starts the activity class chosen by setFunctionList, with any bundle from setChatBundle.
 * setIcon must run first: it stores the activity, works out the new-message state, reads the
 * screen size and builds the views and layout params; show then adds or updates the window view,
 * and the icon's side and y are read from and written back to NPPlayGameSDK static fields.
 */
package com.aldatia.toollist_three.icon;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.aldatia.auth.util.NPUtil;
import com.aldatia.authclient_three.LocalData;
import com.aldatia.authclient_three.NPPlayGameSDK;
import com.aldatia.toollist_three.tool.NPToolUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NPToolList {
    /**
     * Lazily created by getInstance; the constructor is public as well, so other instances can
     * exist beside this one.
     */
    private static NPToolList npToolList;
    /**
     * Static, so it is shared by every instance and replaced whenever SetUI builds a new view
     * tree.
     */
    private static ImageButton menu;
    private WindowManager wm;
    private FrameLayout rootLayout;
    private LinearLayout MenuControl;
    private RelativeLayout BtnMenuLayout;
    private WindowManager.LayoutParams params = null;
    private Activity mAct;
    private final static String TAG = "NPToolList";
    /**
     * Screen size in pixels, filled by toolListOnCreate; shortside is the smaller of width and
     * height and sets the icon size.
     */
    private static int widthpixels;
    private static int heightpixels;
    private static int shortside;
    private static int longside;
    /**
     * NICECOUNT_Y is three quarters of the screen height; DefaultY is the starting y used when no
     * saved y exists.
     */
    private static int DefaultY = 0;
    private static int NICECOUNT_Y = 0;
    /**
     * True once the idle timer has faded and slid the icon; the next release then slides it back
     * instead of clicking or snapping.
     */
    private boolean isHide = false;
    private static boolean isDestory = false;
    private AnimatorSet set = null;
    public static boolean isGroupNewMessage = false;
    public static boolean isVIPNewMessage = false;
    private ProgressBar progressBarNew=null;
    /**
     * Set by checkToolListMessageTime; decides whether the indicator spinner is placed over the
     * icon.
     */
    private boolean isNewMessage=false;
    private Bitmap toollistIcon = null;
    private List<String> toollistFunctionList = null;
    /**
     * Activity started by a click; while null, clicks do nothing.
     */
    private Class<?> intentClass = null;
    private Bundle npChatBundle = null;
    /**
     * True once rootLayout exists, so SetUI skips building and show calls updateViewLayout instead
     * of addView.
     */
    boolean update = false;



    public static NPToolList getInstance(){
        Log.i(TAG, "getInstance()");
        if(npToolList==null){
            npToolList=new NPToolList();
        }
        return npToolList;
    }

    public NPToolList(){}

    //各功能名稱對應要開啟的Activity類別
    private static final Map<String, String> npMapClassPath;
    /**
     * Maps the function names accepted by setFunctionList to activity class names, which are
     * loaded with Class.forName.
     */
    static
    {
        Map<String, String> aMap = new HashMap<String, String>();
        aMap.put("Toollist", "com.aldatia.toollist_three.main.NPToolListActivity");
        aMap.put("Chatroom", "com.aldatia.chat_three.NPChatActivity");
        npMapClassPath = Collections.unmodifiableMap(aMap);
    }

    /**
     * Example: a 1080x1920 screen gives shortside 1080, longside 1920 and NICECOUNT_Y = (1920/4)*3
     * = 1440.
     */
    private void toolListOnCreate(Context context)
    {
        //取得WindowManager的System Service
        wm = (WindowManager)context.getSystemService
                (Context.WINDOW_SERVICE);

        int[] size = getPhoneMetrics(wm);
        widthpixels=size[0];//device widthpixels
        heightpixels=size[1];//device heightpixels
        if(widthpixels<heightpixels) {
            shortside = widthpixels;
            longside = heightpixels;
        }
        else {
            shortside = heightpixels;
            longside = widthpixels;
        }
        // Integer division comes before the multiply, so a height of 1001 gives 250*3 = 750.
        NICECOUNT_Y = (heightpixels/4)*3;

        DefaultY = NICECOUNT_Y;


    }

    /**
     * A negative argument falls back to NICECOUNT_Y; any other value, zero included, becomes the
     * start y.
     */
    public void toolListonStart(int nNICECOUNT_Y)
    {
        Log.e(TAG, "onStartCommand");
        try{
            if (nNICECOUNT_Y < 0 )
                DefaultY = NICECOUNT_Y;
            else
                DefaultY = nNICECOUNT_Y;
        }
        catch(Exception e){
            DefaultY = NICECOUNT_Y;
        }

        SetUI();
    }

    int iconsize;
    private void SetUI(){
        // 12% of the short side, truncated: 1080 * 0.12 = 129.6 gives 129.
        iconsize = (int)(shortside*0.12);
        Log.e(TAG, "onStartCommand");
        // If a view tree already exists, none of the building below runs, and the existing views
        // and params are kept as they are.
        if(rootLayout!=null)
            update = true;
        if(!update){
            Log.i(TAG, "update no");
            //先實例化一個Layout來放Icon , Menu
            rootLayout = new FrameLayout(mAct);
            rootLayout.setId(101);
            FrameLayout.LayoutParams rootparams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            rootLayout.setLayoutParams(rootparams);


            //先實例化一個Layout來放Icon , Menu
            MenuControl=null;
            MenuControl = new LinearLayout(mAct);
            LinearLayout.LayoutParams menuparams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, iconsize);
            MenuControl.setId(103);
            MenuControl.setLayoutParams(menuparams);
            rootLayout.addView(MenuControl);

            //實例化一個Layout來放NICE的那顆
            BtnMenuLayout = null;
            BtnMenuLayout = new RelativeLayout(mAct);
            RelativeLayout.LayoutParams BtnMenu_params = new RelativeLayout.LayoutParams(iconsize, iconsize);
            BtnMenuLayout.setLayoutParams(BtnMenu_params);
            BtnMenuLayout.setId(105);
            MenuControl.addView(BtnMenuLayout);

            //實例化NICE那顆
            //一開始設定menu的圖案,並依照螢幕改變大小,背景的實現
            menu = null;
            menu = new ImageButton(mAct);
            // toollistIcon is assigned in setIcon before toolListonStart calls this, so it holds
            // the bitmap passed to setIcon.
            menu.setBackground(new BitmapDrawable(mAct.getResources(), toollistIcon));
            LinearLayout.LayoutParams menu_params = new LinearLayout.LayoutParams(iconsize, iconsize);

            //模式設為延展,會比較美
            menu.setScaleType(ImageView.ScaleType.FIT_XY);

            menu.setLayoutParams(menu_params);
            // TouchListen only acts on id 106, so the button must keep that id.
            menu.setOnTouchListener(TouchListen);
            menu.setId(106);
            BtnMenuLayout.addView(menu);

            //有新訊息時加上訊息通知的ProgressBar
            if(isNewMessage){
                progressBarNew=null;
                progressBarNew = new ProgressBar(mAct);
                ProgressBar.generateViewId();
                LinearLayout.LayoutParams progressBarNewParams = new LinearLayout.LayoutParams(iconsize , iconsize);
                menu.setScaleType(ImageView.ScaleType.FIT_XY);
                progressBarNew.setLayoutParams(progressBarNewParams);
                progressBarNew.setIndeterminateDrawable(mAct.getResources().getDrawable(NPToolUtils.getIDFromDrawable(mAct,NPPlayGameSDK.toollistPosition != 0 ? "progress_new_l" : "progress_new_r")));
                BtnMenuLayout.addView(progressBarNew);

            }

            // Starts the ten-second idle timer that later fades and slides the icon.
            SetMenuToHalfAlpha();

            // 屬性
            params = new WindowManager.LayoutParams();

            // 類型
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;

            // 設置flag: 不可聚焦
            int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

            // 視窗外的觸碰交給後方處理
            flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

            // 设置悬浮球的长宽
            params.format = PixelFormat.RGBA_8888;
            params.flags = flags;
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // With left|top gravity, params.x and params.y are pixel offsets from the top-left
            // corner, which the drag and snap arithmetic relies on.
            params.gravity = Gravity.LEFT | Gravity.TOP;

            //都為第一次執行時

            if(NPPlayGameSDK.toollistPosition != 0)
                params.x = widthpixels - BtnMenuLayout.getWidth();

            // A saved y of 0 counts as no saved value, so DefaultY is used.
            if(NPPlayGameSDK.toollistYaxis == 0)
                params.y = DefaultY;
            else
                params.y = NPPlayGameSDK.toollistYaxis;
        }
    }

    public void refreshNewIcon() {
    }


    /**
     * mAct is set first because checkToolListMessageTime reads LocalData with it; metrics and the
     * bitmap must be ready before toolListonStart builds the views.
     */
    public void setIcon(Activity nAct, Bitmap bitmap, int nNICECOUNT_Y) {
        mAct = nAct ;
        checkToolListMessageTime();
        toolListOnCreate(nAct);//初始化
        toollistIcon = bitmap;
        toolListonStart(nNICECOUNT_Y);
    }

    /**
     * A null bundle is ignored, so the previously set bundle stays in use.
     */
    public void setChatBundle(Bundle bundle){
        //聊天室的bundle資訊設置
        if(bundle!=null){
            npChatBundle=bundle;
        }
    }

    @SuppressWarnings("unchecked")
    public void setFunctionList(List list){
        //功能列表的設置  有可能多個 顯示toollist   只有一個則顯示相關activity
        try{
            if(list == null)
            {
                intentClass = Class.forName(npMapClassPath.get("Toollist"));
            }
            else if (list.size()==0)
            {
                Log.d(TAG , "Toollist function not set");
            }
            else if (list.size()== 1)
            {
                for(Object key :npMapClassPath.keySet()) {
                    if(list.get(0).equals(key))
                        intentClass = Class.forName(npMapClassPath.get(key));
                }
            }
            else {
                toollistFunctionList = list;
                intentClass = Class.forName(npMapClassPath.get("Toollist"));
            }
        }catch (Exception e)
        {
            Log.d(TAG , "NPToolList " + e.toString());
        }

    }

    /**
     * Does nothing before setIcon has run (wm null) or when no new message is shown; otherwise it
     * removes the spinner, clears the flag and re-applies the layout.
     */
    public void updateToollistDot() {
        //更新toollist上方是否有紅點
        try {
            if(wm != null){
                if(isNewMessage){
                    BtnMenuLayout.removeView(progressBarNew);
                    progressBarNew=null;
                    isNewMessage = false;
                    wm.updateViewLayout(rootLayout, params);
                }
            }
        }
        catch(Exception e) {
            Log.d("NPToolList", e.toString());
        }
    }

    /**
     * Called before setIcon, wm is null and the resulting exception is caught and logged.
     */
    public void show() {
        //已存在時更新, 不存在時將NICE新增上去
        try {
            if(update){
                wm.updateViewLayout(rootLayout, params);
            }
            else {
                wm.addView(rootLayout, params);
            }
        } catch (Exception e) {
            Log.d("NPToolList", e.toString());
        }
    }

    //NICE icon touch function
    @SuppressLint("ClickableViewAccessibility")
    private View.OnTouchListener TouchListen = new View.OnTouchListener() {
        //拖動時需要呼叫的變數
        int paramX, paramY;
        int lastX, lastY;
        boolean usedup = false;
        boolean moveing = false;
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(v.getId() == 106){
                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN: //拖動首次,所需要做的動作 1.記住最後觸碰位置,2.記住初始位置
                        BtnMenuLayout.isFocusableInTouchMode();
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        paramX = params.x;
                        paramY = params.y;
                        // Pressing restores full opacity and cancels the idle timer so the icon
                        // cannot fade mid-drag; the release restarts it.
                        menu.setAlpha(1f);

                        if(isNewMessage&&progressBarNew!=null){
                            progressBarNew.setAlpha(1f);
                        }

                        if(countdown != null)
                            countdown.cancel();
                        break;
                    case MotionEvent.ACTION_MOVE: //拖動時, 所需要做的動作  1.UpdateVieLayout
                        // While hidden the icon does not follow the finger; the release slides it
                        // back into view.
                        if(isHide)
                            break;
                        // Example: pressing at raw (40,1500) with params (0,1440), then moving to
                        // (100,1480), gives dx 60, dy -20 and params (60,1420).
                        int dx = (int)event.getRawX() - lastX;
                        int dy = (int)event.getRawY() - lastY;
                        Log.d(TAG,"dx = "+dx);
                        Log.d(TAG,"dy = "+dy);
                        params.x = paramX + dx;
                        params.y = paramY + dy;
                        Log.d(TAG,"params.x = "+params.x);
                        Log.d(TAG,"params.y = "+params.y);
                        // Stored on every move so that the next SetUI build starts at the last
                        // dragged y.
                        NPPlayGameSDK.toollistYaxis = params.y;

                        if(rootLayout!=null)
                            wm.updateViewLayout(rootLayout, params);

                        break;
                    case MotionEvent.ACTION_UP:  //拖動放開,所需要做的動作 1.countdown，顯示position,動畫,判斷是否點下去
                        // Release order: if hidden, slide back; else if within 15 px on both axes,
                        // treat it as a click; else snap to the nearer edge. With width 1080, w is
                        // 540: x 300 snaps to 0, and x 700 snaps to 1080 minus BtnMenuLayout's
                        // width.
                        int w = widthpixels/2;
                        if(isHide){
                            isHide = false;
                            moveBack();
                        }
                        else if(Math.abs(lastX - event.getRawX()) < 15 && Math.abs(lastY - event.getRawY()) < 15 )
                        {
                            if(intentClass != null ){
                                Intent intent = new Intent(mAct , intentClass);
                                if(npChatBundle != null)
                                    intent.putExtras(npChatBundle);
                                mAct.startActivity(intent);
                                // Enter and exit animations are looked up by resource name.
                                mAct.overridePendingTransition(NPUtil.getIDFromAnim(mAct,"anim_enter") ,NPUtil.getIDFromAnim(mAct,"anim_out"));
                            }
                        }
                        else if (params.x < w){
                            NPPlayGameSDK.toollistPosition = 0;
                            params.x = 0;
                            wm.updateViewLayout(rootLayout, params);
                            // The spinner is rebuilt because its drawable depends on which edge
                            // the icon is on.
                            if(isNewMessage&&progressBarNew!=null){
                                BtnMenuLayout.removeView(progressBarNew);
                                progressBarNew = null;
                                progressBarNew = new ProgressBar(mAct);
                                ProgressBar.generateViewId();
                                LinearLayout.LayoutParams progressBarNewParams = new LinearLayout.LayoutParams(iconsize , iconsize);
                                menu.setScaleType(ImageView.ScaleType.FIT_XY);
                                progressBarNew.setLayoutParams(progressBarNewParams);
                                progressBarNew.setIndeterminateDrawable(mAct.getResources().getDrawable(NPToolUtils.getIDFromDrawable(mAct,"progress_new_r")));
                                BtnMenuLayout.addView(progressBarNew);
                            }

                        }
                        else {
                            NPPlayGameSDK.toollistPosition = 1;
                            params.x = widthpixels - BtnMenuLayout.getWidth();
                            wm.updateViewLayout(rootLayout, params);
                            if(isNewMessage&&progressBarNew!=null){
                                BtnMenuLayout.removeView(progressBarNew);
                                progressBarNew = null;
                                progressBarNew = new ProgressBar(mAct);
                                ProgressBar.generateViewId();
                                LinearLayout.LayoutParams progressBarNewParams = new LinearLayout.LayoutParams(iconsize , iconsize);
                                menu.setScaleType(ImageView.ScaleType.FIT_XY);
                                progressBarNew.setLayoutParams(progressBarNewParams);
                                progressBarNew.setIndeterminateDrawable(mAct.getResources().getDrawable(NPToolUtils.getIDFromDrawable(mAct,"progress_new_l")));
                                BtnMenuLayout.addView(progressBarNew);
                            }
                        }
                        // Every release, including clicks and slide-backs, restarts the ten-second
                        // idle countdown.
                        SetMenuToHalfAlpha();
                        break;
                    default:
                        break;
                }
            }
            // Returning false leaves the event unconsumed, so the button's own touch handling
            // still runs.
            return false;
        }
    };

    /**
     * Receives the message the idle timer sends when it finishes; if the button exists, it marks
     * the icon hidden, halves its opacity and slides it toward its edge.
     */
    private Handler AlphaToHalf = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(menu != null){
                isHide = true;
                menu.setAlpha(0.5f);
                if(isNewMessage&&progressBarNew!=null){
                    progressBarNew.setAlpha(0.5f);
                }
                move();
            }
        }
    };
    CountDownTimer countdown ;
    /**
     * The timer runs ten seconds with ignored one-second ticks; the first call creates and starts
     * it, and later calls restart the same timer, so the fade comes ten seconds after the most
     * recent call.
     */
    private void SetMenuToHalfAlpha(){
        if(countdown == null){
            countdown = new CountDownTimer(10000 , 1000){
                @Override
                public void onTick(long arg0) {
                }

                @Override
                public void onFinish() {
                    AlphaToHalf.sendEmptyMessage(1);
                }
            }.start();
        }
        else{
            countdown.cancel();
            countdown.start();
        }
    }

    /**
     * Only the view's translationX changes, not the window params: left of mid-screen it moves by
     * minus half of BtnMenuLayout's width, otherwise by plus half, over 300 ms, so a width of 129
     * gives an offset of 64.
     */
    private void move(){
        int w = widthpixels/2;
        if(params.x < w)
        {
            set = null;
            set = new AnimatorSet();
            ObjectAnimator oa = ObjectAnimator.ofFloat(MenuControl, "translationX" , 0 , 0-BtnMenuLayout.getWidth()/2);
            oa.setDuration(300);
            set.play(oa);
            set.start();
        }
        else
        {
            set = null;
            set = new AnimatorSet();
            ObjectAnimator oa = ObjectAnimator.ofFloat(MenuControl, "translationX" , 0 , BtnMenuLayout.getWidth()/2+0);
            oa.setDuration(300);
            set.play(oa);
            set.start();
        }
    }

    /**
     * isShown is true only while the view and all its ancestors are visible and attached to a
     * window.
     */
    public boolean isShowing() {
        if(rootLayout!=null)
            return rootLayout.isShown();
        else
            return false;
    }

    /**
     * Runs move's animation in reverse over 100 ms, from the half-width offset back to 0, using
     * the same mid-screen test to pick the side.
     */
    private void moveBack(){
        int w = widthpixels/2;
        if(params.x < w)
        {
            set = null;
            set = new AnimatorSet();
            ObjectAnimator oa = ObjectAnimator.ofFloat(MenuControl, "translationX" ,  0-BtnMenuLayout.getWidth()/2 ,0);
            oa.setDuration(100);
            set.play(oa);
            set.start();
        }
        else
        {
            set = null;
            set = new AnimatorSet();
            ObjectAnimator oa = ObjectAnimator.ofFloat(MenuControl, "translationX" , BtnMenuLayout.getWidth()/2+0 ,0);
            oa.setDuration(100);
            set.play(oa);
            set.start();

        }
    }

    /**
     * Clearing rootLayout and update makes the next setIcon build fresh views and show use
     * addView; cancelling the timer stops a pending fade.
     */
    public void toolListOnDestroy()
    {
        if(rootLayout!=null){
            wm.removeView(rootLayout);

        }
        rootLayout = null;
        update = false;
        if(countdown != null)
            countdown.cancel();
        isDestory = true;
    }

    /**
     * Returns {width, height} of the default display in pixels, as reported for the current
     * orientation.
     */
    private int[] getPhoneMetrics(WindowManager wm){
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        //屏幕尺寸・寬
        int Metricswidthpixels= metrics.widthPixels;
        //屏幕尺寸・高
        int Metricsheightpixels= metrics.heightPixels;
        int[] Square = {Metricswidthpixels , Metricsheightpixels};
        return Square;
    }

    /**
     * Compares stored dates from LocalData's JSON with the server dates held in NPPlayGameSDK,
     * both parsed as integers, and counts a message as new when the stored one is smaller: stored
     * NP9SGROUPLOGDATE "100" against boardLogdate "105" gives true. An empty server date gives
     * false; no local data gives true for the group and, for the VIP flag, true only for VIP
     * players. A missing key gives true. A JSON or number error clears the local data and reruns
     * the whole check.
     */
    private void checkToolListMessageTime() {
        if(NPPlayGameSDK.boardLogdate.equals("") && NPPlayGameSDK.boardLogdate.length()==0)
            isGroupNewMessage=false;
        else{
            //本地端無資料時
            if(LocalData.getToollistLogdate(mAct,false).equals("")) {
                isGroupNewMessage = true;
            }
            else{
                try {
                    Log.d(TAG , "boardLogdate = " + NPPlayGameSDK.boardLogdate);
                    JSONObject jsonObjectStr = new JSONObject(LocalData.getToollistLogdate(mAct, true));
                    if (jsonObjectStr.has("NP9SGROUPLOGDATE"))
                        isGroupNewMessage = Integer.parseInt(jsonObjectStr.getString("NP9SGROUPLOGDATE")) < Integer.parseInt(NPPlayGameSDK.boardLogdate);
                    else
                        isGroupNewMessage = true;
                } catch (Exception e) {
                    Log.d("abc", "JSONException = " + e.toString());
                    LocalData.clearToollistLogdate(mAct);
                    checkToolListMessageTime();
                }
            }
        }

        if (NPPlayGameSDK.vipLogdate.equals("") && NPPlayGameSDK.vipLogdate.length() == 0)
            isVIPNewMessage = false;
        else {
            //本地端無資料時
            if(LocalData.getToollistLogdate(mAct,false).equals("")){
                // For non-VIP players the static VIP flag keeps whatever value it had before.
                if(NPPlayGameSDK.isVIPPlayer)
                    isVIPNewMessage = true;
            }
            else
            {
                Log.d("abc", "vipLogdate = " + NPPlayGameSDK.vipLogdate);
                try{
                    JSONObject jsonObjectStr = new JSONObject(LocalData.getToollistLogdate(mAct, true));
                    if(NPPlayGameSDK.isVIPPlayer){
                        if (jsonObjectStr.has("NP9SVIPLOGDATE"))
                            isVIPNewMessage = Integer.parseInt(jsonObjectStr.getString("NP9SVIPLOGDATE")) < Integer.parseInt(NPPlayGameSDK.vipLogdate);
                        else
                            isVIPNewMessage = true;
                    }
                }
                catch(Exception e){
                    Log.d("abc", "JSONException = " + e.toString());
                    LocalData.clearToollistLogdate(mAct);
                    checkToolListMessageTime();
                }

            }
        }

        // Either flag turns on the spinner in SetUI.
        isNewMessage = isGroupNewMessage ||isVIPNewMessage;
    }
}
