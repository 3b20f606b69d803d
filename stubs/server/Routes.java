// Stand-in for the app's server: its route table, answering in the shapes the app's models read.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import static server.StandInServer.array;
import static server.StandInServer.obj;
import static server.StandInServer.ok;
import static server.StandInServer.s;
import static server.StandInServer.today;

class Routes {
    static final String[][] ROLES = {{"ROLE_TEACHER", "教师"}, {"ROLE_STUDENT", "学生"}, {"ROLE_PARENT", "家长"},
            {"ROLE_ADMIN_SCHOOL", "学校管理员"}, {"ROLE_AGENT", "区域代理"}};

    static void add(final StandInServer sv) {
        accounts(sv);
        school(sv);
        teaching(sv);
        space(sv);
        others(sv);
    }

    static void accounts(final StandInServer sv) {
        sv.on("/userauth/oauth/token", q -> {
            boolean refresh = "refresh_token".equals(q.p("grant_type"));
            JsonObject u = refresh ? sv.find("users", "id", sv.refreshTokens.get(q.p("refresh_token"))) : login(sv, q.p("username"));
            if (u == null || !refresh && !s(u, "password").equals(q.p("password"))) {
                return sv.json(400, obj("error", "invalid_grant", "error_description", "Bad credentials", "message", "账号或密码错误"));
            }
            return sv.tokenFor(u);
        });
        sv.on("/userauth/me", q -> obj("principal", obj("role", s(q.user, "role"), "user", view(sv, q.user))));
        sv.on("/api/user/activeAccount", q -> {
            JsonObject u = login(sv, q.p("uid"));
            if (u == null || !s(u, "password").equals(q.p("password"))) {
                return sv.fail("账号或密码错误");
            }
            if (status(u) != 0) {
                return sv.fail(status(u) == 4 ? "已过激活日期" : "账号无需激活");
            }
            u.addProperty("status", 1);
            return view(sv, u);
        });
        sv.on("/api/user/loginNameHadRegistered", q -> login(sv, q.p("loginName")) == null ? ok() : sv.fail("此用户名已被注册"));
        sv.on("/api/user/trailMobileHadUsed", q -> sv.find("users", "trialMobile", q.p("mobile")) == null ? ok() : sv.fail("此手机号已被占用"));
        sv.on("/api/user/hadRegistered", q -> login(sv, q.p("userName")) == null ? ok() : sv.fail("这个手机号码已被注册"));
        sv.on("/api/user/sendVerificationCode", q -> {
            if ("1".equals(q.p("needChecked")) && login(sv, q.p("userName")) == null) {
                return sv.fail("该账号不存在");
            }
            sv.smsCodes.put(q.p("userName"), sv.code());
            return ok();
        });
        sv.on("/api/user/comfirmVerificationCode", q -> codeOk(sv, q) ? ok() : sv.fail("验证码错误"));
        sv.on("/api/user/registerWithTrialMobile", q -> {
            if (login(sv, q.p("loginName")) != null || sv.find("users", "trialMobile", q.p("trialMobile")) != null) {
                return sv.fail("此用户名已被注册");
            }
            JsonObject u = register(sv, q.p("loginName"), q.p("passwd"), "ROLE_STUDENT");
            u.addProperty("trialMobile", q.p("trialMobile"));
            u.addProperty("expiredDate", StandInServer.day(30));
            return result(u);
        });
        sv.on("/api/user/registerOfStudent", q -> {
            if (login(sv, q.p("userName")) != null) {
                return sv.fail("这个手机号码已被注册");
            }
            JsonObject u = register(sv, q.p("userName"), q.p("passwd"), "y".equals(q.p("tch")) ? "ROLE_TEACHER" : "ROLE_PARENT");
            u.addProperty("mobile", q.p("userName"));
            return result(u);
        });
        sv.on("/api/user/getUserWithRoles", q -> {
            JsonObject u = login(sv, q.p("userName"));
            return u == null ? sv.fail("查无此账号") : result(u);
        });
        sv.on("/api/user/comfirmStudentInfo", q -> {
            JsonObject u = login(sv, q.p("userName"));
            return u == null || !"ROLE_STUDENT".equals(s(u, "role")) || !s(u, "password").equals(q.p("passwd"))
                    ? sv.fail("账号或密码错误") : result(u);
        });
        sv.on("/api/user/forgetPasswordValidate", q -> login(sv, q.p("userName")) != null && codeOk(sv, q) ? ok() : sv.fail("验证码错误"));
        sv.on("/api/user/resetPassword", q -> {
            JsonObject u = login(sv, q.p("userName"));
            if (u == null || !codeOk(sv, q)) {
                return sv.fail("验证码错误");
            }
            u.addProperty("password", q.p("passwd"));
            return ok();
        });
        sv.on("/api/user/modifyPassword", q -> {
            if (!s(q.user, "password").equals(q.p("oldPasswd"))) {
                return sv.fail("原密码错误");
            }
            q.user.addProperty("password", q.p("passwd"));
            return ok();
        });
        sv.on("/api/user/get", q -> {
            JsonObject u = sv.find("users", "id", q.p("id").isEmpty() ? s(q.user, "id") : q.p("id"));
            return u == null ? sv.fail("查无此账号") : view(sv, u);
        });
        sv.on("/api/user/editUserInfo", q -> {
            JsonObject u = sv.find("users", "id", q.p("id"));
            if (u == null) {
                return sv.fail("查无此账号");
            }
            JsonObject other = login(sv, q.p("loginName"));
            if (q.p.containsKey("loginName") && other != null && other != u) {
                return sv.fail("此用户名已被注册");
            }
            for (String k : new String[]{"name", "loginName", "sex", "signature", "mobile", "qq", "email", "photo"}) {
                if (q.p.containsKey(k)) {
                    u.addProperty(k, q.p(k));
                }
            }
            return ok();
        });
        sv.on("/api/user/getAllChildrenOfParent", q -> {
            JsonArray a = new JsonArray();
            for (JsonElement e : list(q.user, "children")) {
                JsonObject v = view(sv, sv.find("users", "id", s(e.getAsJsonObject(), "childId")));
                v.addProperty("relation", s(e.getAsJsonObject(), "relation"));
                v.add("ifDefault", e.getAsJsonObject().get("ifDefault"));
                a.add(v);
            }
            return a;
        });
        sv.on("/api/user/bindChildOfParent", q -> {
            JsonObject parent = q.p("userName").isEmpty() ? q.user : login(sv, q.p("userName"));
            JsonObject child = login(sv, q.p("childName"));
            if (parent == null || child == null || !"ROLE_STUDENT".equals(s(child, "role"))) {
                return sv.fail("查无此学生");
            }
            if (!q.p("parentName").isEmpty()) {
                parent.addProperty("name", q.p("parentName"));
            }
            JsonArray children = list(parent, "children");
            children.add(obj("childId", s(child, "id"), "relation", q.p("relation"), "ifDefault", children.size() == 0));
            parent.add("children", children);
            return ok();
        });
    }

    static void school(final StandInServer sv) {
        sv.on("/api/area/list", q -> array(sv.all("areas", "parentId", q.p("id").isEmpty() ? "0" : q.p("id"))));
        sv.on("/api/area/school", q -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject o : sv.all("offices", "parentId", q.p("id"))) {
                if ("1".equals(s(o, "type")) && !o.has("trial")) {
                    l.add(obj("id", s(o, "id"), "name", s(o, "name")));
                }
            }
            return array(l);
        });
        sv.on("/api/user/boxue/schools/page", q -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject o : sv.all("offices", "type", "1")) {
                if (!o.has("trial") && s(o, "name").contains(q.p("name"))) {
                    l.add(obj("id", s(o, "id"), "name", s(o, "name")));
                }
            }
            return page(l, q);
        });
        sv.on("/api/user/boxue/classes", q -> {
            String schoolId = q.p("schoolId").isEmpty() ? s(sv.find("offices", "trial", "true"), "id") : q.p("schoolId");
            JsonArray grades = new JsonArray();
            for (JsonObject g : sv.all("offices", "parentId", schoolId)) {
                JsonArray classes = new JsonArray();
                for (JsonObject c : sv.all("offices", "parentId", s(g, "id"))) {
                    classes.add(obj("id", s(c, "id"), "name", s(c, "name"), "oid", c.get("oid")));
                }
                grades.add(obj("id", s(g, "id"), "name", s(g, "name"), "classlist", classes));
            }
            return grades;
        });
        sv.on("/api/user/student/defaultclass", q -> {
            sv.find("users", "id", q.p("userId")).addProperty("officeId", q.p("classId"));
            return ok();
        });
        sv.on("/api/user/bindClassOfStudent", q -> {
            JsonObject u = login(sv, q.p("userName"));
            JsonObject c = sv.find("offices", "oid", q.p("classNo"));
            if (u == null || c == null || !s(u, "password").equals(q.p("passwd"))) {
                return sv.fail("申请失败");
            }
            sv.add("applications", obj("userId", s(u, "id"), "classId", s(c, "id"), "reason", q.p("reason"), "createDate", sv.now()));
            return ok();
        });
        sv.on("/api/user/approvalStudent", q -> {
            JsonObject a = sv.find("applications", "id", q.p("id"));
            if (a == null) {
                return sv.fail("查无此申请");
            }
            sv.find("users", "id", s(a, "userId")).addProperty("officeId", s(a, "classId"));
            sv.table("applications").remove(a);
            return ok();
        });
        sv.on("/api/user/getToApprovalsByTeacher", q -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject a : sv.all("applications", "classId", q.p("classId"))) {
                l.add(obj("id", s(a, "id"), "name", s(sv.find("users", "id", s(a, "userId")), "name"), "reason", s(a, "reason")));
            }
            return array(l);
        });
        sv.on("/api/user/getAllParentsOfStudent", q -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject p : sv.all("users", "role", "ROLE_PARENT")) {
                for (JsonElement e : list(p, "children")) {
                    if (s(e.getAsJsonObject(), "childId").equals(q.p("studentId"))) {
                        l.add(obj("name", s(p, "name"), "mobile", s(p, "mobile"), "relation", s(e.getAsJsonObject(), "relation")));
                    }
                }
            }
            return array(l);
        });
        sv.on("/api/user/getResourceFavorite", q -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject f : sv.all("favorites", "userId", s(q.user, "id"))) {
                JsonObject r = res(sv, s(f, "resourceId"));
                if (q.p("type").isEmpty() || s(r, "type").equals(q.p("type"))) {
                    l.add(r);
                }
            }
            return array(l);
        });
        sv.on("/api/user/getNotice", q -> array(sv.all("notices", "userId", s(q.user, "id"))));
        sv.on("/api/teacher/getClasses", q -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonElement e : list(sv.find("users", "id", q.p("id")), "classes")) {
                JsonObject c = sv.find("offices", "id", s(e.getAsJsonObject(), "classId"));
                l.add(obj("classId", s(c, "id"), "className", s(c, "name"), "oid", s(c, "oid"), "ifDefault", e.getAsJsonObject().get("ifDefault")));
            }
            return array(l);
        });
        sv.on("/api/teacher/getClassesByTeacherId", q -> {
            JsonObject t = sv.find("users", "id", q.p("teacherId"));
            JsonObject school = school(sv, sv.find("offices", "id", s(t, "officeId")));
            JsonObject m = obj("schoolId", s(school, "id"), "schoolName", s(school, "name"));
            JsonArray classes = new JsonArray();
            for (JsonElement e : list(t, "classes")) {
                JsonObject c = sv.find("offices", "id", s(e.getAsJsonObject(), "classId"));
                classes.add(obj("classId", s(c, "id"), "className", s(c, "name"), "subject", s(e.getAsJsonObject(), "subject")));
                if (e.getAsJsonObject().get("ifDefault").getAsBoolean()) {
                    m.addProperty("classId", s(c, "id"));
                    m.addProperty("className", s(c, "name"));
                }
            }
            m.add("teacherClasses", classes);
            return m;
        });
        StandInServer.Route saveClasses = q -> {
            String school = q.p("schoolId").isEmpty() && s(q.user, "officeId").isEmpty()
                    ? s(sv.find("offices", "trial", "true"), "id") : q.p("schoolId");
            if (!school.isEmpty()) {
                q.user.addProperty("officeId", school);
            }
            JsonArray classes = new JsonArray();
            for (JsonElement e : new JsonParser().parse(q.p("teacherClassJson")).getAsJsonArray()) {
                JsonObject c = e.getAsJsonObject();
                c.addProperty("ifDefault", s(c, "classId").equals(q.p("classId")) || classes.size() == 0 && q.p("classId").isEmpty());
                classes.add(c);
            }
            q.user.add("classes", classes);
            return ok();
        };
        sv.on("/api/teacher/updateTeacherSchool", saveClasses);
        sv.on("/api/teacher/updateTeacherClasses", saveClasses);
        sv.on("/api/teacher/setClassDefault", q -> {
            for (JsonElement e : list(q.user, "classes")) {
                e.getAsJsonObject().addProperty("ifDefault", s(e.getAsJsonObject(), "classId").equals(q.p("classId")));
            }
            return ok();
        });
        sv.on("/api/teacher/getStudents", q -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject u : students(sv, q.p("classId"))) {
                l.add(obj("id", s(u, "id"), "name", s(u, "name"), "photo", s(u, "photo")));
            }
            return array(l);
        });
        sv.on("/api/stats/user/dist/area", q -> {
            String id = s(q.user, "officeId");
            while (sv.find("offices", "id", id) != null) {
                id = s(sv.find("offices", "id", id), "parentId");
            }
            return sv.find("areas", "id", id) == null ? new JsonArray() : array(Arrays.asList(sv.find("areas", "id", id)));
        });
        sv.on("/api/stats/user/dist/role", q -> {
            List<JsonObject> l = new ArrayList<>();
            for (String[] r : new String[][]{ROLES[0], ROLES[2], ROLES[1]}) {
                int n = 0;
                for (JsonObject u : sv.all("users", "role", r[0])) {
                    n += under(sv, u, q.p("officeId")) ? 1 : 0;
                }
                l.add(obj("name", r[1], "count", n));
            }
            return array(l);
        });
        sv.on("/api/stats/user/dist/rank", q -> usage(sv, q.p("officeId"), false));
        sv.on("/api/stats/school/activeDuration", q -> usage(sv, q.p("officeId"), true));
    }

    /** The students of a class. */
    static List<JsonObject> students(StandInServer sv, String classId) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject u : sv.all("users", "officeId", classId)) {
            if ("ROLE_STUDENT".equals(s(u, "role"))) {
                l.add(u);
            }
        }
        return l;
    }

    /** The ids of n students of the classroom's class, picked at random. */
    static JsonArray pick(StandInServer sv, String classRoomId, int n) {
        List<JsonObject> l = students(sv, s(sv.find("classrooms", "id", classRoomId), "classId"));
        Collections.shuffle(l, sv.random);
        JsonArray a = new JsonArray();
        for (JsonObject u : l.subList(0, Math.min(n, l.size()))) {
            a.add(s(u, "id"));
        }
        return a;
    }

    static void teaching(final StandInServer sv) {
        sv.on("/api/act/list", q -> array(sv.all("acts", "pos", q.p("pos"))));
        sv.on("/api/attr/tree/list", q -> sv.table("attrTree"));
        sv.on("/api/teacher/books/default/dispatch", q -> sv.table("books"));
        sv.on("/api/teacher/books/default/all", q -> sv.table("books"));
        sv.on("/api/teacher/getBookTagContent", q -> {
            List<JsonObject> chapters = sv.all("chapters", "bookId", q.p("tagId"));
            if (chapters.isEmpty()) {
                chapters = sv.all("chapters", "id", q.p("tagId"));
            }
            JsonArray a = new JsonArray();
            for (JsonObject k : chapters) {
                JsonArray res = new JsonArray();
                for (JsonElement id : k.getAsJsonArray("resources")) {
                    JsonObject r = res(sv, id.getAsString());
                    if (q.p("resourceScope").isEmpty() || s(r, "scope").equals(q.p("resourceScope"))
                            && (!"1".equals(s(r, "scope")) || s(r, "userId").equals(s(q.user, "id")))) {
                        res.add(r);
                    }
                }
                a.add(obj("id", s(k, "id"), "name", s(k, "name"), "level", k.get("level"), "resources", res, "groups", k.has("groups") ? k.get("groups") : new JsonArray()));
            }
            return a;
        });
        sv.on("/api/personal/config/list", q -> array(sv.all("configs", "userId", s(q.user, "id"))));
        sv.on("/api/personal/config/update", q -> {
            JsonObject c = null;
            for (JsonObject o : sv.all("configs", "userId", s(q.user, "id"))) {
                c = s(o, "enName").equals(q.p("enName")) ? o : c;
            }
            if (c == null) {
                c = sv.add("configs", obj("userId", s(q.user, "id"), "enName", q.p("enName")));
            }
            c.addProperty("value", q.p("value"));
            return ok();
        });
        sv.on("/resource/resourceController/getResourcesDetailInfo", q -> {
            JsonArray a = new JsonArray();
            for (String id : q.p("ids").split(",")) {
                if (sv.find("resources", "id", id) != null) {
                    a.add(res(sv, id));
                }
            }
            return a;
        });
        StandInServer.Route upload = q -> {
            JsonArray a = new JsonArray();
            for (String name : q.files.keySet()) {
                String file = q.fileNames.get(name);
                String ext = file.contains(".") ? file.substring(file.lastIndexOf('.') + 1).toLowerCase() : "";
                String id = "u" + sv.nextId++;
                sv.uploads.put(id, q.files.get(name));
                sv.add("resources", obj("id", id, "type", type(ext), "origName", file, "ext", ext, "file", id, "scope", "1", "userId", s(q.user, "id")));
                a.add(res(sv, id));
            }
            return a;
        };
        sv.on("/resource/resourceController/uploadTeachResources", upload);
        sv.on("/resource/resourceController/save", upload);
        sv.on("/files/", q -> {
            String name = q.path.substring("/files/".length());
            byte[] b = sv.uploads.get(name);
            File f = new File(StandInServer.DIR, "files/" + name);
            return b != null ? StandInServer.file(b) : f.isFile() ? StandInServer.file(Files.readAllBytes(f.toPath())) : sv.json(404, StandInServer.error(404, "Not Found", name));
        });
        sv.on("/resource/read/getReadDetailInfoPage", q -> {
            JsonObject r = sv.find("reads", "resourceId", q.p("resourceId"));
            if (r == null) {
                return sv.fail("资源不存在");
            }
            JsonObject a = r.deepCopy();
            JsonArray pages = a.remove("pages").getAsJsonArray();
            JsonObject page = obj("length", pages.size(), "list", pages.get(Integer.parseInt(q.p("pageNo")) - 1));
            if (a.get("showType").getAsInt() == 1) {
                a.getAsJsonObject("text").add("textPage", page);
            } else {
                a.add("soundPage", page);
            }
            return a;
        });
        sv.on("/api/tcWordQuery/getQueryWay", q -> word(sv, q.p("wordName")) == null ? sv.fail("未查到该词") : JsonParser.parseString("[\"dict\"]"));
        sv.on("/api/tcWordQuery/getWord", q -> word(sv, q.p("wordName")) == null ? sv.fail("未查到该词")
                : obj("type", "json", "url", sv.base() + "/api/tcWordQuery/entry?wordName=" + q.p("wordName").toLowerCase()));
        sv.on("/api/tcWordQuery/entry", q -> word(sv, q.p("wordName")));
        sv.on("/api/voice/group/list", q -> sv.table("voiceGroups"));
        sv.on("/api/voice/test/list", q -> array(sv.all("voiceTests", "groupId", q.p("groupId"))));
        sv.on("/api/voice/test/info", q -> {
            JsonObject t = sv.find("voiceTests", "id", q.p("testId"));
            return t == null ? sv.fail("关卡不存在") : t;
        });
        StandInServer.Route answer = q -> {
            JsonObject a = JsonParser.parseString(q.p("answer")).getAsJsonObject();
            sv.add("answers", obj("userId", s(q.user, "id"), "testId", q.p("testId"), "soundId", q.p("soundId"), "answer", a));
            return a;
        };
        sv.on("/api/voice/test/answer", answer);
        sv.on("/resource/read/voice/answer", answer);
        sv.on("/api/classroom/get", q -> {
            for (JsonObject o : sv.all("classrooms", "classId", q.p("classId"))) {
                if (s(o, "textbookId").equals(q.p("textbookId"))) {
                    return o;
                }
            }
            JsonObject book = sv.find("books", "id", q.p("textbookId"));
            List<JsonObject> chapters = sv.all("chapters", "bookId", q.p("textbookId"));
            return sv.add("classrooms", obj("classId", q.p("classId"), "textbookId", q.p("textbookId"), "textId", chapters.isEmpty() ? "" : s(chapters.get(0), "id"),
                    "subject", book == null ? "" : s(book.getAsJsonObject("subjectTag"), "name"), "bookName", book == null ? "" : s(book.getAsJsonObject("bookTag"), "name")));
        });
        sv.on("/api/homework/getListByTeacher", q -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonElement e : list(sv.find("users", "id", q.p("teacherId")), "classes")) {
                for (JsonObject c : sv.all("classrooms", "classId", s(e.getAsJsonObject(), "classId"))) {
                    l.addAll(sv.all("homeworks", "classroomId", s(c, "id")));
                }
            }
            return page(l, q);
        });
        sv.on("/api/classroom/getListByTeacher", q -> page(sv.all("homeworks", "classroomId", q.p("classroomId")), q));
        sv.on("/api/classroom/getListByStudent", q -> page(hwRows(sv, sv.all("homeworks", "classroomId", q.p("classroomId")), s(q.user, "id")), q));
        sv.on("/api/homework/getListByStudent", q -> page(hwRows(sv, classHomework(sv, q.p("studentId")), q.p("studentId")), q));
        sv.on("/api/homework/get", q -> homework(sv, q.p("id"), s(q.user, "id")));
        sv.on("/api/homework/getStudentHomework", q -> homework(sv, q.p("homeworkId"), q.p("studentId")));
        sv.on("/api/homework/commitQuestion", handIn(sv, "hwCommits", "homeworkId", "作业已提交", "hwAnswers", "questionId", "answer"));
        sv.on("/api/homework/commitHomework", handIn(sv, "hwCommits", "homeworkId", "作业已提交", "hwCommits"));
        sv.on("/api/tcExamination/getExaminationsByTeacherId", q -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonElement e : list(sv.find("users", "id", q.p("teacherId")), "classes")) {
                l.addAll(sv.all("exams", "classId", s(e.getAsJsonObject(), "classId")));
            }
            return page(l, q);
        });
        sv.on("/api/classroom/getClassrooms", q -> array(sv.all("classrooms", "classId", q.p("classId"))));
        sv.on("/api/classroom/resource/list", q -> page(sv.all("classroomResources", "classroomId", q.p("classroomId")), q));
        sv.on("/api/classroom/resource/add", q -> {
            sv.add("classroomResources", obj("classroomId", q.p("classroomId"), "headId", s(q.user, "photo"), "pictureIds", q.p("pictureIds"),
                    "videoIds", q.p("videoIds"), "resourceIds", q.p("resourceIds"), "createDate", sv.now()));
            return ok();
        });
        sv.on("/api/challenge/getExistChallenge", q -> {
            for (JsonObject c : sv.all("challenges", "userId", s(q.user, "id"))) {
                if (!c.has("rightCount")) {
                    return c;
                }
            }
            return "";
        });
        sv.on("/api/challenge/getRandomQuestions", q -> {
            JsonArray ids = new JsonArray();
            for (String chapter : q.p("bookIds").split(",")) {
                for (JsonObject o : sv.all("challengeQuestions", "chapterId", chapter)) {
                    ids.add(s(o, "id"));
                }
            }
            return ids.size() == 0 ? sv.fail("所选章节暂无题目")
                    : challenge(sv, sv.add("challenges", obj("userId", s(q.user, "id"), "questions", ids, "answers", new JsonObject(), "createDate", sv.now())));
        });
        sv.on("/api/challenge/getQuestionByChallenge", q -> {
            JsonObject c = sv.find("challenges", "id", q.p("challengeId"));
            return c == null ? sv.fail("挑战不存在") : challenge(sv, c);
        });
        sv.on("/api/challenge/commitQuestion", q -> {
            sv.find("challenges", "id", q.p("challengeId")).getAsJsonObject("answers").addProperty(q.p("questionId"), q.p("answer"));
            return ok();
        });
        sv.on("/api/challenge/commitChallenge", q -> {
            JsonObject c = sv.find("challenges", "id", q.p("challengeId"));
            int right = 0;
            for (JsonElement id : c.getAsJsonArray("questions")) {
                right += s(sv.find("challengeQuestions", "id", id.getAsString()), "answer").equals(s(c.getAsJsonObject("answers"), id.getAsString())) ? 1 : 0;
            }
            c.addProperty("rightCount", right);
            return ranked(sv, c);
        });
        sv.on("/api/challenge/getChallenges", q -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject c : sv.all("challenges", null, null)) {
                if (c.has("rightCount")) {
                    l.add(ranked(sv, c));
                }
            }
            l.sort((a, b) -> Float.compare(b.get("right").getAsFloat(), a.get("right").getAsFloat()));
            return array(l);
        });
        sv.on("/api/statistics/getChallengeRightPercentStatistics", q -> {
            int count = 0, right = 0, questions = 0;
            for (JsonObject c : sv.all("challenges", "userId", q.p("studentId").isEmpty() ? s(q.user, "id") : q.p("studentId"))) {
                if (c.has("rightCount")) {
                    count++;
                    right += c.get("rightCount").getAsInt();
                    questions += c.getAsJsonArray("questions").size();
                }
            }
            return obj("count", count, "rightPercent", Math.round(questions == 0 ? 0 : right * 100f / questions) + "%");
        });
        sv.on("/api/statistics/getStudentHomeworkAndExamCount", q -> {
            String classId = s(sv.find("users", "id", q.p("studentId").isEmpty() ? s(q.user, "id") : q.p("studentId")), "officeId");
            int homeworks = 0;
            for (JsonObject c : sv.all("classrooms", "classId", classId)) {
                homeworks += sv.all("homeworks", "classroomId", s(c, "id")).size();
            }
            return obj("homeworkCount", homeworks, "examCount", sv.all("exams", "classId", classId).size());
        });
        sv.on("/api/tcExamination/getStudentExamination", q -> {
            JsonObject e = sv.find("exams", "id", q.p("examinationId"));
            JsonArray sections = new JsonArray();
            if (e != null) {
                JsonArray questions = e.getAsJsonArray("questions").deepCopy();
                for (JsonElement x : questions) {
                    for (JsonObject a : sv.all("examAnswers", "questionId", s(x.getAsJsonObject(), "id"))) {
                        if (s(a, "userId").equals(q.p("studentId")) && s(a, "examinationId").equals(s(e, "id"))) {
                            x.getAsJsonObject().addProperty("answer", s(a, "answer"));
                        }
                    }
                }
                sections.add(obj("questionItems", questions));
            }
            return obj("questionList", obj("length", sections.size(), "count", sections.size(), "list", sections),
                    "stu_exam_record", e == null ? new JsonArray() : e.get("records"));
        });
        sv.on("/api/tcExamination/getExaminationsByStudentId", q -> {
            JsonArray a = new JsonArray();
            for (JsonObject e : newest(sv.all("exams", "classId", s(sv.find("users", "id", q.p("studentId")), "officeId")))) {
                JsonObject v = e.deepCopy();
                v.remove("questions");
                v.addProperty("commit", committed(sv, "examCommits", "examinationId", s(e, "id"), q.p("studentId")));
                a.add(v);
            }
            return a;
        });
        sv.on("/api/tcExamination/commitQuestion", handIn(sv, "examCommits", "examinationId", "考试已提交", "examAnswers", "questionId", "answer"));
        sv.on("/api/tcExamination/commitExam", handIn(sv, "examCommits", "examinationId", "考试已提交", "examCommits"));
        sv.on("/api/student/getHomeworkAndExamListByStudent", q -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject e : newest(sv.all("exams", "classId", s(sv.find("users", "id", q.p("studentId")), "officeId")))) {
                JsonObject v = e.deepCopy();
                v.remove("questions");
                v.addProperty("recordId", e.getAsJsonArray("records").size() > 0 ? s(e.getAsJsonArray("records").get(0).getAsJsonObject(), "id") : "");
                l.add(v);
            }
            for (JsonObject h : hwRows(sv, classHomework(sv, q.p("studentId")), q.p("studentId"))) {
                if (h.get("commit").getAsBoolean()) {
                    h.addProperty("type", "homework");
                    l.add(h);
                }
            }
            return page(l, q);
        });
    }

    /** The homework of the classrooms of a student's class. */
    static List<JsonObject> classHomework(StandInServer sv, String studentId) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : sv.all("classrooms", "classId", s(sv.find("users", "id", studentId), "officeId"))) {
            l.addAll(sv.all("homeworks", "classroomId", s(c, "id")));
        }
        return l;
    }

    /** Homework rows without their questions, each marked whether the student handed it in. */
    static List<JsonObject> hwRows(StandInServer sv, List<JsonObject> homeworks, String studentId) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject h : homeworks) {
            JsonObject v = h.deepCopy();
            v.remove("questions");
            v.addProperty("commit", committed(sv, "hwCommits", "homeworkId", s(h, "id"), studentId));
            l.add(v);
        }
        return l;
    }

    /**
     * Adds to table a row of the user, the homework's or exam's id (key) and the named parameters: an answer or the
     * hand-in. Refused once the user handed it in (commits).
     */
    static StandInServer.Route handIn(StandInServer sv, String commits, String key, String refusal, String table, String... names) {
        return q -> {
            if (committed(sv, commits, key, q.p(key), s(q.user, "id"))) {
                return sv.fail(refusal);
            }
            JsonObject row = obj("userId", s(q.user, "id"), key, q.p(key));
            for (String name : names) {
                row.addProperty(name, q.p(name));
            }
            sv.add(table, row);
            return ok();
        };
    }

    /** Whether the student handed in the homework (hwCommits) or the exam (examCommits). */
    static boolean committed(StandInServer sv, String table, String key, String id, String studentId) {
        for (JsonObject c : sv.all(table, key, id)) {
            if (s(c, "userId").equals(studentId)) {
                return true;
            }
        }
        return false;
    }

    /** A homework with its questions, each holding the student's latest answer. */
    static Object homework(StandInServer sv, String homeworkId, String studentId) {
        JsonObject h = sv.find("homeworks", "id", homeworkId);
        if (h == null) {
            return sv.fail("作业不存在");
        }
        JsonObject v = h.deepCopy();
        for (JsonElement e : v.getAsJsonArray("questions")) {
            for (JsonObject a : sv.all("hwAnswers", "questionId", s(e.getAsJsonObject(), "id"))) {
                if (s(a, "userId").equals(studentId) && s(a, "homeworkId").equals(homeworkId)) {
                    e.getAsJsonObject().addProperty("answer", s(a, "answer"));
                }
            }
        }
        return v;
    }

    static void space(final StandInServer sv) {
        sv.on("/api/space/msg/organ", q -> {
            JsonObject u = sv.find("users", "id", q.p("userId"));
            List<String> classes = classes(sv, u);
            List<JsonObject> l = new ArrayList<>();
            for (String c : classes) {
                l.add(obj("id", c, "name", s(sv.find("offices", "id", c), "name"), "type", "2"));
            }
            JsonObject school = classes.isEmpty() ? school(sv, sv.find("offices", "id", s(u, "officeId"))) : school(sv, sv.find("offices", "id", classes.get(0)));
            if (school != null) {
                l.add(obj("id", s(school, "id"), "name", s(school, "name"), "type", "3"));
            }
            for (JsonObject p : sv.all("publics", null, null)) {
                if (admin(p, u)) {
                    l.add(obj("id", s(p, "id"), "name", s(p, "name"), "type", "5"));
                }
            }
            return array(l);
        });
        sv.on("/api/space/msg/read", q -> {
            int type = Integer.parseInt(q.p("scopeType"));
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject m : newest(sv.all("posts", null, null))) {
                if (visible(sv, m, q.user, type)) {
                    l.add(post(sv, m, q.user));
                }
            }
            return page(l, q);
        });
        sv.on("/api/space/msg/add", q -> {
            JsonArray scopes = q.p("scopeJson").isEmpty() ? new JsonArray() : JsonParser.parseString(q.p("scopeJson")).getAsJsonArray();
            JsonObject m = obj("userId", s(q.user, "id"), "type", q.p("type"), "msgText", q.p("msgText"), "msgExt", q.p("msgExt"),
                    "ifShared", q.p("ifShared"), "pictureIds", q.p("pictureIds"), "videoIds", q.p("videoIds"), "createDate", sv.now(),
                    "scopes", scopes, "likes", new JsonArray());
            for (JsonElement e : scopes) {
                if (e.getAsJsonObject().get("scopeType").getAsInt() == 5) {
                    m.addProperty("publicId", s(e.getAsJsonObject(), "scopeId"));
                }
            }
            sv.add("posts", m);
            return ok();
        });
        sv.on("/api/space/msg/like", q -> like(sv, sv.find("posts", "id", q.p("msgId")), q));
        sv.on("/api/space/comment/like", q -> like(sv, sv.find("comments", "id", q.p("commentId")), q));
        sv.on("/api/space/msg/delete", q -> {
            for (String id : q.p("ids").split(",")) {
                JsonObject m = sv.find("posts", "id", id);
                if (m != null && s(m, "userId").equals(s(q.user, "id"))) {
                    sv.table("posts").remove(m);
                }
            }
            return ok();
        });
        sv.on("/api/space/comment/list", q -> {
            JsonObject m = sv.find("posts", "id", q.p("msgId"));
            if (m == null) {
                return sv.fail("动态已删除");
            }
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject c : sv.all("comments", "msgId", s(m, "id"))) {
                if (!c.has("parentId")) {
                    l.add(comment(sv, c, q.user));
                }
            }
            JsonObject v = post(sv, m, q.user);
            v.add("commentPage", page(l, q));
            return v;
        });
        sv.on("/api/space/comment/more", q -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject r : sv.all("comments", "parentId", q.p("commentId"))) {
                l.add(comment(sv, r, q.user));
            }
            return page(l, q);
        });
        sv.on("/api/space/comment/add", q -> {
            sv.add("comments", obj("msgId", q.p("msgId"), "userId", s(q.user, "id"), "text", q.p("text"), "createDate", sv.now(), "likes", new JsonArray()));
            return ok();
        });
        sv.on("/api/space/comment/reply", q -> {
            JsonObject c = sv.find("comments", "id", q.p("commentId"));
            if (c == null) {
                return sv.fail("评论已删除");
            }
            sv.add("comments", obj("msgId", s(c, "msgId"), "parentId", s(c, "id"), "userId", s(q.user, "id"), "text", q.p("text"),
                    "createDate", sv.now(), "likes", new JsonArray()));
            return ok();
        });
        sv.on("/api/space/comment/delete", q -> {
            JsonObject c = sv.find("comments", "id", q.p("commentId"));
            if (c != null && s(c, "userId").equals(s(q.user, "id"))) {
                sv.table("comments").remove(c);
                for (JsonObject r : sv.all("comments", "parentId", s(c, "id"))) {
                    sv.table("comments").remove(r);
                }
            }
            return ok();
        });
        sv.on("/api/space/user", q -> {
            JsonObject u = sv.find("users", "id", q.p("userId"));
            if (u == null) {
                return sv.fail("查无此用户");
            }
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject m : newest(sv.all("posts", "userId", s(u, "id")))) {
                if (!m.has("publicId")) {
                    l.add(post(sv, m, q.user));
                }
            }
            JsonObject v = obj("user", view(sv, u), "followState", followState(sv, q.user, u),
                    "followCount", sv.all("follows", "userId", s(u, "id")).size(), "followedCount", sv.all("follows", "toUserId", s(u, "id")).size(),
                    "followPublicCount", sv.all("publicFollows", "userId", s(u, "id")).size());
            v.add("list", page(l, q).get("list"));
            return v;
        });
        sv.on("/api/space/public", q -> {
            JsonObject p = sv.find("publics", "id", q.p("publicId"));
            if (p == null) {
                return sv.fail("空间不存在");
            }
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject m : newest(sv.all("posts", "publicId", s(p, "id")))) {
                l.add(post(sv, m, q.user));
            }
            JsonObject v = obj("spPublic", p, "name", s(p, "name"), "description", s(p, "description"), "photo", s(p, "photo"),
                    "followState", admin(p, q.user) ? 4 : follows(sv, q.user, p) ? 1 : 0, "fansCount", sv.all("publicFollows", "publicId", s(p, "id")).size());
            v.add("list", page(l, q).get("list"));
            return v;
        });
        sv.on("/api/space/public/add", q -> {
            JsonObject p = sv.add("publics", obj("name", q.p("name"), "description", q.p("description"), "photo", q.p("photo"),
                    "createById", s(q.user, "id"), "admins", new JsonArray()));
            p.getAsJsonArray("admins").add(s(q.user, "id"));
            return obj("status", 200, "id", s(p, "id"));
        });
        sv.on("/api/space/public/edit", q -> {
            JsonObject p = sv.find("publics", "id", q.p("id").isEmpty() ? q.p("publicId") : q.p("id"));
            if (p == null || !admin(p, q.user)) {
                return sv.fail("无权限");
            }
            for (String k : new String[]{"name", "description", "photo"}) {
                if (q.p.containsKey(k)) {
                    p.addProperty(k, q.p(k));
                }
            }
            return ok();
        });
        sv.on("/api/space/public/admin/add", q -> {
            JsonObject p = sv.find("publics", "id", q.p("publicId"));
            if (p == null || !admin(p, q.user)) {
                return sv.fail("无权限");
            }
            p.getAsJsonArray("admins").add(q.p("userId"));
            return ok();
        });
        sv.on("/api/space/public/admin/list", q -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonElement id : sv.find("publics", "id", q.p("publicId")).getAsJsonArray("admins")) {
                l.add(eduUser(sv.find("users", "id", id.getAsString())));
            }
            return page(l, q);
        });
        sv.on("/api/space/public/resource/list", q -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject r : sv.all("publicResources", "publicId", q.p("publicId"))) {
                JsonObject v = r.deepCopy();
                v.add("resource", res(sv, s(r, "resourceId")));
                JsonArray urls = new JsonArray();
                urls.add(s(v.getAsJsonObject("resource"), "fullPath"));
                v.add("urls", urls);
                JsonArray scopes = new JsonArray();
                scopes.add(obj("scope", s(r, "scope")));
                v.add("scopes", scopes);
                l.add(v);
            }
            return page(l, q);
        });
        sv.on("/api/space/public/resource/add", q -> {
            if (!admin(sv.find("publics", "id", q.p("publicId")), q.user)) {
                return sv.fail("无权限");
            }
            for (String id : (q.p("resourceIds") + "," + q.p("resourceId")).split(",")) {
                if (sv.find("resources", "id", id) != null) {
                    sv.add("publicResources", obj("publicId", q.p("publicId"), "resourceId", id, "type", s(sv.find("resources", "id", id), "type"), "scope", "1"));
                }
            }
            return ok();
        });
        sv.on("/api/space/public/resource/scope/update", q -> {
            JsonObject r = sv.find("publicResources", "id", q.p("id"));
            if (r == null) {
                return sv.fail("文件不存在");
            }
            r.addProperty("scope", q.p("scope"));
            return ok();
        });
        sv.on("/api/space/public/resource/remove", q -> {
            for (String id : q.p("ids").split(",")) {
                sv.table("publicResources").remove(sv.find("publicResources", "id", id));
            }
            return ok();
        });
        sv.on("/api/space/search/user", q -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject u : sv.all("users", null, null)) {
                if (roleName(s(u, "role")).length() > 0 && (s(u, "name").contains(q.p("key")) || s(u, "uid").equals(q.p("key")))) {
                    JsonObject v = view(sv, u);
                    l.add(obj("id", s(u, "id"), "name", s(u, "name"), "uid", s(u, "uid"), "roleNames", roleName(s(u, "role")),
                            "fllowState", followState(sv, q.user, u), "office", v.has("office") ? v.get("office") : new JsonObject()));
                }
            }
            return page(l, q);
        });
        sv.on("/api/space/search/public", q -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject p : sv.all("publics", null, null)) {
                if (s(p, "name").contains(q.p("name"))) {
                    l.add(obj("id", s(p, "id"), "name", s(p, "name"), "followState", follows(sv, q.user, p) ? 1 : 0));
                }
            }
            return page(l, q);
        });
        sv.on("/api/space/search/public/admin/user", q -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject u : sv.all("users", null, null)) {
                if (roleName(s(u, "role")).length() > 0 && s(u, "name").contains(q.p("key"))) {
                    l.add(eduUser(u));
                }
            }
            return page(l, q);
        });
        sv.on("/api/space/follow/add", q -> {
            if (sv.find("users", "id", q.p("toUserId")) == null) {
                return sv.fail("查无此用户");
            }
            if (followState(sv, q.user, sv.find("users", "id", q.p("toUserId"))) % 3 == 0) {
                sv.add("follows", obj("userId", s(q.user, "id"), "toUserId", q.p("toUserId")));
            }
            return ok();
        });
        sv.on("/api/space/follow/del", q -> {
            for (JsonObject f : sv.all("follows", "userId", s(q.user, "id"))) {
                if (s(f, "toUserId").equals(q.p("toUserId"))) {
                    sv.table("follows").remove(f);
                }
            }
            return ok();
        });
        sv.on("/api/space/follow/public/add", q -> {
            JsonObject p = sv.find("publics", "id", q.p("publicId"));
            if (p == null) {
                return sv.fail("空间不存在");
            }
            if (!follows(sv, q.user, p)) {
                sv.add("publicFollows", obj("userId", s(q.user, "id"), "publicId", s(p, "id")));
            }
            return ok();
        });
        sv.on("/api/space/follow/public/del", q -> {
            for (JsonObject f : sv.all("publicFollows", "userId", s(q.user, "id"))) {
                if (s(f, "publicId").equals(q.p("publicId"))) {
                    sv.table("publicFollows").remove(f);
                }
            }
            return ok();
        });
        sv.on("/api/space/follow/my", q -> people(sv, q, "userId", "toUserId"));
        sv.on("/api/space/follow/fans", q -> people(sv, q, "toUserId", "userId"));
        sv.on("/api/space/follow/my/public", q -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject f : sv.all("publicFollows", "userId", q.p("userId").isEmpty() ? s(q.user, "id") : q.p("userId"))) {
                JsonObject p = sv.find("publics", "id", s(f, "publicId"));
                l.add(obj("id", s(p, "id"), "name", s(p, "name"), "followState", 1));
            }
            return page(l, q);
        });
        sv.on("/api/space/follow/public/fans", q -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject f : sv.all("publicFollows", "publicId", q.p("publicId"))) {
                l.add(eduUser(sv.find("users", "id", s(f, "userId"))));
            }
            return page(l, q);
        });
        sv.on("/api/space/qa/page", q -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject a : newest(q.p("publicId").isEmpty() ? sv.all("qas", "createById", q.p("userId")) : sv.all("qas", "publicId", q.p("publicId")))) {
                JsonObject p = sv.find("publics", "id", s(a, "publicId"));
                if (admin(p, q.user) || s(a, "createById").equals(s(q.user, "id"))) {
                    JsonObject v = a.deepCopy();
                    v.addProperty("createName", s(sv.find("users", "id", s(a, "createById")), "name"));
                    l.add(v);
                }
            }
            return page(l, q);
        });
        sv.on("/api/space/qa/new", q -> {
            JsonObject a = sv.add("qas", obj("publicId", q.p("publicId"), "title", q.p("title"), "desc", q.p("desc"),
                    "createById", s(q.user, "id"), "createDate", sv.now(), "status", 1, "pictureIds", q.p("pictureIds"), "videoIds", q.p("videoIds")));
            return obj("status", 200, "id", s(a, "id"));
        });
        sv.on("/api/space/qa/rate", q -> {
            JsonObject a = sv.find("qas", "id", q.p("id"));
            if (a == null || !s(a, "createById").equals(s(q.user, "id"))) {
                return sv.fail("无权限");
            }
            a.addProperty("rating", q.p("rating"));
            a.addProperty("status", 3);
            return ok();
        });
        sv.on("/api/space/pm/page", q -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject m : sv.all("pms", "qaId", q.p("qaId"))) {
                JsonObject v = m.deepCopy();
                JsonObject u = sv.find("users", "id", s(m, "userId"));
                v.addProperty("name", s(u, "name"));
                v.addProperty("headId", s(u, "photo"));
                l.add(v);
            }
            return array(l);
        });
        sv.on("/api/space/pm/new", q -> {
            JsonObject a = sv.find("qas", "id", q.p("qaId"));
            if (a != null && admin(sv.find("publics", "id", s(a, "publicId")), q.user)) {
                a.addProperty("status", 2);
            }
            sv.add("pms", obj("publicId", q.p("publicId"), "qaId", q.p("qaId"), "userId", s(q.user, "id"), "toUserIds", q.p("userIds"),
                    "type", q.p("type"), "createType", q.p("createType"), "msgText", q.p("msgText"), "pictureIds", q.p("pictureIds"),
                    "videoIds", q.p("videoIds"), "createDate", sv.now()));
            return ok();
        });
    }

    static void others(final StandInServer sv) {
        sv.on("/api/pay/payItem/list", q -> obj("user", obj("id", s(q.user, "id"), "name", s(q.user, "name"), "expiredDate", s(q.user, "expiredDate")),
                "payItems", sv.table("payItems")));
        sv.on("/pay/wx/pay/createOrder", q -> {
            JsonObject o = order(sv, q, "wx");
            // The appId, partnerId and sign are fixed strings, and prepayId is built from the
            // order number. A WeChat Pay order needs a prepay id issued by WeChat and a signature
            // over these fields. Without them, the WeChat SDK cannot complete a payment started
            // from this answer.
            return obj("appId", "wxstandin", "outTradeNo", s(o, "sn"), "partnerId", "1900000000", "prepayId", "wx" + s(o, "sn"),
                    "packageValue", "Sign=WXPay", "nonceStr", UUID.randomUUID().toString().replace("-", ""),
                    "timeStamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", "stand-in");
        });
        sv.on("/pay/ali/app", q -> {
            JsonObject o = order(sv, q, "ali");
            // The order string holds only the trade number and the amount. An Alipay app-pay order
            // string also carries the app id, the business content and a signature, so the Alipay
            // SDK cannot pay with this one.
            return obj("status", 200, "data", obj("tradeNo", s(o, "sn"), "order", "out_trade_no=" + s(o, "sn") + "&total_amount=" + s(o, "amount")));
        });
        sv.on("/pay/wx/pay/queryOrder", q -> orderState(sv, q.p("outTradeNo").isEmpty() ? q.p("idsn") : q.p("outTradeNo")));
        sv.on("/api/pay/payOrder/getByIdOrSn", q -> orderState(sv, q.p("idsn")));
        sv.on("/api/tcMobileVersion/getLatestVersionNumber", q -> sv.table("versions").get(sv.table("versions").size() - 1));
        StandInServer.Route apk = q -> StandInServer.file("stand-in apk".getBytes("UTF-8"));
        sv.on("/api/tcMobileVersion/downLoadNewApk", apk);
        sv.on("/api/tcMobileVersion/downloadLatest", apk);
        sv.on("/trace/rs", q -> {
            sv.traceRs.add(q.p("data"));
            return ok();
        });
        sv.on("/trace/ac", q -> {
            sv.traceAc.add(q.p("params"));
            return ok();
        });
        sv.on("/trace/statCrashLog", q -> ok());
        sv.on("/api/feedback/send", q -> {
            JsonObject f = sv.add("feedbacks", obj("userId", q.p("userId"), "content", q.p("content"), "type", q.p("type"), "version", q.p("version")));
            return obj("status", 200, "id", s(f, "id"));
        });
        sv.on("/userauth/scanConfirm/", q -> {
            sv.add("scans", obj("code", q.path.substring("/userauth/scanConfirm/".length()), "userId", s(q.user, "id"), "query", q.p.toString()));
            return obj("status", 0, "message", "扫码成功");
        });
    }

    /** The user with this login name, or with this mobile, e-mail or uid. */
    static JsonObject login(StandInServer sv, String name) {
        if (name.isEmpty()) {
            return null;
        }
        for (String k : new String[]{"loginName", "mobile", "email", "uid"}) {
            JsonObject u = sv.find("users", k, name);
            if (u != null) {
                return u;
            }
        }
        return null;
    }

    static boolean codeOk(StandInServer sv, StandInServer.Req q) {
        return !q.p("code").isEmpty() && q.p("code").equals(sv.smsCodes.get(q.p("userName")));
    }

    static JsonObject register(StandInServer sv, String loginName, String password, String role) {
        return sv.add("users", obj("loginName", loginName, "password", password, "name", loginName, "role", role,
                "status", 1, "uid", String.valueOf(20000000 + sv.nextId), "createDate", sv.now()));
    }

    /** The answer of the register and look-up calls (RegisterStuModel). */
    static JsonObject result(JsonObject u) {
        return obj("status", 200, "id", s(u, "id"), "uid", s(u, "uid"), "loginName", s(u, "loginName"),
                "roleName", roleName(s(u, "role")), "roleEnName", s(u, "role"), "mobile", s(u, "mobile"));
    }

    /** 1 active, 0 not activated, 2 expired once expiredDate has passed, 4 not activated past activeBefore. */
    static int status(JsonObject u) {
        int st = u.get("status").getAsInt();
        if (st == 1 && !s(u, "expiredDate").isEmpty() && s(u, "expiredDate").compareTo(today()) < 0) {
            return 2;
        }
        if (st == 0 && !s(u, "activeBefore").isEmpty() && s(u, "activeBefore").compareTo(today()) < 0) {
            return 4;
        }
        return st;
    }

    static String roleName(String role) {
        for (String[] r : ROLES) {
            if (r[0].equals(role)) {
                return r[1];
            }
        }
        return "";
    }

    /** The user as LoginUserModel's User and MeInfo read it: the stored fields less the password, with role, status, company and office. */
    static JsonObject view(StandInServer sv, JsonObject u) {
        JsonObject v = u.deepCopy();
        v.remove("password");
        v.addProperty("status", status(u));
        v.addProperty("roleEnName", s(u, "role"));
        v.addProperty("roleName", roleName(s(u, "role")));
        JsonObject office = sv.find("offices", "id", s(u, "officeId"));
        if (office != null) {
            v.add("office", obj("id", s(office, "id"), "name", s(office, "name"), "type", s(office, "type")));
        }
        JsonObject school = school(sv, office);
        if (school != null) {
            v.add("company", obj("id", s(school, "id"), "name", s(school, "name")));
            v.addProperty("companyName", s(school, "name"));
        }
        return v;
    }

    static JsonObject eduUser(JsonObject u) {
        return obj("id", s(u, "id"), "name", s(u, "name"), "expiredDate", s(u, "expiredDate"));
    }

    /** The school (office type 1) an office lies in. */
    static JsonObject school(StandInServer sv, JsonObject office) {
        while (office != null && !"1".equals(s(office, "type"))) {
            office = sv.find("offices", "id", s(office, "parentId"));
        }
        return office;
    }

    /** Whether an office lies in the office or area id, following parentId through offices and areas. */
    static boolean within(StandInServer sv, String office, String id) {
        for (String p = office; !p.isEmpty(); ) {
            if (p.equals(id)) {
                return true;
            }
            JsonObject o = sv.find("offices", "id", p);
            p = s(o != null ? o : sv.find("areas", "id", p), "parentId");
        }
        return false;
    }

    /** Whether a user belongs in the office or area id, by its own office, its classes or its children's classes. */
    static boolean under(StandInServer sv, JsonObject u, String id) {
        List<String> l = classes(sv, u);
        l.add(s(u, "officeId"));
        for (String o : l) {
            if (within(sv, o, id)) {
                return true;
            }
        }
        return false;
    }

    /** Per school in the office or area id, most first: its users who sent usage records (trace/ac, trace/rs), or the seconds of their trace/ac records. */
    static JsonArray usage(StandInServer sv, String id, boolean seconds) {
        Map<String, Long> used = new HashMap<>();
        for (List<String> records : Arrays.asList(sv.traceAc, sv.traceRs)) {
            for (String rec : new ArrayList<>(records)) {
                for (String line : rec.split(Pattern.quote("\\n"))) {
                    String[] f = line.split(Pattern.quote("\\t"));
                    if (f.length > 8) {
                        used.merge(f[8], records == sv.traceAc ? Long.parseLong(f[7]) : 0, Long::sum);
                    }
                }
            }
        }
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject school : sv.all("offices", "type", "1")) {
            if (within(sv, s(school, "id"), id)) {
                long n = 0;
                for (JsonObject u : sv.all("users", null, null)) {
                    n += used.containsKey(s(u, "uid")) && under(sv, u, s(school, "id")) ? seconds ? used.get(s(u, "uid")) : 1 : 0;
                }
                l.add(obj("name", s(school, "name"), "count", seconds ? n / 1000 : n));
            }
        }
        l.sort((a, b) -> Long.compare(b.get("count").getAsLong(), a.get("count").getAsLong()));
        return array(l);
    }

    /** The classes a user belongs to: a teacher's classes, a student's class, a parent's children's classes. */
    static List<String> classes(StandInServer sv, JsonObject u) {
        List<String> l = new ArrayList<>();
        for (JsonElement e : list(u, "classes")) {
            l.add(s(e.getAsJsonObject(), "classId"));
        }
        for (JsonElement e : list(u, "children")) {
            l.add(s(sv.find("users", "id", s(e.getAsJsonObject(), "childId")), "officeId"));
        }
        if ("3".equals(s(sv.find("offices", "id", s(u, "officeId")), "type"))) {
            l.add(s(u, "officeId"));
        }
        return l;
    }

    static JsonArray list(JsonObject o, String k) {
        return o != null && o.has(k) ? o.getAsJsonArray(k) : new JsonArray();
    }

    static String type(String ext) {
        for (String[] t : new String[][]{{"image", "png jpg jpeg gif bmp"}, {"video", "mp4 3gp mov avi"}, {"sound", "mp3 wav amr aac m4a"},
                {"ppt", "ppt pptx"}, {"pdf", "pdf"}, {"word", "doc docx txt"}}) {
            if (Arrays.asList(t[1].split(" ")).contains(ext)) {
                return t[0];
            }
        }
        return "file";
    }

    /** A resource as EduResource reads it, its fullPath served by this server. */
    static JsonObject res(StandInServer sv, String id) {
        JsonObject r = sv.find("resources", "id", id).deepCopy();
        r.addProperty("fullPath", s(r, "file").isEmpty() ? "" : sv.base() + "/files/" + s(r, "file"));
        JsonObject owner = sv.find("users", "id", s(r, "userId"));
        if (owner != null) {
            r.add("simpleUserInfo", obj("id", s(owner, "id"), "name", s(owner, "name")));
        }
        return r;
    }

    static JsonObject word(StandInServer sv, String name) {
        return sv.find("words", "wordName", name.toLowerCase());
    }

    /** A challenge with its questions, each without its right answer and with the answer given, if any. */
    static JsonObject challenge(StandInServer sv, JsonObject c) {
        JsonArray questions = new JsonArray();
        for (JsonElement id : c.getAsJsonArray("questions")) {
            JsonObject o = sv.find("challengeQuestions", "id", id.getAsString()).deepCopy();
            o.remove("answer");
            if (c.getAsJsonObject("answers").has(id.getAsString())) {
                o.add("answer", c.getAsJsonObject("answers").get(id.getAsString()));
            }
            questions.add(o);
        }
        return obj("id", s(c, "id"), "questions", questions);
    }

    /** A committed challenge as a row of the ranking: the student's name, right answers of all and the percentage. */
    static JsonObject ranked(StandInServer sv, JsonObject c) {
        float right = c.get("rightCount").getAsFloat() / c.getAsJsonArray("questions").size();
        return obj("id", s(c, "id"), "name", s(sv.find("users", "id", s(c, "userId")), "name"), "rightCount", c.get("rightCount"),
                "count", c.getAsJsonArray("questions").size(), "right", right, "rightPercent", Math.round(right * 100) + "%", "createDate", s(c, "createDate"));
    }

    /** One page of a list (pageNo from 1, pageSize) as PageModel reads it. */
    static JsonObject page(List<JsonObject> l, StandInServer.Req q) {
        int size = q.p("pageSize").isEmpty() ? 10 : Integer.parseInt(q.p("pageSize"));
        int from = ((q.p("pageNo").isEmpty() ? 1 : Integer.parseInt(q.p("pageNo"))) - 1) * size;
        return obj("length", l.size(), "count", l.size(), "list", array(l.subList(Math.min(from, l.size()), Math.min(from + size, l.size()))));
    }

    static List<JsonObject> newest(List<JsonObject> l) {
        l.sort((a, b) -> s(b, "createDate").compareTo(s(a, "createDate")));
        return l;
    }

    /** Whether a post shows in a viewer's feed of a scope: 0 all shared, 1 own and followed people's, 2 the viewer's classes, 3 the viewer's school. */
    static boolean visible(StandInServer sv, JsonObject m, JsonObject viewer, int type) {
        for (JsonElement e : m.getAsJsonArray("scopes")) {
            JsonObject sc = e.getAsJsonObject();
            int st = sc.get("scopeType").getAsInt();
            String id = s(sc, "scopeId");
            List<String> classes = classes(sv, viewer);
            JsonObject school = school(sv, sv.find("offices", "id", classes.isEmpty() ? s(viewer, "officeId") : classes.get(0)));
            JsonObject pub = sv.find("publics", "id", id);
            if (type == 5 && st == 5 && pub != null && (admin(pub, viewer) || follows(sv, viewer, pub))
                    || type == 1 && st == 1 && (id.equals(s(viewer, "id")) || followState(sv, viewer, sv.find("users", "id", id)) % 3 != 0)
                    || type == 2 && st == 2 && classes.contains(id)
                    || type == 3 && st == 3 && id.equals(s(school, "id"))) {
                return true;
            }
        }
        return false;
    }

    static JsonObject post(StandInServer sv, JsonObject m, JsonObject viewer) {
        JsonObject author = sv.find("users", "id", s(m, "userId"));
        JsonObject v = m.deepCopy();
        v.remove("likes");
        v.addProperty("name", s(author, "name"));
        v.addProperty("headId", s(author, "photo"));
        v.addProperty("visitorId", s(author, "id"));
        v.addProperty("personPublicId", s(m, "publicId"));
        v.addProperty("scopeType", m.getAsJsonArray("scopes").size() > 0 ? m.getAsJsonArray("scopes").get(0).getAsJsonObject().get("scopeType").getAsInt() : 1);
        v.addProperty("likeCount", m.getAsJsonArray("likes").size());
        v.addProperty("ifLike", m.getAsJsonArray("likes").contains(new com.google.gson.JsonPrimitive(s(viewer, "id"))));
        v.addProperty("commentCount", sv.all("comments", "msgId", s(m, "id")).size());
        JsonObject p = sv.find("publics", "id", s(m, "publicId"));
        v.add("simpleUserInfo", obj("id", s(author, "id"), "name", s(author, "name"), "owner", s(author, "id").equals(s(viewer, "id")),
                "admin", p != null && admin(p, viewer), "creator", p != null && s(p, "createById").equals(s(viewer, "id"))));
        return v;
    }

    static JsonObject comment(StandInServer sv, JsonObject c, JsonObject viewer) {
        JsonObject author = sv.find("users", "id", s(c, "userId"));
        JsonObject v = c.deepCopy();
        v.remove("likes");
        v.addProperty("name", s(author, "name"));
        v.addProperty("headId", s(author, "photo"));
        v.addProperty("visitorId", s(author, "id"));
        v.addProperty("likeCount", c.getAsJsonArray("likes").size());
        v.addProperty("ifLike", c.getAsJsonArray("likes").contains(new com.google.gson.JsonPrimitive(s(viewer, "id"))));
        v.add("simpleUserInfo", obj("id", s(author, "id"), "name", s(author, "name"), "owner", s(author, "id").equals(s(viewer, "id"))));
        List<JsonObject> replies = sv.all("comments", "parentId", s(c, "id"));
        v.addProperty("replyCount", replies.size());
        JsonArray r = new JsonArray();
        for (JsonObject o : replies) {
            r.add(comment(sv, o, viewer));
        }
        v.add("replyComments", r);
        return v;
    }

    /** value 1 likes, 0 takes the like back. */
    static Object like(StandInServer sv, JsonObject o, StandInServer.Req q) {
        if (o == null) {
            return sv.fail("内容已删除");
        }
        JsonArray likes = o.getAsJsonArray("likes");
        likes.remove(new com.google.gson.JsonPrimitive(s(q.user, "id")));
        if ("1".equals(q.p("value"))) {
            likes.add(s(q.user, "id"));
        }
        return ok();
    }

    /** 0 not followed, 1 followed, 2 both ways, 3 a fan (follows the viewer). */
    static int followState(StandInServer sv, JsonObject viewer, JsonObject u) {
        boolean mine = false, theirs = false;
        for (JsonObject f : sv.all("follows", "userId", s(viewer, "id"))) {
            mine |= s(f, "toUserId").equals(s(u, "id"));
        }
        for (JsonObject f : sv.all("follows", "userId", s(u, "id"))) {
            theirs |= s(f, "toUserId").equals(s(viewer, "id"));
        }
        return mine && theirs ? 2 : mine ? 1 : theirs ? 3 : 0;
    }

    static boolean follows(StandInServer sv, JsonObject viewer, JsonObject p) {
        for (JsonObject f : sv.all("publicFollows", "userId", s(viewer, "id"))) {
            if (s(f, "publicId").equals(s(p, "id"))) {
                return true;
            }
        }
        return false;
    }

    static boolean admin(JsonObject p, JsonObject viewer) {
        return p != null && p.getAsJsonArray("admins").contains(new com.google.gson.JsonPrimitive(s(viewer, "id")));
    }

    /** People a user follows (userId → toUserId) or the fans (toUserId → userId), as AttentionPerson. */
    static JsonObject people(StandInServer sv, StandInServer.Req q, String from, String to) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject f : sv.all("follows", from, q.p("userId").isEmpty() ? s(q.user, "id") : q.p("userId"))) {
            JsonObject u = sv.find("users", "id", s(f, to));
            l.add(obj("id", s(u, "id"), "name", s(u, "name"), "uid", s(u, "uid"), "roleNames", roleName(s(u, "role")),
                    "fllowState", followState(sv, q.user, u)));
        }
        return page(l, q);
    }

    static JsonObject order(StandInServer sv, StandInServer.Req q, String way) {
        JsonObject item = sv.find("payItems", "id", q.p("itemId"));
        int amount = item.get("rawPriPrice").getAsInt() != 0 ? item.get("rawPriPrice").getAsInt() : item.get("rawNormalPrice").getAsInt();
        return sv.add("orders", obj("sn", "SN" + System.currentTimeMillis() + sv.nextId, "userId", s(q.user, "id"), "itemId", s(item, "id"),
                "amount", amount, "way", way, "payStatus", 0, "createDate", sv.now()));
    }

    /** An order's state; a paid order (set so only by a test) renews its user once by the item's months. */
    static Object orderState(StandInServer sv, String sn) {
        JsonObject o = sv.find("orders", "sn", sn);
        if (o == null) {
            o = sv.find("orders", "id", sn);
        }
        if (o == null) {
            return sv.fail("订单不存在");
        }
        if (o.get("payStatus").getAsInt() == 1 && !o.has("applied")) {
            JsonObject u = sv.find("users", "id", s(o, "userId"));
            String from = s(u, "expiredDate").compareTo(today()) > 0 ? s(u, "expiredDate") : today();
            java.time.LocalDate d = java.time.LocalDate.parse(from).plusMonths(sv.find("payItems", "id", s(o, "itemId")).get("months").getAsInt());
            u.addProperty("expiredDate", d.toString());
            u.addProperty("status", 1);
            o.addProperty("applied", true);
        }
        return obj("status", 200, "data", o);
    }
}
