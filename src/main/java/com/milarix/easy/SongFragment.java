/*
 * Builds a home screen tab that shows a rotating banner and then one titled section per entry in
 * nameArr, each a grid of up to six songs. Loading is a chain driven by the handler:
 * onCreateViewLazy lays out the views and starts TagListTask, whose reply builds the banner (code
 * 2) and starts CategoryAudiosTask for the first name. Each loaded category (code 1) adds its
 * section and starts the task for the next name until the array runs out. The tasks and the
 * handler share the index, list, bannerList and request map fields, and each task is started only
 * after the previous reply is handled, so requests run one at a time.
 */
package com.milarix.easy;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.milarix.easy.adapter.ImageSwitherAdapter;
import com.milarix.easy.base.BaseFragment;
import com.milarix.easy.domain.MusicPojo;
import com.milarix.easy.domain.TipPojo;
import com.milarix.easy.http.OkHttpClientFactory;
import com.milarix.easy.json.MusicJson;
import com.milarix.easy.utils.AutoScrollViewPager;
import com.milarix.easy.utils.MyImageView;
import com.milarix.easy.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class SongFragment extends BaseFragment {
    public static final String KEY = "SongFragment";
    /**
     * Stores num in the arguments bundle under KEY; arguments set this way are restored with the
     * fragment when the system recreates it.
     */
    static SongFragment newInstance(int num) {
        SongFragment newFragment = new SongFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(SongFragment.KEY, num);
        newFragment.setArguments(bundle);
        return newFragment;
    }
    private LinearLayout layout;
    private SimpleDraweeView search;

    private RelativeLayout viewPagerLayout;

    private LinearLayout guideDots;// 广告栏轮播指示器
    /** 广告栏轮播组件 */
    private AutoScrollViewPager viewPager;

    /**
     * Songs of the category just loaded; CategoryAudiosTask clears and replaces it right before
     * code 1 makes setItemView read it.
     */
    private ArrayList<MusicPojo> list ;

    /**
     * Banner entries parsed by TagListTask; initViewPager shows at most five of them.
     */
    private ArrayList<TipPojo> bannerList ;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        // The views must exist before the task starts, because its reply ends in initViewPager and
        // setItemView, which write into them.
        setContentView(R.layout.fragment_story);
        initView();
        new TagListTask().execute();
    }


    private void initView() {
        list = new ArrayList<MusicPojo>();
        bannerList = new ArrayList<TipPojo>();
        // One intent is shared by every click listener here; each click sets its extras and target
        // class just before starting the activity, so extras from earlier clicks remain on it.
        intent =new Intent();

        search = (SimpleDraweeView)findViewById(R.id.search);
        viewPager = (AutoScrollViewPager) findViewById(R.id.viewPager);
        viewPagerLayout = (RelativeLayout) findViewById(R.id.viewPagerLayout);
        guideDots = (LinearLayout) findViewById(R.id.guideDots);

        layout = (LinearLayout)findViewById(R.id.layout);

        search.setImageURI(Uri.parse("res://"+getApplicationContext().getPackageName()+"/" + R.drawable.search));

    }

    private void setItemView(final String title) {
        // A copy of list taken now, so the next category's load, which clears and replaces list,
        // does not change the songs a click in this section passes on.
        final ArrayList<MusicPojo> musicList = new ArrayList<MusicPojo>();
        musicList.addAll(list);
        View titleView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.listen_header,null,false);
        LinearLayout headerLayout = (LinearLayout)titleView.findViewById(R.id.layout);
        // The header click passes only the section title, not the song list.
        headerLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                intent.putExtra("title", title);
                intent.setClass(getActivity(), ListenDetailActivity.class);
                getActivity().startActivity(intent);
            }
        });
        TextView titleName = (TextView)titleView.findViewById(R.id.header);
        titleName.setText(title);
        layout.addView(titleView);

        // Three cells share the row width minus the 10 pixel left and right row margins; with
        // width 1080, lpWidth is 353, the image box 353 by 343 and the picture 351 by 341.
        int lpWidth = (width-20)/3;
        LinearLayout linearLayout =null;


        // At most six songs are shown; an empty list adds only the header.
        for(int i = 0;i<list.size()&&i<6;i++){
            // New rows start at i 0 and 3; with five songs the second row is added at i 4 because
            // it holds the last item.
            if(i==0||i%3==0){
                linearLayout = new LinearLayout(getApplicationContext());
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(10, 5, 10, 0);
                linearLayout.setLayoutParams(params);
            }

            View ListenView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.listen_grid_item,null,false);
            RelativeLayout relativeLayout = (RelativeLayout)ListenView.findViewById(R.id.layout);
            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(lpWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
            relativeLayout.setLayoutParams(relativeParams);

            RelativeLayout imgLayout = (RelativeLayout)ListenView.findViewById(R.id.imgLayout);
            RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(lpWidth, lpWidth-10);
            imgLayout.setLayoutParams(imgParams);


            MyImageView myImageView = (MyImageView)ListenView.findViewById(R.id.grid_item);
            RelativeLayout.LayoutParams myImageParams = new RelativeLayout.LayoutParams(lpWidth-2, lpWidth-12);
            myImageView.setLayoutParams(myImageParams);
            TextView name = (TextView)ListenView.findViewById(R.id.name);
            final MusicPojo pojo = list.get(i);
            final int index = i;

            Transformation transformation = new RoundedTransformationBuilder()
                    .cornerRadiusDp(3)
                    .oval(false)
                    .build();
            String url =  pojo.getCover();
            // The cover URL is used only when present, not empty and not the text null; otherwise
            // the local placeholder gets the same rounded-corner transform so every cell looks
            // alike.
            if(url!=null&&url!=JSONObject.NULL&&!url.equals("null")&&!url.equals(""))
                Picasso.with(getApplicationContext()).load(url).placeholder(R.drawable
                        .imgmr).error(R.drawable.imgmr).tag(getApplicationContext()).resizeDimen(R.dimen.list_detail_image_size, R.dimen.list_detail_image_size).transform(transformation).into(myImageView);
            else
                Picasso.with(getApplicationContext()).load(R.drawable.imgmr).tag(getApplicationContext()).transform(transformation).into(myImageView);
            name.setText(pojo.getTitle());

            relativeLayout.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    // index is the song's position in musicList, so the player receives the whole
                    // section plus the song to start from.
                    intent.putExtra("index", index);
                    intent.putExtra("list", musicList);
                    intent.setClass(getActivity(), MusicActivity.class);
                    getActivity().startActivity(intent);

                }
            });

            linearLayout.addView(ListenView);

            // a row is added when full or when it holds the last item
            if(i==list.size()-1||(i+1)%3==0)
            layout.addView(linearLayout);


        }
    }


    /**
     * 广告栏初始化
     */
    private void initViewPager() {
        final List<View> mImageViews = new ArrayList<View>();
        // Only when the banner request produced entries are the listener, adapter and auto scroll
        // set up at all.
        if(bannerList.size()>0) {

            // 轮播图监听器
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Exactly one dot is selected, the one matching the new page; with a single
                    // banner no dots exist and the loop does nothing.
                    for (int i = 0; i < guideDots.getChildCount(); i++) {
                        if (i == position)
                            guideDots.getChildAt(i).setSelected(true);
                        else
                            guideDots.getChildAt(i).setSelected(false);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }

            });
            // At most five banners are shown, even when more entries were parsed.
            for (int i = 0; i < bannerList.size() && i < 5; i++) {
                ImageView imageView = new ImageView(getApplicationContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // If loading throws OutOfMemoryError, the view is still added and clickable, just
                // without its picture.
                try {
                    setPicassoImg(bannerList.get(i).getCover(), imageView, R.drawable.imgmr, 1080, 510);
                } catch (OutOfMemoryError e) {
                    System.gc();
                }

                // Captured per iteration so each banner's click opens ProficientActivity with its
                // own cover.
                final TipPojo pojo = bannerList.get(i);

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        intent.putExtra("cover", pojo.getCover());
                        intent.setClass(getActivity(), ProficientActivity.class);
                        getActivity().startActivity(intent);

                    }
                });
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                imageView.setLayoutParams(lp);
                mImageViews.add(imageView);
            }

            ImageSwitherAdapter imgadapter = new ImageSwitherAdapter();
            imgadapter.setListAdapter(mImageViews);
            viewPager.setAdapter(imgadapter);
            // Old dots are removed first so a repeat call does not add a second set; dots are
            // added only for two or more pages.
            guideDots.removeAllViews();
            if (mImageViews.size() > 1) {
                initDots(mImageViews.size(), guideDots);
            }
            viewPager.startAutoScroll(); // 开始自动轮播
            viewPager.setInterval(3000);// 设置轮播间隔

        }

        // The banner area takes space only when there are entries, so a failed or empty banner
        // request leaves no gap above the sections.
        if(bannerList.size()>0)
            viewPagerLayout.setVisibility(View.VISIBLE);
        else
            viewPagerLayout.setVisibility(View.GONE);
    }
    /**
     * 添加轮播指示器
     */
    private void initDots(int size, LinearLayout mDotsLayout) {
        for (int j = 0; j < size; j++) {
            mDotsLayout.addView(initDot());
        }
        // initDots is called only with size above one, so child 0 exists; selecting it marks the
        // first page before any page change event.
        mDotsLayout.getChildAt(0).setSelected(true);
    }

    /**
     * 轮播指示器单独一个的样式
     */
    private View initDot() {

        return LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_dot, null);
    }

    /**
     * Created without a looper argument, so it runs on the thread that builds the fragment. Code 1
     * means a category has loaded; code 2 means the banner step has finished; code 3 logs in again.
     * Code 0 has no case and is dropped, which ends the loading chain.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    // index still points at the category whose reply just arrived, so the section
                    // gets that name before index moves on.
                    setItemView(nameArr[index]);
                    // With two names in nameArr the category task runs twice, for index 0 then 1;
                    // after the second reply the last section is added and nothing more starts.
                    if(index+1<nameArr.length){
                        index++;
                        new CategoryAudiosTask().execute();
                    }
                    break;
                case 2:
                    initViewPager();
                    // index is 0 on this first pass, so the first category loads right after the
                    // banner step, whether or not the banner request succeeded.
                    new CategoryAudiosTask().execute();
                    break;
                case 3:
                    startLogin();
                    break;
            }
        }
    };

    private int section = 1;
    /**
     * Position in nameArr of the category being loaded; it only increases and stays at the last
     * position once the chain ends.
     */
    private int index = 0;

    /**
     * Category names in display order, one section each.
     */
    private String nameArr[] = {"\u4e03\u5f69\u7ae5\u5e74\u6545\u4e8b\u6c47","\u8ba9\u6211\u4e3a\u4f60\u5531\u9996\u6b4c"};
    private class TagListTask extends AsyncTask<String, String, Boolean> {
        String json = "";
        @Override
        protected Boolean doInBackground(String... params) {
            boolean succeeded=false;
            try {

                // The request map is shared with CategoryAudiosTask, so it is cleared to keep
                // earlier parameters out of this request.
                map.clear();
                map.put("tagGroupName","\u9996\u9875banner");
                json = OkHttpClientFactory.getDefault(getApplicationContext()).get("http://203.0.113.10/client/tagList", map);
                succeeded = true;
            } catch (Exception e) {
                succeeded= false;
            }
            return succeeded;
        }

        /**
         * Runs on the main thread; any outcome except a session reply sends code 2, so a banner
         * failure only hides the banner and the category chain still starts.
         */
        protected void onPostExecute(Boolean result) {
            if (result) {
                try{
                    String jsonResult = Tools.JsonResult(json);
                    if(jsonResult.equals("success")){
                        MusicJson musicJson = new MusicJson();
                        bannerList = musicJson.setBannerJson(json,bannerList);
                        handler.sendEmptyMessage(2);
                    }else if(jsonResult.equals("session")){
                        // A new task instance is stored because an AsyncTask can execute only
                        // once; code 3 then starts the login.
                        asyncTask = new TagListTask();
                        handler.sendEmptyMessage(3);
                    }else{
                        handler.sendEmptyMessage(2);
                    }
                }catch (Exception e){
                    handler.sendEmptyMessage(2);
                }
            } else {
                handler.sendEmptyMessage(2);
            }
        }

    }

    private class CategoryAudiosTask extends AsyncTask<String, String, Boolean> {
        String json = "";
        @Override
        protected Boolean doInBackground(String... params) {
            boolean succeeded=false;
            try {

                map.clear();
                // index is read here on the background thread; the handler changes it only before
                // starting the next task.
                map.put("categoryName", nameArr[index]);
                map.put("sort","weight");
                map.put("max","6");
                map.put("order","desc");
                json = OkHttpClientFactory.getDefault(getApplicationContext()).get("http://203.0.113.10/client/categoryAudios", map);
                Log.e("test",json);
                succeeded = true;
            } catch (Exception e) {
                succeeded= false;
            }
            return succeeded;
        }

        /**
         * A reply that is neither success nor session, or any error, sends code 0, so one failed
         * category stops every section after it from loading.
         */
        protected void onPostExecute(Boolean result) {
            if (result) {
                try{
                    String jsonResult = Tools.JsonResult(json);
                    if(jsonResult.equals("success")){
                        MusicJson musicJson = new MusicJson();
                        list.clear();
                        // list is reassigned to what the parser returns, and that object is what
                        // setItemView reads and copies.
                        list = musicJson.setListenJson(json,list);
                        handler.sendEmptyMessage(1);
                    }else if(jsonResult.equals("session")){
                        asyncTask = new CategoryAudiosTask();
                        handler.sendEmptyMessage(3);
                    }else{
                        handler.sendEmptyMessage(0);
                    }
                }catch (Exception e){
                    handler.sendEmptyMessage(0);
                }
            } else {
                handler.sendEmptyMessage(0);
            }
        }

    }


    @Override
    public void onDestroyViewLazy() {
        super.onDestroyViewLazy();
    }
}
