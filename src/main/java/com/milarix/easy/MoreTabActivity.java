/*
 * Main tabbed screen: a scrolling tab strip bound to a ViewPager over five fragments, plus a
 * button that opens MyActivity. onCreate starts the update check and the push service, injects
 * views after setContentView, builds the fragment list, then wires the indicator and the adapter.
 * The adapter takes tab titles from names and pages from fragmentsList by the same index, so both
 * must keep the same order and length.
 */
package com.milarix.easy;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.igexin.sdk.PushManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;
import com.umeng.update.UmengUpdateAgent;
import com.milarix.easy.base.BaseActivity;
import com.milarix.easy.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class MoreTabActivity extends BaseActivity implements
        View.OnClickListener {

    @ViewInject(R.id.indicator)
    private ScrollIndicatorView indicator;

    @ViewInject(R.id.viewPager)
    private ViewPager viewPager;

    @ViewInject(R.id.my)
    private SimpleDraweeView my;

    private List<Fragment> fragmentsList;
    private IndicatorViewPager indicatorViewPager;
    private LayoutInflater inflate;
    /**
     * Tab titles. getCount uses this length, so fragmentsList needs at least as many entries or
     * getFragmentForPage throws.
     */
    private String[] names = {"直播", "双语故事", "儿歌", "国学", "活动"};
    /**
     * Created in onCreate and reused for every click, so onClick works only after onCreate has
     * run.
     */
    private Intent intent;

    @Override
    @OnClick({R.id.my})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my:
                intent.setClass(this, MyActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.setBar(this);
        setContentView(R.layout.activity_moretab);
        UmengUpdateAgent.update(this);
        PushManager.getInstance().initialize(getApplicationContext());
        // Injection must follow setContentView, since the views are looked up in that layout, and
        // must precede initView, which uses them.
        ViewUtils.inject(this);
        intent = new Intent();
        initFrageMent();
        initView();
    }

    private void initFrageMent() {
        fragmentsList = new ArrayList<>();
        // Each fragment receives its tab index, and the list order below must match names.
        Fragment liveF = LiveFragment.newInstance(0);
        Fragment storyF = StoryFragment.newInstance(1);
        Fragment songF = SongFragment.newInstance(2);
        Fragment chineseF = ChineseFragment.newInstance(3);
        Fragment eventF = EventFragment.newInstance(4);

        fragmentsList.add(liveF);
        fragmentsList.add(storyF);
        fragmentsList.add(songF);
        fragmentsList.add(chineseF);
        fragmentsList.add(eventF);
    }

    private void initView() {
        indicator.setScrollBar(new ColorBar(this, R.color.yellow, 5));
        indicator.setSplitAuto(true);
        int selectColorId = R.color.tab_select;
        int unSelectColorId = R.color.tab_unselect;
        indicator.setOnTransitionListener(new OnTransitionTextListener()
                .setColorId(this, selectColorId, unSelectColorId));

        // Keeps two pages on each side of the current one alive, so moving between nearby tabs
        // does not rebuild their fragments.
        viewPager.setOffscreenPageLimit(2);
        indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
        inflate = LayoutInflater.from(getApplicationContext());
        indicatorViewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
        my.setImageURI(Uri.parse("res://" + getPackageName() + "/"
                + R.drawable.my));
    }

    private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        public MyAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return names.length;
        }

        @Override
        public View getViewForTab(int position, View convertView,
                                  ViewGroup container) {
            if (convertView == null) {
                convertView = inflate.inflate(R.layout.tab_top, container, false);
            }
            TextView textView = (TextView) convertView;
            // Reuses convertView when one is given. The modulo keeps the index inside names,
            // though with getCount equal to names.length the positions 0 to 4 map to themselves.
            textView.setText(names[position % names.length]);
            textView.setPadding(25, 0, 25, 0);
            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            // Returns the same prebuilt fragment each time instead of creating a new one.
            return fragmentsList.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE marks every page as changed, so after a data-set change the pager
            // drops and re-adds all pages instead of keeping them.
            return PagerAdapter.POSITION_NONE;
        }
    }
}
