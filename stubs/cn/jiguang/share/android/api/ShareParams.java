// Stand-in for JShare's cn.jiguang.share.android.api.ShareParams: what is shared.
package cn.jiguang.share.android.api;

import android.graphics.Bitmap;

public class ShareParams {
    private int shareType;
    private String title, text, url, musicUrl, imagePath;
    private Bitmap imageData;

    public void setShareType(int shareType) { this.shareType = shareType; }
    public void setTitle(String title) { this.title = title; }
    public void setText(String text) { this.text = text; }
    public void setUrl(String url) { this.url = url; }
    public void setMusicUrl(String musicUrl) { this.musicUrl = musicUrl; }
    public void setImagePath(String imagePath) { this.imagePath = imagePath; }
    public void setImageData(Bitmap imageData) { this.imageData = imageData; }

    public int getShareType() { return shareType; }
    public String getTitle() { return title; }
    public String getText() { return text; }
    public String getUrl() { return url; }
    public String getMusicUrl() { return musicUrl; }
    public String getImagePath() { return imagePath; }
    public Bitmap getImageData() { return imageData; }
}
