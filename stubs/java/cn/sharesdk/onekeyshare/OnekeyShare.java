// Stand-in for ShareSDK OnekeyShare: the share service is not rebuilt; show() hands the share to the system share sheet.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;

public class OnekeyShare {
    public String title;
    public String titleUrl;
    public String text;
    public String imageUrl;
    public String url;
    public String musicUrl;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setMusicUrl(String musicUrl) {
        this.musicUrl = musicUrl;
    }

    public void show(Context context) {
        // Only title, text and url reach the system chooser; imageUrl, titleUrl and musicUrl are
        // ignored, unlike OnekeyShare's own share panel.
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, text + "\n" + url);
        context.startActivity(Intent.createChooser(send, title));
    }
}
