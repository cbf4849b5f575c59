// Stand-in for the app's back-end server, which cannot be had: the API endpoints under
// SvrInfo.SERVER_API_PATH (login/, user/, home/, course/, school/, activity/, msgNotice/,
// memberPackage/, appointment/, attendclass/, attendance/, sysDictionary/, sysCitys/, synopsis/,
// andriodVersion/, feedBack/, testBack/ ...). One handler per endpoint, each answering
// {"resCode", "resMsg", "data"} in the shape the app parses, computed from State and the request.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static stubserver.State.array;
import static stubserver.State.hours;
import static stubserver.State.num;
import static stubserver.State.p;
import static stubserver.State.str;

class Api {

    /** Thrown by a handler to answer with a code and a message. */
    static class Answer extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Answer(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    interface Handler {
        JsonObject handle(BackendServer.Req r, State.Account a);
    }

    private final State s;
    private final Map<String, Handler> open = new HashMap<>();      // no login needed
    private final Map<String, Handler> secured = new HashMap<>();   // a valid loginToken needed
    private final Random random = new Random();

    Api(State s) {
        this.s = s;
        // login/
        open.put("login/validatePhoneNumber.do", this::validatePhone);
        open.put("login/validatePhoneNumberForChangePassword.do", this::validatePhoneForPassword);
        open.put("login/sendPhoneValidateCode.do", this::sendCode);
        open.put("login/register.do", this::register);
        open.put("login/appUserLogin.do", this::login);
        open.put("login/userVerifyCodeLogin.do", this::codeLogin);
        open.put("login/userAuthorizeLogin.do", this::authorizeLogin);
        open.put("login/bindByPhoneNum.do", this::bindPhone);
        open.put("login/changePassword.do", this::forgetPassword);
        secured.put("login/bindByUserId.do", this::bindAuth);
        secured.put("login/unbindByUserId.do", this::unbindAuth);
        secured.put("login/loginOut.do", this::logout);
        secured.put("login/parentsChangePassword.do", this::changePassword);
        secured.put("login/parentsUseLog.do", this::useLog);
        // user/
        secured.put("user/babyList.do", this::babyList);
        secured.put("user/babyDetails.do", this::babyDetails);
        secured.put("user/addBaby.do", this::addBaby);
        secured.put("user/changeBaby.do", this::changeBaby);
        secured.put("user/deleteBaby.do", this::deleteBaby);
        secured.put("user/correlationBabyByQRCode.do", this::linkSchool);
        secured.put("user/userDetails.do", this::userDetails);
        secured.put("user/changeUser.do", this::changeUser);
        secured.put("user/changeUserPhone.do", this::changePhone);
        secured.put("user/delUser.do", this::deleteUser);
        open.put("user/getPrivacy.do", (r, a) -> ok("", p(str(s.data.getAsJsonObject("privacy"), "content"))));
        // home page, notices, activities, courses, schools
        secured.put("home/homePage.do", this::homePage);
        secured.put("msgNotice/tssAppMsgNoticeList.do", this::noticeList);
        secured.put("msgNotice/details.do", this::noticeDetails);
        secured.put("activity/list.do", this::activityList);
        secured.put("activity/details.do", (r, a) -> ok("", activityJson(found(s.activities, r.get("id"), "活动不存在"), true)));
        secured.put("course/listByAdminUserId.do", this::courseList);
        secured.put("course/details.do", (r, a) -> ok("", courseJson(found(s.courses, r.get("id"), "课程不存在"))));
        secured.put("course/tssAppCourseSystemList.do", (r, a) -> ok("", s.data.getAsJsonArray("courseSystems")));
        secured.put("course/listCourseByMemberId.do", this::timetable);
        secured.put("school/list.do", this::schoolList);
        secured.put("school/details.do", (r, a) -> ok("", schoolJson(found(s.schools, r.get("id"), "园所不存在"))));
        secured.put("appointment/save.do", this::book);
        // course packages
        secured.put("memberPackage/getByMemberId.do", this::packagesFull);
        secured.put("memberPackage/getMemberPackages.do", this::packagesForEnrol);
        secured.put("memberPackage/getClassConsumeList.do", this::consumeList);
        // electives
        secured.put("attendclass/classList.do", this::electiveList);
        secured.put("attendclass/attendClassDetail.do", this::electiveDetails);
        secured.put("attendclass/toApproval.do", this::enrol);
        secured.put("attendclass/approvalList.do", this::applications);
        // check-in, lessons, ratings
        secured.put("memberSweepCodeApi/memberSweepCodeIndex.do", this::sweepCode);
        secured.put("attendance/attendance.do", this::attend);
        secured.put("attendance/pringAttendance.do", this::print);
        secured.put("attendance/endClassLesson.do", this::lessonRecords);
        secured.put("attendance/findEndLessons.do", this::lessonsToRate);
        secured.put("attendance/saveTssLessonsEvaluation.do", this::rate);
        secured.put("attendance/tssLessonsEvaluationDetails.do", this::rating);
        // dictionary, cities, texts, version, feedback, test
        open.put("sysDictionary/getDictionary.do", this::dictionary);
        open.put("sysCitys/getJson.do", (r, a) -> ok("", s.data.getAsJsonArray("cities")));
        open.put("synopsis/getSynopsisContent.do", (r, a) -> ok("", p(str(s.data, "aboutUs"))));
        open.put("synopsis/getPrivacyVersion.do", (r, a) -> ok("", p(str(s.data.getAsJsonObject("privacy"), "version"))));
        open.put("andriodVersion/latestAndriodVersion.do", this::latestVersion);
        secured.put("feedBack/daily.do", this::feedback);
        open.put("testBack/sum.do", (r, a) -> ok("", p(String.valueOf(r.getInt("aData", 0) + r.getInt("bData", 0)))));
    }

    boolean has(String name) {
        return open.containsKey(name) || secured.containsKey(name);
    }

    JsonObject call(String name, BackendServer.Req r) {
        try {
            Handler h = open.get(name);
            if (h != null) return h.handle(r, sessionOrNull(r));
            State.Account a = sessionOrNull(r);
            if (a == null) return fail(308, "登录已失效，请重新登录");
            return secured.get(name).handle(r, a);
        } catch (Answer e) {
            return fail(e.code, e.getMessage());
        }
    }

    private State.Account sessionOrNull(BackendServer.Req r) {
        String id = s.sessions.get(r.get("loginToken"));
        State.Account a = id == null ? null : s.accounts.get(id);
        return a == null || a.deleted ? null : a;
    }

    // ---------------------------------------------------------------- replies

    static JsonObject reply(int code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("resCode", code);
        o.addProperty("resMsg", msg);
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        return o;
    }

    static JsonObject ok(String msg, JsonElement data) {
        return reply(200, msg.isEmpty() ? "成功" : msg, data);
    }

    static JsonObject fail(int code, String msg) {
        return reply(code, msg, p(""));
    }

    static Answer no(int code, String msg) {
        return new Answer(code, msg);
    }

    private static <T> T found(Map<String, T> map, String id, String msg) {
        T t = map.get(id);
        if (t == null) throw no(400, msg);
        return t;
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            String k = (String) kv[i];
            if (v == null) o.add(k, JsonNull.INSTANCE);
            else if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else o.addProperty(k, v.toString());
        }
        return o;
    }

    /** One page of a list: pageNo from 1. */
    private static <T> List<T> page(List<T> all, BackendServer.Req r) {
        int no = Math.max(1, r.getInt("pageNo", 1));
        int size = Math.max(1, r.getInt("pageSize", 10));
        int from = (no - 1) * size;
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + size));
    }

    private static JsonObject pageInfo(int sum, BackendServer.Req r, JsonArray list) {
        int no = Math.max(1, r.getInt("pageNo", 1));
        int size = Math.max(1, r.getInt("pageSize", 10));
        int total = (sum + size - 1) / size;
        return obj("pageNo", no, "prevPageNo", Math.max(1, no - 1), "nextPageNo", Math.min(Math.max(total, 1), no + 1),
                "pageSize", size, "sumCount", sum, "totalPage", total, "list", list);
    }

    // ---------------------------------------------------------------- accounts

    private static boolean phoneOk(String phone) {
        return phone.matches("1\\d{10}");
    }

    private void checkCode(String phone, String code, int failCode) {
        String sent = s.smsCodes.get(phone);
        if (code.isEmpty() || sent == null || !sent.equals(code)) throw no(failCode, "验证码错误");
        s.smsCodes.remove(phone);
    }

    private static void checkPassword(String pw) {
        if (pw.length() < 8 || pw.length() > 16) throw no(400, "密码长度应为8-16位");
    }

    JsonObject userJson(State.Account a, String token) {
        JsonArray auths = new JsonArray();
        for (JsonObject auth : a.auths) auths.add(auth.deepCopy());
        return obj("id", a.id, "loginToken", token, "webType", a.webType, "phoneNum", a.phone,
                "nickName", a.nickName, "name", a.name, "sex", a.sex, "birthdayDate", a.birthdayDate,
                "avatar", a.avatar, "province", a.province, "city", a.city, "region", a.region,
                "provinceCode", a.provinceCode, "cityCode", a.cityCode, "regionCode", a.regionCode,
                "authorizations", auths);
    }

    private JsonObject loggedIn(State.Account a) {
        return ok("登录成功", userJson(a, s.login(a)));
    }

    private JsonObject validatePhone(BackendServer.Req r, State.Account me) {
        String phone = r.get("phoneNumber");
        if (!phoneOk(phone)) return fail(302, "手机号格式不正确");
        State.Account a = s.accountByPhone(phone);
        if (a != null && a.deleted) return fail(303, "该账户已注销");
        if (a != null) return fail(301, "该手机号已注册");
        return ok("手机号可以使用", p(""));
    }

    private JsonObject validatePhoneForPassword(BackendServer.Req r, State.Account me) {
        State.Account a = s.accountByPhone(r.get("phoneNumber"));
        if (a == null) return fail(400, "该手机号未注册");
        if (a.deleted) return fail(303, "该账户已注销");
        return ok("", p(""));
    }

    private JsonObject sendCode(BackendServer.Req r, State.Account me) {
        String phone = r.get("phoneNumber");
        if (!phoneOk(phone)) return fail(400, "手机号格式不正确");
        String code = String.format("%06d", random.nextInt(1000000));
        s.smsCodes.put(phone, code);
        System.out.println("[server] SMS code for " + phone + ": " + code);
        return ok("验证码已发送", p(""));
    }

    private JsonObject register(BackendServer.Req r, State.Account me) {
        String phone = r.get("phoneNumber");
        if (!phoneOk(phone)) return fail(400, "手机号格式不正确");
        State.Account old = s.accountByPhone(phone);
        if (old != null && !old.deleted) return fail(301, "该手机号已注册");
        if (old != null) return fail(303, "该账户已注销，请更换其他手机号注册");
        checkPassword(r.get("password"));
        checkCode(phone, r.get("verificationCode"), 400);
        State.Account a = s.newAccount(phone, r.get("password"));
        a.nickName = r.get("name");
        a.avatar = r.get("avatar");
        if (!r.get("openid").isEmpty() && s.accountByOpenid(r.get("openid")) == null) {
            addAuth(a, r);
            s.pendingOpenids.remove(r.get("openid"));
        }
        return ok("注册成功", userJson(a, ""));
    }

    private void addAuth(State.Account a, BackendServer.Req r) {
        a.auths.add(obj("bindId", s.id(), "type", r.get("type"), "openid", r.get("openid"),
                "name", r.get("name"), "avatar", r.get("avatar")));
    }

    private JsonObject login(BackendServer.Req r, State.Account me) {
        State.Account a = s.accountByPhone(r.get("phoneNumber"));
        if (a == null) return fail(400, "该手机号未注册");
        if (a.deleted) return fail(400, "该账户已注销");
        String pw = BackendServer.desDecode(r.get("password"));
        if (pw == null || !pw.equals(a.password)) return fail(400, "账号或密码错误");
        return loggedIn(a);
    }

    private JsonObject codeLogin(BackendServer.Req r, State.Account me) {
        String phone = r.get("phoneNumber");
        State.Account a = s.accountByPhone(phone);
        if (a == null) return fail(400, "该手机号未注册，请先注册");
        if (a.deleted) return fail(400, "该账户已注销");
        checkCode(phone, r.get("verificationCode"), 400);
        return loggedIn(a);
    }

    private JsonObject authorizeLogin(BackendServer.Req r, State.Account me) {
        String openid = r.get("openid");
        if (openid.isEmpty()) return fail(302, "获取微信信息失败");
        State.Account a = s.accountByOpenid(openid);
        if (a != null) return loggedIn(a);
        if (s.pendingOpenids.containsKey(openid)) return fail(400, "该微信关联的手机号未注册");
        return fail(400, "该微信未授权绑定手机号");
    }

    private JsonObject bindPhone(BackendServer.Req r, State.Account me) {
        String phone = r.get("phoneNumber");
        String openid = r.get("openid");
        checkCode(phone, r.get("verificationCode"), 302);
        State.Account bound = s.accountByOpenid(openid);
        if (bound != null) return fail(302, "该微信已绑定其他手机号");
        State.Account a = s.accountByPhone(phone);
        if (a == null || a.deleted) {
            s.pendingOpenids.put(openid, phone);
            return fail(400, "该手机号未完成注册");
        }
        addAuth(a, r);
        s.pendingOpenids.remove(openid);
        return ok("绑定成功", p(""));
    }

    private JsonObject forgetPassword(BackendServer.Req r, State.Account me) {
        String phone = r.get("phoneNumber");
        State.Account a = s.accountByPhone(phone);
        if (a == null || a.deleted) return fail(400, "该手机号未注册");
        checkPassword(r.get("newPassword"));
        checkCode(phone, r.get("verificationCode"), 400);
        a.password = r.get("newPassword");
        s.endSessions(a);
        return ok("密码修改成功", p(""));
    }

    private JsonObject bindAuth(BackendServer.Req r, State.Account a) {
        State.Account other = s.accountByOpenid(r.get("openid"));
        if (other == a) return ok("该微信已绑定", p(""));
        if (other != null) return fail(400, "该微信已绑定其他账号");
        addAuth(a, r);
        return ok("绑定成功", p(""));
    }

    private JsonObject unbindAuth(BackendServer.Req r, State.Account a) {
        boolean removed = a.auths.removeIf(o -> str(o, "bindId").equals(r.get("bindId")));
        return removed ? ok("解绑成功", p("")) : fail(400, "绑定信息不存在");
    }

    private JsonObject logout(BackendServer.Req r, State.Account a) {
        s.sessions.remove(r.get("loginToken"));
        return ok("退出成功", p(""));
    }

    private JsonObject changePassword(BackendServer.Req r, State.Account a) {
        if (!a.password.equals(r.get("oldPassword"))) return fail(400, "原密码错误");
        checkPassword(r.get("newPassword"));
        a.password = r.get("newPassword");
        return ok("密码修改成功", p(""));
    }

    private JsonObject useLog(BackendServer.Req r, State.Account a) {
        s.useLogs.add(obj("userId", a.id, "babyId", r.get("babyId"), "time", State.now()));
        return ok("", p(""));
    }

    private JsonObject userDetails(BackendServer.Req r, State.Account a) {
        return ok("", userJson(a, r.get("loginToken")));
    }

    private JsonObject changeUser(BackendServer.Req r, State.Account a) {
        if (r.params.containsKey("nickName")) a.nickName = r.get("nickName");
        if (r.params.containsKey("name")) a.name = r.get("name");
        if (r.params.containsKey("birthdayDate")) a.birthdayDate = r.get("birthdayDate");
        if (r.params.containsKey("sex")) a.sex = r.get("sex");
        if (r.params.containsKey("addressProvince")) {
            a.provinceCode = r.get("addressProvince");
            a.cityCode = r.get("addressCity");
            a.regionCode = r.get("addressRegion");
            a.province = placeName(a.provinceCode);
            a.city = placeName(a.cityCode);
            a.region = placeName(a.regionCode);
        }
        byte[] file = r.files.get("file");
        if (file != null) a.avatar = upload("avatar-" + a.id, file);
        return ok("修改成功", p(""));
    }

    /** The name of a province, city or county code in the city list ("" when it is not there). */
    private String placeName(String code) {
        if (code.isEmpty()) return "";
        return placeName(s.data.getAsJsonArray("cities"), code);
    }

    private static String placeName(JsonArray list, String code) {
        if (list == null) return "";
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            if (str(o, "id").equals(code)) return str(o, "name");
            String inner = placeName(o.getAsJsonArray("list"), code);
            if (!inner.isEmpty()) return inner;
        }
        return "";
    }

    private String upload(String name, byte[] bytes) {
        String file = name + "-" + s.id() + ".jpg";
        s.uploads.put(file, bytes);
        return s.base + "files/upload/" + file;
    }

    private JsonObject changePhone(BackendServer.Req r, State.Account a) {
        String phone = r.get("phoneNum");
        if (!phoneOk(phone)) return fail(400, "手机号格式不正确");
        State.Account other = s.accountByPhone(phone);
        if (other != null && other != a) return fail(301, "该手机号已注册");
        checkCode(phone, r.get("verificationCode"), 400);
        a.phone = phone;
        return ok("修改成功", p(""));
    }

    private JsonObject deleteUser(BackendServer.Req r, State.Account a) {
        a.deleted = true;
        a.auths.clear();
        for (State.Baby b : s.babiesOf(a.id)) removeBaby(b);
        s.endSessions(a);
        return ok("账户已注销", p(""));
    }

    // ---------------------------------------------------------------- babies

    private State.Baby myBaby(State.Account a, String id) {
        State.Baby b = s.babies.get(id);
        if (b == null || !b.parentId.equals(a.id)) throw no(400, "宝宝不存在");
        return b;
    }

    private JsonObject babyJson(State.Baby b) {
        JsonObject school = s.schools.get(b.schoolId);
        return obj("id", b.id, "stuStatus", b.stuStatus, "name", b.name, "headPortrait", b.avatar, "avatar", b.avatar,
                "quickMark", b.quickMark, "parentsId", b.parentId, "affiliationRelation", State.relationName(b.relation),
                "schoolName", school == null ? "" : str(school, "name"), "schoolId", b.schoolId,
                "birthdayDate", b.birthdayDate, "createTime", b.createTime, "updateTime", b.updateTime,
                "version", b.version, "sex", b.sex, "isMember", !b.schoolId.isEmpty());
    }

    private JsonObject babyList(BackendServer.Req r, State.Account a) {
        List<JsonElement> list = new ArrayList<>();
        for (State.Baby b : s.babiesOf(a.id)) list.add(babyJson(b));
        return ok("", array(list));
    }

    private JsonObject babyDetails(BackendServer.Req r, State.Account a) {
        return ok("", babyJson(myBaby(a, r.get("studentId"))));
    }

    private JsonObject addBaby(BackendServer.Req r, State.Account a) {
        if (r.get("name").trim().isEmpty()) return fail(400, "请填写宝宝姓名");
        State.Baby b = new State.Baby();
        b.id = s.id();
        b.parentId = a.id;
        b.name = r.get("name").trim();
        b.sex = r.get("sex");
        b.relation = r.get("relation");
        b.birthdayDate = r.get("birthdayDate");
        b.createTime = b.updateTime = State.now();
        byte[] file = r.files.get("file");
        if (file != null) b.avatar = upload("baby-" + b.id, file);
        s.babies.put(b.id, b);
        return ok("添加成功", p(b.id));
    }

    private JsonObject changeBaby(BackendServer.Req r, State.Account a) {
        State.Baby b = myBaby(a, r.get("id"));
        if (r.params.containsKey("name") && !r.get("name").trim().isEmpty()) b.name = r.get("name").trim();
        if (r.params.containsKey("sex")) b.sex = r.get("sex");
        if (r.params.containsKey("relation")) b.relation = r.get("relation");
        if (r.params.containsKey("birthdayDate")) b.birthdayDate = r.get("birthdayDate");
        byte[] file = r.files.get("file");
        if (file != null) b.avatar = upload("baby-" + b.id, file);
        b.updateTime = State.now();
        b.version++;
        return ok("修改成功", p(""));
    }

    private JsonObject deleteBaby(BackendServer.Req r, State.Account a) {
        removeBaby(myBaby(a, r.get("studentId")));
        return ok("删除成功", p(""));
    }

    /** A baby leaves: its lessons, packages and applications go, and its member code is free again. */
    private void removeBaby(State.Baby b) {
        s.babies.remove(b.id);
        s.attendances.values().removeIf(x -> x.babyId.equals(b.id));
        s.consumes.removeIf(c -> s.packages.get(c.packageId) != null && s.packages.get(c.packageId).babyId.equals(b.id));
        s.packages.values().removeIf(x -> x.babyId.equals(b.id));
        s.applications.removeIf(x -> x.babyId.equals(b.id));
        s.usedMemberCodes.remove(b.quickMark);
    }

    private JsonObject linkSchool(BackendServer.Req r, State.Account a) {
        String code = r.get("quickMark").trim();
        JsonObject member = s.members.get(code);
        if (member == null) return fail(400, "无效的会员码");
        if (s.usedMemberCodes.contains(code)) return fail(400, "该会员码已被关联");
        s.linkMember(a, member, r.get("relation"));
        return ok("关联成功", p(""));
    }

    // ---------------------------------------------------------------- home page

    private JsonObject homePage(BackendServer.Req r, State.Account a) {
        State.Baby b = myBaby(a, r.get("loginUserId"));
        JsonObject school = s.schools.get(b.schoolId);
        List<JsonElement> acts = new ArrayList<>();
        for (JsonObject act : activitiesFor(b, "1")) {
            if (!activityStatus(act).equals("3")) acts.add(obj("id", str(act, "id"), "publicityImage", str(act, "publicityImage")));
        }
        List<JsonElement> titles = new ArrayList<>();
        for (JsonObject n : noticesFor(b)) titles.add(obj("title", str(n, "title")));
        List<JsonElement> lessons = new ArrayList<>();
        for (State.Attendance att : s.attendancesOf(b.id)) {
            State.Lesson l = s.lessons.get(att.lessonId);
            if (l.date.isBefore(s.today) || l.date.isAfter(s.today.plusDays(6))) continue;
            JsonObject c = s.classOf(l);
            lessons.add(obj("weekDay", String.valueOf(l.date.getDayOfWeek().getValue()), "classTime", l.date.format(State.DAY),
                    "courseName", str(c, "courseName"), "color", str(c, "color"), "startTime", str(c, "startTime"),
                    "endTime", str(c, "endTime"), "roomName", str(c, "roomName"), "empRealName", str(c, "teacher"),
                    "auxiliaryUserName", str(c, "auxiliary"), "icon", str(c, "icon"), "lessionId", l.id,
                    "attendanceId", att.id, "attendenceStatus", String.valueOf(att.status),
                    "isAllowAppSign", appSign(l)));
        }
        List<JsonElement> pkgs = new ArrayList<>();
        for (State.MemberPackage pk : s.packagesOf(b.id)) pkgs.add(packageJson(pk));
        boolean force = school != null && school.has("forceEvaluation") && school.get("forceEvaluation").getAsBoolean()
                && !toRate(b).isEmpty();
        return ok("", obj("forceEvaluation", force, "listForActivity", array(acts), "listForMsgNotice", array(titles),
                "listForCourse", array(lessons), "listFormemberPackage", array(pkgs)));
    }

    // ---------------------------------------------------------------- notices

    private List<JsonObject> noticesFor(State.Baby b) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject n : s.notices.values()) if (str(n, "schoolId").equals(b.schoolId)) list.add(n);
        list.sort((x, y) -> Double.compare(num(x, "daysAgo"), num(y, "daysAgo")));
        return list;
    }

    private String noticeTime(JsonObject n) {
        return s.today.minusDays((long) num(n, "daysAgo")).atTime(9, 0).format(State.TIME);
    }

    private JsonObject noticeList(BackendServer.Req r, State.Account a) {
        List<JsonObject> all = noticesFor(myBaby(a, r.get("loginUserId")));
        List<JsonElement> list = new ArrayList<>();
        for (JsonObject n : page(all, r)) {
            list.add(obj("id", str(n, "id"), "title", str(n, "title"), "content", str(n, "content"),
                    "createTime", noticeTime(n), "updateTime", noticeTime(n), "issue", "1",
                    "adminUserId", str(n, "schoolId"), "acceptObject", "1", "version", "1"));
        }
        return ok("", pageInfo(all.size(), r, array(list)));
    }

    private JsonObject noticeDetails(BackendServer.Req r, State.Account a) {
        JsonObject n = found(s.notices, r.get("id"), "通知不存在");
        return ok("", obj("title", str(n, "title"), "createTime", noticeTime(n), "content", str(n, "content")));
    }

    // ---------------------------------------------------------------- activities

    /** The activities a baby's page shows: its school's and those of every school. */
    private List<JsonObject> activitiesFor(State.Baby b, String place) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject act : s.activities.values()) {
            String school = str(act, "schoolId");
            if (!school.isEmpty() && b != null && !b.schoolId.isEmpty() && !school.equals(b.schoolId)) continue;
            if (!place.isEmpty() && !str(act, "pushPlace").contains(place)) continue;
            list.add(act);
        }
        return list;
    }

    private LocalDate actDate(JsonObject act, String key) {
        return s.today.plusDays((long) num(act, key));
    }

    /** "1" not started, "2" under way, "3" over. */
    private String activityStatus(JsonObject act) {
        if (s.today.isBefore(actDate(act, "beginOffset"))) return "1";
        if (s.today.isAfter(actDate(act, "endOffset"))) return "3";
        return "2";
    }

    private JsonObject activityJson(JsonObject act, boolean details) {
        JsonObject school = s.schools.get(str(act, "schoolId"));
        if (school == null) school = s.schools.values().iterator().next();
        JsonObject o = obj("id", str(act, "id"), "name", str(act, "name"), "pushPlace", str(act, "pushPlace"),
                "participationObjecct", str(act, "participationObjecct"), "publicityImage", str(act, "publicityImage"),
                "activityBeginDate", actDate(act, "beginOffset").format(State.DAY) + " 09:00:00",
                "activityEndDate", actDate(act, "endOffset").format(State.DAY) + " 17:00:00",
                "isApply", str(act, "isApply"), "province", str(school, "province"), "city", str(school, "city"),
                "region", str(school, "region"), "address", str(act, "address").isEmpty() ? str(school, "address") : str(act, "address"),
                "activityDetails", str(act, "activityDetails"), "issue", "1", "adminUserId", str(act, "schoolId"),
                "createTime", State.now(), "updateTime", State.now(), "versionid", "1", "status", activityStatus(act));
        if (details) {
            o.addProperty("deductionClassHour", str(act, "deductionClassHour"));
            o.addProperty("vipCharge", str(act, "vipCharge"));
            o.addProperty("nonMemberCharge", str(act, "nonMemberCharge"));
            o.addProperty("contractPhone", str(school, "contractPhone"));
            o.addProperty("longitude", str(school, "longitude"));
            o.addProperty("latitude", str(school, "latitude"));
        }
        return o;
    }

    private State.Baby babyOrNull(State.Account a, String id) {
        State.Baby b = s.babies.get(id);
        return b != null && b.parentId.equals(a.id) ? b : null;
    }

    private JsonObject activityList(BackendServer.Req r, State.Account a) {
        List<JsonObject> all = activitiesFor(babyOrNull(a, r.get("loginUserId")), r.get("pushPlace"));
        all.sort((x, y) -> Double.compare(num(y, "beginOffset"), num(x, "beginOffset")));
        List<JsonElement> list = new ArrayList<>();
        for (JsonObject act : page(all, r)) list.add(activityJson(act, false));
        return ok("", pageInfo(all.size(), r, array(list)));
    }

    // ---------------------------------------------------------------- courses and schools

    private JsonObject courseJson(JsonObject c) {
        JsonObject school = s.schools.get(str(c, "schoolId"));
        String systemName = "";
        for (JsonElement e : s.data.getAsJsonArray("courseSystems")) {
            if (str(e.getAsJsonObject(), "id").equals(str(c, "courseSystemPid"))) systemName = str(e.getAsJsonObject(), "name");
        }
        return obj("id", str(c, "id"), "name", str(c, "name"), "sysCourseSystem", obj("id", str(c, "courseSystemPid"), "name", systemName),
                "trialAge", hours(num(c, "trialAgeBegin")) + "-" + hours(num(c, "trialAgeEnd")) + "岁",
                "publicityImage", str(c, "publicityImage"), "activityDetails", str(c, "activityDetails"),
                "contractPhone", str(school, "contractPhone"), "province", str(school, "province"), "city", str(school, "city"),
                "region", str(school, "region"), "address", str(school, "address"),
                "longitude", str(school, "longitude"), "latitude", str(school, "latitude"));
    }

    private JsonObject courseList(BackendServer.Req r, State.Account a) {
        State.Baby b = babyOrNull(a, r.get("appUserId"));
        String system = r.get("courseSystemPid");
        String from = r.get("trialAge_begin"), to = r.get("trialAge_end");
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject c : s.courses.values()) {
            if (b != null && !b.schoolId.isEmpty() && !str(c, "schoolId").equals(b.schoolId)) continue;
            if (!system.isEmpty() && !str(c, "courseSystemPid").equals(system)) continue;
            if (!from.isEmpty() && num(c, "trialAgeEnd") <= Double.parseDouble(from)) continue;
            if (!to.isEmpty() && num(c, "trialAgeBegin") >= Double.parseDouble(to)) continue;
            all.add(c);
        }
        List<JsonElement> list = new ArrayList<>();
        for (JsonObject c : page(all, r)) list.add(courseJson(c));
        return ok("", obj("sumCount", all.size(), "list", array(list)));
    }

    private JsonObject schoolJson(JsonObject sc) {
        return obj("id", str(sc, "id"), "name", str(sc, "name"), "province", str(sc, "province"), "city", str(sc, "city"),
                "region", str(sc, "region"), "address", str(sc, "address"), "contractPhone", str(sc, "contractPhone"),
                "introduce", str(sc, "introduce"), "publicityImage", str(sc, "publicityImage"),
                "longitude", str(sc, "longitude"), "latitude", str(sc, "latitude"));
    }

    private JsonObject schoolList(BackendServer.Req r, State.Account a) {
        State.Baby b = babyOrNull(a, r.get("loginUserId"));
        List<JsonElement> list = new ArrayList<>();
        if (b != null && s.schools.containsKey(b.schoolId)) list.add(schoolJson(s.schools.get(b.schoolId)));
        for (JsonObject sc : s.schools.values()) {
            if (b == null || !str(sc, "id").equals(b.schoolId)) list.add(schoolJson(sc));
        }
        return ok("", obj("list", array(list)));
    }

    private JsonObject book(BackendServer.Req r, State.Account a) {
        String type = r.get("type"), id = r.get("beanId");
        String what;
        if (type.equals("1")) what = str(found(s.courses, id, "课程不存在"), "name");
        else if (type.equals("2")) {
            JsonObject act = found(s.activities, id, "活动不存在");
            if (!str(act, "isApply").equals("true") || activityStatus(act).equals("3")) return fail(400, "该活动不接受报名");
            what = str(act, "name");
        } else if (type.equals("3")) what = str(found(s.schools, id, "园所不存在"), "name");
        else return fail(400, "预约类型不正确");
        if (r.get("name").trim().isEmpty()) return fail(400, "请填写宝宝姓名");
        if (!phoneOk(r.get("contractPhone"))) return fail(400, "请填写正确的手机号");
        for (JsonObject bk : s.bookings) {
            if (str(bk, "parentId").equals(a.id) && str(bk, "type").equals(type) && str(bk, "beanId").equals(id)
                    && str(bk, "name").equals(r.get("name").trim())) {
                return fail(400, "您已预约过" + what);
            }
        }
        s.bookings.add(obj("id", s.id(), "parentId", a.id, "type", type, "beanId", id, "name", r.get("name").trim(),
                "contractPhone", r.get("contractPhone"), "age", r.get("age"), "studentId", r.get("studentId"), "time", State.now()));
        return ok("预约成功，园所老师会尽快与您联系", p(""));
    }

    // ---------------------------------------------------------------- course packages

    private JsonObject packageJson(State.MemberPackage pk) {
        double left = s.remaining(pk), reserved = s.reserved(pk);
        long days = Math.max(0, ChronoUnit.DAYS.between(s.today, pk.end));
        JsonObject t = s.packageTemplates.get(pk.templateId);
        return obj("id", pk.id, "type", pk.type, "name", pk.name, "surplusValidDate", String.valueOf(days),
                "packageStatus", s.packageStatus(pk),
                "totalClassHour", hours(pk.total), "presentClassHour", hours(pk.present),
                "positiveConsumptionClassHour", hours(pk.usedFormal), "giftConsumptionClassHour", hours(pk.usedGift),
                "remediationClassHour", "0", "surplusPresentClassHour", hours(pk.present - pk.usedGift),
                "unusedClassHour", hours(Math.min(left, reserved)), "surplusClassHour", hours(Math.max(0, left - reserved)),
                "surplusFormalClassHour", hours(pk.total - pk.usedFormal),
                "attendanceDay", "0", "giftAttendanceDay", "0", "positiveConsumptionAttendanceDay", "0",
                "giftConsumptionAttendanceDay", "0", "surplusPresentAttendanceDay", "0", "unusedAttendanceDay", "0",
                "surplusAttendanceDay", "0", "surplusFormalAttendanceDay", "0",
                "packageValidDate", str(t, "packageValidDate"), "presentMonth", str(t, "presentMonth"),
                "ueffectiveStartTime", pk.start.format(State.DAY), "ueffectiveEndTime", pk.end.format(State.DAY));
    }

    private JsonObject packagesFull(BackendServer.Req r, State.Account a) {
        State.Baby b = myBaby(a, r.get("memberId"));
        List<JsonElement> list = new ArrayList<>();
        for (State.MemberPackage pk : s.packagesOf(b.id)) {
            if (r.get("type").isEmpty() || r.get("type").equals(pk.type)) list.add(packageJson(pk));
        }
        return ok("", array(list));
    }

    private JsonObject packagesForEnrol(BackendServer.Req r, State.Account a) {
        State.Baby b = myBaby(a, r.get("memberId"));
        List<JsonElement> list = new ArrayList<>();
        for (State.MemberPackage pk : s.packagesOf(b.id)) {
            if (!pk.type.equals("1") || s.packageStatus(pk) != 1) continue;
            list.add(obj("id", pk.id, "packageName", pk.name, "type", pk.type,
                    "surplusClassHour", Math.max(0, s.remaining(pk) - s.reserved(pk)),
                    "surplusValidDate", (double) Math.max(0, ChronoUnit.DAYS.between(s.today, pk.end))));
        }
        return ok("", array(list));
    }

    private JsonObject consumeList(BackendServer.Req r, State.Account a) {
        State.MemberPackage pk = s.packages.get(r.get("memberPackageId"));
        if (pk == null) return fail(400, "课程包不存在");
        myBaby(a, pk.babyId);
        String month = r.get("year").isEmpty() ? "" : r.get("year") + "-" + String.format("%02d", r.getInt("month", 0));
        List<State.Consume> all = new ArrayList<>();
        for (State.Consume c : s.consumes) {
            if (c.packageId.equals(pk.id) && (month.isEmpty() || c.time.startsWith(month))) all.add(c);
        }
        all.sort((x, y) -> y.time.compareTo(x.time));
        List<JsonElement> list = new ArrayList<>();
        for (State.Consume c : page(all, r)) {
            list.add(obj("updateTime", c.time, "remarkName", c.remark, "operatorClassHourType", c.hourType,
                    "operatorClassHour", c.hours, "realName", c.operator));
        }
        return reply(200, "成功", obj("sumCount", all.size(), "list", array(list)));
    }

    // ---------------------------------------------------------------- electives

    private int lessonsAhead(String classId) {
        int n = 0;
        for (State.Lesson l : s.lessons.values()) if (l.classId.equals(classId) && !s.ended(l)) n++;
        return n;
    }

    private State.Application applicationOf(String babyId, String classId) {
        State.Application last = null;
        for (State.Application ap : s.applications) {
            if (ap.babyId.equals(babyId) && ap.classId.equals(classId)) last = ap;
        }
        return last;
    }

    private JsonObject electiveJson(JsonObject c, State.Baby b) {
        String id = str(c, "id");
        State.Application ap = applicationOf(b.id, id);
        String status = b.classIds.contains(id) ? "3" : ap == null ? "" : ap.status;
        return obj("id", id, "courseName", str(c, "courseName"), "className", str(c, "className"),
                "weekDay", c.getAsJsonArray("weekDays").get(0).getAsString(),
                "startTime", str(c, "startTime"), "endTime", str(c, "endTime"), "realName", str(c, "teacher"),
                "auxiliaryUserName", str(c, "auxiliary"), "expendClassHour", num(c, "expendClassHour"),
                "accommodate", (int) num(c, "accommodate"), "maxAttendCount", s.membersOf(id),
                "memberCanAttendLessons", lessonsAhead(id), "trialAge", str(c, "trialAge"),
                "smallIcons", str(c, "icon"), "approvalStatus", status, "remark", ap == null ? "" : ap.remark);
    }

    private JsonObject electiveList(BackendServer.Req r, State.Account a) {
        State.Baby b = myBaby(a, r.get("memberId"));
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject c : s.classes.values()) {
            if (str(c, "schoolId").equals(b.schoolId) && c.has("elective") && c.get("elective").getAsBoolean()) all.add(c);
        }
        List<JsonElement> list = new ArrayList<>();
        for (JsonObject c : page(all, r)) list.add(electiveJson(c, b));
        return reply(200, "成功", obj("list", array(list)));
    }

    private JsonObject electiveDetails(BackendServer.Req r, State.Account a) {
        State.Baby b = myBaby(a, r.get("memberId"));
        JsonObject c = s.classes.get(r.get("id"));
        if (c == null || !str(c, "schoolId").equals(b.schoolId)) return fail(302, "该班级已不存在");
        JsonObject o = electiveJson(c, b);
        List<JsonElement> lessons = new ArrayList<>();
        String first = "", last = "";
        int i = 0;
        for (State.Lesson l : s.lessons.values()) {
            if (!l.classId.equals(str(c, "id")) || s.ended(l)) continue;
            String day = l.date.format(State.DAY);
            if (first.isEmpty()) first = day;
            last = day;
            lessons.add(obj("classIndexTime", ++i, "classTime", day, "weekDay", l.date.getDayOfWeek().getValue()));
        }
        o.addProperty("startDate", first);
        o.addProperty("endDate", last);
        o.add("tssClassesLessonList", array(lessons));
        return reply(200, "成功", o);
    }

    private JsonObject enrol(BackendServer.Req r, State.Account a) {
        State.Baby b = myBaby(a, r.get("memberId"));
        JsonObject c = s.classes.get(r.get("classId"));
        if (c == null || !str(c, "schoolId").equals(b.schoolId)) return fail(400, "班级不存在");
        if (b.stuStatus == 6) return fail(400, "宝宝为历史会员，如需报班请联系园所");
        State.Application old = applicationOf(b.id, str(c, "id"));
        if (b.classIds.contains(str(c, "id")) || (old != null && !old.status.equals("2"))) return fail(302, "已提交过该班级的报班申请");
        double need = lessonsAhead(str(c, "id")) * num(c, "expendClassHour");
        double have = 0;
        List<State.MemberPackage> chosen = new ArrayList<>();
        for (String id : r.get("memberPackageId").split(",")) {
            State.MemberPackage pk = s.packages.get(id.trim());
            if (pk == null || !pk.babyId.equals(b.id)) continue;
            chosen.add(pk);
            have += Math.max(0, s.remaining(pk) - s.reserved(pk));
        }
        if (chosen.isEmpty()) return fail(400, "请选择消耗课时的课程包");
        State.Application ap = new State.Application();
        ap.id = s.id();
        ap.classId = str(c, "id");
        ap.babyId = b.id;
        ap.accountId = a.id;
        ap.packageIds = r.get("memberPackageId");
        ap.time = State.now();
        s.applications.add(ap);
        if (have < need) {
            ap.status = "2";
            ap.remark = "课时不足";
        } else if (s.membersOf(ap.classId) >= num(c, "accommodate")) {
            ap.status = "2";
            ap.remark = "班级名额已满";
        } else if (c.has("autoApprove") && c.get("autoApprove").getAsBoolean()) {
            ap.status = "3";
            s.joinClass(b, ap.classId, chosen.get(0), s.today);
        } else {
            ap.status = "1";
        }
        return reply(200, "提交成功", null);
    }

    private JsonObject applications(BackendServer.Req r, State.Account a) {
        State.Baby b = myBaby(a, r.get("memberId"));
        boolean waiting = r.get("approvalStatus").equals("1");
        List<State.Application> all = new ArrayList<>();
        for (int i = s.applications.size() - 1; i >= 0; i--) {
            State.Application ap = s.applications.get(i);
            if (ap.babyId.equals(b.id) && ap.status.equals("1") == waiting) all.add(ap);
        }
        List<JsonElement> list = new ArrayList<>();
        for (State.Application ap : page(all, r)) {
            JsonObject o = electiveJson(s.classes.get(ap.classId), b);
            o.addProperty("approvalStatus", ap.status);
            o.addProperty("remark", ap.remark);
            list.add(o);
        }
        int size = Math.max(1, r.getInt("pageSize", 10));
        boolean lastPage = Math.max(1, r.getInt("pageNo", 1)) * size >= all.size();
        return reply(200, "成功", obj("lastPageNo", lastPage, "list", array(list)));
    }

    // ---------------------------------------------------------------- lessons and check-in

    private JsonObject courseRow(State.Attendance att) {
        State.Lesson l = s.lessons.get(att.lessonId);
        JsonObject c = s.classOf(l);
        return obj("id", att.id, "memberId", att.babyId, "memberPackageId", att.packageId, "lessionId", l.id,
                "attendanceId", att.id, "status", "1", "isAttendClass", att.status == 1 ? "1" : "0", "isReturnSection", "0",
                "type", "1", "createTime", State.now(), "version", "1",
                "formalClass", att.status == 1 ? hours(num(c, "expendClassHour")) : "0", "giftClass", "0", "remedialClass", "0",
                "className", str(c, "className"), "classTime", l.date.format(State.DAY), "roomName", str(c, "roomName"),
                "empRealName", str(c, "teacher"), "auxiliaryUserName", str(c, "auxiliary"), "icon", str(c, "icon"),
                "courseName", str(c, "courseName"), "color", str(c, "color"), "attendenceStatus", String.valueOf(att.status),
                "startTime", str(c, "startTime"), "endTime", str(c, "endTime"), "isAllowAppSign", appSign(l));
    }

    /** Lessons of the week dayNum days away from this one (0 this week, -7 last, 7 next), by day. */
    private JsonObject timetable(BackendServer.Req r, State.Account a) {
        State.Baby b = myBaby(a, r.get("memberId"));
        LocalDate monday = s.today.with(DayOfWeek.MONDAY).plusDays(r.getInt("dayNum", 0));
        List<State.Attendance> all = new ArrayList<>();
        for (State.Attendance att : s.attendancesOf(b.id)) {
            LocalDate d = s.lessons.get(att.lessonId).date;
            if (!d.isBefore(monday) && d.isBefore(monday.plusDays(7))) all.add(att);
        }
        List<JsonObject> groups = new ArrayList<>();
        JsonObject group = null;
        for (State.Attendance att : page(all, r)) {
            LocalDate d = s.lessons.get(att.lessonId).date;
            String day = d.format(State.DAY);
            if (group == null || !str(group, "time").equals(day)) {
                group = obj("time", day, "dayOfWeek", State.WEEK[d.getDayOfWeek().getValue()], "count", all.size(), "data", new JsonArray());
                groups.add(group);
            }
            group.getAsJsonArray("data").add(courseRow(att));
        }
        return ok("", array(groups));
    }

    /** Parents may check in themselves on the day of a lesson of a class that allows it. */
    private boolean appSign(State.Lesson l) {
        return s.classOf(l).get("isAllowAppSign").getAsBoolean() && l.date.equals(s.today);
    }

    private State.Attendance myAttendance(State.Account a, String id) {
        State.Attendance att = s.attendances.get(id);
        if (att == null || s.babies.get(att.babyId) == null || !s.babies.get(att.babyId).parentId.equals(a.id)) {
            throw no(400, "考勤记录不存在");
        }
        return att;
    }

    /** Refusals keep data a list too: the app maps the whole reply onto its list of lessons. */
    private JsonObject sweepCode(BackendServer.Req r, State.Account a) {
        JsonObject data;
        try {
            data = JsonParser.parseString(r.get("bussionData")).getAsJsonObject();
        } catch (RuntimeException e) {
            return reply(400, "签到码无效", new JsonArray());
        }
        State.Baby b = myBaby(a, str(data, "memberId"));
        String type = r.get("bussionType");
        if (!type.equals("1") && !type.equals("2") && !type.equals("3")) return reply(400, "无效的签到码", new JsonArray());
        if (b.schoolId.isEmpty()) return reply(400, "宝宝尚未关联园所，不能签到", new JsonArray());
        if (type.equals("1") && !str(data, "schoolId").equals(b.schoolId)) return reply(400, "该签到码不属于宝宝所在的园所", new JsonArray());
        if (type.equals("2") && !b.classIds.contains(str(data, "classId"))) return reply(400, "宝宝不在该班级，不能签到", new JsonArray());
        List<JsonElement> list = new ArrayList<>();
        for (State.Attendance att : s.attendancesOf(b.id)) {
            State.Lesson l = s.lessons.get(att.lessonId);
            if (!l.date.equals(s.today) || att.status != 0) continue;
            if (type.equals("2") && !l.classId.equals(str(data, "classId"))) continue;
            JsonObject c = s.classOf(l);
            int h = (int) Math.ceil(num(c, "expendClassHour"));
            list.add(obj("id", att.id, "classLessonsId", l.id, "attendenceStatus", att.status, "className", str(c, "className"),
                    "teacherName", str(c, "teacher"), "classTime", l.date.format(State.DAY) + " " + str(c, "startTime").substring(0, 5)
                            + "-" + str(c, "endTime").substring(0, 5),
                    "formalClass", h, "giftClass", 0, "remedialClass", 0));
        }
        JsonObject school = s.schools.get(b.schoolId);
        JsonObject o = reply(200, "成功", array(list));
        o.add("extendParams", obj("appSchoolAddress", obj("id", str(school, "id"), "name", str(school, "name"),
                "publicityImage", str(school, "publicityImage"))));
        return o;
    }

    private JsonObject attend(BackendServer.Req r, State.Account a) {
        List<State.Attendance> list = new ArrayList<>();
        for (String id : r.get("idsStr").split(",")) {
            if (id.trim().isEmpty()) continue;
            State.Attendance att = myAttendance(a, id.trim());
            State.Lesson l = s.lessons.get(att.lessonId);
            if (!r.get("lessonsId").isEmpty() && !r.get("lessonsId").equals(l.id)) return fail(400, "课节与考勤记录不符");
            if (att.status != 0) return fail(400, "该课程已考勤");
            if (!l.date.equals(s.today)) return fail(400, l.date.isAfter(s.today) ? "还未到上课日期，不能签到" : "只能签到当天的课程");
            if (!s.classOf(l).get("isAllowAppSign").getAsBoolean()) return fail(400, "该课程不支持家长签到");
            list.add(att);
        }
        if (list.isEmpty()) return fail(400, "请选择需要签到的课程");
        if (r.getInt("attendenceStatus", 1) != 1) return fail(400, "家长只能签到出勤");
        for (State.Attendance att : list) s.checkIn(att, State.now(), a.name.isEmpty() ? a.phone : a.name);
        return ok("签到成功", p(""));
    }

    private JsonObject print(BackendServer.Req r, State.Account a) {
        State.Attendance att = myAttendance(a, r.get("attendanceId"));
        if (att.status != 1) return fail(400, "未出勤的课程不能打印");
        att.prints++;
        return ok("已发送到园所打印机，第" + att.prints + "次打印", p(""));
    }

    /** queryType "-2": the lessons whose attendance is settled; "0": those still to settle. */
    private JsonObject lessonRecords(BackendServer.Req r, State.Account a) {
        State.Baby b = myBaby(a, r.get("studentId"));
        boolean settled = r.get("queryType").equals("-2");
        List<State.Attendance> all = new ArrayList<>();
        for (State.Attendance att : s.attendancesOf(b.id)) if ((att.status != 0) == settled) all.add(att);
        if (settled) java.util.Collections.reverse(all);
        List<JsonObject> groups = new ArrayList<>();
        JsonObject group = null;
        for (State.Attendance att : page(all, r)) {
            State.Lesson l = s.lessons.get(att.lessonId);
            JsonObject c = s.classOf(l);
            String day = l.date.format(State.DAY);
            if (group == null || !str(group, "dateTime").equals(day)) {
                group = obj("dateTime", day, "weekDay", l.date.getDayOfWeek().getValue(), "dateList", new JsonArray());
                groups.add(group);
            }
            State.Evaluation ev = s.evaluationOf(l.id, b.id);
            group.getAsJsonArray("dateList").add(obj("id", l.id, "attendanceId", att.id, "courseName", str(c, "courseName"),
                    "color", str(c, "color"), "startTime", str(c, "startTime"), "endTime", str(c, "endTime"),
                    "roomName", str(c, "roomName"), "teacherName", str(c, "teacher"), "auxiliaryUserName", str(c, "auxiliary"),
                    "bigIcon", str(c, "icon"), "attendenceStatus", att.status, "lessonsEvaluationId", ev == null ? "" : ev.id,
                    "isAllowAppSign", appSign(l)));
        }
        return ok("", obj("sumCount", all.size(), "list", array(groups)));
    }

    /** Attended lessons that are over and that the parent has not rated yet, newest first. */
    private List<State.Attendance> toRate(State.Baby b) {
        List<State.Attendance> list = new ArrayList<>();
        for (State.Attendance att : s.attendancesOf(b.id)) {
            State.Lesson l = s.lessons.get(att.lessonId);
            if (att.status == 1 && s.ended(l) && s.evaluationOf(l.id, b.id) == null) list.add(0, att);
        }
        return list;
    }

    private JsonObject lessonsToRate(BackendServer.Req r, State.Account a) {
        List<State.Attendance> all = toRate(myBaby(a, r.get("studentId")));
        List<JsonElement> list = new ArrayList<>();
        for (State.Attendance att : page(all, r)) {
            State.Lesson l = s.lessons.get(att.lessonId);
            JsonObject c = s.classOf(l);
            list.add(obj("id", l.id, "courseName", str(c, "courseName"), "smallIcons", str(c, "icon"),
                    "classTime", l.date.format(State.DAY), "weekDay", String.valueOf(l.date.getDayOfWeek().getValue()),
                    "startTime", str(c, "startTime"), "teacherName", str(c, "teacher")));
        }
        return reply(200, "成功", obj("sumCount", all.size(), "list", array(list)));
    }

    private JsonObject rate(BackendServer.Req r, State.Account a) {
        State.Baby b = myBaby(a, r.get("memberId"));
        String lessonId = r.get("lessonId");
        State.Attendance att = null;
        for (State.Attendance x : s.attendancesOf(b.id)) if (x.lessonId.equals(lessonId)) att = x;
        if (att == null) return fail(400, "课节不存在");
        if (att.status != 1 || !s.ended(s.lessons.get(lessonId))) return fail(400, "只能评价已出勤且已结束的课程");
        if (s.evaluationOf(lessonId, b.id) != null) return fail(301, "该课程已评价");
        int value = r.getInt("value", 0);
        if (value < 1 || value > 5) return fail(400, "请选择评分");
        State.Evaluation ev = new State.Evaluation();
        ev.id = s.id();
        ev.lessonId = lessonId;
        ev.babyId = b.id;
        ev.accountId = a.id;
        ev.value = value;
        ev.lable = r.get("lable");
        ev.reamrk = r.get("reamrk");
        ev.anonymous = r.getInt("isAnonymous", 0);
        ev.time = State.now();
        s.evaluations.put(ev.id, ev);
        return reply(200, "评价成功", p(ev.id));
    }

    private JsonObject rating(BackendServer.Req r, State.Account a) {
        State.Evaluation ev = s.evaluations.get(r.get("tssLessonsEvaluationId"));
        if (ev == null || !ev.accountId.equals(a.id)) return fail(400, "评价不存在");
        return reply(200, "成功", obj("value", ev.value, "lable", ev.lable, "reamrk", ev.reamrk));
    }

    // ---------------------------------------------------------------- dictionary, version, feedback

    private JsonObject dictionary(BackendServer.Req r, State.Account a) {
        JsonArray list = s.data.getAsJsonObject("dictionary").getAsJsonArray(r.get("groupCode"));
        return list == null ? fail(400, "字典不存在") : ok("", list);
    }

    private JsonObject latestVersion(BackendServer.Req r, State.Account a) {
        JsonObject latest = null;
        for (JsonElement e : s.data.getAsJsonArray("versions")) {
            JsonObject v = e.getAsJsonObject();
            if (latest == null || num(v, "versionCode") > num(latest, "versionCode")) latest = v;
        }
        if (latest == null) return fail(400, "暂无版本信息");
        return ok("", obj("versionCode", str(latest, "versionCode"), "versionName", str(latest, "versionName"),
                "remark", str(latest, "remark"), "isFoceUpdate", latest.get("isFoceUpdate").getAsBoolean(),
                "apkDownloadUrl", s.base + "files/apk/qinziparent-" + str(latest, "versionCode") + ".apk"));
    }

    private JsonObject feedback(BackendServer.Req r, State.Account a) {
        if (r.get("content").trim().isEmpty()) return fail(400, "请填写反馈内容");
        s.feedbacks.add(obj("id", s.id(), "accountId", a.id, "title", r.get("title"), "content", r.get("content"),
                "phone", r.get("phone"), "stuId", r.get("stuId"), "source", r.get("source"), "time", State.now()));
        System.out.println("[server] feedback from " + a.phone + ": " + r.get("content"));
        return ok("感谢您的反馈", p(""));
    }
}
