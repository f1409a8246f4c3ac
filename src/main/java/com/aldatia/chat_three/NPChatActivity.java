/*
 * Hosts a tabbed chat screen whose channels come from the launching intent's extras. onCreate
 * reads the extras first. It then builds a custom action bar with a title, the current channel's
 * branch name and a close button, sizes an underline cursor, and creates one tab view and one
 * NPChatFragment per channel inside a ViewPager. Tab clicks move the pager, and page changes slide
 * the cursor, swap tab icons between pressed and normal images, and update the branch text. The
 * selected page index is kept in the static NPPlayGameSDK.chatPageIndex, so a later instance in
 * the same process reopens on the last selected page.
 */
package com.aldatia.chat_three;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldatia.authclient_three.NPChatChannelData;
import com.aldatia.authclient_three.NPPlayGameSDK;
import com.aldatia.toollist_three.tool.NPToolUtils;

import java.util.ArrayList;
import java.util.List;

public class NPChatActivity extends AppCompatActivity {

    /**
     * Resource names looked up at run time through getIdentifier instead of generated R constants.
     */
    private String textViewpager = "viewpager";
    private String tabs = "tabs";

    private String texttoolbar = "toolbar";

    private String textAreaAndSchool = "AreaAndSchool";
    private String textlogout = "logout";

    private TabLayout tabLayout;
    private Toolbar toolbar;
    private ViewPager viewPager;
    private TextView chatBarInfoTV;
    private ImageView cursorView;
    private Button logout;

    /**
     * Cursor geometry in pixels, filled by setCursorView: offset is the margin inside a tab, bmpW
     * the cursor width and screenW the display width.
     */
    private int offset = 0;
    private int bmpW = 0;
    private int screenW = 0;
    /**
     * Filled from the RoleName extra and handed to fragments and the message adapter through
     * getRoleID.
     */
    private String RoleID = "";
    private boolean showChatBarInfo = true;
    /**
     * Stays 20 when the intent has no DisplayMessageCount extra; each fragment uses it as the
     * limitToLast size of its message query.
     */
    private int displayMessageCount = 20;
    private String chatBarTitle = "";
    private Bundle npChatBundle = null;
    /**
     * Stays null when the intent carries no extras, which makes the cursor and tab setup skip
     * their work.
     */
    private List<NPChatChannelData> npChannelList = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Must run before setToolBar, which reads chatBarTitle, showChatBarInfo and npChannelList,
        // and before the tab and cursor setup, which both depend on npChannelList.
        getBundleData();

        setToolBar();

        LayoutInflater mInflater = LayoutInflater.from(this);
        View mChatLayout = mInflater.inflate(getResources()
                .getIdentifier("np_chat_activity_chat_main", "layout", getPackageName()), null);

        // Runs before setTabViewAndViewPager because the page-change listener created there
        // captures offset and bmpW in its tabWidth field when it is constructed.
        setCursorView(mChatLayout);
        setTabViewAndViewPager(mChatLayout);

        setContentView(mChatLayout);
    }

    // 設定客製化ToolBar
    private void setToolBar(){
        // ActionBar 自訂 View 的 LayoutParams
        ActionBar.LayoutParams alTitle = new ActionBar. LayoutParams(
                ActionBar.LayoutParams.FILL_PARENT,
                ActionBar.LayoutParams.FILL_PARENT,
                Gravity.CENTER);

        ActionBar mActionBar = getSupportActionBar();
        LayoutInflater mInflater = LayoutInflater.from(this);
        View mActionBarView = mInflater.inflate(getResources()
                .getIdentifier("np_chat_actionbar_main", "layout", getPackageName()), null);

        TextView chatBarTV = (TextView) mActionBarView.findViewById(getResources()
                .getIdentifier("chatTitle", "id", getPackageName()));
        chatBarTV.setText(chatBarTitle);

        chatBarInfoTV = (TextView) mActionBarView.findViewById(getResources()
                .getIdentifier(textAreaAndSchool, "id", getPackageName()));
        // The initial branch text comes from the first channel; onPageSelected replaces it
        // whenever the selected page changes.
        if (showChatBarInfo) {
            if (npChannelList != null && !npChannelList.isEmpty())
                chatBarInfoTV.setText(npChannelList.get(0).getBranchName());
            else
                chatBarInfoTV.setText("");
        } else {
            chatBarInfoTV.setText("");
        }

        logout = (Button) mActionBarView.findViewById(getResources()
                .getIdentifier(textlogout, "id", getPackageName()));

        // The close button only finishes this activity.
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mActionBar.setCustomView(mActionBarView,alTitle);

        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        // setDisplayOptions replaces all display flags with DISPLAY_SHOW_CUSTOM, so only the
        // custom view is shown.
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setDisplayShowCustomEnabled(true);
    }

    private void getBundleData() {
        Intent intent = getIntent();
        Bundle getbundle = intent.getExtras();
        // Without extras every field keeps its default value.
        if (getbundle != null) {
            npChatBundle = getbundle;
            if (getbundle.containsKey("ShowChatBarInfo"))
                showChatBarInfo = getbundle.getBoolean("ShowChatBarInfo");

            if (getbundle.containsKey("DisplayMessageCount"))
                displayMessageCount = getbundle.getInt("DisplayMessageCount");

            if (getbundle.containsKey("RoleName"))
                RoleID = getbundle.getString("RoleName");

            if (getbundle.containsKey("ChatBarTitle"))
                chatBarTitle = getbundle.getString("ChatBarTitle");

            if (getbundle.containsKey("ServerID"))
                serverID = getbundle.getString("ServerID");

            // Channels are appended in First, Second, Third order and absent keys are skipped, so
            // list positions stay contiguous: with only First and Third present, Third becomes
            // index 1 and its fragment gets ChannelTag "Channel1".
            npChannelList = new ArrayList<>();
            if (getbundle.containsKey("FirstChannelData")) {
                npChannelList.add((NPChatChannelData)getbundle.getSerializable("FirstChannelData"));
            }
            if (getbundle.containsKey("SecondChannelData")) {
                npChannelList.add((NPChatChannelData)getbundle.getSerializable("SecondChannelData"));
            }
            if (getbundle.containsKey("ThirdChannelData")) {
                npChannelList.add((NPChatChannelData)getbundle.getSerializable("ThirdChannelData"));
            }
        }
    }

    public String getRoleID() {
        return RoleID;
    }

    public int getCount() {
        return displayMessageCount;
    }

    /**
     * The initializer runs when the object is constructed, before onCreate, so the id stays "0"
     * unless a ServerID extra is present.
     */
    private String serverID = "0";

    public String getServerID() {
        return serverID;
    }

    // 取得TabView，設置TabView的Title、icon等資料，點選TabView切換頁面，並設置ViewPager資料
    private void setTabViewAndViewPager(View view) {
        // The list is null only when there were no extras; an empty list makes the loop add no
        // tabs or pages.
        if (npChannelList != null) {
            LinearLayout mainTabLayout = (LinearLayout) view.findViewById(getResources()
                    .getIdentifier("tab_linearlayout", "id", getPackageName()));

            viewPager = (ViewPager) view.findViewById(getResources()
                    .getIdentifier(textViewpager, "id", getPackageName()));

            final ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

            // Each channel yields one tab view in the tab strip and one fragment page at the same
            // index, so the tab index and the page index match.
            for (int i = 0; i < npChannelList.size(); i++) {
                LayoutInflater mInflater = LayoutInflater.from(this);
                View mTabView = mInflater.inflate(getResources().getIdentifier("np_chat_tab_ui", "layout", getPackageName()), null);
                mTabView.setClickable(true);
                LinearLayout tab_view = (LinearLayout) mTabView.findViewById(getResources().getIdentifier("tab_view", "id", getPackageName()));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.weight = 1;
                tab_view.setLayoutParams(layoutParams);
                ImageView tab_img = (ImageView) mTabView.findViewById(getResources().getIdentifier("tab_img", "id", getPackageName()));
                // Stores the icon view in the channel data so onPageSelected can swap its image
                // later.
                npChannelList.get(i).setIconImg(tab_img);
                TextView tab_txt = (TextView) mTabView.findViewById(getResources().getIdentifier("tab_txt", "id", getPackageName()));

                // The first tab starts with its pressed icon and the others with their normal
                // icons.
                if (i == 0) {
                    tab_img.setImageDrawable(getResources().getDrawable(NPToolUtils.getIDFromDrawable(this, npChannelList.get(i).getIconPressFileName())));
                } else {
                    tab_img.setImageDrawable(getResources().getDrawable(NPToolUtils.getIDFromDrawable(this, npChannelList.get(i).getIconFileName())));
                }

                tab_txt.setText(npChannelList.get(i).getChannelName());

                mTabView.setOnClickListener(new onChatTabClickListener(i));

                mainTabLayout.addView(mTabView);

                NPChatFragment npChatFragment = new NPChatFragment();
                Bundle bundle = new Bundle();
                // ChannelTag becomes a path segment under the server id in the fragment's database
                // reads and writes.
                bundle.putString("ChannelTag", "Channel" + i);
                bundle.putString("BranchName", npChannelList.get(i).getBranchName());
                bundle.putString("BranchTag", npChannelList.get(i).getBranchTag());
                npChatFragment.setArguments(bundle);

                adapter.addFrag(npChatFragment, "頻道-" + i);
            }

            // Setting the limit to the page count means no page's view is destroyed while swiping,
            // so each fragment keeps its message adapter attached.
            viewPager.setOffscreenPageLimit(adapter.getCount());
            viewPager.setAdapter(adapter);
            // The listener is registered before setCurrentItem so that it can react to the initial
            // selection of a saved index.
            viewPager.addOnPageChangeListener(new onChatPageChangeListener());
            // The index is static, so it carries the last selected page over from an earlier
            // instance.
            viewPager.setCurrentItem(NPPlayGameSDK.chatPageIndex);
        }
    }

    private void setCursorView(View view) {
        // Skipping an empty list also avoids dividing by zero in the width calculations below.
        if (npChannelList != null && npChannelList.size() != 0) {
            cursorView = (ImageView) view.findViewById(getResources()
                    .getIdentifier("cursor", "id", getPackageName()));

            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            screenW = dm.widthPixels;

            // The cursor spans one tab's share of the screen: a 1080 px display with 3 channels
            // gives 360 px.
            bmpW = screenW / npChannelList.size();

            final float scale = this.getResources().getDisplayMetrics().density;
            // Converts 4 dp to pixels with rounding: a density of 2.0 gives (int) 8.5 = 8 px.
            int height = (int)(4 * scale + 0.5f);

            RelativeLayout.LayoutParams cursorParams = new RelativeLayout.LayoutParams(screenW / npChannelList.size(), height);

            cursorView.setLayoutParams(cursorParams);

            // Centres the cursor inside its tab; because bmpW equals screenW / size, this works
            // out to (360 - 360) / 2 = 0 in the example above.
            offset = (screenW / npChannelList.size() - bmpW) / 2;
            Matrix matrix = new Matrix();
            matrix.postTranslate(offset, 0);

            Log.e("chattest", "offset = " + offset);

            cursorView.setImageMatrix(matrix);

        }
    }

    /**
     * Fragments and titles are held in parallel lists indexed by page position, and addFrag fills
     * both before the adapter is set on the pager.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    private class onChatPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Evaluated once, when the listener is created after setCursorView: 0 * 2 + 360 = 360 px
         * per tab in the example above.
         */
        int tabWidth = offset * 2 + bmpW;

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Slides from the previously selected tab to the new one: moving from page 0 to page 2
            // with 360 px tabs animates x from 0 to 720.
            Animation animation = new TranslateAnimation(tabWidth * NPPlayGameSDK.chatPageIndex, tabWidth * position, 0, 0);//顯示動畫起始的位置
            // Updated only after the animation is built, so its start uses the old page, and
            // before the loop, so the loop compares against the new page.
            NPPlayGameSDK.chatPageIndex = position;
            // A TranslateAnimation does not move the view itself; fill-after keeps the cursor
            // drawn at the new tab once the animation ends.
            animation.setFillAfter(true);//是否保留保留畫面結束停止位置
            animation.setDuration(300);
            cursorView.startAnimation(animation);
            //changed side color
            for (int i = 0; i < npChannelList.size(); i++) {
                if (i == NPPlayGameSDK.chatPageIndex) {
                    npChannelList.get(i).getIconImg().setImageDrawable(getResources().getDrawable(NPToolUtils.getIDFromDrawable(NPChatActivity.this, npChannelList.get(i).getIconPressFileName())));
                    if (showChatBarInfo)
                        chatBarInfoTV.setText(npChannelList.get(i).getBranchName());
                } else {
                    npChannelList.get(i).getIconImg().setImageDrawable(getResources().getDrawable(NPToolUtils.getIDFromDrawable(NPChatActivity.this, npChannelList.get(i).getIconFileName())));
                }
            }
        }
    }

    /**
     * Each tab gets its own listener instance that holds its tab's page index.
     */
    private class onChatTabClickListener implements View.OnClickListener {
        private int index = 0;

        public onChatTabClickListener(int i) {
            index = i;
        }
        @Override
        public void onClick(View v) {
            // Changing the pager's page fires onPageSelected, which updates the cursor, icons and
            // branch text.
            viewPager.setCurrentItem(index);
        }

    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onStop(){
        super.onStop();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

}
