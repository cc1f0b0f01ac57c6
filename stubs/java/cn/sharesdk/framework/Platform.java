// Stand-in for ShareSDK's share target: no share app is reachable, so each share is answered as cancelled.
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

public class Platform {
    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_SHARE = 9;

    private final String name;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * This stub calls the listener at once on the calling thread, whereas ShareSDK reports share
     * results later from one of its own threads.
     */
    public void share(ShareParams params) {
        if (listener != null) {
            listener.onCancel(this, ACTION_SHARE);
        }
    }

    public static class ShareParams {
        private final Map<String, Object> params = new HashMap<>();

        public void setTitle(String title) {
            params.put("title", title);
        }

        public void setText(String text) {
            params.put("text", text);
        }

        public void setImageUrl(String imageUrl) {
            params.put("imageUrl", imageUrl);
        }

        public void setTitleUrl(String titleUrl) {
            params.put("titleUrl", titleUrl);
        }

        public void setShareType(int shareType) {
            params.put("shareType", shareType);
        }

        public void setUrl(String url) {
            params.put("url", url);
        }

        public void setSite(String site) {
            params.put("site", site);
        }

        public void setSiteUrl(String siteUrl) {
            params.put("siteUrl", siteUrl);
        }
    }
}
