/*
 * Opens a survey from the home screen's life list and checks that the web screen loads that
 * survey's page. Robolectric's WebView renders nothing, so the test fetches the same page with the
 * app's OkHttp client, reads its form with regexes, and posts the hidden fields plus chosen
 * answers itself. The server's stored answer rows, read through TestHooks, show what was accepted.
 * One test sends every question's first option and expects success; the other drops one answer and
 * expects a 400 and no stored row.
 */
package net.calralix.wisdomcampus.campus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.AdapterView;

import com.google.gson.JsonObject;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.calralix.wisdomcampus.AppDriver;
import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.Main2Activity;
import net.calralix.wisdomcampus.activity.NotificationWebviewActivity;
import net.calralix.wisdomcampus.home.Ui;
import net.calralix.wisdomcampus.survey.SurveyActivity;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.TestHooks;

/**
 * Surveys (home → 问卷调查): the list, a survey opened in the web page screen, its form sent.
 * Robolectric's WebView shows no page, so the test reads the page the screen loads and sends its
 * form as the page would.
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyTest {

    /**
     * The patterns rely on attributes written in the order type, name, value with double quotes;
     * input tags written any other way are not matched.
     */
    private static final Pattern HIDDEN = Pattern.compile("type=\"hidden\" name=\"(\\w+)\" value=\"([^\"]*)\"");
    private static final Pattern RADIO = Pattern.compile("type=\"radio\" name=\"(\\w+)\" value=\"([^\"]*)\"");
    /**
     * Captures the action of a form posted with method post; only the first match is used.
     */
    private static final Pattern ACTION = Pattern.compile("<form method=\"post\" action=\"([^\"]+)\"");

    @Before
    public void setUp() {
        AppDriver.startServer();
        AppDriver.runStartedServices();
        assertTrue(AppDriver.login("13800000001", "123456"));
    }

    /** Home → 问卷调查 → the survey named name → its page's address as the web screen loaded it. */
    private static String openSurvey(String name) {
        Main2Activity main = Ui.main(1);
        Ui.clickItem((AdapterView<?>) main.findViewById(R.id.dslv_life), "问卷调查");
        Activity surveys = AppDriver.followStarted(5000);
        assertTrue(surveys instanceof SurveyActivity);
        Ui.idle(150);
        Ui.settle();
        List<String> rows = Ui.rows((AdapterView<?>) surveys.findViewById(R.id.list_view));
        // Both surveys are listed with their start times, in the order the screen shows them.
        assertEquals("[图书馆开放时间意见征集 2018-11-12 09:00:00, 食堂满意度调查 2018-10-08 09:00:00]", rows.toString());

        Ui.clickItem((AdapterView<?>) surveys.findViewById(R.id.list_view), name);
        Activity page = AppDriver.followStarted(5000);
        assertTrue(page instanceof NotificationWebviewActivity);
        assertTrue(AppDriver.visibleTexts(page).contains(name));
        // The address the WebView was last asked to load, which the test then fetches itself.
        return shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    private static String get(String url) throws Exception {
        // Uses the app's own OkHttp client and returns the reply body as text.
        return OkHttpUtils.getInstance().getOkHttpClient().newCall(new Request.Builder().url(url).build())
                .execute().body().string();
    }

    /** Sends the page's form with the hidden fields and the given answers; the reply's status and page. */
    private static String[] send(String pageUrl, String page, Map<String, String> answers) throws Exception {
        Matcher action = ACTION.matcher(page);
        // The page must contain a post form; otherwise the test fails showing the page.
        assertTrue(page, action.find());
        FormBody.Builder form = new FormBody.Builder();
        Matcher hidden = HIDDEN.matcher(page);
        // Hidden fields are added first, in page order, then the answers in the map's order.
        while (hidden.find()) {
            form.add(hidden.group(1), hidden.group(2));
        }
        for (Map.Entry<String, String> answer : answers.entrySet()) {
            form.add(answer.getKey(), answer.getValue());
        }
        // The action is resolved against the page's address, so a relative action keeps the page's
        // host and path base.
        HttpUrl target = HttpUrl.get(pageUrl).resolve(action.group(1));
        // try-with-resources closes the reply after its body has been read.
        try (Response reply = OkHttpUtils.getInstance().getOkHttpClient()
                .newCall(new Request.Builder().url(target).post(form.build()).build()).execute()) {
            // Index 0 holds the status code as text, index 1 the reply page.
            return new String[]{String.valueOf(reply.code()), reply.body().string()};
        }
    }

    /** The first option of each question of the page, by question. */
    private static Map<String, String> firstOptions(String page) {
        // LinkedHashMap keeps questions in page order; putIfAbsent keeps a question's first
        // option, so radios q1=A, q1=B, q2=C give {q1=A, q2=C}.
        Map<String, String> answers = new LinkedHashMap<>();
        Matcher radio = RADIO.matcher(page);
        while (radio.find()) {
            answers.putIfAbsent(radio.group(1), radio.group(2));
        }
        return answers;
    }

    /** The answers the stand-in stored for the survey, each as JSON text. */
    private static List<String> storedAnswers(int surveyId) {
        List<String> out = new ArrayList<>();
        for (JsonObject row : TestHooks.rows("SurveyAnswer")) {
            // surveyId is a nested object in each row; only rows whose id matches are kept.
            if (row.getAsJsonObject("surveyId").get("id").getAsInt() == surveyId) {
                // toString on the JSON element gives its JSON text, as compared in the tests.
                out.add(row.get("answers").toString());
            }
        }
        return out;
    }

    @Test
    public void answerASurveyAndSendIt() throws Exception {
        String url = openSurvey("食堂满意度调查");
        assertEquals("http://203.0.113.10/wds-zhxy-appServer/zhxyapp/survey/html/1", url);
        String page = get(url);
        assertTrue(page, page.contains("你最常去哪个食堂就餐？"));

        String[] reply = send(url, page, firstOptions(page));
        assertEquals("200", reply[0]);
        assertTrue(reply[1], reply[1].contains("提交成功"));
        // One stored row holding the first option of each of the three questions.
        assertEquals("[{\"q1\":\"第一食堂\",\"q2\":\"满意\",\"q3\":\"满意\"}]", storedAnswers(1).toString());
    }

    @Test
    public void aSurveyWithAnUnansweredQuestionIsRefused() throws Exception {
        String url = openSurvey("图书馆开放时间意见征集");
        String page = get(url);
        Map<String, String> answers = firstOptions(page);
        // Dropping q2 leaves one question without an answer.
        answers.remove("q2");

        String[] reply = send(url, page, answers);
        assertEquals("400", reply[0]);
        assertTrue(reply[1], reply[1].contains("请回答全部问题"));
        // The refused form leaves nothing stored for that survey.
        assertEquals(new ArrayList<String>(), storedAnswers(2));
    }
}
