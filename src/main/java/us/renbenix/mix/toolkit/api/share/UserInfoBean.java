package us.renbenix.mix.toolkit.api.share;

import us.renbenix.mix.toolkit.api.BaseBean;

/**
 * A social account's profile as the share APIs read it: nickname and avatar URL.
 */
public class UserInfoBean extends BaseBean<UserInfoBean> {
    private String nickname;
    private String headimgurl;

    @Override
    protected boolean isValid(UserInfoBean object) {
        return true;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }
}
