// Stand-in for the link preview library (com.leocardz.link.preview): onPre before the page is
// fetched, onPos with what was read from it (isNull true when nothing was read).
package com.leocardz.link.preview.library;

public interface LinkPreviewCallback {

    void onPre();

    void onPos(SourceContent sourceContent, boolean isNull);
}
