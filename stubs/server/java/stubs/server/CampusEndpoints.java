// Part of the server stand-in: the campus tools of the app back end — term start, timetable import,
// school areas / buildings and empty classrooms, second-classroom activities and scores, and the
// survey pages with the answers sent from them.
package stubs.server;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * Data: TermTime {schoolId, termName, startTime "yyyy-MM-dd"}; SchoolArea {schoolId, name};
 * TeachingBuilding {schoolAreaId, dm, mc}; ClassRoom {teachingBuildingId, dm, mc, layer}; Lesson {className, name, teacher,
 * classRoomId (or classRoomName for a place that is no classroom), day 1-7, period 1-12, spanNum,
 * weekType 0 every week / 1 odd / 2 even weeks, workWeek "01,02,…"}; SocietyActivityScore {userId,
 * description, score}; Survey {surveyName, htmlPath, visibility, questions [{title, options […]}]};
 * SurveyAnswer {surveyId, answers {"q1":…}} stored by the survey page's form.
 */
final class CampusEndpoints {

    static final int SECOND_CLASSROOM_TYPE = 300;
    static final int SECTIONS = 12;

    private CampusEndpoints() {
    }

    static void register(Routes r) {
        // Course2Activity.loadStartDate, LoginActivity.startCourseNotify
        r.add(Routes.APP, "zhxyapp/lessonTable/termTime/get", CampusEndpoints::termTime);
        // Course2Activity.importCourse
        r.add(Routes.APP, "zhxyapp/lessonTable/stu/get", CampusEndpoints::studentLessons);
        // ClazzQueryActivity.loadAreaAndBuilding
        r.add(Routes.APP, "zhxyapp/lessonTable/schoolAreaAndBuilding/get", CampusEndpoints::areasAndBuildings);
        // ClazzActivity
        r.add(Routes.APP, "zhxyapp/lessonTable/classroom/get/empty", CampusEndpoints::emptyRooms);
        // SecondClazzActivity
        r.add(Routes.APP, "zhxyapp/society/SocietyActivity/checkIn/my", CampusEndpoints::myCheckIns);
        // SecondClazz2Activity
        r.add(Routes.APP, "zhxyapp/society/SocietyActivity/SecondClassRoom/my", CampusEndpoints::mySecondClassroom);
        // Survey.htmlPath (opened in the web page screen) and its form
        r.addPrefix(Routes.APP, "zhxyapp/survey/html/", CampusEndpoints::surveyPage);
        r.add(Routes.APP, "zhxyapp/survey/answer/submit", CampusEndpoints::surveySubmit);
    }

    // ---- timetable ----

    /** params {"schoolId":…} → ReturnMsg, data = start day of the school's term running today. */
    static Reply termTime(Req req) {
        JsonObject p = req.params();
        JsonObject term = p == null ? null : termOf(p.get("schoolId"), today());
        if (term == null) {
            return Reply.msg(false, "未设置开学时间", null);
        }
        return Reply.msg(true, "获取成功", Auth.str(term, "startTime"));
    }

    /**
     * params {"id":userId} from that user → ReturnMsg, data = JSON text of the courses of the user's
     * class (udf9): [{name, teacher, classRoomName, des, day, period, spanNum, weekType, workWeek}].
     */
    static Reply studentLessons(Req req) {
        JsonObject p = req.params();
        String userId = actingUser(req, p == null ? null : p.get("id"));
        if (userId == null) {
            return Reply.msg(false, "登录已失效", null);
        }
        Store store = Store.get();
        JsonArray courses = new JsonArray();
        synchronized (store) {
            JsonObject user = store.find("SchoolBaseUser", new JsonPrimitive(userId));
            String className = user == null ? null : Auth.str(user, "udf9");
            if (className == null || className.isEmpty()) {
                return Reply.msg(false, "没有班级信息", null);
            }
            for (JsonObject lesson : store.findBy("Lesson", "className", className)) {
                String room = roomName(store, lesson);
                JsonObject course = new JsonObject();
                course.add("name", lesson.get("name"));
                course.add("teacher", lesson.get("teacher"));
                course.addProperty("classRoomName", room);
                course.addProperty("des", Auth.str(lesson, "name") + "(" + room + ")");
                course.addProperty("day", intOf(lesson.get("day")));
                course.addProperty("period", intOf(lesson.get("period")));
                course.addProperty("spanNum", intOf(lesson.get("spanNum")));
                course.addProperty("weekType", intOf(lesson.get("weekType")));
                course.add("workWeek", lesson.get("workWeek"));
                courses.add(course);
            }
        }
        return Reply.msg(true, "获取成功", Reply.GSON.toJson(courses));
    }

    // ---- buildings and empty classrooms ----

    /**
     * params {"schoolId":…} → ReturnMsg, data = JSON text of
     * [{schoolAreaName, schoolAreaId, buildings:[{dm, mc}]}] of the school.
     */
    static Reply areasAndBuildings(Req req) {
        JsonObject p = req.params();
        if (p == null || !p.has("schoolId")) {
            return Reply.msg(false, "参数错误", null);
        }
        Store store = Store.get();
        JsonArray out = new JsonArray();
        synchronized (store) {
            for (JsonObject area : byId(store.findBy("SchoolArea", "schoolId", p.get("schoolId")))) {
                JsonArray buildings = new JsonArray();
                for (JsonObject building : byId(store.findBy("TeachingBuilding", "schoolAreaId", area.get("id")))) {
                    JsonObject b = new JsonObject();
                    b.add("dm", building.get("dm"));
                    b.add("mc", building.get("mc"));
                    buildings.add(b);
                }
                JsonObject a = new JsonObject();
                a.add("schoolAreaName", area.get("name"));
                a.addProperty("schoolAreaId", Store.key(area.get("id")));
                a.add("buildings", buildings);
                out.add(a);
            }
        }
        if (out.size() == 0) {
            return Reply.msg(false, "没有校区信息", null);
        }
        return Reply.msg(true, "获取成功", Reply.GSON.toJson(out));
    }

    /**
     * params {"schoolId","date":"yyyy-MM-dd","start","end" (sections 1-12),"buildId" (building dm)}
     * → ReturnMsg, data = JSON text of [{layer, cr:[{dm, mc}]}]: per floor, the rooms of the building
     * where no lesson of that date (weekday, teaching week, odd/even week) meets in those sections.
     */
    static Reply emptyRooms(Req req) {
        JsonObject p = req.params();
        Date date = p == null ? null : parseDay(Auth.str(p, "date"));
        int start = p == null ? 0 : intOf(p.get("start"));
        int end = p == null ? 0 : intOf(p.get("end"));
        if (date == null || start < 1 || end > SECTIONS || start > end) {
            return Reply.msg(false, "参数错误", null);
        }
        Store store = Store.get();
        synchronized (store) {
            JsonObject building = null;
            String schoolId = Store.key(p.get("schoolId"));
            for (JsonObject b : store.findBy("TeachingBuilding", "dm", Auth.str(p, "buildId"))) {
                if (schoolId != null && schoolId.equals(Store.key(store.valueAt("TeachingBuilding", b, "schoolAreaId.schoolId")))) {
                    building = b;
                }
            }
            if (building == null) {
                return Reply.msg(false, "没有这个楼号", null);
            }
            JsonObject term = termOf(p.get("schoolId"), date);
            int week = term == null ? 1 : weekOf(parseDay(Auth.str(term, "startTime")), date);
            int day = weekday(date);
            Map<Integer, JsonArray> floors = new TreeMap<>();
            for (JsonObject room : byId(store.findBy("ClassRoom", "teachingBuildingId", building.get("id")))) {
                if (occupied(store, room, day, week, start, end)) {
                    continue;
                }
                JsonObject cr = new JsonObject();
                cr.add("dm", room.get("dm"));
                cr.add("mc", room.get("mc"));
                int layer = intOf(room.get("layer"));
                if (!floors.containsKey(layer)) {
                    floors.put(layer, new JsonArray());
                }
                floors.get(layer).add(cr);
            }
            JsonArray out = new JsonArray();
            for (Map.Entry<Integer, JsonArray> e : floors.entrySet()) {
                JsonObject floor = new JsonObject();
                floor.addProperty("layer", String.valueOf(e.getKey()));
                floor.add("cr", e.getValue());
                out.add(floor);
            }
            return Reply.msg(true, "查询成功", Reply.GSON.toJson(out));
        }
    }

    private static boolean occupied(Store store, JsonObject room, int day, int week, int start, int end) {
        for (JsonObject lesson : store.findBy("Lesson", "classRoomId", room.get("id"))) {
            if (intOf(lesson.get("day")) != day || !inWeek(lesson, week)) {
                continue;
            }
            int first = intOf(lesson.get("period"));
            int last = first + Math.max(1, intOf(lesson.get("spanNum"))) - 1;
            if (first <= end && last >= start) {
                return true;
            }
        }
        return false;
    }

    /** Whether the lesson meets in teaching week {@code week} (its weeks and odd/even rule). */
    private static boolean inWeek(JsonObject lesson, int week) {
        int weekType = intOf(lesson.get("weekType"));
        if ((weekType == 1 && week % 2 == 0) || (weekType == 2 && week % 2 != 0)) {
            return false;
        }
        String weeks = Auth.str(lesson, "workWeek");
        if (weeks == null || weeks.trim().isEmpty()) {
            return true;
        }
        for (String w : weeks.split(",")) {
            if (intOf(new JsonPrimitive(w.trim())) == week) {
                return true;
            }
        }
        return false;
    }

    private static String roomName(Store store, JsonObject lesson) {
        JsonObject room = lesson.has("classRoomId") ? store.find("ClassRoom", lesson.get("classRoomId")) : null;
        if (room != null) {
            return Auth.str(room, "mc");
        }
        String name = Auth.str(lesson, "classRoomName");
        return name == null ? "" : name;
    }

    // ---- terms and days ----

    /** The school's term that has begun by {@code day} and began last; null when none. */
    private static JsonObject termOf(JsonElement schoolId, Date day) {
        if (schoolId == null || day == null) {
            return null;
        }
        JsonObject best = null;
        Date bestStart = null;
        for (JsonObject term : Store.get().findBy("TermTime", "schoolId", schoolId)) {
            Date start = parseDay(Auth.str(term, "startTime"));
            if (start != null && !start.after(day) && (bestStart == null || start.after(bestStart))) {
                best = term;
                bestStart = start;
            }
        }
        return best;
    }

    /** Teaching week of {@code day} in a term starting on {@code start}: the week holding start is 1. */
    private static int weekOf(Date start, Date day) {
        long days = Math.round((monday(day).getTimeInMillis() - monday(start).getTimeInMillis()) / 86400000d);
        return (int) Math.floorDiv(days, 7L) + 1;
    }

    private static Calendar monday(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 12);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DATE, 1 - weekday(date));
        return c;
    }

    /** 1 Monday … 7 Sunday. */
    private static int weekday(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int d = c.get(Calendar.DAY_OF_WEEK) - 1;
        return d == 0 ? 7 : d;
    }

    private static Date today() {
        return parseDay(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
    }

    private static Date parseDay(String s) {
        if (s == null || s.trim().length() < 10) {
            return null;
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        f.setLenient(false);
        try {
            return f.parse(s.trim().substring(0, 10));
        } catch (ParseException e) {
            return null;
        }
    }

    // ---- second classroom ----

    /**
     * params {"userId":{"id":…}} from that user → {"total":n,"score":sum,"data":[SocietyActivity…]}:
     * the activities the user signed in to, latest sign-in first, and the sum of their scores.
     */
    static Reply myCheckIns(Req req) {
        JsonObject p = req.params();
        String userId = actingUser(req, p == null ? null : p.get("userId"));
        JsonObject out = new JsonObject();
        if (userId == null) {
            out.addProperty("success", false);
            out.addProperty("msg", "登录已失效");
            out.addProperty("total", 0);
            out.addProperty("score", 0);
            out.add("data", new JsonArray());
            return Reply.json(out);
        }
        Store store = Store.get();
        synchronized (store) {
            JsonArray data = new JsonArray();
            BigDecimal score = BigDecimal.ZERO;
            for (JsonObject activity : checkedIn(store, userId, false)) {
                data.add(store.expand("SocietyActivity", activity));
                score = score.add(decimal(activity.get("score")));
            }
            out.addProperty("total", data.size());
            out.add("score", new JsonPrimitive(score));
            out.add("data", data);
        }
        return Reply.json(out);
    }

    /**
     * params {"userId":{"id":…}} from that user → {"activeTotal","activeScore","otherTotal",
     * "otherScore"}: second-classroom activities signed in to and their scores, and the user's
     * SocietyActivityScore rows (awards) and their scores.
     */
    static Reply mySecondClassroom(Req req) {
        JsonObject p = req.params();
        String userId = actingUser(req, p == null ? null : p.get("userId"));
        JsonObject out = new JsonObject();
        int activeTotal = 0;
        BigDecimal activeScore = BigDecimal.ZERO;
        int otherTotal = 0;
        BigDecimal otherScore = BigDecimal.ZERO;
        if (userId == null) {
            out.addProperty("success", false);
            out.addProperty("msg", "登录已失效");
        } else {
            Store store = Store.get();
            synchronized (store) {
                for (JsonObject activity : checkedIn(store, userId, true)) {
                    activeTotal++;
                    activeScore = activeScore.add(decimal(activity.get("score")));
                }
                for (JsonObject award : store.findBy("SocietyActivityScore", "userId", userId)) {
                    otherTotal++;
                    otherScore = otherScore.add(decimal(award.get("score")));
                }
            }
        }
        out.addProperty("activeTotal", String.valueOf(activeTotal));
        out.addProperty("activeScore", activeScore.stripTrailingZeros().toPlainString());
        out.addProperty("otherTotal", String.valueOf(otherTotal));
        out.addProperty("otherScore", otherScore.stripTrailingZeros().toPlainString());
        return Reply.json(out);
    }

    /** The SocietyActivity rows the user signed in to (once each), latest sign-in first. */
    private static List<JsonObject> checkedIn(Store store, String userId, boolean secondClassroomOnly) {
        List<JsonObject> checkIns = new ArrayList<>(store.findBy("SocietyActivityUserCheckIn", "userId", userId));
        Collections.sort(checkIns, (a, b) -> Store.compare(b.get("addTime"), a.get("addTime")));
        List<JsonObject> activities = new ArrayList<>();
        for (JsonObject checkIn : checkIns) {
            JsonObject activity = store.find("SocietyActivity", checkIn.get("societyActivityId"));
            if (activity == null || activities.contains(activity)) {
                continue;
            }
            if (secondClassroomOnly && intOf(activity.get("type")) != SECOND_CLASSROOM_TYPE) {
                continue;
            }
            activities.add(activity);
        }
        return activities;
    }

    // ---- surveys ----

    /** GET …/zhxyapp/survey/html/{id} → the survey's questions as an HTML form posting to submit. */
    static Reply surveyPage(Req req) {
        String id = req.endpoint.substring("zhxyapp/survey/html/".length()).replace("/", "");
        JsonObject survey = Store.get().find("Survey", new JsonPrimitive(id));
        if (survey == null) {
            return html(404, page("问卷不存在", "<p>问卷不存在</p>"));
        }
        StringBuilder body = new StringBuilder();
        body.append("<form method=\"post\" action=\"/").append(req.backend)
                .append("/zhxyapp/survey/answer/submit\">\n");
        body.append("<input type=\"hidden\" name=\"surveyId\" value=\"").append(escape(Store.key(survey.get("id"))))
                .append("\"/>\n");
        JsonArray questions = questions(survey);
        for (int i = 0; i < questions.size(); i++) {
            JsonObject q = questions.get(i).getAsJsonObject();
            body.append("<p>").append(i + 1).append(". ").append(escape(Auth.str(q, "title"))).append("</p>\n");
            for (JsonElement option : q.getAsJsonArray("options")) {
                String o = escape(option.getAsString());
                body.append("<label><input type=\"radio\" name=\"q").append(i + 1).append("\" value=\"").append(o)
                        .append("\"/>").append(o).append("</label><br/>\n");
            }
        }
        body.append("<input type=\"submit\" value=\"提交\"/>\n</form>\n");
        return html(200, page(Auth.str(survey, "surveyName"), body.toString()));
    }

    /**
     * Form surveyId, q1…qn (each the chosen option of that question) → stores a SurveyAnswer row
     * {surveyId, answers{"q1":…}}; answers a short HTML page. Every question must be answered with
     * one of its options.
     */
    static Reply surveySubmit(Req req) {
        Store store = Store.get();
        synchronized (store) {
            String id = req.param("surveyId");
            JsonObject survey = id == null ? null : store.find("Survey", new JsonPrimitive(id));
            if (survey == null) {
                return html(404, page("提交失败", "<p>问卷不存在</p>"));
            }
            JsonArray questions = questions(survey);
            JsonObject answers = new JsonObject();
            for (int i = 0; i < questions.size(); i++) {
                String key = "q" + (i + 1);
                String answer = req.param(key);
                boolean valid = false;
                for (JsonElement option : questions.get(i).getAsJsonObject().getAsJsonArray("options")) {
                    valid |= option.getAsString().equals(answer);
                }
                if (!valid) {
                    return html(400, page("提交失败", "<p>请回答全部问题</p>"));
                }
                answers.addProperty(key, answer);
            }
            JsonObject row = new JsonObject();
            JsonObject ref = new JsonObject();
            ref.add("id", survey.get("id"));
            row.add("surveyId", ref);
            row.add("answers", answers);
            store.insert("SurveyAnswer", row);
        }
        return html(200, page("提交成功", "<p>提交成功，感谢参与！</p>"));
    }

    private static JsonArray questions(JsonObject survey) {
        JsonElement q = survey.get("questions");
        return q != null && q.isJsonArray() ? q.getAsJsonArray() : new JsonArray();
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"/><meta name=\"viewport\" "
                + "content=\"width=device-width, initial-scale=1\"/><title>" + escape(title) + "</title></head>\n<body>\n<h3>"
                + escape(title) + "</h3>\n" + body + "</body></html>\n";
    }

    private static Reply html(int status, String text) {
        return new Reply(status, "text/html;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- values ----

    /** The user of the live session, when it is the claimed user (or nothing is claimed); else null. */
    private static String actingUser(Req req, JsonElement claimed) {
        JsonObject session = Store.get().session(req.token());
        if (session == null) {
            return null;
        }
        String userId = session.get("userId").getAsString();
        if (claimed != null && !userId.equals(Store.key(claimed))) {
            return null;
        }
        return userId;
    }

    private static List<JsonObject> byId(List<JsonObject> rows) {
        List<JsonObject> sorted = new ArrayList<>(rows);
        Collections.sort(sorted, (a, b) -> Store.compare(a.get("id"), b.get("id")));
        return sorted;
    }

    private static int intOf(JsonElement e) {
        BigDecimal n = Store.number(Store.key(e));
        return n == null ? 0 : n.intValue();
    }

    private static BigDecimal decimal(JsonElement e) {
        BigDecimal n = Store.number(Store.key(e));
        return n == null ? BigDecimal.ZERO : n;
    }
}
