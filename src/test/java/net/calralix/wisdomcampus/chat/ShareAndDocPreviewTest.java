/*
 * Tests of the main screen's discover tab: sharing a recommended post to WeChat through the share
 * screen, and opening a post's PDF attachment in the document preview after it has been saved to
 * external storage. The tests set on WXAPIFactory the API level WeChat is said to support, 0
 * counting as not installed, and read back the requests it recorded; tearDown returns it to 0 so
 * no test inherits an installed WeChat. recommended finds a post by binding each recycler row and
 * comparing its content text, then clicks either the whole row or one view in it.
 */
package net.calralix.wisdomcampus.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import net.calralix.wisdomcampus.AppDriver;
import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.ShareActivity;
import net.calralix.wisdomcampus.discover.activity.DiscoverCommentActivity;
import net.calralix.wisdomcampus.discover.fragment.DiscoverRecommendFragment;
import net.calralix.wisdomcampus.webview.tbs.DocPreviewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Sharing a page to WeChat and previewing a document, from the main screen's 发现 tab. */
@RunWith(RobolectricTestRunner.class)
public class ShareAndDocPreviewTest {

    /**
     * Text of the recommended post that carries the PDF attachment and a share button.
     */
    private static final String SYLLABUS_POST = "本学期课程大纲，请同学们提前预习。";
    /**
     * Address of the attachment; it is read directly to compare its bytes with the saved download.
     */
    private static final String SYLLABUS = "http://upload-host.example/wds-upload/files/course-syllabus.pdf";

    @Before
    public void setUp() {
        AppDriver.startServer();
        AppDriver.runStartedServices();
        AppDriver.settle();
        Ui.loginForIm("13800000001", "123456");
    }

    @After
    public void tearDown() {
        // Runs after every test, putting the supported level back to 0, the state in which sharing
        // is refused.
        WXAPIFactory.setTestAppSupportAPI(0);
    }

    @Test
    public void aPostIsSharedToAWechatChat() {
        WXAPIFactory.setTestAppSupportAPI(Build.PAY_SUPPORTED_SDK_INT);   // WeChat is installed
        Activity share = shareFrom(SYLLABUS_POST);
        assertTrue(share instanceof ShareActivity);

        share.findViewById(R.id.view_share_to_wx).performClick();
        List<BaseReq> sent = WXAPIFactory.getTestSentRequests();
        assertEquals(1, sent.size());
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
        assertEquals(0, req.scene);   // a chat, not the timeline
        // The shared text is the app's download_text string, not the post's own text.
        assertEquals(share.getString(R.string.download_text), ((WXTextObject) req.message.mediaObject).text);
        // The share screen closes itself after sending.
        assertTrue(share.isFinishing());
    }

    @Test
    public void aDocumentOfAPostIsDownloadedAndPreviewed() throws Exception {
        Activity post = recommended(SYLLABUS_POST, null);
        assertTrue(post instanceof DiscoverCommentActivity);
        ListView docs = post.findViewById(R.id.dslv);
        // The attachment row shows the last path segment of the file's address as its name.
        assertEquals("course-syllabus.pdf", Ui.text(docs.getAdapter().getView(0, null, docs), R.id.tv_doc_desc));

        // A fresh row built by getView; clicking its rl_doc_view starts the preview.
        docs.getAdapter().getView(0, null, docs).findViewById(R.id.rl_doc_view).performClick();
        Activity preview = Ui.follow();
        assertTrue(preview instanceof DocPreviewActivity);
        List<String> texts = AppDriver.visibleTexts(preview);
        // The preview shows the name both without and with its extension; on failure the message
        // lists every visible text.
        assertTrue(texts.toString(), texts.contains("course-syllabus") && texts.contains("course-syllabus.pdf"));
        // A hidden progress bar means the download has finished.
        assertEquals(View.GONE, preview.findViewById(R.id.progress_bar).getVisibility());
        // The download is kept under WisdomCampus/Download under its own name and must match a
        // direct read of the address byte for byte.
        File saved = new File(Environment.getExternalStorageDirectory(), "WisdomCampus/Download/course-syllabus.pdf");
        try (InputStream in = new URL(SYLLABUS).openStream()) {
            assertArrayEquals(readAll(in), Files.readAllBytes(saved.toPath()));
        }
    }

    // ---- branches ----

    @Test
    public void withoutWechatSharingSaysSoAndSendsNothing() {
        // The supported level is not raised here, so WeChat counts as missing.
        Activity share = shareFrom(SYLLABUS_POST);
        share.findViewById(R.id.view_share_to_timeline).performClick();
        assertEquals("请将微信客户端更新到最新版！", ShadowToast.getTextOfLatestToast());
        assertTrue(WXAPIFactory.getTestSentRequests().isEmpty());
        // Even when sharing is refused, the share screen still closes.
        assertTrue(share.isFinishing());
    }

    // ---- helpers ----

    private static Activity shareFrom(String post) {
        // rl_share is the share button inside a recommended row.
        return recommended(post, R.id.rl_share);
    }

    /**
     * A post of the 发现 tab's recommended list, found by its text; clicks the row's view of that
     * id (null: the row) and returns the screen it opens.
     */
    private static Activity recommended(String text, Integer id) {
        Fragment discover = Ui.tab(Ui.main(), "发现");
        Ui.load();
        DiscoverRecommendFragment recommend = null;
        // The recommended list lives in a child fragment of the discover tab; the last matching
        // fragment is used.
        for (Fragment f : discover.getChildFragmentManager().getFragments()) {
            if (f instanceof DiscoverRecommendFragment) {
                recommend = (DiscoverRecommendFragment) f;
            }
        }
        RecyclerView list = recommend.getView().findViewById(R.id.recycler_view);
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Rows are created and bound through the adapter directly, so posts off the screen are
            // found too and clicks reach the listeners bound to them.
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            View content = row.itemView.findViewById(R.id.tv_content);
            if (content instanceof TextView && text.equals(((TextView) content).getText().toString())) {
                (id == null ? row.itemView : row.itemView.findViewById(id)).performClick();
                return Ui.follow();
            }
        }
        throw new AssertionError("no post " + text);
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        // read returns -1 at the end of the stream; with an 8192-byte buffer it never returns 0,
        // so the loop ends only there.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
