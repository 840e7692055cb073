/* Stand-in for com.umeng.socialize.media.UMMin (Umeng analytics/share SDK, a service that can't be had here): a WeChat mini program to share. */
package com.umeng.socialize.media;

public class UMMin extends UMWeb {
    private String path;
    private String userName;

    public UMMin(String url) {
        super(url);
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
