// Stand-in for the Umeng share SDK: what one platform's share carries (text, title, link, image). The
// setters keep the names the newer code calls: c(text), a(title), b(link), a(image).
package com.umeng.socialize;

import com.umeng.socialize.f.g;

public abstract class ShareContent {

    private String text;
    private String title;
    private String targetUrl;
    private g image;

    public void c(String text) {
        this.text = text;
    }

    public void a(String title) {
        this.title = title;
    }

    public void b(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void a(g image) {
        this.image = image;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public g getImage() {
        return image;
    }
}
