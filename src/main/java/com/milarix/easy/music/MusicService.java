/*
 * Keeps at most one MediaPlayer, driven only through the playstate extra of start intents. A play
 * request releases the previous player, stores the track fields and prepares asynchronously, and
 * onPrepared starts the once-a-second TimeRunnable unless a pause came first. The end of a play
 * posts one EventBus event picked by type, whether the media completes or the tick reaches
 * endTime. The prepared, paused and ended flags are reset together by stopPlayer, and every later
 * command checks them.
 */
package com.milarix.easy.music;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.milarix.easy.LiveDetailActivity;
import com.milarix.easy.MusicActivity;
import com.milarix.easy.PictureBooksActivity;
import com.milarix.easy.base.BaseApplication;

import de.greenrobot.event.EventBus;

/**
 * 播放服务
 * playstate：0 停止，1 播放url，2 暂停，3 继续，9 重新进入播放页（不重新播放）
 * type：0 音乐，1 绘本，2 直播
 * 播放中每秒更新 app 的进度条、开始/结束时间和 getTime()，播放结束通过 EventBus 通知对应的播放页
 */
public class MusicService extends Service {

    /** 音乐 **/
    private static final int TYPE_MUSIC = 0;
    /** 绘本 **/
    private static final int TYPE_PICTURE = 1;
    /** 直播 **/
    private static final int TYPE_LIVE = 2;

    /**
     * Null until the first play request and again after stopPlayer, so every use is guarded by
     * prepared or a null check.
     */
    private MediaPlayer mediaPlayer;
    private BaseApplication app;
    private SharedPreferences spf;
    private Handler handler = new Handler();

    private String id = "";
    private String url = "";
    private String name = "";
    private String description = "";
    private int endTime = 0;      //结束时间（秒），0 时取音频长度
    private int type = TYPE_MUSIC;

    private boolean prepared = false;   //准备完成
    private boolean paused = false;     //暂停中
    private boolean ended = false;      //本次播放已通知结束

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = (BaseApplication) getApplication();
        spf = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A missing extra reads as 0, so an intent without playstate stops playback.
        int playstate = intent.getIntExtra("playstate", 0);
        switch (playstate) {
            case 0://停止
                stopPlayer();
                // Clears the stored id of the playing item, which startPlayer writes again on the
                // next play.
                spf.edit().putString("playerIng", "").commit();
                break;
            case 1://播放
                id = intent.getStringExtra("id");
                url = intent.getStringExtra("url");
                name = intent.getStringExtra("name");
                description = intent.getStringExtra("description");
                endTime = intent.getIntExtra("endTime", 0);
                type = intent.getIntExtra("type", TYPE_MUSIC);
                // The fields must be set first because startPlayer and its listeners read them.
                startPlayer();
                break;
            case 2://暂停
                // Set even before preparation ends, so onPrepared then leaves the player stopped,
                // and the views are refreshed once to show the paused position.
                paused = true;
                if (prepared && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
                handler.removeCallbacks(TimeRunnable);
                setTimeView();
                break;
            case 3://继续
                paused = false;
                // Before preparation, clearing the flag is enough because onPrepared starts
                // playback itself. After playEnd, ended blocks resuming until a new play request.
                // The old tick is removed before posting so two runnables never count at once.
                if (prepared && !ended) {
                    mediaPlayer.start();
                    handler.removeCallbacks(TimeRunnable);
                    handler.post(TimeRunnable);
                }
                break;
            case 9://重新进入播放页，继续当前播放，只刷新进度
                if (prepared) {
                    setTimeView();
                }
                break;
        }
        return START_NOT_STICKY;
    }

    /**
     * 开始播放 url
     */
    private void startPlayer() {
        stopPlayer();
        Log.e("test", "播放:" + name + " " + description);
        spf.edit().putString("playerIng", id).commit();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (!paused) {
                    mp.start();
                    handler.post(TimeRunnable);
                }
                setTimeView();
                //绘本开始：绘本页开始翻页计时
                if (type == TYPE_PICTURE) {
                    EventBus.getDefault().post(new PictureBooksActivity());
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playEnd();
            }
        });
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e("test", "播放失败:" + url);
        }
    }

    /**
     * 停止并释放
     */
    private void stopPlayer() {
        // The tick is removed before release so it never reads a released player.
        handler.removeCallbacks(TimeRunnable);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        paused = false;
        ended = false;
        // Zeroes the shared time so the endTime check and the views start from 0 for the next
        // play.
        app.setTime(0);
    }

    /**
     * 播放结束（到结束时间或音频播完），通知对应的播放页，每次播放只通知一次
     */
    private void playEnd() {
        // Completion and the endTime tick can both reach here, and the flag lets only the first
        // post an event.
        if (ended) {
            return;
        }
        ended = true;
        handler.removeCallbacks(TimeRunnable);
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            // The player is paused, not released, so it keeps its position for the views, and only
            // a new play or a stop releases it.
            mediaPlayer.pause();
        }
        switch (type) {
            case TYPE_MUSIC://下一首或循环
                EventBus.getDefault().post(new MusicActivity());
                break;
            case TYPE_PICTURE://下一个绘本
                EventBus.getDefault().post(new PictureBooksActivity());
                break;
            case TYPE_LIVE://下一个直播资源
                EventBus.getDefault().post(new LiveDetailActivity());
                break;
        }
    }

    /**
     * 总长（秒）：有结束时间用结束时间，否则用音频长度
     */
    private int getTotal() {
        // E.g. endTime 90 with 120000 ms of media gives 90, and endTime 0 gives 120.
        if (endTime > 0) {
            return endTime;
        }
        return mediaPlayer.getDuration() / 1000;
    }

    /**
     * 刷新进度条、开始/结束时间和 app 的播放时间
     */
    private void setTimeView() {
        // getCurrentPosition and getDuration are only read on a prepared player.
        if (mediaPlayer == null || !prepared) {
            return;
        }
        int position = mediaPlayer.getCurrentPosition() / 1000;
        int total = getTotal();
        app.setTime(position);
        if (app.getProgress_bar() != null) {
            app.getProgress_bar().setMax(total);
            app.getProgress_bar().setProgress(position);
        }
        if (app.getPlayerStartTime() != null) {
            app.getPlayerStartTime().setText(formatTime(position));
        }
        if (app.getPlayerEndTime() != null) {
            app.getPlayerEndTime().setText(formatTime(total));
        }
    }

    /**
     * 秒 -> mm:ss，例如 75 -> 01:15
     */
    private String formatTime(int seconds) {
        // Minutes are not wrapped into hours, so 3725 gives "62:05".
        int m = seconds / 60;
        int s = seconds % 60;
        return (m < 10 ? "0" + m : "" + m) + ":" + (s < 10 ? "0" + s : "" + s);
    }

    /**
     * 播放中每秒刷新一次，到结束时间即结束
     */
    private Runnable TimeRunnable = new Runnable() {
        @Override
        public void run() {
            // A pause, release or end stops the chain simply by not rescheduling, and case 3 or
            // onPrepared starts it again.
            if (mediaPlayer == null || !prepared || !mediaPlayer.isPlaying()) {
                return;
            }
            setTimeView();
            // app.getTime() was just set by setTimeView. With endTime 30, the tick that reads
            // position 30 ends the play, so the end can land up to a second after endTime.
            if (endTime > 0 && app.getTime() >= endTime) {
                playEnd();
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public void onDestroy() {
        stopPlayer();
        super.onDestroy();
    }
}
