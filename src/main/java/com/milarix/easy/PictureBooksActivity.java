/*
 * Plays one picture book from a serialized playlist, showing timed page images while a background
 * service plays the audio. onCreate reads the list and index from the intent and starts
 * ShowAudioTask, whose result posts handler message 1. That message stores the album pages, shows
 * the first page and starts playback by sending commands on one shared service intent.
 * TimeRunnable then polls the app's playback time every second, moves page through getPage and
 * posts message 2 to redraw. Taps cycle playerStatus through start, pause and restart, move index
 * around the playlist circularly, and toggle favorites through network tasks that report back on
 * message 4.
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
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milarix.easy.base.BaseActivity;
import com.milarix.easy.domain.MusicPojo;
import com.milarix.easy.domain.PictureBooksPojo;
import com.milarix.easy.http.OkHttpClientFactory;
import com.milarix.easy.json.MusicJson;
import com.milarix.easy.utils.Tools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 中英绘本
 */
public class PictureBooksActivity extends BaseActivity {
    @ViewInject(R.id.playerBg)
    private SimpleDraweeView playerBg;

    @ViewInject(R.id.playerXH)
    private SimpleDraweeView playerXH;

    @ViewInject(R.id.playerLeft)
    private SimpleDraweeView playerLeft;

    @ViewInject(R.id.playerStart)
    private SimpleDraweeView playerStart;

    @ViewInject(R.id.playerRight)
    private SimpleDraweeView playerRight;

    @ViewInject(R.id.playerCollect)
    private SimpleDraweeView playerCollect;

    @ViewInject(R.id.playerShare)
    private SimpleDraweeView playerShare;

    @ViewInject(R.id.playerName)
    private TextView playerName;

    @ViewInject(R.id.playerNumber)
    private TextView playerNumber;

    @ViewInject(R.id.titleLayout)
    private LinearLayout titleLayout;

    /**
     * Handed to app in initView and hidden or shown together with the top and bottom bars.
     */
    @ViewInject(R.id.progress_bar)
    private SeekBar progress_bar;

    @ViewInject(R.id.Layout)
    private LinearLayout layout;

    /**
     * Loads the next page's cover in prefetchToDisk so it is already fetched when the page turns;
     * initView gives it a placeholder hierarchy.
     */
    @ViewInject(R.id.pipeline)
    private SimpleDraweeView pipeline;

    @ViewInject(R.id.close)
    private SimpleDraweeView close;

    /**
     * Current item; first taken from the intent list, then replaced by the parsed server detail in
     * ShowAudioTask, which supplies the album pages and favorite flag.
     */
    private MusicPojo musicPojo;

    /**
     * Playlist from the intent extra "list"; index points into it and wraps at both ends.
     */
    private ArrayList<MusicPojo> list;

    /**
     * One reusable intent; each player method overwrites the same extras before startService.
     */
    private Intent ServiceIntent;

    /**
     * Milliseconds for each fade and for the delay before visibility is actually changed.
     */
    private int animationTime = 1000;
    /**
     * Zero-based index into pictureList of the page on screen.
     */
    private int page = 0;
    /**
     * 0 before the first start, 1 after start or restart, 2 after pause; setPlayer chooses the
     * next action from it.
     */
    private int playerStatus = 0;
    /**
     * Time of the last page, sent to the service with every command.
     */
    private int endTime = 0;
    /**
     * Latest playback time read from app in TimeRunnable and compared with each page's time.
     */
    private int TimeIng = 0;
    private int index = 0;
    /**
     * Set in onDestroy so TimeRunnable stops reposting itself.
     */
    private boolean closeStatic = false;

    private List<PictureBooksPojo> pictureList;
    /**
     * Items whose type equals this string stay in this activity; any other type is handed to
     * MusicActivity.
     */
    public static final String TYPE_KEY = "中英绘本视听集";
    private Animation showAlpha, goneAlpha;
    /**
     * True while the top and bottom bars are visible; flipped by a tap on the background.
     */
    private boolean layoutStatic = true;
    /**
     * Keeps TimeRunnable from being started more than once.
     */
    private boolean timeStatic = false;
    /**
     * Loop toggle, persisted under "xhStatus".
     */
    private boolean xhStatus = false;
    /**
     * Whether the current item is a favorite; read from the detail and updated by the favorite
     * tasks.
     */
    private boolean collectStatus = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in the inherited intent field and reused by myPlayerLeft and myPlayerRight to
        // launch MusicActivity.
        intent = getIntent();
        list = (ArrayList<MusicPojo>) intent.getSerializableExtra("list");
        index = intent.getIntExtra("index", 0);
        // list must be present in the intent; a missing extra leaves list null and this call
        // throws.
        musicPojo = list.get(index);
        // Reads musicPojo, so it must follow the line above; it runs before setContentView.
        setSwitch();
        setContentView(R.layout.activity_picture_books);
        // Must run before initView, which uses the injected views.
        ViewUtils.inject(this);
        initView(musicPojo.getCover());
        // Loading continues in handler message 1 once the detail arrives.
        new ShowAudioTask().execute();
    }

    /**
     * 初始化视图，加载界面出现前处理
     *
     * @param ImgUrl 海报图地址
     */
    private void initView(String ImgUrl) {
        showAlpha = new AlphaAnimation(0, 1);
        showAlpha.setDuration(animationTime);
        goneAlpha = new AlphaAnimation(1, 0);
        goneAlpha.setDuration(animationTime);

        // Restores the saved loop toggle and its icon.
        xhStatus = spf.getBoolean("xhStatus", false);
        setXH();

        ServiceIntent = new Intent();
        ServiceIntent.setAction("com.milarix.easy.music.MusicService");
        // Pins the action-based intent to this app's package.
        ServiceIntent.setPackage(getPackageName());

        close.setImageURI(Uri.parse("res://" + getPackageName() + "/" + R.drawable.picture_close));
        playerStart.setImageURI(Uri.parse("res://" + getPackageName() + "/" + R.drawable.picture_stop));

        playerLeft.setImageURI(Uri.parse("res://" + getPackageName() + "/" + R.drawable.picture_left));
        playerRight.setImageURI(Uri.parse("res://" + getPackageName() + "/" + R.drawable.picture_right));
        playerCollect.setImageURI(Uri.parse("res://" + getPackageName() + "/" + R.drawable.picture_collect));
        playerShare.setImageURI(Uri.parse("res://" + getPackageName() + "/" + R.drawable.picture_share));

        app.setProgress_bar(progress_bar);
        // Placeholder img_null shows in the prefetch view until its image is ready, with a 300 ms
        // fade.
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                .setFadeDuration(300)
                .setPlaceholderImage(getResources().getDrawable(R.drawable.img_null)).build();
        pipeline.setHierarchy(hierarchy);
    }

    /**
     * 设置横竖屏
     */
    private void setSwitch() {
        //判断是横屏还是竖屏
        if (musicPojo.getResourceFemaleUri().equals("")) {
            // An empty female-resource URI locks portrait; any other value locks landscape.
            // Handler message 1 calls this again, so the final orientation follows the fetched
            // detail.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // Keeps the screen on while the book plays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * 加载页面显示的数据
     *
     * @param type true：填充全部；false:只填充标题，收藏状态
     */
    private void setMusicView(boolean type) {
        // Does nothing until pictureList is set, which happens in handler message 1. Pages past
        // the end are ignored.
        if (musicPojo != null && pictureList != null && pictureList.size() > page) {
            // true loads the page image and counter; false only refreshes the title and favorite
            // icon, as message 4 needs.
            if (type) {
                String path = pictureList.get(page).getCover();
                ImageRequest request = ImageRequestBuilder
                        .newBuilderWithSource(Uri.parse(path))
                        .setProgressiveRenderingEnabled(true)
                        .build();
                PipelineDraweeController controller = (PipelineDraweeController)
                        Fresco.newDraweeControllerBuilder()
                                .setImageRequest(request)
                                .setOldController(playerBg.getController())
                                .build();
                // Runs 2000 ms later and reads page at that moment, so it prefetches the page
                // after whichever page is current then.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        prefetchToDisk();
                    }
                }, 2000);
                // Passing the old controller lets Fresco reuse it when swapping images.
                playerBg.setController(controller);
                // One-based counter; page 0 of 12 pages shows "1/12".
                playerNumber.setText((page + 1) + "/" + pictureList.size());
            }
            playerName.setText(musicPojo.getTitle());
            int i = collectStatus ? R.drawable.picture_collect : R.drawable.picture_uncollect;
            playerCollect.setImageURI(Uri.parse("res://" + getPackageName() + "/" + i));
        }
    }

    /**
     * 播放暂停
     */
    public void myPlayerPause() {
        // The service gets playstate 2 with the current item's id, url, title, description,
        // endTime and type 1.
        playerStatus = 2;
        ServiceIntent.putExtra("playstate", 2);
        ServiceIntent.putExtra("id", musicPojo.getId());
        ServiceIntent.putExtra("url", musicPojo.getResourceUri());
        ServiceIntent.putExtra("name", musicPojo.getTitle());
        ServiceIntent.putExtra("description", musicPojo.getDescription());
        ServiceIntent.putExtra("endTime", endTime);
        ServiceIntent.putExtra("type", 1);
        startService(ServiceIntent);
        // Shows the start icon while paused.
        playerStart.setImageURI(Uri.parse("res://" + getPackageName() + "/" + R.drawable.picture_start));
    }

    /**
     * 播放停止
     */
    public void myPlayerStop() {
        // The stop command is delivered first, then the service itself is stopped.
        ServiceIntent.putExtra("playstate", 0);
        ServiceIntent.putExtra("id", musicPojo.getId());
        ServiceIntent.putExtra("url", musicPojo.getResourceUri());
        ServiceIntent.putExtra("name", musicPojo.getTitle());
        ServiceIntent.putExtra("description", musicPojo.getDescription());
        ServiceIntent.putExtra("endTime", endTime);
        ServiceIntent.putExtra("type", 1);
        startService(ServiceIntent);
        if (ServiceIntent != null) {
            stopService(ServiceIntent);
        }
    }

    /**
     * 重新播放
     */
    public void myPlayerRestart() {
        // playstate 3 is sent to resume; the stop icon returns because playback continues.
        playerStatus = 1;
        ServiceIntent.putExtra("playstate", 3);
        ServiceIntent.putExtra("id", musicPojo.getId());
        ServiceIntent.putExtra("url", musicPojo.getResourceUri());
        ServiceIntent.putExtra("name", musicPojo.getTitle());
        ServiceIntent.putExtra("description", musicPojo.getDescription());
        ServiceIntent.putExtra("endTime", endTime);
        ServiceIntent.putExtra("type", 1);
        startService(ServiceIntent);
        playerStart.setImageURI(Uri.parse("res://" + getPackageName() + "/" + R.drawable.picture_stop));
    }

    /**
     * 开始播放
     */
    public void myPlayerStart() {
        Log.e("test", musicPojo.getResourceUri());
        playerStatus = 1;
        // playstate 1 starts the current item's audio.
        ServiceIntent.putExtra("playstate", 1);
        ServiceIntent.putExtra("id", musicPojo.getId());
        ServiceIntent.putExtra("url", musicPojo.getResourceUri());
        ServiceIntent.putExtra("name", musicPojo.getTitle());
        ServiceIntent.putExtra("description", musicPojo.getDescription());
        ServiceIntent.putExtra("endTime", endTime);
        ServiceIntent.putExtra("type", 1);
        startService(ServiceIntent);
        playerStart.setImageURI(Uri.parse("res://" + getPackageName() + "/" + R.drawable.picture_stop));
        // Reports the play to the server; its result only posts message 0 or 3.
        new PlayAudioTask().execute();
    }

    /**
     * 预加载下一张图片
     */
    public void prefetchToDisk() {
        // Only when a next page exists; with 12 pages, page 11 fetches nothing.
        if (page + 1 < pictureList.size()) {
            Uri uri = Uri.parse(pictureList.get(page + 1).getCover());
            ImageRequest request = ImageRequestBuilder
                    .newBuilderWithSource(uri)
                    .setProgressiveRenderingEnabled(true)
                    .build();
            PipelineDraweeController controller = (PipelineDraweeController)
                    Fresco.newDraweeControllerBuilder()
                            .setImageRequest(request)
                            .setOldController(pipeline.getController())
                            .build();
            // Setting the controller starts the load of the next cover.
            pipeline.setController(controller);
        }
    }

    /**
     * 设置播放状态
     */
    private void setPlayer() {
        // Cycle: 0 starts and moves to 1, 1 pauses and moves to 2, 2 restarts and moves back to 1.
        switch (playerStatus) {
            case 0:
                myPlayerStart();
                break;
            case 1:
                myPlayerPause();
                break;
            case 2:
                myPlayerRestart();
                break;
        }
    }

    /**
     * 判断当前播放时间，选择播放的图片
     */
    public int getPage() {
        int i = 0;
        // Returns the first page whose time is still above TimeIng; with times 5, 10, 15 and
        // TimeIng 7 it returns 1.
        for (i = 0; i < pictureList.size(); i++) {
            if (TimeIng < pictureList.get(i).getTime()) {
                // At time 0 the first page is forced; with times 0 and 5 the loop stops at index
                // 1, which is reset to 0.
                if (TimeIng == 0) {
                    i = 0;
                }
                return i;
            }
        }
        // 已超过最后一张的时间，保持当前页
        return page;
    }

    /**
     * 执行显示动作，显示顶层和底层
     */
    public void VisibleAlpha() {
        // The fade starts now, but visibility changes only after animationTime, once the fade has
        // finished.
        layout.startAnimation(showAlpha);
        titleLayout.startAnimation(showAlpha);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The progress bar is not animated; it just appears with the bars.
                progress_bar.setVisibility(View.VISIBLE);
                layout.setVisibility(View.VISIBLE);
                titleLayout.setVisibility(View.VISIBLE);
            }
        }, animationTime);
    }

    /**
     * 执行隐藏动作，隐藏顶层和底层
     */
    public void GoneAlpha() {
        layout.startAnimation(goneAlpha);
        titleLayout.startAnimation(goneAlpha);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progress_bar.setVisibility(View.GONE);
                layout.setVisibility(View.GONE);
                titleLayout.setVisibility(View.GONE);
            }
        }, animationTime);
    }

    /**
     * EventBus事件接收
     *
     * @param event 事件值
     */
    public void onEventMainThread(PictureBooksActivity event) {
        Log.e("test", "---" + page);
        // On page 0 this starts the page timer once, subject to the fast-click check; on any other
        // page it resets page and moves to the next item.
        if (page == 0) {
            if (!Tools.isFastClick() && !timeStatic) {
                Log.e("test", "开始计时");
                timeStatic = true;
                handler.postDelayed(TimeRunnable, 0);
            }
        } else {
            Log.e("test", "切换下一首");
            page = 0;
            myPlayerStop();
            myPlayerRight();
            // Persists the playlist and new index after the switch.
            saveMusicList();
        }
    }

    /**
     * 点击播放上一首音频
     */
    public void myPlayerLeft() {
        if (list != null) {
            // With one item the toast shows but the step still runs, and the index wraps back to
            // the same item, reloading it.
            if (list.size() == 1) {
                Toast.makeText(this, "只有一个绘本哦~", Toast.LENGTH_SHORT).show();
            }
            // Wraps backwards; index 0 in a list of 5 becomes 4.
            index--;
            if (index < 0) {
                index = list.size() - 1;
            }
            musicPojo = list.get(index);
            // A different type opens MusicActivity with the updated index and list and closes this
            // one.
            if (!musicPojo.getType().equals(TYPE_KEY)) {
                intent.putExtra("index", index);
                intent.putExtra("list", list);
                intent.setClass(context, MusicActivity.class);
                startActivity(intent);
                finish();
            } else {
                // Same type: reset playback state and page, then fetch the new item's detail,
                // which restarts play in message 1.
                playerStatus = 0;
                page = 0;
                new ShowAudioTask().execute();
            }
        }
    }

    /**
     * 点击播放下一首音频
     */
    public void myPlayerRight() {
        if (list != null) {
            if (list.size() == 1) {
                Toast.makeText(this, "只有一个绘本哦~", Toast.LENGTH_SHORT).show();
            }
            // Wraps forwards; index 4 in a list of 5 becomes 0.
            index++;
            if (index >= list.size()) {
                index = 0;
            }
            musicPojo = list.get(index);
            Log.e("test", musicPojo.getType() + "/" + index);
            if (!musicPojo.getType().equals(TYPE_KEY)) {
                intent.putExtra("index", index);
                intent.putExtra("list", list);
                intent.setClass(context, MusicActivity.class);
                startActivity(intent);
                finish();
            } else {
                playerStatus = 0;
                page = 0;
                new ShowAudioTask().execute();
            }
        }
    }

    /**
     * 设置是否循环
     */
    public void setXH() {
        // Icon reflects the loop toggle only; the value itself is stored by the caller.
        int i = xhStatus ? R.drawable.picture_xhing : R.drawable.picture_xh;
        playerXH.setImageURI(Uri.parse("res://" + getPackageName() + "/" + i));
    }

    /**
     * 保存播放列表
     */
    public void saveMusicList() {
        try {
            // Serializes the playlist; an IOException closes the activity instead.
            String liststr = Tools.SceneList2String(list);
            // Stores the list, a true "mini1" flag and the current index, each with its own
            // commit.
            spf.edit().putString("musicList", liststr).commit();
            spf.edit().putBoolean("mini1", true).commit();
            spf.edit().putInt("musicIndex", index).commit();
        } catch (IOException e) {
            finish();
        }
    }

    /**
     * 退出销毁
     */
    @Override
    protected void onDestroy() {
        // TimeRunnable checks this before reposting, so its next run is its last.
        closeStatic = true;
        myPlayerStop();
        //恢复循环设置
        xhStatus = false;
        // Clears the shared playback keys so other screens see nothing playing.
        spf.edit().putBoolean("mini1", false).commit();
        spf.edit().putInt("playerStatus", 0).commit();
        spf.edit().putString("playerIng", "").commit();
        super.onDestroy();
    }

    /**
     * 点击事件
     *
     * @param view 对应点击控件
     */
    @OnClick({R.id.closeLayout, R.id.playerStart, R.id.playerBg, R.id.playerLeft, R.id.playerRight, R.id.playerXH, R.id.playerCollect,
            R.id.playerShare
    })
    public void onClick(View view) {
        // Ignores taps before an item is loaded and rapid repeats reported by Tools.isFastClick.
        if (musicPojo == null || Tools.isFastClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.playerBg:
                // Flips bar visibility and animates it accordingly.
                layoutStatic = layoutStatic ? false : true;
                if (layoutStatic) {
                    VisibleAlpha();
                } else {
                    GoneAlpha();
                }
                break;
            case R.id.closeLayout:
                finish();
                break;
            case R.id.playerLeft:
                // Stops the current audio before switching, then saves the new position.
                myPlayerStop();
                myPlayerLeft();
                saveMusicList();
                break;
            case R.id.playerStart:
                // Play controls act only once the item has album pages.
                if (musicPojo.getAlbumList().size() > 0) {
                    setPlayer();
                }
                break;
            case R.id.playerRight:
                myPlayerStop();
                myPlayerRight();
                saveMusicList();
                break;
            case R.id.playerXH:
                // Flips the loop toggle, saves it and updates its icon.
                xhStatus = xhStatus ? false : true;
                spf.edit().putBoolean("xhStatus", xhStatus).commit();
                setXH();
                break;
            case R.id.playerCollect:
                // The current favorite flag decides whether to remove or add the favorite.
                if (collectStatus) {
                    new CancelAudioTask().execute();
                } else {
                    new FavoriteAudioTask().execute();
                }
                break;
            case R.id.playerShare:
                if (musicPojo != null) {
                    // Shares with the item's description, title, audio URI and cover.
                    showShare("http://share.example/s/picturebooks", musicPojo.getDescription(), musicPojo.getTitle(),
                            musicPojo.getResourceUri(), musicPojo.getCover());
                }
                break;
        }

    }

    /**
     * 绘本计时处理线程
     */
    Runnable TimeRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (app != null) {
                    // Playback time comes from app; when app is null the previous value is kept.
                    TimeIng = app.getTime();
                }
                // Once playback reaches the current page's time the page is recomputed; with times
                // 5, 10, 15, page 0 and TimeIng 5, getPage returns 1.
                if (TimeIng >= pictureList.get(page).getTime()) {
                    page = getPage();
                    Log.e("test", "page:" + page + "time" + TimeIng);
                    if (page < pictureList.size()) {

                    }
                    // Message 2 redraws the page on the main thread.
                    handler.sendEmptyMessage(2);
                }
                // Reposts every 1000 ms until onDestroy sets closeStatic.
                if (!closeStatic) {
                    if (page < pictureList.size() && !closeStatic) {
                    }
                    handler.postDelayed(this, 1000);
                }
            } catch (Exception e) {
                // An exception, for example with pictureList still null, skips the repost and ends
                // the polling.
                e.printStackTrace();
            }
        }
    };

    /**
     * 消息队列处理
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 1 means detail loaded, 2 redraw page, 3 login needed, 4 favorite changed; 0 has no
            // case and does nothing.
            switch (msg.what) {
                case 1:
                    // Pages come from the freshly parsed detail, not from the intent's item.
                    pictureList = musicPojo.getAlbumList();
                    if (pictureList != null && pictureList.size() > 0) {
                        // endTime is the last page's time; with times 5, 10, 15 it is 15.
                        endTime = pictureList.get(pictureList.size() - 1).getTime();
                        setMusicView(true);
                        setSwitch();
                        // Stops any earlier audio before starting the new item.
                        myPlayerStop();
                        myPlayerStart();
                        // Hides the bars once the book is showing; a background tap brings them
                        // back.
                        layoutStatic = false;
                        GoneAlpha();
                    }
                    break;
                case 2:
                    setMusicView(true);
                    break;
                case 3:
                    startLogin();
                    break;
                case 4:
                    if (collectStatus) {
                        Toast.makeText(PictureBooksActivity.this, "收藏成功~", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(PictureBooksActivity.this, "取消收藏成功~", Toast.LENGTH_SHORT).show();
                    }
                    setMusicView(false);
                    break;
            }
        }
    };

    /**
     * 访问绘本详情
     */
    private class ShowAudioTask extends AsyncTask<String, String, Boolean> {
        /**
         * Holds the response between the background call and onPostExecute.
         */
        String json = "";

        @Override
        protected Boolean doInBackground(String... params) {
            boolean b = false;
            try {
                // Runs off the main thread; any failure returns false and ends in message 0.
                json = OkHttpClientFactory.getDefault(PictureBooksActivity.this)
                        .get("http://203.0.113.10/client/showAudio/" + musicPojo.getId(), null);
                Log.e("test", json);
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
                    // JsonResult yields "success", "session" or another status that picks the
                    // branch.
                    String s = JsonResult(json);
                    if (s.equals("success")) {
                        MusicJson musicJson = new MusicJson();
                        // Replaces the current item with the server detail, including its pages
                        // and favorite flag.
                        musicPojo = musicJson.setJson(json);
                        collectStatus = musicPojo.isFavorites();
                        handler.sendEmptyMessage(1);
                    } else if (s.equals("session")) {
                        // Keeps a fresh detail task in the inherited asyncTask field before
                        // message 3 calls startLogin.
                        asyncTask = new ShowAudioTask();
                        handler.sendEmptyMessage(3);
                    } else {
                        // Message 0 has no handler case, so a failed load leaves the screen
                        // unchanged.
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

    /**
     * 收藏音频
     */
    private class FavoriteAudioTask extends AsyncTask<String, String, Boolean> {
        /**
         * Response of the favorite request, read in onPostExecute.
         */
        String json = "";

        @Override
        protected Boolean doInBackground(String... params) {
            boolean b = false;
            try {
                json = OkHttpClientFactory.getDefault(PictureBooksActivity.this)
                        .get("http://203.0.113.10/client/favoriteAudio/" + musicPojo.getId(), null);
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
                    String s = JsonResult(json);
                    if (s.equals("success")) {
                        MusicJson musicJson = new MusicJson();
                        // The new favorite state comes from the response, not from flipping the
                        // flag locally.
                        collectStatus = musicJson.getCollectJson(json);
                        handler.sendEmptyMessage(4);
                    } else if (s.equals("session")) {
                        // A session status stores a detail task and asks for login, as in
                        // ShowAudioTask.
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

    /**
     * 播放音频上传
     */
    private class PlayAudioTask extends AsyncTask<String, String, Boolean> {
        /**
         * Response of the play report, read in onPostExecute.
         */
        String json = "";

        @Override
        protected Boolean doInBackground(String... params) {
            boolean b = false;
            try {
                json = OkHttpClientFactory.getDefault(PictureBooksActivity.this)
                        .get("http://203.0.113.10/client/playAudio/" + musicPojo.getId(), null);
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
                    String s = JsonResult(json);
                    if (s.equals("success")) {
                        // Success posts message 0, so the report has no effect on the screen.
                        handler.sendEmptyMessage(0);
                    } else if (s.equals("session")) {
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

    /**
     * 取消收藏
     */
    private class CancelAudioTask extends AsyncTask<String, String, Boolean> {
        /**
         * Response of the cancel request, read in onPostExecute.
         */
        String json = "";

        @Override
        protected Boolean doInBackground(String... params) {
            boolean b = false;
            try {
                json = OkHttpClientFactory.getDefault(PictureBooksActivity.this)
                        .get("http://203.0.113.10/client/cancelAudio/" + musicPojo.getId(), null);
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
                    String s = JsonResult(json);
                    if (s.equals("success")) {
                        MusicJson musicJson = new MusicJson();
                        // As with adding, the response sets the flag and message 4 shows the toast
                        // and refreshes the icon.
                        collectStatus = musicJson.getCollectJson(json);
                        handler.sendEmptyMessage(4);
                    } else if (s.equals("session")) {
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
