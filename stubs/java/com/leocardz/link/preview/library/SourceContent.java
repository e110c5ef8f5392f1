// Stand-in for the link preview library (com.leocardz.link.preview): what a page says about itself.
package com.leocardz.link.preview.library;

import java.util.ArrayList;
import java.util.List;

public class SourceContent {

    private String title = "";
    private List<String> images = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    void setTitle(String title) {
        this.title = title;
    }

    public List<String> getImages() {
        return images;
    }

    void setImages(List<String> images) {
        this.images = images;
    }
}
