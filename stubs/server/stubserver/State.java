// Stand-in for the app's back-end server, which cannot be had: the server's state for one run.
// The starting data (schools, members, classes, packages, courses, activities, notices,
// dictionary, versions, materials) comes from data.json; lessons are laid out from the classes'
// week days around the start date; accounts, babies, check-ins, consumptions, ratings,
// applications, bookings, likes and the rest change as the requests say.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

class State {

    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final String[] RELATIONS = {"妈妈", "爸爸", "爷爷", "奶奶", "姥姥", "姥爷", "司机", "保姆", "其他"};
    static final String[] WEEK = {"", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};

    final String base;
    final LocalDate today = LocalDate.now();
    private int nextId = 1000;

    // starting data (catalog)
    final JsonObject data;
    final Map<String, JsonObject> schools = new LinkedHashMap<>();
    final Map<String, JsonObject> classes = new LinkedHashMap<>();
    final Map<String, JsonObject> packageTemplates = new LinkedHashMap<>();
    final Map<String, JsonObject> members = new LinkedHashMap<>();   // by quickMark
    final Map<String, JsonObject> courses = new LinkedHashMap<>();
    final Map<String, JsonObject> activities = new LinkedHashMap<>();
    final Map<String, JsonObject> notices = new LinkedHashMap<>();
    final Map<String, JsonObject> categories = new LinkedHashMap<>();
    final Map<String, JsonObject> materials = new LinkedHashMap<>();

    // run state
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, String> sessions = new HashMap<>();           // loginToken -> account id
    final Map<String, String> smsCodes = new HashMap<>();           // phone -> code
    final Map<String, String> pendingOpenids = new HashMap<>();     // openid -> phone not yet registered
    final Map<String, Baby> babies = new LinkedHashMap<>();
    final Map<String, Lesson> lessons = new LinkedHashMap<>();
    final Map<String, Attendance> attendances = new LinkedHashMap<>();
    final Map<String, MemberPackage> packages = new LinkedHashMap<>();
    final List<Consume> consumes = new ArrayList<>();
    final Map<String, Evaluation> evaluations = new LinkedHashMap<>();
    final List<Application> applications = new ArrayList<>();
    final List<JsonObject> bookings = new ArrayList<>();
    final List<JsonObject> feedbacks = new ArrayList<>();
    final List<JsonObject> useLogs = new ArrayList<>();
    final Set<String> usedMemberCodes = new HashSet<>();
    final Map<String, Set<String>> likes = new HashMap<>();          // material id -> identities
    final Map<String, byte[]> uploads = new HashMap<>();             // file name -> bytes

    static class Account {
        String id, phone, password, nickName = "", name = "", sex = "", birthdayDate = "", avatar = "";
        String provinceCode = "", cityCode = "", regionCode = "", province = "", city = "", region = "";
        String webType = "1", createTime;
        boolean deleted;
        final List<JsonObject> auths = new ArrayList<>();              // bindId, openid, name, avatar, type
    }

    static class Baby {
        String id, parentId, name, sex = "", birthdayDate = "", relation = "1", avatar = "";
        String quickMark = "", schoolId = "", createTime, updateTime;
        int version = 1, stuStatus = 0;
        final Set<String> classIds = new HashSet<>();
    }

    static class Lesson {
        String id, classId;
        LocalDate date;
    }

    static class Attendance {
        String id, lessonId, babyId, packageId, checkTime = "";
        int status;      // 0 未考勤, 1 出勤, 2..6 the other attendance states
        int prints;
    }

    static class MemberPackage {
        String id, babyId, templateId, name, type;
        double total, present, usedFormal, usedGift;
        LocalDate start, end;
    }

    static class Consume {
        String id, packageId, time, remark, hourType, hours, operator;
    }

    static class Evaluation {
        String id, lessonId, babyId, accountId, lable, reamrk, time;
        int value, anonymous;
    }

    static class Application {
        String id, classId, babyId, accountId, packageIds, status, remark = "", time;
    }

    State(JsonObject raw, String base) {
        this.base = base;
        // "{base}" in the starting data stands for this server's own address.
        this.data = JsonParser.parseString(raw.toString().replace("{base}", base)).getAsJsonObject();
        index("schools", schools);
        index("classes", classes);
        index("packages", packageTemplates);
        index("courses", courses);
        index("activities", activities);
        index("notices", notices);
        index("materialCategories", categories);
        index("materials", materials);
        for (JsonElement e : data.getAsJsonArray("members")) {
            members.put(e.getAsJsonObject().get("quickMark").getAsString(), e.getAsJsonObject());
        }
        layOutLessons();
        JsonObject s = data.getAsJsonObject("starter");
        if (s != null) {
            Account a = newAccount(str(s, "phone"), str(s, "password"));
            a.nickName = str(s, "nickName");
            a.name = str(s, "name");
            a.sex = str(s, "sex");
            linkMember(a, members.get(str(s, "memberCode")), str(s, "relation"));
        }
    }

    private void index(String key, Map<String, JsonObject> into) {
        for (JsonElement e : data.getAsJsonArray(key)) {
            into.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
        }
    }

    /** Each class meets on its week days (1 = Monday) in the six weeks before and after today. */
    private void layOutLessons() {
        for (JsonObject c : classes.values()) {
            Set<Integer> days = new HashSet<>();
            for (JsonElement d : c.getAsJsonArray("weekDays")) days.add(d.getAsInt());
            for (LocalDate d = today.minusDays(42); !d.isAfter(today.plusDays(42)); d = d.plusDays(1)) {
                if (!days.contains(d.getDayOfWeek().getValue())) continue;
                Lesson l = new Lesson();
                l.id = id();
                l.classId = str(c, "id");
                l.date = d;
                lessons.put(l.id, l);
            }
        }
    }

    String starterAccount() {
        JsonObject s = data.getAsJsonObject("starter");
        return s == null ? "none" : str(s, "phone") + " / " + str(s, "password");
    }

    // ---------------------------------------------------------------- helpers

    String id() {
        return String.valueOf(nextId++);
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static double num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    static String relationName(String id) {
        try {
            int i = Integer.parseInt(id);
            if (i >= 1 && i <= RELATIONS.length) return RELATIONS[i - 1];
        } catch (NumberFormatException ignored) {
        }
        return id;
    }

    /** Hours as the app shows them: 2.0 as "2", 1.5 as "1.5". */
    static String hours(double h) {
        return h == Math.rint(h) ? String.valueOf((long) h) : String.valueOf(h);
    }

    Account accountByPhone(String phone) {
        for (Account a : accounts.values()) if (a.phone.equals(phone)) return a;
        return null;
    }

    Account accountByOpenid(String openid) {
        for (Account a : accounts.values()) {
            if (a.deleted) continue;
            for (JsonObject auth : a.auths) if (str(auth, "openid").equals(openid)) return a;
        }
        return null;
    }

    Account newAccount(String phone, String password) {
        Account a = new Account();
        a.id = id();
        a.phone = phone;
        a.password = password;
        a.createTime = now();
        accounts.put(a.id, a);
        return a;
    }

    String login(Account a) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, a.id);
        return token;
    }

    void endSessions(Account a) {
        sessions.values().removeIf(id -> id.equals(a.id));
    }

    List<Baby> babiesOf(String accountId) {
        List<Baby> list = new ArrayList<>();
        for (Baby b : babies.values()) if (b.parentId.equals(accountId)) list.add(b);
        return list;
    }

    JsonObject classOf(Lesson l) {
        return classes.get(l.classId);
    }

    LocalDateTime lessonEnd(Lesson l) {
        return l.date.atTime(LocalTime.parse(str(classOf(l), "endTime")));
    }

    boolean ended(Lesson l) {
        return lessonEnd(l).isBefore(LocalDateTime.now());
    }

    List<Attendance> attendancesOf(String babyId) {
        List<Attendance> list = new ArrayList<>();
        for (Attendance a : attendances.values()) if (a.babyId.equals(babyId)) list.add(a);
        list.sort((x, y) -> {
            Lesson lx = lessons.get(x.lessonId), ly = lessons.get(y.lessonId);
            int c = lx.date.compareTo(ly.date);
            return c != 0 ? c : str(classOf(lx), "startTime").compareTo(str(classOf(ly), "startTime"));
        });
        return list;
    }

    List<MemberPackage> packagesOf(String babyId) {
        List<MemberPackage> list = new ArrayList<>();
        for (MemberPackage p : packages.values()) if (p.babyId.equals(babyId)) list.add(p);
        return list;
    }

    Evaluation evaluationOf(String lessonId, String babyId) {
        for (Evaluation e : evaluations.values()) {
            if (e.lessonId.equals(lessonId) && e.babyId.equals(babyId)) return e;
        }
        return null;
    }

    // ---------------------------------------------------------------- school membership

    /**
     * Links a school's member record (found by its member code) to an account: a baby of the
     * account with the member's name and no school becomes that member; otherwise the member is
     * added as a new baby. The baby then has the member's school, classes and course packages, and
     * the lessons of the member's last historyDays are on record as attended.
     */
    Baby linkMember(Account a, JsonObject member, String relation) {
        Baby b = null;
        for (Baby x : babiesOf(a.id)) {
            if (x.schoolId.isEmpty() && x.name.equals(str(member, "name"))) b = x;
        }
        if (b == null) {
            b = new Baby();
            b.id = id();
            b.parentId = a.id;
            b.name = str(member, "name");
            b.sex = str(member, "sex");
            b.birthdayDate = str(member, "birthdayDate");
            b.createTime = now();
            babies.put(b.id, b);
        }
        if (!relation.isEmpty()) b.relation = relation;
        b.quickMark = str(member, "quickMark");
        b.schoolId = str(member, "schoolId");
        b.stuStatus = member.has("stuStatus") ? member.get("stuStatus").getAsInt() : 1;
        b.updateTime = now();
        b.version++;
        usedMemberCodes.add(b.quickMark);
        List<MemberPackage> own = new ArrayList<>();
        for (JsonElement p : member.getAsJsonArray("packageIds")) {
            own.add(newPackage(b, packageTemplates.get(p.getAsString())));
        }
        int historyDays = member.has("historyDays") ? member.get("historyDays").getAsInt() : 0;
        for (JsonElement c : member.getAsJsonArray("classIds")) {
            joinClass(b, c.getAsString(), own.isEmpty() ? null : own.get(0), today.minusDays(historyDays));
        }
        for (Attendance att : attendancesOf(b.id)) {
            Lesson l = lessons.get(att.lessonId);
            if (l.date.isBefore(today)) checkIn(att, l.date.atTime(LocalTime.parse(str(classOf(l), "startTime"))).format(TIME), "园所老师");
        }
        return b;
    }

    MemberPackage newPackage(Baby b, JsonObject t) {
        MemberPackage p = new MemberPackage();
        p.id = id();
        p.babyId = b.id;
        p.templateId = str(t, "id");
        p.name = str(t, "name");
        p.type = str(t, "type");
        p.total = num(t, "totalClassHour");
        p.present = num(t, "presentClassHour");
        p.start = today.minusDays((long) num(t, "startedDaysAgo"));
        p.end = p.start.plusDays((long) num(t, "validDays"));
        packages.put(p.id, p);
        return p;
    }

    /** The baby joins a class: an attendance record for each of its lessons from the given day. */
    void joinClass(Baby b, String classId, MemberPackage p, LocalDate from) {
        b.classIds.add(classId);
        for (Lesson l : lessons.values()) {
            if (!l.classId.equals(classId) || l.date.isBefore(from)) continue;
            boolean has = false;
            for (Attendance a : attendances.values()) {
                if (a.lessonId.equals(l.id) && a.babyId.equals(b.id)) has = true;
            }
            if (has) continue;
            Attendance a = new Attendance();
            a.id = id();
            a.lessonId = l.id;
            a.babyId = b.id;
            a.packageId = p == null ? "" : p.id;
            attendances.put(a.id, a);
        }
    }

    int membersOf(String classId) {
        int n = 0;
        for (Baby b : babies.values()) if (b.classIds.contains(classId)) n++;
        return n;
    }

    /** Marks the attendance as attended and takes the lesson's hours from its course package. */
    void checkIn(Attendance a, String time, String operator) {
        a.status = 1;
        a.checkTime = time;
        MemberPackage p = packages.get(a.packageId);
        if (p == null || !p.type.equals("1")) return;
        double h = num(classOf(lessons.get(a.lessonId)), "expendClassHour");
        double formal = Math.min(h, p.total - p.usedFormal);
        double gift = Math.min(h - formal, p.present - p.usedGift);
        p.usedFormal += formal;
        p.usedGift += gift;
        if (formal > 0) addConsume(p, time, "出勤扣课", "正课", "-" + hours(formal), operator);
        if (gift > 0) addConsume(p, time, "出勤扣课", "赠课", "-" + hours(gift), operator);
    }

    void addConsume(MemberPackage p, String time, String remark, String hourType, String h, String operator) {
        Consume c = new Consume();
        c.id = id();
        c.packageId = p.id;
        c.time = time;
        c.remark = remark;
        c.hourType = hourType;
        c.hours = h;
        c.operator = operator;
        consumes.add(c);
    }

    /** Hours that the baby's class lessons still to come will take from the package. */
    double reserved(MemberPackage p) {
        double h = 0;
        for (Attendance a : attendances.values()) {
            if (a.packageId.equals(p.id) && a.status == 0 && !ended(lessons.get(a.lessonId))) {
                h += num(classOf(lessons.get(a.lessonId)), "expendClassHour");
            }
        }
        return h;
    }

    double remaining(MemberPackage p) {
        return p.total - p.usedFormal + p.present - p.usedGift;
    }

    int packageStatus(MemberPackage p) {
        if (today.isBefore(p.start)) return 2;
        if (today.isAfter(p.end)) return 4;
        return 1;
    }

    static JsonArray array(List<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) a.add(e);
        return a;
    }

    static JsonPrimitive p(String s) {
        return new JsonPrimitive(s == null ? "" : s);
    }
}
