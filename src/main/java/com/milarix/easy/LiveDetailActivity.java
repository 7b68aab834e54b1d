/*
 * Runs a live-room screen for the channel whose id arrives in the launch intent, showing its
 * cover, online count and title and driving playback through a music service started with intents.
 * Network calls run in AsyncTasks whose onPostExecute only posts a numeric code to the handler,
 * which updates the views and starts the player on the main thread. Comments are refetched about
 * every six seconds, a posted comment triggers an immediate refetch, and a page asking for login
 * routes to startLogin. The index field selects the playing entry of sourcesList; it is seeded
 * from the channel's current index and advanced by myPlayerRight. Gift icons play an animated
 * drawable that the handler clears about three seconds later.
 */
package com.milarix.easy;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milarix.easy.base.BaseActivity;
import com.milarix.easy.domain.CommentPojo;
import com.milarix.easy.domain.LivePojo;
import com.milarix.easy.domain.LiveSourcesPojo;
import com.milarix.easy.http.OkHttpClientFactory;
import com.milarix.easy.json.CommentJson;
import com.milarix.easy.json.LiveJson;
import com.milarix.easy.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveDetailActivity extends BaseActivity {

    @ViewInject(R.id.giftLayout)
    private LinearLayout giftLayout;
    @ViewInject(R.id.titleLayout)
    private RelativeLayout titleLayout;
    @ViewInject(R.id.close)
    private SimpleDraweeView close;
    @ViewInject(R.id.edit)
    private EditText edit;
    @ViewInject(R.id.send)
    private SimpleDraweeView send;

    @ViewInject(R.id.gift)
    private SimpleDraweeView gift;
    @ViewInject(R.id.listLayout)
    private LinearLayout listLayout;
    @ViewInject(R.id.commentLayout)
    private LinearLayout commentLayout;

    @ViewInject(R.id.playerBg)
    private SimpleDraweeView playerBg;
    @ViewInject(R.id.horse)
    private SimpleDraweeView horse;
    @ViewInject(R.id.rabbit)
    private SimpleDraweeView rabbit;
    @ViewInject(R.id.sheep)
    private SimpleDraweeView sheep;
    @ViewInject(R.id.monkey)
    private SimpleDraweeView monkey;
    @ViewInject(R.id.theBear)
    private SimpleDraweeView theBear;
    @ViewInject(R.id.playerNumber)
    private TextView playerNumber;
    @ViewInject(R.id.playerName)
    private TextView playerName;
    @ViewInject(R.id.gifView)
    private SimpleDraweeView gifView;
    @ViewInject(R.id.giftClose)
    private SimpleDraweeView giftClose;

    /**
     * Both animations are shared by every fade, so a new fade on any view replaces whatever alpha
     * animation that view or titleLayout was running.
     */
    private Animation showAlpha, goneAlpha;
    /**
     * Used both as the fade length and as the delay before the final visibility change, so a view
     * is hidden only after its fade-out has finished.
     */
    private int animationTime = 1000;//ms
    private List<CommentPojo> commentList;
    public static final String TYPE_KEY = "中英绘本视听集";
    private String liveID, titleName;
    private LivePojo livePojo;
    private List<LiveSourcesPojo> sourcesList;
    /**
     * Position in sourcesList of the entry being shown and played; setMusicView and both player
     * methods read it without a range check, so it must stay below the list size when they run.
     */
    private int index = 0;
    /**
     * Created once in initView and reused by every start and stop call, so each call overwrites
     * the extras of the previous one.
     */
    private Intent ServiceIntent;
    /**
     * Holds the trimmed text between the send click and AddChannelCommentTask, which reads it on
     * its worker thread.
     */
    private String commentStr = "";//评论内容

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window flags and orientation are applied before the content view is set.
        setSwitch();
        setContentView(R.layout.activity_live_detail);
        // The annotated view fields are null until this injection runs, so initView must come
        // after it.
        ViewUtils.inject(this);
        intent= getIntent();
        liveID = intent.getStringExtra("id");
        titleName = intent.getStringExtra("titleName");
        spf.edit().putBoolean("xhStatus", false).commit();
        initView();

        // The channel and comment requests run independently, and either may finish first; the
        // handler copes with both orders.
        new JoinTask().execute();
        new ChannelCommentTask().execute();
        // Begins the polling loop; CommentRunnable reposts itself until onDestroy removes it.
        handler.postDelayed(CommentRunnable, 1000);
    }

    private void initView() {
        showAlpha = new AlphaAnimation(0, 1);
        showAlpha.setDuration(animationTime);//设置动画持续时间
        goneAlpha = new AlphaAnimation(1, 0);
        goneAlpha.setDuration(animationTime);
        commentList = new ArrayList<>();
        close.setImageURI(Uri.parse("res://" + getPackageName() + "/" + R.drawable.room_close));
        gift.setImageURI(Uri.parse("res://" + getPackageName() + "/" + R.drawable.chat_gift));
        send.setImageURI(Uri.parse("res://" + getPackageName() + "/" + R.drawable.btn_send));
        giftClose.setImageURI(Uri.parse("res://" + getPackageName() + "/" + R.drawable.gift_close));
        rabbit.setImageURI(Uri.parse("res://" + getPackageName() + "/" + R.drawable.rabbit));
        monkey.setImageURI(Uri.parse("res://" + getPackageName() + "/" + R.drawable.monkey));
        horse.setImageURI(Uri.parse("res://" + getPackageName() + "/" + R.drawable.horse));
        theBear.setImageURI(Uri.parse("res://" + getPackageName() + "/" + R.drawable.thebear));
        sheep.setImageURI(Uri.parse("res://" + getPackageName() + "/" + R.drawable.sheep));

        // While the input has focus the send button replaces the gift button, and losing focus
        // swaps them back.
        edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                setSendGift(hasFocus);
            }
        });

        // The explicit package restricts the action-based intent to this app's own service.
        ServiceIntent = new Intent();
        ServiceIntent.setAction("com.milarix.easy.music.MusicService");
        ServiceIntent.setPackage(getPackageName());
    }

    /***
     * 设置切换
     */
    private void setSwitch() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//设置屏幕方向
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//设置常亮
    }

    /**
     * Does nothing until JoinTask has parsed livePojo; otherwise shows the cover of the source at
     * index plus the room's online count and title.
     */
    private void setMusicView() {
        if (livePojo != null) {
            String path = livePojo.getSourcesList().get(index).getCover();//背景图
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(path)).setProgressiveRenderingEnabled(true).build();
            // Passing the old controller lets Fresco reuse it when the cover changes after a
            // source switch.
            PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest).setOldController(playerBg.getController()).build();
            playerBg.setController(controller);
            playerNumber.setText(livePojo.getOnlineCount());//在线人数
            playerName.setText(titleName);
        }
    }

    /***
     * 设置评论内容
     */
    private void setItemView() {
        // Rebuilt from scratch on each refresh, so the list never accumulates stale rows.
        listLayout.removeAllViews();
        // Shows at most five comments, matching the max of 5 sent with each comment request.
        for (int i = 0; i < commentList.size() && i < 5; i++) {
            View commentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.comment_item, null, false);
            TextView userName = (TextView) commentView.findViewById(R.id.userName);
            userName.setText(commentList.get(i).getName() + "：");
            TextView userContent = (TextView) commentView.findViewById(R.id.userContent);

            userContent.setText(commentList.get(i).getContent());
            listLayout.addView(commentView);
        }
    }

    /****
     * 输入框获取焦点后 显示与隐藏按钮
     *
     * @param type
     */
    private void setSendGift(boolean type) {
        // Exactly one of send and gift is visible at any time.
        if (type) {
            send.setVisibility(View.VISIBLE);
            gift.setVisibility(View.GONE);
        } else {
            send.setVisibility(View.GONE);
            gift.setVisibility(View.VISIBLE);
        }
    }

    /***
     * 礼物与评论布局显示与隐藏
     *
     * @param type
     */
    private void setLayout(boolean type) {
        // True shows the gift panel and fades out the comment panel; false does the reverse, so
        // the two panels swap with a one-second crossfade.
        if (type) {
            VisibleAlpha(giftLayout);
            GoneAlpha(commentLayout);
        } else {
            VisibleAlpha(commentLayout);
            GoneAlpha(giftLayout);
        }
    }

    //view显示时 有alpha动画
    public void VisibleAlpha(final View view) {
        // titleLayout fades together with the target view. The view is shown at once so its
        // fade-in is seen; shown again after animationTime (1000 ms), it stays shown should a
        // fade-out of it still be pending.
        view.setVisibility(View.VISIBLE);
        view.startAnimation(showAlpha);
        titleLayout.startAnimation(showAlpha);
        handler.postDelayed(new Runnable() {
            public void run() {
                view.setVisibility(View.VISIBLE);
            }
        }, animationTime);
    }

    //view隐藏时 有alpha动画
    public void GoneAlpha(final View view) {
        // The view stays visible while fading and is set to GONE only when the delayed runnable
        // fires after animationTime.
        view.startAnimation(goneAlpha);
        titleLayout.startAnimation(goneAlpha);
        handler.postDelayed(new Runnable() {
            public void run() {
                view.setVisibility(View.GONE);
            }
        }, animationTime);
    }

    /***
     * 设置动画
     *
     * @param resources
     */
    public void setGiftGif(int resources) {
        // Autoplay starts the animated drawable as soon as it loads; the image is cleared later by
        // GifRunnable.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse("res://" + getPackageName() + "/" + resources))//设置uri
                .setAutoPlayAnimations(true)//自动播放gif动画
                .build();
        gifView.setController(controller);
    }

    private int gifTime = 3;//gif时间
    /**
     * Cancelled on each gift click and in onDestroy; no tasks are scheduled on it here.
     */
    Timer timer = new Timer();

    /**
     * Counts down once per second to clear the gift animation. Trace: posted 1 s after a click
     * with item 2, it runs at 1 s (item 1, repost), 2 s (item 0, repost) and 3 s (item -1), then
     * clears gifView and resets item to 2 for the next gift.
     */
    private Runnable GifRunnable = new Runnable() {
        int item = 2;

        @Override
        public void run() {
            item--;
            Log.e("test", "item:" + item);
            if (item < 0) {
                Log.e("test", "清空gif");
                // Stops any further run of this runnable before the image is cleared.
                handler.removeCallbacks(GifRunnable);
                gifView.setImageURI((Uri) null);
                item = 2;
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Ticks every second and fetches comments when the counter drops below zero. Trace: from 5 the
     * runs give 4, 3, 2, 1, 0, then -1 on the sixth tick, so a fetch happens every six seconds and
     * the counter resets to 5.
     */
    private Runnable CommentRunnable = new Runnable() {
        int item = 5;

        @Override
        public void run() {
            item--;
            if (item < 0) {
                new ChannelCommentTask().execute();
                item = 5;
            }
            // Reposts on every tick, including the one that fetches, so polling continues until
            // onDestroy removes it.
            handler.postDelayed(this, 1000);

        }
    };

    /**
     * Sends playstate 0 with the current source's details and then stops the service. Needs
     * livePojo and sourcesList to be set and index to be in range.
     */
    public void myPlayerStop() {
        ServiceIntent.putExtra("playstate", 0);
        ServiceIntent.putExtra("id", livePojo.getId());
        ServiceIntent.putExtra("url", sourcesList.get(index).getSourceUri());
        ServiceIntent.putExtra("name", livePojo.getName());
        ServiceIntent.putExtra("description", "");
        ServiceIntent.putExtra("endTime", sourcesList.get(index).getDuration());
        ServiceIntent.putExtra("type", 2);//直播状态
        startService(ServiceIntent);
        if (ServiceIntent != null) stopService(ServiceIntent);
    }

    /**
     * Sends playstate 1 with id, url, name and duration of the source at index; type 2 marks the
     * request as live playback.
     */
    public void myPlayerStart() {
        ServiceIntent.putExtra("playstate", 1);
        ServiceIntent.putExtra("id", livePojo.getId());
        ServiceIntent.putExtra("url", sourcesList.get(index).getSourceUri());
        ServiceIntent.putExtra("name", livePojo.getName());
        ServiceIntent.putExtra("description", "");
        ServiceIntent.putExtra("endTime", sourcesList.get(index).getDuration());
        ServiceIntent.putExtra("type", 2);//直播状态
        startService(ServiceIntent);
    }

    /**
     * Advances to the next source, or wraps to 0 and shows a toast. Example: with three sources
     * and index 2, index becomes 3, which is not below 3, so it resets to 0. A one-entry list
     * always takes the toast branch.
     */
    public void myPlayerRight() {
        index++;
        if (sourcesList != null && sourcesList.size() > 1 && index < sourcesList.size()) {
            setMusicView();
            myPlayerStart();
        } else {
            index = 0;
            Toast.makeText(this, "直播结束了~ 请查看其它直播", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Handles an event carrying this activity type by stopping the current source and moving to
     * the next.
     */
    public void onEventMainThread(LiveDetailActivity event) {
        myPlayerStop();
        myPlayerRight();
    }

    @Override
    protected void onDestroy() {
        // 直播信息尚未加载时无可停止的播放
        if (livePojo != null && sourcesList != null) {
            myPlayerStop();
        }
        // Clears the player-related preferences whenever the screen closes, whether or not
        // playback started.
        spf.edit().putBoolean("mini1", false).commit();
        spf.edit().putInt("playerStatus", 0).commit();
        spf.edit().putString("playerIng", "").commit();
        // Removing both runnables stops the polling and the gift countdown from touching views
        // after destruction.
        handler.removeCallbacks(GifRunnable);
        handler.removeCallbacks(CommentRunnable);
        timer.cancel();
        super.onDestroy();
    }

    /**
     * One handler for all the clickable ids listed in the annotation, bound by the same injection
     * as the view fields.
     */
    @OnClick({R.id.closeLayout, R.id.gift, R.id.send, R.id.rabbit, R.id.monkey, R.id.horse, R.id.theBear, R.id.sheep, R.id.giftClose})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.closeLayout:
                finish();
                break;
            case R.id.gift:
                setLayout(true);
                break;
            case R.id.send:
                setSendGift(false);
                // Moves focus to the cover image so the input loses focus and its listener
                // restores the gift button.
                playerBg.setFocusable(true);
                playerBg.setFocusableInTouchMode(true);
                playerBg.requestFocus();
                String str = edit.getText().toString();
                // Only trimmed text is checked for emptiness and sent, so input of only spaces
                // counts as empty.
                commentStr = StringHelper.trimContent(str);
                if (StringHelper.isEmpty(commentStr)) {
                    Toast.makeText(this, "不可为空哦~", Toast.LENGTH_SHORT).show();
                } else {
                    //发布评论
                    new AddChannelCommentTask().execute();
                }
                break;
            case R.id.giftClose:
                setLayout(false);
                break;
            case R.id.rabbit:
                setGiftGif(R.drawable.rabbit_gif);
                timer.cancel();
                // Starts the three-second countdown that clears the animation; each gift case does
                // the same with its own drawable.
                handler.postDelayed(GifRunnable, 1000);
                break;
            case R.id.monkey:
                setGiftGif(R.drawable.monkey_gif);
                timer.cancel();
                handler.postDelayed(GifRunnable, 1000);
                break;
            case R.id.horse:
                setGiftGif(R.drawable.horse_gif);
                timer.cancel();
                handler.postDelayed(GifRunnable, 1000);
                break;
            case R.id.theBear:
                setGiftGif(R.drawable.thebear_gif);
                timer.cancel();
                handler.postDelayed(GifRunnable, 1000);
                break;
            case R.id.sheep:
                setGiftGif(R.drawable.sheep_gif);
                timer.cancel();
                handler.postDelayed(GifRunnable, 1000);
                break;
        }
    }

    /**
     * Joins the channel and loads its details; on success livePojo is set and code 1 is sent, and
     * on error or an empty sources array code 0 is sent.
     */
    private class JoinTask extends AsyncTask<String, String, Boolean> {
        private String json = "";

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // The request parameters live in a map shared by all tasks, so each task clears it
                // and refills it before its request.
                map.clear();
                map.put("liveId", liveID);
                json = OkHttpClientFactory.getDefault(LiveDetailActivity.this).get("http://203.0.113.1/client/joinChannel", map);
                Log.e("test", "JoinTask:" + json);
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                // A response with these HTML markers and the login text is treated as a login page
                // rather than JSON.
                if (json.contains("</html>") && json.contains("</body>") && json.contains("</div>") && json.contains("登录")) {
                    // Keeps a fresh instance of this task in asyncTask before code 3 sends the
                    // user to startLogin.
                    asyncTask = new JoinTask();
                    handler.sendEmptyMessage(3);
                } else {
                    try {
                        // A missing sources key throws and is sent as code 0, the same as an empty
                        // array.
                        JSONArray jsonArray = new JSONObject(json).getJSONArray("sources");
                        if (jsonArray.length() > 0) {
                            LiveJson liveJson = new LiveJson();
                            livePojo = liveJson.setJson(json);
                            handler.sendEmptyMessage(1);
                        } else {
                            handler.sendEmptyMessage(0);
                        }
                    } catch (Exception e) {
                        handler.sendEmptyMessage(0);
                    }
                }
            } else {
                handler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Loads the latest comments; code 2 is sent only when the comments array has at least one
     * entry.
     */
    private class ChannelCommentTask extends AsyncTask<String, String, Boolean> {
        private String json = "";

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                map.clear();
                map.put("liveId", liveID);
                map.put("offset", "0");
                // Offset 0 with max 5 asks for the first page of five comments.
                map.put("max", "5");
                json = OkHttpClientFactory.getDefault(LiveDetailActivity.this).get("http://203.0.113.1/client/channelComment", map);
                Log.e("test", "ChannelCommentTask:" + json);
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                if (json.contains("</html>") && json.contains("</body>") && json.contains("</div>") && json.contains("登录")) {
                    asyncTask = new ChannelCommentTask();
                    handler.sendEmptyMessage(3);
                } else {
                    try {
                        JSONArray jsonArray = new JSONObject(json).getJSONArray("comments");
                        if (jsonArray.length() > 0) {
                            // The old list is emptied only when new comments arrived, so an empty
                            // response leaves the shown comments unchanged.
                            commentList.clear();
                            CommentJson commentJson = new CommentJson();
                            // The list returned by the parser replaces the field, and case 2 of
                            // the handler reads this new list.
                            commentList = commentJson.setJson(json, commentList);
                            handler.sendEmptyMessage(2);
                        } else {
                            handler.sendEmptyMessage(0);
                        }
                    } catch (Exception e) {
                        handler.sendEmptyMessage(0);
                    }
                }
            } else {
                handler.sendEmptyMessage(0);
            }
        }
    }

    /***
     * 发布评论
     */
    private class AddChannelCommentTask extends AsyncTask<String, String, Boolean> {
        /**
         * Holds the raw response, read on the main thread in onPostExecute.
         */
        private String json = "";

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                map.clear();
                map.put("liveId", liveID);
                map.put("content", commentStr);
                json = OkHttpClientFactory.getDefault(LiveDetailActivity.this).get("http://203.0.113.1/client/addChannelComment", map);
                Log.e("test", "AddChannelCommentTask:" + json);
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                // Any response other than the login page counts as success and sends code 4; its
                // content is not parsed.
                if (json.contains("</html>") && json.contains("</body>") && json.contains("</div>") && json.contains("登录")) {
                    asyncTask = new AddChannelCommentTask();
                    handler.sendEmptyMessage(3);
                } else {
                    handler.sendEmptyMessage(4);
                }
            } else {
                handler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Message codes: 0 means failure or no data and is ignored, 1 live info loaded (starts nothing
     * once the screen is closing), 2 comments loaded, 3 login required, 4 comment posted.
     */
    private Handler handler = new Handler() {
        // Runs on the main thread, so every view update triggered by the tasks goes through here.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    break;
                case 1:
                    // Skips playback when the screen is closing or the channel has no sources.
                    if (!isFinishing() && livePojo != null && livePojo.getSourcesList().size() > 0) {
                        sourcesList = livePojo.getSourcesList();
                        // Playback resumes at the index the server reports as current, not at the
                        // first source.
                        index = livePojo.getCurrentIndex();
                        setMusicView();
                        // Stopping first makes sure the service is not still running an earlier
                        // source before the new start.
                        myPlayerStop();
                        myPlayerStart();
                    }
                    break;
                case 2:
                    // Repeats the non-empty check before rebuilding the list view.
                    if (commentList.size() > 0) {
                        setItemView();
                    }
                    break;
                case 3:
                    startLogin();
                    break;
                case 4:
                    edit.setText("");
                    // Refetches at once so the new comment shows without waiting for the next
                    // poll.
                    new ChannelCommentTask().execute();
                    break;
            }
        }
    };
}
