// Part of the server stand-in: a test hook that reads the bytes of a file uploaded to the stand-in
// (a circle's logo, a post's pictures or document), which no screen of the app shows.
package stubs.server;

import java.net.URI;

public final class TestHookUploads {

    private TestHookUploads() {
    }

    /** Test hook: the bytes of the file uploaded to that address, or null. */
    public static byte[] upload(String url) {
        Store.Picture picture = Store.get().picture(URI.create(url).getPath());
        return picture == null ? null : picture.data;
    }
}
