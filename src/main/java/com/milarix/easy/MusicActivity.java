/*
 * Shows a player screen for one entry of a track list passed in the starting Intent, and drives
 * playback by sending start, pause, resume, stop or init commands to a music service through one
 * reused Intent. The playback state lives in playerStatus, resourceType and xhStatus, and is
 * mirrored into spf so a reopened screen can keep a track that is already playing; the list and
 * index are saved there too. Four AsyncTasks call the server with musicID off the main thread and
 * report back through handler, which refreshes the views or starts login. onCreate must run
 * initView before the first ShowAudioTask, because that task reads the musicID set there.
 */
package com.milarix.easy;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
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
import com.milarix.easy.http.OkHttpClientFactory;
import com.milarix.easy.json.MusicJson;
import com.milarix.easy.utils.Tools;

import java.io.IOException;
import java.util.ArrayList;

public class MusicActivity extends BaseActivity {
    @ViewInject(R.id.playerStart)
    private SimpleDraweeView playerStart;
    @ViewInject(R.id.playerClose)
    private SimpleDraweeView playerClose;
    @ViewInject(R.id.playerCollect)
    private SimpleDraweeView playerCollect;
    @ViewInject(R.id.playerShare)
    private SimpleDraweeView playerShare;
    @ViewInject(R.id.playerLeft)
    private SimpleDraweeView playerLeft;
    @ViewInject(R.id.playerRight)
    private SimpleDraweeView playerRight;
    @ViewInject(R.id.playerXH)
    private SimpleDraweeView playerXH;
    @ViewInject(R.id.playerMin)
    private SimpleDraweeView playerMin;

    @ViewInject(R.id.playerType)
    private SimpleDraweeView playerType;
    @ViewInject(R.id.playerBg)
    private SimpleDraweeView playerBg;

    @ViewInject(R.id.playerName)
    private TextView playerName;
    @ViewInject(R.id.playerAlbumName)
    private TextView playerAlbumName;

    /**
     * The seek bar and the two time labels are never written in this class; initView hands them to
     * app.
     */
    @ViewInject(R.id.progress_bar)
    private SeekBar progress_bar;//播放进度条
    @ViewInject(R.id.playerStartTime)
    private TextView playerStartTime;
    @ViewInject(R.id.playerEndTime)
    private TextView playerEndTime;


    /**
     * Every myPlayer* method picks getResourceUri when this is true and getResourceFemaleUri when
     * false; choosing a new track always resets it to true.
     */
    private boolean resourceType = true;     //原声 true  女声 false
    private boolean collectStatus = false;   //收藏状态
    private boolean xhStatus = false;        //循环状态
    /**
     * setPlayer switches on this value, and initView reloads it from spf key "playerStatus" with 1
     * as the default.
     */
    private int playerStatus=0;              //播放状态  0 停止/  1 播放中  /2 暂停中
    /**
     * Appended to every server path used by the four tasks; it comes from the list entry, or from
     * the "musicID" extra when the list is missing or the index is out of range.
     */
    private String musicID = "";             //ID
    /**
     * Position in list; myPlayerLeft and myPlayerRight wrap it around both ends.
     */
    private int index = 0;                   //列表数


    private MusicPojo musicPojo;
    /**
     * Holds the last URL sent to the service and stays empty until a myPlayer* method runs; the
     * share button needs it non-empty.
     */
    private String musicUrl = "";
    private ArrayList<MusicPojo> list;      //播放列表
    /**
     * One Intent is reused for every command, and putExtra overwrites the same keys each time, so
     * each command sets all seven extras again.
     */
    private Intent ServiceIntent;           //播放Service Intent

    /**
     * Created with no Looper argument during construction, so it handles messages on the main
     * thread: 1 reloads text and artwork, 2 shows a toast and refreshes the collect icon, 3 calls
     * startLogin, and 0 matches no case and does nothing.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    setMusicView(true);
                    break;
                case 2:
                    // collectStatus has already been replaced by the server reply, so true means
                    // the item is now collected.
                    if (collectStatus){
                        Toast.makeText(MusicActivity.this,"收藏成功~",Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(MusicActivity.this,"取消收藏成功~",Toast.LENGTH_SHORT).show();
                    }
                    setMusicView(false);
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
        // Keeps the screen on for as long as this window is showing.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_player);
        ViewUtils.inject(this);

        // Read before setXH so the loop icon matches the saved setting from the first frame.
        xhStatus = spf.getBoolean("xhStatus", false);
        initView();
        setXH();
        // Fills title and album text from the list entry without loading artwork; ShowAudioTask
        // later replaces musicPojo and sends message 1, which loads the cover.
        setMusicView(false);
        new ShowAudioTask().execute();
    }

    private void initView() {
        intent = getIntent();
        // The id stored under "playerIng" is compared with the chosen track below to decide
        // whether playback restarts; the literal "null" is used when the key is absent.
        final String idStatus = spf.getString("playerIng", "null");


        ServiceIntent = new Intent();
        ServiceIntent.setAction("com.milarix.easy.music.MusicService");
        // Setting the package makes the service Intent explicit to this app, which newer Android
        // versions require for startService.
        ServiceIntent.setPackage(getPackageName());

        list = (ArrayList<MusicPojo>) intent.getSerializableExtra("list");
        index = intent.getIntExtra("index", 0);

        // Bounds check on index: with size 3, index 2 passes (3 >= 3) and index 3 fails. A failing
        // check leaves musicPojo null, so onClick ignores every button.
        if (list != null && list.size() >= index + 1) {
            musicPojo = list.get(index);
            musicID = list.get(index).getId();
            saveMusicList();
            //设置播放资源类型
            if (musicPojo.getResourceFemaleUri() != null && !musicPojo.getResourceFemaleUri().equals("")) {
                resourceType = true;
                playerType.setVisibility(View.VISIBLE);
                playerType.setImageURI(Uri.parse("res://" + getPackageName() + "/" + R.drawable.player_type_original));
            } else {
                resourceType = true;//原声
                playerType.setVisibility(View.GONE);
            }

            // A different stored id means a new track: stop, start fresh and record status 1. The
            // same id sends playstate 9 through myPlayerInit instead of restarting.
            if (!idStatus.equals(musicPojo.getId())) {
                Log.e("test", "播放");
                myPlayerStop();
                myPlayerStart();
                spf.edit().putInt("playerStatus", 1).commit();
            } else {
                Log.e("test", "不变");
                myPlayerInit();
            }
        } else {
            musicID = intent.getStringExtra("musicID");
        }
        playerStatus =spf.getInt("playerStatus",1);
        int typeBg;
        if (playerStatus==1){
            //正在播放
            typeBg=R.drawable.player_stop;
        }else {
            typeBg=R.drawable.player_start;
        }
        playerStart.setImageURI(Uri.parse("res://" + getPackageName() + "/" +typeBg));
        playerCollect.setImageURI(Uri.parse("res://" + getPackageName() + "/" + R.drawable.player_uncollect));
        playerShare.setImageURI(Uri.parse("res://" + getPackageName() + "/" + R.drawable.player_share));
        playerClose.setImageURI(Uri.parse("res://" + getPackageName() + "/" + R.drawable.player_close));
        playerLeft.setImageURI(Uri.parse("res://" + getPackageName() + "/" + R.drawable.player_left));
        playerRight.setImageURI(Uri.parse("res://" + getPackageName() + "/" + R.drawable.player_right));
        playerMin.setImageURI(Uri.parse("res://" + getPackageName() + "/" + R.drawable.player_min));

        app.setProgress_bar(progress_bar);
        app.setPlayerStartTime(playerStartTime);
        app.setPlayerEndTime(playerEndTime);

        // playerBg shows the placeholder until the cover requested by setMusicView(true) arrives,
        // fading it in over 300 ms.
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                .setFadeDuration(300)
                .setPlaceholderImage(getResources().getDrawable(R.drawable.img_null))
                .build();
        playerBg.setHierarchy(hierarchy);
    }


    /*
     MusicList 存储
     */
    public void saveMusicList() {
        // Serializes the list through Tools and stores it with the "mini1" flag and the index,
        // committing each put separately; an IOException finishes the activity.
        try {
            String liststr = Tools.SceneList2String(list);
            spf.edit().putString("musicList", liststr).commit();
            spf.edit().putBoolean("mini1", true).commit();
            spf.edit().putInt("musicIndex", index).commit();
        } catch (IOException e) {
            finish();
        }
    }

    /*
    设置循环状态
     */
    public void setXH() {
        // Only changes the icon; the loop effect is applied by onEventMainThread reading xhStatus.
        int stateRes;
        if (xhStatus) {
            //开启状态
            stateRes = R.drawable.player_xhing;
        } else {
            //关闭状态
            stateRes = R.drawable.player_xh;
        }
        playerXH.setImageURI(Uri.parse("res://" + getPackageName() + "/" + stateRes));
    }

    /*
        设置播放资源类型
     */
    public void setResourceType() {
        // Flips the type and its icon only; the new URL takes effect when the caller stops and
        // starts again, as the playerType click does.
        if (resourceType) {  //原声
            resourceType = false;
            playerType.setImageURI(Uri.parse("res://" + getPackageName() + "/" + R.drawable.player_type_female));
        } else {
            resourceType = true;
            playerType.setImageURI(Uri.parse("res://" + getPackageName() + "/" + R.drawable.player_type_original));
        }
    }

    /*
    歌曲名称展示
    动态图背景
     */
    private void setMusicView(boolean status) {
        // Does nothing while musicPojo is null; the collect icon is refreshed on every call, while
        // artwork loads only when status is true.
        if (musicPojo != null) {
            if (musicPojo.getAlbumName() != null) {
                playerAlbumName.setText(musicPojo.getAlbumName());
            }
            playerName.setText(musicPojo.getTitle());
            if (status) {
                Uri uri;
                // Uses the first album's cover when the album list is non-empty, otherwise the
                // track's own cover.
                if (musicPojo.getAlbumList() != null && musicPojo.getAlbumList().size() > 0) {
                    uri = Uri.parse(musicPojo.getAlbumList().get(0).getCover());
                } else {
                    uri = Uri.parse(musicPojo.getCover());
                }
                ImageRequest request = ImageRequestBuilder
                        .newBuilderWithSource(uri)
                        .setProgressiveRenderingEnabled(true)
                        .build();
                // Passing the old controller lets Fresco reuse it instead of building a fresh one
                // for each track.
                PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                        .setImageRequest(request)
                        .setOldController(playerBg.getController())
                        .build();
                playerBg.setController(controller);
            }
            //收藏状态
            int collectRes;
            if (collectStatus) {
                //开启状态
                collectRes = R.drawable.player_collect;
            } else {
                //关闭状态
                collectRes = R.drawable.player_uncollect;
            }
            playerCollect.setImageURI(Uri.parse("res://" + getPackageName() + "/" + collectRes));
        }

    }


    /*
     播放设置
     */

    private void setPlayer() {
        // The called method updates playerStatus, so the value saved below is the new state: 1
        // goes through myPlayerPause, stores 2; 2 goes through myPlayerRestart, stores 1; 0 goes
        // through myPlayerStart, stores 1.
        switch (playerStatus) {
            case 0://暂停/停止 -》 播放
                myPlayerStart();
                break;
            case 1://播放 -》暂停
                myPlayerPause();
                break;
            case 2://暂停 -》 播放
                myPlayerRestart();
                break;
        }
        spf.edit().putInt("playerStatus", playerStatus).commit();
    }

    /*
     音乐控制播放
     */
    public void myPlayerPause() {
        // Sets status 2 before sending playstate 2, then switches the button to the start icon.
        playerStatus = 2;
        if (resourceType) {
            //原声
            musicUrl = musicPojo.getResourceUri();
        } else {
            musicUrl = musicPojo.getResourceFemaleUri();
        }

        ServiceIntent.putExtra("playstate", 2);
        ServiceIntent.putExtra("id", musicPojo.getId());
        ServiceIntent.putExtra("url", musicUrl);
        ServiceIntent.putExtra("name", musicPojo.getTitle());
        ServiceIntent.putExtra("description", musicPojo.getDescription());
        ServiceIntent.putExtra("endTime", 0);
        ServiceIntent.putExtra("type", 0);
        startService(ServiceIntent); // 启动服务
        playerStart.setImageURI(Uri.parse("res://" + getPackageName() + "/" + R.drawable.player_start));
    }

    public void myPlayerStop() {
        // Leaves playerStatus unchanged; it sends playstate 0 through startService and then calls
        // stopService with the same Intent.
        if (resourceType) {
            //原声
            musicUrl = musicPojo.getResourceUri();
        } else {
            musicUrl = musicPojo.getResourceFemaleUri();
        }

        ServiceIntent.putExtra("playstate", 0);
        ServiceIntent.putExtra("id", musicPojo.getId());
        ServiceIntent.putExtra("url", musicUrl);
        ServiceIntent.putExtra("name", musicPojo.getTitle());
        ServiceIntent.putExtra("description", musicPojo.getDescription());
        ServiceIntent.putExtra("endTime", 0);
        ServiceIntent.putExtra("type", 0);
        startService(ServiceIntent); // 启动服务
        if (ServiceIntent != null) {
            stopService(ServiceIntent);
        }
    }

    /*
      播放重新开始
     */
    public void myPlayerRestart() {
        // Resumes with playstate 3 and status 1; unlike myPlayerStart it does not report a play to
        // the server.
        if (resourceType) {
            //原声
            musicUrl = musicPojo.getResourceUri();
        } else {
            musicUrl = musicPojo.getResourceFemaleUri();
        }
        playerStatus = 1;
        ServiceIntent.putExtra("playstate", 3);
        ServiceIntent.putExtra("id", musicPojo.getId());
        ServiceIntent.putExtra("url", musicUrl);
        ServiceIntent.putExtra("name", musicPojo.getTitle());
        ServiceIntent.putExtra("description", musicPojo.getDescription());
        ServiceIntent.putExtra("endTime", 0);
        ServiceIntent.putExtra("type", 0);
        startService(ServiceIntent); // 启动服务
        playerStart.setImageURI(Uri.parse("res://" + getPackageName() + "/" + R.drawable.player_stop));
    }


    /*
     播放开始
     */
    public void myPlayerStart() {
        // Uses the current musicPojo and resourceType, so callers must set both first; it also
        // reports the play through PlayAudioTask using musicID.
        if (resourceType) {
            //原声
            musicUrl = musicPojo.getResourceUri();
        } else {
            musicUrl = musicPojo.getResourceFemaleUri();
        }

        playerStatus = 1;
        ServiceIntent.putExtra("playstate", 1);
        ServiceIntent.putExtra("id", musicPojo.getId());
        ServiceIntent.putExtra("url", musicUrl);
        ServiceIntent.putExtra("name", musicPojo.getTitle());
        ServiceIntent.putExtra("description", musicPojo.getDescription());
        ServiceIntent.putExtra("endTime", 0);
        ServiceIntent.putExtra("type", 0);
        startService(ServiceIntent); // 启动服务
        playerStart.setImageURI(Uri.parse("res://" + getPackageName() + "/" + R.drawable.player_stop));
        new PlayAudioTask().execute();
    }

    /*
      播放初始化
     */
    public void myPlayerInit() {
        // Sends playstate 9 with the current track's data but changes neither playerStatus nor the
        // button icon.
        if (resourceType) {
            //原声
            musicUrl = musicPojo.getResourceUri();
        } else {
            musicUrl = musicPojo.getResourceFemaleUri();
        }
        ServiceIntent.putExtra("playstate", 9);
        ServiceIntent.putExtra("id", musicPojo.getId());
        ServiceIntent.putExtra("url", musicUrl);
        ServiceIntent.putExtra("name", musicPojo.getTitle());
        ServiceIntent.putExtra("description", musicPojo.getDescription());
        ServiceIntent.putExtra("endTime", 0);
        ServiceIntent.putExtra("type", 0);
        startService(ServiceIntent); // 启动服务
    }

    /*
   播放上一首
    */
    public void myPlayerLeft() {
        // Needs at least two entries. The index wraps backward: with size 4, index 0 becomes -1
        // and then 3.
        if (list != null && list.size() > 1) {
            index--;
            if (index < 0) {
                index = list.size() - 1;
            }
            musicPojo = list.get(index);
            // An entry with this type is handed to PictureBooksActivity with the same list and
            // index, and this screen finishes instead of playing it.
            if (musicPojo.getType().equals("中英绘本视听集")) {
                intent.putExtra("index", index);
                intent.putExtra("list", list);
                intent.setClass(context, PictureBooksActivity.class);
                startActivity(intent);
                finish();
            } else {
                musicID = musicPojo.getId();
                //设置播放资源类型
                if (musicPojo.getResourceFemaleUri() != null && !musicPojo.getResourceFemaleUri().equals("")) {
                    resourceType = true;
                    playerType.setVisibility(View.VISIBLE);
                    playerType.setImageURI(Uri.parse("res://" + getPackageName() + "/" + R.drawable.player_type_original));
                } else {
                    resourceType = true;//原声
                    playerType.setVisibility(View.GONE);
                }
                // Resets to 0 before myPlayerStart, which sets it to 1 again.
                playerStatus = 0;
                myPlayerStart();
            }
        } else {
            Toast.makeText(this, "只有一首歌哦~", Toast.LENGTH_SHORT).show();
        }
    }

    /*
    播放下一首
     */
    public void myPlayerRight() {
        // The index wraps forward: with size 4, index 3 becomes 4 and then 0.
        if (list != null && list.size() > 1) {
            index++;
            if (index >= list.size()) {
                index = 0;
            }
            musicPojo = list.get(index);
            if (musicPojo.getType().equals("中英绘本视听集")) {
                intent.putExtra("index", index);
                intent.putExtra("list", list);
                intent.setClass(context, PictureBooksActivity.class);
                startActivity(intent);
                finish();
            } else {
                musicID = musicPojo.getId();
                //设置播放资源类型
                if (musicPojo.getResourceFemaleUri() != null && !musicPojo.getResourceFemaleUri().equals("")) {
                    resourceType = true;
                    playerType.setVisibility(View.VISIBLE);
                    playerType.setImageURI(Uri.parse("res://" + getPackageName() + "/" + R.drawable.player_type_original));
                } else {
                    resourceType = true;//原声
                    playerType.setVisibility(View.GONE);
                }
                playerStatus = 0;
                myPlayerStart();
            }
        } else {
            Toast.makeText(this, "只有一首歌哦~", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Stops the current track, then replays it when looping is on; otherwise it moves to the next
     * entry and fetches that entry's details.
     */
    public void onEventMainThread(MusicActivity event) {
        myPlayerStop();
        if (xhStatus) {
            //循环开启 重新播放当前歌曲
            myPlayerStart();
        } else {
            myPlayerRight();
            new ShowAudioTask().execute();
        }
    }

    @OnClick({R.id.playerStart, R.id.playerClose, R.id.playerLeft, R.id.playerRight, R.id.playerShare, R.id.playerType, R.id.playerXH, R.id.playerCollect, R.id.playerMin})
    public void onClick(View v) {
        // musicPojo is null only when initView found no usable list entry, and then every button
        // is ignored.
        if (musicPojo == null) {
            return;
        }
        if (Tools.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.playerStart:
                setPlayer();
                break;
            // Clears the stored state so the next initView sees status 0 and an empty playing id;
            // a non-empty track id then compares unequal and restarts playback.
            case R.id.playerClose: //关闭操作
                myPlayerStop();
                //初始化播放器
                xhStatus = false;
                spf.edit().putBoolean("mini1", false).commit();
                spf.edit().putInt("playerStatus", 0).commit();
                spf.edit().putString("playerIng", "").commit();
                finish();
                break;
            case R.id.playerLeft:
                // Stops before changing the index, because myPlayerStop reads the old musicPojo;
                // the new index is then saved and the new track's details fetched.
                myPlayerStop();
                myPlayerLeft();
                saveMusicList();
                new ShowAudioTask().execute();
                break;
            case R.id.playerRight:
                myPlayerStop();
                myPlayerRight();
                saveMusicList();
                new ShowAudioTask().execute();
                break;
            case R.id.playerXH:
                //播放循环
                xhStatus = !xhStatus ? true : false;
                spf.edit().putBoolean("xhStatus", xhStatus).commit();
                setXH();
                break;
            case R.id.playerType://切换原声/女声
                // The order matters: flip the type first, so that stop and start both use the
                // newly chosen URL.
                setResourceType();
                myPlayerStop();
                myPlayerStart();
                break;
            case R.id.playerCollect://收藏
                // The current collectStatus picks which request is sent; either reply sets
                // collectStatus from the server.
                if (collectStatus) {
                    //取消
                    new CancelAudioTask().execute();
                } else {
                    //收藏
                    new FavoriteAudioTask().execute();
                }
                break;
            case R.id.playerShare: //分享
                // Sharing needs musicUrl, which stays empty until a myPlayer* method has run.
                if (musicPojo != null && !musicUrl.equals("")) {
                    showShare("http://eqxiu.com/s/qIMOU38p", musicPojo.getDescription(), musicPojo.getTitle(), musicUrl, musicPojo.getCover());
                }
                break;
            case R.id.playerMin:
                finish();
                break;
        }

    }


    /*
    取消收藏
     */
    private class CancelAudioTask extends AsyncTask<String, String, Boolean> {
        /**
         * Holds the response body for onPostExecute; any exception during the request returns
         * false.
         */
        String json = "";

        protected Boolean doInBackground(String... param) {
            try {
                json = OkHttpClientFactory.getDefault(MusicActivity.this).
                        get("http://203.0.113.10/client/cancelAudio/" + musicID, null);
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        /**
         * Runs on the main thread. "success" takes collectStatus from the reply and sends message
         * 2; "session" stores a new ShowAudioTask in asyncTask and sends message 3; anything else
         * sends message 0, which has no visible effect.
         */
        protected void onPostExecute(Boolean result) {
            if (result) {
                try {
                    String jsonResult = JsonResult(json);
                    if (jsonResult.equals("success")) {
                        MusicJson musicJson = new MusicJson();
                        collectStatus = musicJson.getCollectJson(json);
                        handler.sendEmptyMessage(2);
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

    /*
     收藏
     */
    private class FavoriteAudioTask extends AsyncTask<String, String, Boolean> {
        /**
         * Holds the response body; it mirrors CancelAudioTask and differs only in the path used.
         */
        String json = "";

        protected Boolean doInBackground(String... param) {
            try {
                json = OkHttpClientFactory.getDefault(MusicActivity.this).
                        get("http://203.0.113.10/client/favoriteAudio/" + musicID, null);
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        /**
         * Handles the reply like CancelAudioTask: a successful reply updates collectStatus and
         * shows the toast through message 2.
         */
        protected void onPostExecute(Boolean result) {
            if (result) {
                try {
                    String jsonResult = JsonResult(json);
                    if (jsonResult.equals("success")) {
                        MusicJson musicJson = new MusicJson();
                        collectStatus = musicJson.getCollectJson(json);
                        handler.sendEmptyMessage(2);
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

    /*
     * 播放计数
     */
    private class PlayAudioTask extends AsyncTask<String, String, Boolean> {
        String json = "";

        /**
         * Reports the play for musicID; the reply body itself is not parsed for data.
         */
        protected Boolean doInBackground(String... param) {
            try {
                json = OkHttpClientFactory.getDefault(MusicActivity.this).
                        get("http://203.0.113.10/client/playAudio/" + musicID, null);
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        /**
         * Even a successful reply sends message 0, so this task has no visible effect; only
         * "session" leads to login through message 3.
         */
        protected void onPostExecute(Boolean result) {
            if (result) {
                try {
                    String jsonResult = JsonResult(json);
                    if (jsonResult.equals("success")) {
                        handler.sendEmptyMessage(0);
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

    private class ShowAudioTask extends AsyncTask<String, String, Boolean> {
        String json = "";

        /**
         * Fetches the full track details for musicID; the whole body is written to the log.
         */
        protected Boolean doInBackground(String... param) {
            try {
                json = OkHttpClientFactory.getDefault(MusicActivity.this).
                        get("http://203.0.113.10/client/showAudio/" + musicID, null);
                Log.e("test", json);
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        /**
         * On success the parsed server copy replaces musicPojo, and collectStatus comes from
         * isFavorites. Message 1 then redraws text, artwork and the collect icon from that copy.
         */
        protected void onPostExecute(Boolean result) {
            if (result) {
                try {
                    String jsonResult = JsonResult(json);
                    if (jsonResult.equals("success")) {
                        MusicJson musicJson = new MusicJson();
                        musicPojo = musicJson.setJson(json);
                        collectStatus = musicPojo.isFavorites();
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
