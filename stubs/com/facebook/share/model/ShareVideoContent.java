// Stand-in for Facebook's ShareVideoContent (Facebook's share needs its app and a signed-in account).
package com.facebook.share.model;

/**
 * Unlike Facebook's ShareVideoContent, this stub has no ShareContent base and no preview photo, so
 * it holds only the video, title and description.
 */
public class ShareVideoContent {

    private final ShareVideo video;
    private final String contentTitle;
    private final String contentDescription;

    private ShareVideoContent(ShareVideo video, String contentTitle, String contentDescription) {
        this.video = video;
        this.contentTitle = contentTitle;
        this.contentDescription = contentDescription;
    }

    public ShareVideo getVideo() {
        return video;
    }

    public String getContentTitle() {
        return contentTitle;
    }

    public String getContentDescription() {
        return contentDescription;
    }

    public static class Builder {
        private ShareVideo video;
        private String contentTitle;
        private String contentDescription;

        public Builder setVideo(ShareVideo video) {
            this.video = video;
            return this;
        }

        public Builder setContentTitle(String contentTitle) {
            this.contentTitle = contentTitle;
            return this;
        }

        public Builder setContentDescription(String contentDescription) {
            this.contentDescription = contentDescription;
            return this;
        }

        public ShareVideoContent build() {
            return new ShareVideoContent(video, contentTitle, contentDescription);
        }
    }
}
