/*
 * Loads a list of live programs from a server on a background task and shows them in a paged
 * indicator view. onCreateViewLazy records the current hour, then starts LiveTask, whose
 * onPostExecute parses the reply into liveList. Only after a successful parse does it send handler
 * message 1, which runs initView to attach the adapter. Each page shows an item's cover with an
 * earlier/now/later tag based on the recorded hour. The backdrop image follows the selected page.
 */
package com.milarix.easy;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.squareup.picasso.Picasso;
import com.milarix.easy.base.BaseFragment;
import com.milarix.easy.domain.LivePojo;
import com.milarix.easy.http.OkHttpClientFactory;
import com.milarix.easy.http.UrlBuilder;
import com.milarix.easy.json.LiveJson;
import com.milarix.easy.utils.LoopViewPager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LiveFragment extends BaseFragment {
    public static final String KEY = "LiveFragment";

    private IndicatorViewPager indicatorViewPager;

    private LayoutInflater inflate;
    private ImageView bg;

    private List<LivePojo> liveList;
    private int currentItem = 0;

    private int hour;

    /**
     * The number is stored under KEY in the arguments bundle; nothing in this class reads it back.
     */
    static LiveFragment newInstance(int num) {
        LiveFragment newFragment = new LiveFragment();
        // Supply num input as an argument.
        Bundle args = new Bundle();
        args.putInt(KEY, num);
        newFragment.setArguments(args);
        return newFragment;

    }

    /**
     * The hour must be captured before the task starts, because the adapter compares every item's
     * time with it. The list is created here so getCount and initView never see null.
     */
    @Override
    protected void onCreateViewLazy(Bundle saveInstanceState) {
        super.onCreateViewLazy(saveInstanceState);
        setContentView(R.layout.fragment_live);
        liveList = new ArrayList<>();
        getSystemTime();
        new LiveTask().execute();
    }

    /**
     * 初始化视图
     */
    private void initView() {

        bg = (ImageView) findViewById(R.id.bg);
        // initView runs only after a successful load, but the list can still be empty. In that
        // case, or when the first cover is null, the backdrop is left unset.
        if (liveList.size() > 0 && liveList.get(0).getCover() != null) {
            Picasso.with(getApplicationContext())
                    .load(liveList.get(0).getCover())
                    .resizeDimen(R.dimen.list_detail_image_size, R.dimen.list_detail_image_size)
                    .centerCrop()
                    .tag(getApplicationContext())
                    .into(bg);
        }
        ViewPager viewPager = (LoopViewPager) findViewById(R.id.guide_viewPager);
        Indicator indicator = (Indicator) findViewById(R.id.guide_indicator);
        indicatorViewPager = new IndicatorViewPager(indicator, viewPager);

        // The inflater must be set before setAdapter, because both of the adapter's view methods
        // inflate through this field.
        inflate = LayoutInflater.from(getApplicationContext());

        indicatorViewPager.setAdapter(adapter);
        indicatorViewPager.setOnIndicatorPageChangeListener(new MyPageChangeListener());
    }

    private static final String BLURRED_IMG_PATH = "blurred_image.png";
    /**
     * Only message 1 calls initView. The failure paths send 0, which matches no case, so the pager
     * is never built on those paths.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    initView();
                    break;
            }
        }
    };

    /**
     * Tab views are the bare live_guide layout with no data bound. Page views bind liveList by
     * position, and the page count is the list size.
     */
    private IndicatorViewPager.IndicatorPagerAdapter adapter = new IndicatorViewPager.IndicatorViewPagerAdapter() {


        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                convertView = inflate.inflate(R.layout.live_guide, container, false);
            }

            return convertView;
        }

        @Override
        public View getViewForPage(int position, View convertView, ViewGroup container) {
            ViewHolder viewHolder;

            // The holder is built once per inflated view and stored as its tag, so a recycled view
            // skips the findViewById lookups.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflate.inflate(R.layout.live_item, container, false);

                viewHolder.cover = (SimpleDraweeView) convertView.findViewById(R.id.cover);
                viewHolder.tag = (SimpleDraweeView) convertView.findViewById(R.id.tag);
                viewHolder.name = (TextView) convertView.findViewById(R.id.name);


                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final LivePojo pojo = liveList.get(position);

            setImage(pojo.getCover(),viewHolder.cover);


            // availableTime is read as an hour and compared with the stored hour. For example,
            // with hour 14, "13" gets the earlier tag, "14" gets the now tag and "15" gets the
            // later tag. An empty string sets no tag.
            if (!pojo.getAvailableTime().equals("")) {
                if(Integer.valueOf(pojo.getAvailableTime()) < hour){
                    viewHolder.tag.setImageURI(Uri.parse("res://" + getApplicationContext().getPackageName()
                            + "/" + R.drawable.live_tag_earlier));
                } else if(Integer.valueOf(pojo.getAvailableTime()) == hour){
                    viewHolder.tag.setImageURI(Uri.parse("res://" + getApplicationContext().getPackageName()
                            + "/" + R.drawable.live_tag_now));
                } else {
                    viewHolder.tag.setImageURI(Uri.parse("res://" + getApplicationContext().getPackageName()
                            + "/" + R.drawable.live_tag_later));
                }
            }
            viewHolder.cover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This uses the same comparison as the tag. A later hour shows a toast and
                    // stays on the page. An earlier hour, the current hour or an empty time opens
                    // LiveDetailActivity with the item's id and name.
                    if(!pojo.getAvailableTime().equals("") && Integer.valueOf(pojo.getAvailableTime()) > hour){
                        Toast.makeText(getActivity(),"亲，直播还没开始 请耐心等待~",Toast.LENGTH_SHORT).show();
                    } else {
                        intent.putExtra("id", pojo.getId());
                        intent.putExtra("titleName", pojo.getName());
                        intent.setClass(getActivity(), LiveDetailActivity.class);
                        getActivity().startActivity(intent);
                    }
                }
            });

            return convertView;
        }

        @Override
        public int getCount() {
            return liveList.size();
        }


        class ViewHolder {
            SimpleDraweeView cover;
            SimpleDraweeView tag;
            TextView name;
        }

    };

    /**
     * On every page change the backdrop reloads the newly selected item's cover at 20x20 pixels,
     * not the list_detail size that initView uses. The currentItem parameter shadows the field of
     * the same name, which stays untouched.
     */
    private class MyPageChangeListener implements IndicatorViewPager.OnIndicatorPageChangeListener {

        @Override
        public void onIndicatorPageChange(final int preItem, int currentItem) {
            Picasso.with(getApplicationContext())
                    .load(liveList.get(currentItem).getCover())
                    .resize(20, 20)
                    .centerCrop()
                    .tag(getApplicationContext())
                    .into(bg);

        }

    }

    @Override
    public void onDestroyViewLazy() {
        super.onDestroyViewLazy();
    }

    /**
     * Building a progressive request lets partial images render while they download. Passing the
     * view's old controller lets Fresco reuse it when a recycled page gets a new URL.
     */
    public void setImage(String url,SimpleDraweeView img) {
        Uri uri = Uri.parse(url);
        ImageRequest imageRequest =
                ImageRequestBuilder.newBuilderWithSource(uri)
                        .setProgressiveRenderingEnabled(true)
                        .build();
        PipelineDraweeController controller = (PipelineDraweeController)
                Fresco.newDraweeControllerBuilder()
                        .setImageRequest(imageRequest)
                        .setOldController(img.getController())
                        .build();
        img.setController(controller);
    }

    /**
     * The hour, from 0 to 23, is read from the local clock once per view creation. Tags and click
     * checks keep using this value until the view is created again.
     */
    public void getSystemTime(){
        Time t = new Time();
        t.setToNow(); // 取得系统时间。
        this.hour = t.hour; // 0-23
    }
    /**
     * doInBackground fetches the reply off the main thread, and any exception is reported as
     * false. onPostExecute then runs on the main thread, so it can post to the handler and touch
     * liveList directly.
     */
    private class LiveTask extends AsyncTask<String, String, Boolean> {
        String json = "";

        @Override
        protected Boolean doInBackground(String... params) {

            try {
                UrlBuilder url = new UrlBuilder("http://203.0.113.10/client/liveIndex");
                json = OkHttpClientFactory.getDefault(getActivity()).get(url);
                Log.e("test", url.buildUrl());
                Log.e("test", json);
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // The reply is parsed into items only when "current" is above zero. A zero
                    // value, a missing key or malformed JSON all reach the catch or else branch
                    // and send 0.
                    if (jsonObject.getInt("current") > 0) {
                        LiveJson liveJson = new LiveJson();
                        // setJson receives the existing list, and its return value replaces the
                        // field that the adapter and the page listener read.
                        liveList = liveJson.setJson(json, liveList);
                        handler.sendEmptyMessage(1);
                    } else {
                        handler.sendEmptyMessage(0);
                    }

                } catch (Exception e) {
                    handler.sendEmptyMessage(0);
                }

            } else {
                handler.sendEmptyMessage(0);
            }

        }
    }

}
