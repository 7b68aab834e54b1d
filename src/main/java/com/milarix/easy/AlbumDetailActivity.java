/*
 * Shows one album passed in through the intent as a MusicPojo, on a two-tab screen: the first tab
 * is a paged list of the album's audio, the second shows its title, description and cover.
 * Scrolling the PagingListView to its end runs AlbumMusicTask, which fetches one page of up to max
 * items at offsetIndex off the main thread and then posts a code to the handler. The handler
 * advances page and offsetIndex, hands the growing musicList to the list, or asks for login on
 * code 3. Tapping a tab slides the cursor by half the screen width and recolors the tab labels
 * from currIndex.
 */
package com.milarix.easy;

import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milarix.easy.adapter.AlbumMusicAdapter;
import com.milarix.easy.base.BaseActivity;
import com.milarix.easy.domain.MusicPojo;
import com.milarix.easy.http.OkHttpClientFactory;
import com.milarix.easy.json.MusicJson;
import com.milarix.easy.utils.PagingListView;

import java.util.ArrayList;
import java.util.List;

public class AlbumDetailActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.listenMusic)
    private TextView listenMusic;
    @ViewInject(R.id.listenDetail)
    private TextView listenDetail;
    @ViewInject(R.id.cursor)
    private ImageView cursor;
    @ViewInject(R.id.description)
    private TextView description;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.albumBg)
    private ImageView albumBg;
    @ViewInject(R.id.listView)
    private PagingListView listview;
    @ViewInject(R.id.detailLayout)
    private LinearLayout detailLayout;
    /**
     * Album read from the "pojo" extra; its title is sent as albumName on every page request and
     * fills the detail tab.
     */
    private MusicPojo musicPojo;
    private int offset = 0;
    private int currIndex = 0;
    private List<TextView> TextViews;
    private int max = 30;
    /**
     * Offset for the next request, recomputed as page * max after each successful load: with max
     * 30 it is 0 for the first page, then 30, then 60.
     */
    private int offsetIndex = 0;
    private int page = 0;
    /**
     * Copied from the parsed response; while it is true, code 1 hands no items to the list even if
     * musicList already has entries.
     */
    private boolean isNull = true;
    private AlbumMusicAdapter albumMusicAdapter;
    private ArrayList<MusicPojo> musicList;
    private int musicCount = 0;
    /**
     * The no-argument Handler binds to the looper of the thread creating the activity, so every
     * branch touches views on the main thread. Code 0 means failure, 1 a parsed page, 3 an expired
     * session.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    listview.onFinishLoading(false, null);
                    break;
                case 1:
                    // The total count label is written only after the first successful page,
                    // before page is incremented.
                    if (page == 0) {
                        listenMusic.setText("全部" + musicCount + "集");
                    }
                    page++;
                    offsetIndex = page * max;
                    if (musicList.size() > 0 && isNull == false) {
                        // The adapter is attached only once a non-empty page arrives, so an empty
                        // album never gets one.
                        if (listview.getAdapter() == null)
                            listview.setAdapter(albumMusicAdapter);
                        listview.onFinishLoading(true, musicList);
                    } else {
                        listview.onFinishLoading(false, null);
                    }
                    break;
                case 3:
                    startLogin();
                    break;
            }

        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_detail);
        // Injection must come before initView, which uses the injected views straight away.
        ViewUtils.inject(this);
        initView();
        initAnimation();
        setSelect();
        setDetailLayout();
    }

    private void initView() {
        musicList = new ArrayList<MusicPojo>();
        // Read before setDetailLayout, which dereferences musicPojo; a missing extra would fail
        // there.
        musicPojo = (MusicPojo) getIntent().getSerializableExtra("pojo");
        setDetailLayout();
        TextViews = new ArrayList<>();
        TextViews.add(listenMusic);
        TextViews.add(listenDetail);
        listenMusic.setOnClickListener(this);
        listenDetail.setOnClickListener(this);
        albumMusicAdapter = new AlbumMusicAdapter(AlbumDetailActivity.this);
        // Starting with more items lets the list request the first page itself through
        // onLoadMoreItems, as onCreate never starts a task.
        listview.setHasMoreItems(true);
        listview.setPagingableListener(new PagingListView.Pagingable() {

            @Override
            public void onLoadMoreItems() {
                new AlbumMusicTask().execute();
            }
        });
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows at or beyond the loaded size, such as a footer row, open nothing.
                if (musicList.size() != 0 && position < musicList.size()) {
                    intent.putExtra("index", position);
                    intent.putExtra("list", musicList);
                    // The type of the tapped item decides the player screen; both get the full
                    // list and the tapped index.
                    if (musicList.get(position).getType().equals("中英绘本视听集")) {
                        intent.setClass(context, PictureBooksActivity.class);
                    } else {
                        intent.setClass(context, MusicActivity.class);
                    }
                    context.startActivity(intent);
                    // Marks the tapped row in the adapter after the new screen is launched.
                    albumMusicAdapter.setIndex(position);
                }

            }

        });
    }

    private void initAnimation() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        // Each tab owns half the width, so the cursor is offset wide and 4 pixels high; on a
        // 1080-pixel screen it moves 540 pixels between tabs.
        offset = screenW / 2;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(offset,
                4);
        cursor.setLayoutParams(lp);
        cursor.setScaleType(ImageView.ScaleType.FIT_XY);
        Matrix matrix = new Matrix();
        matrix.postTranslate(0, 0);
        cursor.setImageMatrix(matrix);
    }


    public void onEventMainThread(AlbumDetailActivity event) {
    }

    /**
     * A slide runs only when the tab actually changes, from offset to 0 or from 0 to offset;
     * tapping the current tab just records the index again.
     */
    private void setAnimation(int index) {//设置动画
        Animation animation = null;
        switch (index) {
            case 0: {
                if (currIndex == 1) {
                    animation = new TranslateAnimation(offset, 0, 0, 0);
                }
                break;
            }
            case 1: {
                if (currIndex == 0) {
                    animation = new TranslateAnimation(0, offset, 0, 0);
                }
                break;
            }

            default:
                break;
        }
        // Updated even when no animation runs, because setSelect reads currIndex right after this.
        currIndex = index;
        if (animation != null) {
            // Fill-after keeps the cursor at the end position, since a view animation alone does
            // not move the view.
            animation.setFillAfter(true);
            animation.setDuration(300);
            cursor.startAnimation(animation);
        }

    }

    private void setDetailLayout() {
        title.setText(musicPojo.getTitle());
        description.setText("简介：\n" + musicPojo.getDescription());
        setPicassoImg(musicPojo.getCover(), albumBg, R.drawable.imgmr, false);
    }

    public void setSelect() {//设置顶部本轮人选择样式
        for (int i = 0; i < TextViews.size(); i++) {
            if (i == currIndex) {
                TextViews.get(i).setTextColor(getResources().getColor(R.color.pink));
            } else {
                TextViews.get(i).setTextColor(getResources().getColor(R.color.main_content));
            }
        }
    }

    @OnClick({R.id.close, R.id.listenMusic, R.id.listenDetail})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                finish();
                break;
            case R.id.listenMusic:
                setAnimation(0);
                // Must follow setAnimation so the colors match the new currIndex.
                setSelect();
                listview.setVisibility(View.VISIBLE);
                detailLayout.setVisibility(View.GONE);
                break;
            case R.id.listenDetail:
                setAnimation(1);
                setSelect();
                listview.setVisibility(View.GONE);
                detailLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    private class AlbumMusicTask extends AsyncTask<String, String, Boolean> {
        String json = "";

        @Override
        protected Boolean doInBackground(String... params) {
            boolean b;
            try {
                // The shared parameter map is cleared first so keys from an earlier request are
                // not sent again.
                map.clear();
                map.put("albumName", musicPojo.getTitle());
                map.put("offset", offsetIndex + "");
                map.put("max", max + "");
                json = OkHttpClientFactory.getDefault(AlbumDetailActivity.this)
                        .get("http://203.0.113.10/client/albumAudios", map);
                b = true;
            } catch (Exception e) {
                // Any exception from the request becomes false, which onPostExecute turns into
                // code 0.
                b = false;
            }
            return b;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                try {
                    String jsonResult = JsonResult(json);
                    if (jsonResult.equals("success")) {
                        MusicJson musicJson = new MusicJson();
                        // The current list is passed in and the returned list replaces it, so
                        // loaded pages accumulate in musicList.
                        musicList = musicJson.setListenJson(json, musicList);
                        musicCount = musicJson.getCount();
                        isNull = musicJson.isNull();
                        handler.sendEmptyMessage(1);
                    } else if (jsonResult.equals("session")) {
                        // A fresh task of the same kind is kept in asyncTask before code 3 starts
                        // the login flow.
                        asyncTask = new AlbumMusicTask();
                        handler.sendEmptyMessage(3);
                    } else {
                        handler.sendEmptyMessage(0);
                    }

                } catch (Exception e) {
                    // A response that fails to parse is handled like a failed request.
                    handler.sendEmptyMessage(0);
                }

            } else {
                handler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Fetches a single audio record with no query parameters and replaces musicPojo with the
     * parsed result. It then posts code 1 like a page load, which also advances page and
     * offsetIndex.
     */
    private class ShowAudioTask extends AsyncTask<String, String, Boolean> {
        String json = "";

        @Override
        protected Boolean doInBackground(String... params) {
            boolean b;
            try {
                json = OkHttpClientFactory.getDefault(AlbumDetailActivity.this)
                        .get("http://203.0.113.10/client/showAudio/", null);
                b = true;
            } catch (Exception e) {
                b = false;
            }
            return b;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                try {
                    String jsonResult = JsonResult(json);
                    if (jsonResult.equals("success")) {
                        MusicJson musicJson = new MusicJson();
                        musicPojo = musicJson.setJson(json);
                        handler.sendEmptyMessage(1);
                    } else if (jsonResult.equals("session")) {
                        asyncTask = new ShowAudioTask();
                        handler.sendEmptyMessage(3);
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
