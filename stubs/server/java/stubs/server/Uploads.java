// Part of the server stand-in: the picture upload host (multipart files kept in memory) and GET of
// stored pictures.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class Uploads {

    private Uploads() {
    }

    static void register(Routes r) {
        // Constant.URL_UPLOAD (http://upload-host.example/wds-upload/upload/img.do) and
        // PublishActivity (http://www.campus.example/file-upload/upload/img.do)
        r.add(Routes.UPLOAD, "upload/img.do", Uploads::uploadImages);
    }

    /**
     * Stores every file part; answers the PicServer shape {"status":1,"msg":…,"pics":[{"name","path"}]}
     * where path is the URL the stand-in serves the picture at. (The caller URL-decodes the body
     * before parsing, so the answer holds no "%" or "+".)
     */
    static Reply uploadImages(Req req) {
        Store store = Store.get();
        JsonArray pics = new JsonArray();
        for (Req.Part part : req.files()) {
            String path = store.putUpload("/" + req.backend + "/pics", part.filename, part.data);
            JsonObject pic = new JsonObject();
            pic.addProperty("name", part.filename.replace('%', '_').replace('+', '_'));
            pic.addProperty("path", "http://" + req.host + path);
            pics.add(pic);
        }
        JsonObject out = new JsonObject();
        out.addProperty("status", pics.size() > 0 ? 1 : 0);
        out.addProperty("msg", pics.size() > 0 ? "上传成功" : "没有上传文件");
        out.add("pics", pics);
        return Reply.json(out);
    }

    /** A stored picture by its path (seeded or uploaded), or null. */
    static Reply picture(Req req) {
        Store.Picture pic = Store.get().picture(req.path);
        return pic == null ? null : Reply.bytes(pic.contentType, pic.data);
    }
}
