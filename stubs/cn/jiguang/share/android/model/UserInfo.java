// Stand-in for JShare's cn.jiguang.share.android.model.UserInfo: the signed-in user's info.
package cn.jiguang.share.android.model;

public class UserInfo extends BaseResponseInfo {
    private final String imageUrl;

    public UserInfo(String originData, String imageUrl) {
        super(originData);
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
