// Stand-in for the link preview library (com.leocardz.link.preview): fetches the page with OkHttp
// and reads its title (<title>, else og:title) and its first image (og:image, else the first
// <img>), made absolute. onPre runs at once; onPos runs on the main thread when the page is read
// or the fetch failed.
package com.leocardz.link.preview.library;

import android.os.Handler;
import android.os.Looper;
import android.text.Html;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class TextCrawler {

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern META = Pattern.compile("<meta\\s[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern IMG = Pattern.compile("<img\\s[^>]*>", Pattern.CASE_INSENSITIVE);

    public void makePreview(final LinkPreviewCallback callback, String url) {
        callback.onPre();
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url.trim());
        if (parsed == null && url != null && !url.contains("://")) {
            // a bare "www.…" link
            parsed = HttpUrl.parse("http://" + url.trim());
        }
        final HttpUrl pageUrl = parsed;
        if (pageUrl == null) {
            deliver(callback, new SourceContent(), true);
            return;
        }
        Request request = new Request.Builder().url(pageUrl).get().build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, new SourceContent(), true);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                SourceContent content = new SourceContent();
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        deliver(callback, content, true);
                        return;
                    }
                    read(body.string(), response.request().url(), content);
                }
                deliver(callback, content, content.getTitle().isEmpty() && content.getImages().isEmpty());
            }
        });
    }

    private static void read(String html, HttpUrl base, SourceContent content) {
        String title = null;
        Matcher m = TITLE.matcher(html);
        if (m.find()) {
            title = m.group(1);
        }
        String ogTitle = null;
        String image = null;
        Matcher meta = META.matcher(html);
        while (meta.find()) {
            String tag = meta.group();
            String property = attribute(tag, "property");
            if (property == null) {
                property = attribute(tag, "name");
            }
            if ("og:title".equalsIgnoreCase(property) && ogTitle == null) {
                ogTitle = attribute(tag, "content");
            } else if ("og:image".equalsIgnoreCase(property) && image == null) {
                image = attribute(tag, "content");
            }
        }
        if (title == null || title.trim().isEmpty()) {
            title = ogTitle;
        }
        if (image == null) {
            Matcher img = IMG.matcher(html);
            while (img.find() && image == null) {
                image = attribute(img.group(), "src");
            }
        }
        if (title != null) {
            content.setTitle(Html.fromHtml(title.trim(), Html.FROM_HTML_MODE_LEGACY).toString().trim());
        }
        // The list holds one image at most. The library's crawler can return several images found
        // on the page.
        List<String> images = new ArrayList<>();
        if (image != null) {
            HttpUrl resolved = base.resolve(Html.fromHtml(image.trim(), Html.FROM_HTML_MODE_LEGACY).toString());
            if (resolved != null) {
                images.add(resolved.toString());
            }
        }
        content.setImages(images);
    }

    private static String attribute(String tag, String name) {
        Matcher m = Pattern.compile("\\s" + name + "\\s*=\\s*(\"([^\"]*)\"|'([^']*)'|([^\\s>]+))",
                Pattern.CASE_INSENSITIVE).matcher(tag);
        if (!m.find()) {
            return null;
        }
        if (m.group(2) != null) {
            return m.group(2);
        }
        return m.group(3) != null ? m.group(3) : m.group(4);
    }

    private static void deliver(final LinkPreviewCallback callback, final SourceContent content, final boolean isNull) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onPos(content, isNull);
            }
        });
    }
}
