/*
 * Shows the user's recently played audio in a paged list with pull-to-refresh. PlayerListTask
 * posts max and offset for the next page in the background, then parses the reply on the UI thread
 * into the shared list and signals the handler. The handler then advances page and offset, updates
 * the list and the empty prompt, and stops the refresh spinner. A refresh first clears the paging
 * state and both lists, and then loads from offset zero again.
 */
package com.milarix.easy;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.milarix.easy.adapter.MyPlayerAdapter;
import com.milarix.easy.base.BaseActivity;
import com.milarix.easy.domain.MusicPojo;
import com.milarix.easy.http.OkHttpClientFactory;
import com.milarix.easy.json.MusicJson;
import com.milarix.easy.utils.PagingListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近播放
 */
public class MyPlayerActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {


    @ViewInject(R.id.listView)
    private PagingListView listview;
    @ViewInject(R.id.prompt)
    private LinearLayout prompt;
    @ViewInject(R.id.swipe_container)
    private SwipeRefreshLayout mSwipeLayout;

    private MyPlayerAdapter myPlayerAdapter; // 最近播放
    private ArrayList<MusicPojo> list; // 数据
    /**
     * Cleared together with list on refresh and passed with it to MusicJson on every parse.
     */
    private List<String> tag;

    /**
     * Page size; offset is always recalculated as page * max after a successful load.
     */
    private int max = 30; // 最大条数
    private int offset = 0; // 偏移量
    private int page = 0; //页数
    private int index = 0; // 列表position
    private boolean isNull = true;  //空提示
    private boolean mHasRequestedMore = true; // 更多


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        ViewUtils.inject(this);
        initView();
    }

    private void initView() {
        this.list = new ArrayList<MusicPojo>();
        this.tag = new ArrayList<String>();

        LinearLayout include = (LinearLayout) findViewById(R.id.title);
        TextView titleName = (TextView) include.findViewById(R.id.titleName);
        titleName.setText("最近播放");
        include.findViewById(R.id.close).setOnClickListener(this);

        TextView show = (TextView) prompt.findViewById(R.id.show);
        show.setText("没有浏览任何东西哦~");
        SimpleDraweeView imgNull = (SimpleDraweeView) prompt.findViewById(R.id.imgNull);
        imgNull.setImageURI(Uri.parse("res://" + this.getPackageName() + "/" + R.drawable.prompt_null));
        // Integer sizing gives a prompt image that is half the screen wide and 5/4 as tall. For W
        // = 720 the image is 360 wide and 360 / 4 * 5 = 450 tall.
        int W = this.W / 2;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(W, W / 4 * 5);
        imgNull.setLayoutParams(lp);

        myPlayerAdapter = new MyPlayerAdapter(this);
        listview.setAdapter(myPlayerAdapter);
        listview.setHasMoreItems(true);
        // Each scroll-triggered request fetches the page at the current offset.
        listview.setPagingableListener(new PagingListView.Pagingable() {
            @Override
            public void onLoadMoreItems() {
                new PlayerListTask().execute();
            }
        });

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions beyond the loaded items, such as a footer row, are ignored.
                if (list.size() != 0 && position < list.size()) {
                    intent.putExtra("index", position);
                    intent.putExtra("list", list);
                    // Picture-book items open PictureBooksActivity and everything else opens
                    // MusicActivity; both receive the whole list plus the tapped index.
                    if (list.get(position).getType().equals("中英绘本视听集"))
                        intent.setClass(context, PictureBooksActivity.class);
                    else
                        intent.setClass(context, MusicActivity.class);
                    MyPlayerActivity.this.context.startActivity(intent);
                }
            }
        });

        mSwipeLayout.setOnRefreshListener(this);

    }

    // 刷新数据
    @Override
    public void onRefresh() {
        // Connectivity is tested again after the one-second delay, because it can change while the
        // spinner is showing.
        if (isConnect()) {
            mHasRequestedMore = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isConnect()) {
                        // Resetting before the request makes the reply rebuild the list from the
                        // first page rather than append to the old one.
                        offset = 0;
                        page = 0;
                        list.clear();
                        tag.clear();
                        new PlayerListTask().execute();
                    } else
                        handler.sendEmptyMessage(0);
                }
            }, 1000);

        } else
            handler.sendEmptyMessage(0);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                finish();
                break;
        }
    }


    private class PlayerListTask extends AsyncTask<String, String, Boolean> {
        private String json = "";

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                try {
                    // "success" parses the page, "session" starts the login flow, and any other
                    // result is kept in errMsg before failure is reported.
                    String res = JsonResult(json);
                    if (res.equals("success")) {
                        MusicJson playerJson = new MusicJson();
                        // The parser is given the current list and tag, and its return value
                        // replaces list.
                        list = playerJson.setPlayerListJson(json, list, tag);
                        isNull = playerJson.isNull();
                        handler.sendEmptyMessage(1);
                    } else if (res.equals("session")) {
                        // A new task object is kept in the inherited asyncTask field before the
                        // login screen is opened.
                        asyncTask = new PlayerListTask();
                        handler.sendEmptyMessage(2);
                    } else {
                        errMsg = res;
                        handler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    handler.sendEmptyMessage(0);
                }
            } else
                handler.sendEmptyMessage(0);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // The shared map is cleared so that no parameters from another request are sent.
                map.clear();
                map.put("max", max + "");
                map.put("offset", offset + "");
                map.put("sort", "finishDate");
                map.put("order", "desc");
                // The reply is stored in json for the UI-thread callback; any exception returns
                // false, which shows up as message 0.
                json = OkHttpClientFactory.getDefault(MyPlayerActivity.this).postMap(
                        "http://203.0.113.1/client/playedAudios", map);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }


    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Message 0 stops loading and the spinner, message 1 handles a parsed page, and
            // message 2 opens login.
            switch (msg.what) {
                case 0:
                    listview.onFinishLoading(false, null);
                    mSwipeLayout.setRefreshing(false);
                    break;
                case 1:
                    // Success moves to the next page. After two good loads, page is 2 and offset
                    // is 60.
                    if (list.size() > 0 && !isNull) {
                        page++;
                        offset = page * max;
                        listview.onFinishLoading(true, list);
                        prompt.setVisibility(View.GONE);
                    } else {
                        listview.onFinishLoading(false, null);
                        // The "nothing viewed" prompt is shown only when the first page came back
                        // empty.
                        if (page == 0)
                            prompt.setVisibility(View.VISIBLE);
                    }
                    if (mHasRequestedMore)
                        mHasRequestedMore = false;
                    // 停止刷新
                    mSwipeLayout.setRefreshing(false);
                    break;
                case 2:
                    startLogin();
                    break;
            }
        }
    };
}
