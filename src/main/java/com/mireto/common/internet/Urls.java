/*
 * Holds the endpoint addresses the client calls, as string constants built from one configurable
 * server root, and decides which of those addresses can be requested without an access token.
 * Three private roots are resolved when the class is initialized: the server root comes from a
 * system property, and an authentication root and a service root are appended to it. Every public
 * constant that concatenates one of these roots is fixed at that moment. isAccessTokenLessRequest
 * compares a full request URL against some of these constants, so it only recognizes URLs built
 * from the root value read at class load.
 */
package com.mireto.common.internet;

/**
 * Only static members are declared, so callers use the constants and the static check directly.
 * Nothing here holds per-instance state.
 */
public class Urls {
    /**
     * Read once during static initialization from the mireto.server system property, falling back
     * to the built-in address when the property is absent. Setting the property after the class
     * has loaded changes none of the constants. Because the value comes from a method call it is
     * not a compile-time constant, so every field built from it is evaluated at run time, top to
     * bottom.
     */
    private static final String RESOURCE_SERVER = System.getProperty("mireto.server", "https://www.eduplatform.example");
    /**
     * Authentication root. It must stay declared before the login and token constants that
     * concatenate it, since a static initializer cannot use a field declared further down by its
     * simple name.
     */
    private static final String USER_AUTH = RESOURCE_SERVER + "/userauth";
    /**
     * Service root: the server root plus /api. Most constants below extend it; a few spell out
     * RESOURCE_SERVER + "/api/..." instead, which yields the same prefix.
     */
    private static final String ELEARNING_SERVICE = RESOURCE_SERVER + "/api";

    //资源地址
    public static final String URL_GET_ResDetailInfo = RESOURCE_SERVER + "/resource/resourceController/getResourcesDetailInfo";
    /**
     * Resource-controller addresses like this one sit directly under the server root, outside both
     * the /userauth and /api prefixes. None of them appear in the token-less list.
     */
    public static final String URL_GET_ComBineResInfo = RESOURCE_SERVER + "/resource/resourceController/combine/detail";
    public static final String URL_PUT_Save = RESOURCE_SERVER + "/resource/resourceController/save";
    public static final String URL_PUT_UploadTeachResources = RESOURCE_SERVER + "/resource/resourceController/uploadTeachResources";
    public static final String URL_GET_ReadDetailInfoPage = RESOURCE_SERVER + "/resource/read/getReadDetailInfoPage";
    //点读背景图，服务器给出的路径接在其后
    public static final String URL_GET_ReadBgImage = RESOURCE_SERVER;
    public static final String URL_GET_GLSign = RESOURCE_SERVER + "/resource/gl/sign";
    //获取登录用户信息
    public static final String URL_GET_LoginUser = USER_AUTH + "/me";
    //获取token
    public static final String URL_GET_TOKEN_PREFIX = USER_AUTH + "/oauth/token";
    //加载token
    public static final String URL_GET_TOKEN = URL_GET_TOKEN_PREFIX + "?grant_type=password";
    //刷新token
    public static final String URL_GET_RefreshTOKEN = URL_GET_TOKEN_PREFIX + "?grant_type=refresh_token";
    //学段
    public static final String URL_PUT_UserStage = ELEARNING_SERVICE + "/attr/user/stage";
    /**
     * Shares the /attr prefix with URL_PUT_UserStage; both are built on the service root.
     */
    public static final String URL_GET_DefaultTree = ELEARNING_SERVICE + "/attr/tree/list";
    //个人信息
    public static final String URL_ME_INFO = ELEARNING_SERVICE + "/user/get";
    //班级
    public static final String URL_GET_ClassRooms = ELEARNING_SERVICE + "/classroom/getClassrooms";
    public static final String URL_GET_ClassRoomRes = ELEARNING_SERVICE + "/classroom/resource/list";
    public static final String URL_GET_ClassRoomHWByTeacher = ELEARNING_SERVICE + "/classroom/getListByTeacher";
    public static final String URL_GET_ClassRoomHWByStudent = ELEARNING_SERVICE + "/classroom/getListByStudent";
    public static final String URL_PUT_ClassRoomAdd = ELEARNING_SERVICE + "/classroom/resource/add";
    public static final String URL_GET_RefreshClassroom = ELEARNING_SERVICE + "/classroom/get";
    public static final String URL_GET_AllStudentsExamByEid = ELEARNING_SERVICE + "/tcExamination/getAllStudentsExamByEid";
    //    智趣考试更新考试评分排名
    public static final String URL_PUT_CorrectScore = RESOURCE_SERVER + "/api/teacher/rank";
    //小学文章句子数据
    public static final String URL_GET_VoiceStats = ELEARNING_SERVICE + "/voice/stats/score";
    /**
     * The three voice statistics addresses differ only in their last segment: score, readrank and
     * rank.
     */
    public static final String URL_GET_VoiceReadRank = ELEARNING_SERVICE + "/voice/stats/readrank";
    public static final String URL_GET_VoiceRank = ELEARNING_SERVICE + "/voice/stats/rank";
    /**
     * Unlike the neighbouring voice statistics addresses, this one hangs off the resource path of
     * the server root, not the /api service root.
     */
    public static final String URL_PUT_VoiceSaveAnswer = RESOURCE_SERVER + "/resource/read/voice/answer";
    //小学语音数据
    public static final String URL_GET_VoiceTestList = ELEARNING_SERVICE + "/voice/test/list";
    public static final String URL_GET_VoiceInfo = ELEARNING_SERVICE + "/voice/test/info";
    public static final String URL_GET_VoiceGroup = ELEARNING_SERVICE + "/voice/group/list";
    /**
     * Voice-test answers go to the service root, while the read-along answers in
     * URL_PUT_VoiceSaveAnswer go to the resource path. The two constants are separate endpoints
     * and not interchangeable.
     */
    public static final String URL_PUT_VoiceTestSaveAnswer = ELEARNING_SERVICE + "/voice/test/answer";
    //个人信息
    public static final String URL_PUT_ActiveAccount = ELEARNING_SERVICE + "/user/activeAccount";
    public static final String URL_PUT_DeleteTeacherClasses = ELEARNING_SERVICE + "/teacher/deleteTeacherClasses";

    public static final String URL_PUT_UpdateTeacherClasses = ELEARNING_SERVICE + "/teacher/updateTeacherClasses";
    public static final String URL_PUT_UpdateTeacherSchool = ELEARNING_SERVICE + "/teacher/updateTeacherSchool";
    public static final String URL_PUT_DEFAULT_CLASSES = ELEARNING_SERVICE + "/teacher/setClassDefault";
    public static final String URL_GET_QueryOrderById = ELEARNING_SERVICE + "/pay/payOrder/getByIdOrSn";
    public static final String URL_GET_QueryPayList = ELEARNING_SERVICE + "/pay/payItem/list";
    /**
     * isAccessTokenLessRequest lists this address, so it reports a request here as not needing an
     * access token.
     */
    public static final String URL_PUT_GetUserWithRoles = ELEARNING_SERVICE + "/user/getUserWithRoles";
    public static final String URL_GET_Members = ELEARNING_SERVICE + "/teacher/getStudents";
    public static final String URL_GET_Message = ELEARNING_SERVICE + "/user/getNotice";
    public static final String URL_GET_OfficeChild = ELEARNING_SERVICE + "/user/office/children";
    public static final String URL_GET_PersonDynamic = ELEARNING_SERVICE + "/space/user";
    public static final String URL_GET_Dynamic = ELEARNING_SERVICE + "/space/msg/read";
    public static final String URL_GET_Organ = ELEARNING_SERVICE + "/space/msg/organ";
    public static final String URL_GET_ReplyList = ELEARNING_SERVICE + "/space/comment/more";
    public static final String URL_PUT_Reply = ELEARNING_SERVICE + "/space/comment/reply";
    /**
     * Ends with a slash so a path segment can be appended directly. It is not among the addresses
     * isAccessTokenLessRequest exempts.
     */
    public static final String URL_GET_ConfirmScan = USER_AUTH + "/scanConfirm/";
    public static final String URL_GET_SpacePublicInfo = ELEARNING_SERVICE + "/space/public/info";
    public static final String URL_PUT_SpaceInfoEdit = ELEARNING_SERVICE + "/space/public/edit";
    public static final String URL_GET_SpaceResList = ELEARNING_SERVICE + "/space/public/resource/list";
    public static final String URL_PUT_SpaceDelPublic = ELEARNING_SERVICE + "/space/public/remove";
    /**
     * URL_GET_SpacePmNew and URL_PUT_SpacePmNew differ only in their prefix, yet they point to
     * different paths, /page and /new.
     */
    public static final String URL_GET_SpacePmNew = ELEARNING_SERVICE + "/space/pm/page";
    public static final String URL_PUT_SpacePmNew = ELEARNING_SERVICE + "/space/pm/new";
    public static final String URL_PUT_SpaceDelRes = ELEARNING_SERVICE + "/space/public/resource/remove";
    //校友圈相关
    public static final String URL_GET_MateAddOrUpdate = ELEARNING_SERVICE + "/personal/subject/addOrUpdate";
    public static final String URL_GET_MateConfigUpdate = ELEARNING_SERVICE + "/personal/config/update";
    public static final String URL_GET_MyMateConfig = ELEARNING_SERVICE + "/personal/config/list";

    public static final String URL_PUT_SpaceResScope = ELEARNING_SERVICE + "/space/public/resource/scope/update";
    public static final String URL_PUT_SpaceAddRes = ELEARNING_SERVICE + "/space/public/resource/add";
    public static final String URL_PUT_SpaceAddManager = ELEARNING_SERVICE + "/space/public/admin/add";
    public static final String URL_PUT_SpaceDelManager = ELEARNING_SERVICE + "/space/public/admin/remove";

    public static final String URL_GET_SpaceManageList = ELEARNING_SERVICE + "/space/public/admin/list";
    public static final String URL_GET_SpaceQaList = ELEARNING_SERVICE + "/space/qa/page";
    public static final String URL_PUT_SpaceQaNew = ELEARNING_SERVICE + "/space/qa/new";
    public static final String URL_PUT_SpaceRate = ELEARNING_SERVICE + "/space/qa/rate";
    public static final String URL_GET_MyPublic = ELEARNING_SERVICE + "/space/follow/my/public";
    public static final String URL_GET_PublicFans = ELEARNING_SERVICE + "/space/follow/public/fans";
    public static final String URL_PUT_AddPublic = ELEARNING_SERVICE + "/space/follow/public/add";

    public static final String URL_GET_Fans = ELEARNING_SERVICE + "/space/follow/fans";
    public static final String URL_GET_MyAttention = ELEARNING_SERVICE + "/space/follow/my";
    public static final String URL_GET_PersonPublic = ELEARNING_SERVICE + "/space/public";
    public static final String URL_GET_SearchPublic = ELEARNING_SERVICE + "/space/search/public";
    public static final String URL_GET_SearchUser = ELEARNING_SERVICE + "/space/search/user";
    public static final String URL_GET_SearchManager = ELEARNING_SERVICE + "/space/search/public/admin/user";
    public static final String URL_PUT_AddAttention = ELEARNING_SERVICE + "/space/follow/add";
    public static final String URL_PUT_DelPublic = ELEARNING_SERVICE + "/space/follow/public/del";
    /**
     * Same string as URL_GET_SearchAreaSchool further down, so both names resolve to one endpoint.
     * Changing one without the other makes them diverge.
     */
    public static final String URL_GET_SearchSchools = ELEARNING_SERVICE + "/user/boxue/schools/page";
    public static final String URL_PUT_DelAttention = ELEARNING_SERVICE + "/space/follow/del";
    public static final String URL_PUT_DynamicLike = ELEARNING_SERVICE + "/space/msg/like";
    public static final String URL_PUT_DynamicAdd = ELEARNING_SERVICE + "/space/msg/add";
    public static final String URL_PUT_DeleteDynamic = ELEARNING_SERVICE + "/space/msg/delete";
    public static final String URL_PUT_AddComment = ELEARNING_SERVICE + "/space/comment/add";
    public static final String URL_GET_CommentList = ELEARNING_SERVICE + "/space/comment/list";
    public static final String URL_PUT_CommentLike = ELEARNING_SERVICE + "/space/comment/like";
    public static final String URL_GET_DelComment = ELEARNING_SERVICE + "/space/comment/delete";
    public static final String URL_PUT_CreatePublic = ELEARNING_SERVICE + "/space/public/add";
    public static final String URL_PUT_UnbindChildOfParent = ELEARNING_SERVICE + "/user/unbindChildOfParent";
    public static final String URL_PUT_SetDefaultStudentOfParent = ELEARNING_SERVICE + "/user/setDefaultStudentOfParent";
    public static final String URL_PUT_BindClassOfStudent = ELEARNING_SERVICE + "/user/bindClassOfStudent";
    /**
     * One of the fifteen entries matched by isAccessTokenLessRequest, so a request to this exact
     * path counts as token-less.
     */
    public static final String URL_PUT_BindChildOfParent = ELEARNING_SERVICE + "/user/bindChildOfParent";
    /**
     * Unlike URL_PUT_BindChildOfParent, this path is absent from the token-less list, so
     * isAccessTokenLessRequest returns false for it.
     */
    public static final String URL_PUT_BindChildOfParentDirect = ELEARNING_SERVICE + "/user/parent/bindChild/direct";
    public static final String URL_PUT_SetDefaultGrade = ELEARNING_SERVICE + "/user/student/defaultclass";
    public static final String URL_PUT_EditUserInfo = ELEARNING_SERVICE + "/user/editUserInfo";
    public static final String URL_GET_ExamStats = ELEARNING_SERVICE + "/tcExamination/getExamStats";
    public static final String URL_PUT_OfficeTime = ELEARNING_SERVICE + "/stats/activeDuration";//机构使用时长
    /**
     * isAccessTokenLessRequest matches the registration-check, verification-code, password-reset,
     * student-confirmation and registration constants in this group. URL_PUT_ModifyPassword and
     * URL_PUT_EditUserInfo are not matched, so the check returns false for them.
     */
    public static final String URL_GET_HadRegistered = ELEARNING_SERVICE + "/user/loginNameHadRegistered";
    public static final String URL_GET_MobileHadRegistered = ELEARNING_SERVICE + "/user/trailMobileHadUsed";
    public static final String URL_PUT_ResetPassword = ELEARNING_SERVICE + "/user/resetPassword";
    public static final String URL_PUT_ComfirmVerificationCode = ELEARNING_SERVICE + "/user/comfirmVerificationCode";
    public static final String URL_PUT_SendVerificationCode = ELEARNING_SERVICE + "/user/sendVerificationCode";
    public static final String URL_PUT_ModifyPassword = ELEARNING_SERVICE + "/user/modifyPassword";
    public static final String URL_PUT_ComfirmStudentInfo = ELEARNING_SERVICE + "/user/comfirmStudentInfo";
    public static final String URL_PUT_HadRegistered = ELEARNING_SERVICE + "/user/hadRegistered";
    public static final String URL_PUT_ForgetPasswordValidate = ELEARNING_SERVICE + "/user/forgetPasswordValidate";
    public static final String URL_PUT_RegisterOfStudent = ELEARNING_SERVICE + "/user/registerOfStudent";
    public static final String URL_PUT_RegisterStudent = ELEARNING_SERVICE + "/user/registerWithTrialMobile";


    public static final String URL_GET_DefaultBookList = ELEARNING_SERVICE + "/teacher/getUserClassDefaultBooks";
    public static final String URL_GET_UserClassBooks = ELEARNING_SERVICE + "/teacher/getUserClassBooks";
    public static final String URL_GET_FamousBooks = ELEARNING_SERVICE + "/teacher/famous/books";
    public static final String URL_GET_BOOKS = ELEARNING_SERVICE + "/tag/getBooks";
    public static final String URL_PUT_SetDefaultBook = ELEARNING_SERVICE + "/teacher/setDefaultBook";
    //作业习题

    public static final String URL_PUT_Assignment = ELEARNING_SERVICE + "/homework/assignNewByClassesQids";
    public static final String URL_PUT_AssignClassroomHomework = ELEARNING_SERVICE + "/homework/assignClassroomHomework";
    public static final String URL_PUT_ReceiveHomework = ELEARNING_SERVICE + "/homework/collect";
    public static final String URL_GET_QuestionListById = ELEARNING_SERVICE + "/homework/get";
    public static final String URL_PUT_CommitQuestion = ELEARNING_SERVICE + "/homework/commitQuestion";
    public static final String URL_PUT_CommitHomework = ELEARNING_SERVICE + "/homework/commitHomework";
    public static final String URL_PUT_CommitQuestions = ELEARNING_SERVICE + "/homework/commitQuestions";
    /**
     * Exam submissions use the tcExamination paths, while homework and challenge submissions use
     * their own. URL_PUT_CommitQuestion, URL_PUT_ExamCommitQuestion and URL_PUT_CommitCQuestion
     * are three separate endpoints.
     */
    public static final String URL_PUT_ExamCommitQuestion = ELEARNING_SERVICE + "/tcExamination/commitQuestion";
    public static final String URL_PUT_ExamCommitExam = ELEARNING_SERVICE + "/tcExamination/commitExam";
    public static final String URL_PUT_CommitChallenge = ELEARNING_SERVICE + "/challenge/commitChallenge";
    public static final String URL_GET_GetStudentHomeworkAndExamCount = ELEARNING_SERVICE + "/statistics/getStudentHomeworkAndExamCount";
    public static final String URL_GET_ChallengeStatis = ELEARNING_SERVICE + "/statistics/getChallengeRightPercentStatistics";
    public static final String URL_GET_AllStudent_HW_ByTeacher = ELEARNING_SERVICE + "/teacher/getAllStudentsHomeworkByHid";
    public static final String URL_GET_SingleQuestion_Stats = ELEARNING_SERVICE + "/homework/getHomeworkQuestionAndStats";
    public static final String URL_GET_StudentHomework = ELEARNING_SERVICE + "/homework/getStudentHomework";
    public static final String URL_PUT_AssignmentRandom = ELEARNING_SERVICE + "/homework/questions/random";
    public static final String URL_PUT_AddExamineRandom = ELEARNING_SERVICE + "/tcExamination/question/random";
    public static final String URL_PUT_AddExamine = ELEARNING_SERVICE + "/tcExamination/addExamination";
    public static final String URL_GET_ExistChallenge = ELEARNING_SERVICE + "/challenge/getExistChallenge";
    public static final String URL_GET_RandomQuestions = ELEARNING_SERVICE + "/challenge/getRandomQuestions";
    public static final String URL_GET_QuestionByChallenge = ELEARNING_SERVICE + "/challenge/getQuestionByChallenge";
    public static final String URL_PUT_CommitCQuestion = ELEARNING_SERVICE + "/challenge/commitQuestion";
    public static final String URL_GET_AllWrongQuestion = ELEARNING_SERVICE + "/statistics/getAllWrongQuestionStatistics";
    public static final String URL_GET_ExaminationsByStudentId = ELEARNING_SERVICE + "/tcExamination/getExaminationsByStudentId";
    public static final String URL_GET_Challenges = ELEARNING_SERVICE + "/challenge/getChallenges";
    public static final String URL_GET_AllWrongQuestionStatis = ELEARNING_SERVICE + "/statistics/getAllWrongQuestionStatisticsSimpleInfo";
    /**
     * Absolute address on another host, independent of mireto.server. It lacks the RESOURCE_SERVER
     * prefix, so isAccessTokenLessRequest returns true for it without any comparison. The trailing
     * slash lets a document id be appended as a path segment.
     */
    public static final String URL_GET_DocInfoFromDocId = "http://doc.bj.baidubce.com/v2/document/";
    public static final String URL_GET_BookContent = ELEARNING_SERVICE + "/teacher/getBookTagContent";
    public static final String URL_GET_HWQueStatis = ELEARNING_SERVICE + "/homework/question/statistic";
    public static final String URL_GET_ExamWrongQuestionsStatistics = ELEARNING_SERVICE + "/statistics/getExamWrongQuestionsStatistics";
    public static final String URL_GET_GetHomeworkAndExamListByStudent = ELEARNING_SERVICE + "/student/getHomeworkAndExamListByStudent";
    public static final String URL_GET_VisitNum = ELEARNING_SERVICE + "/stats/resources";
    public static final String URL_GET_FavoritesGroupbySubject = ELEARNING_SERVICE + "/teacher/getFavoritesGroupbySubject";
    public static final String URL_GET_DeleteFavorites = ELEARNING_SERVICE + "/teacher/deleteFavorites";
    public static final String URL_PUT_AddFavorites = ELEARNING_SERVICE + "/teacher/addFavorites";
    public static final String URL_GET_BosSts = RESOURCE_SERVER + "/resource/bd/bos/sts";
    /**
     * Same final segment as URL_GET_ClassRoomHWByTeacher but under /homework instead of
     * /classroom, so the two are different endpoints. The same holds for the student variants.
     */
    public static final String URL_GET_ListByTeacher = ELEARNING_SERVICE + "/homework/getListByTeacher";
    public static final String URL_GET_ListByStudent = ELEARNING_SERVICE + "/homework/getListByStudent";
    public static final String URL_GET_AreaById = ELEARNING_SERVICE + "/area/list";
    public static final String URL_GET_AreaSchoolById = ELEARNING_SERVICE + "/area/school";
    public static final String URL_GET_WrongNum = ELEARNING_SERVICE + "/stats/wrongQuestions";
    public static final String URL_GET_ExaminationByTeacherId = ELEARNING_SERVICE + "/tcExamination/getExaminationsByTeacherId";
    /**
     * Ends with '?', so query parameters go straight after it. isAccessTokenLessRequest cuts at
     * this first '?', leaving the plain path, which is not in its list.
     */
    public static final String URL_GET_FixedTags = ELEARNING_SERVICE + "/question/getFixedTags?";
    public static final String URL_GET_ListByTag = ELEARNING_SERVICE + "/question/getListByTag";
    public static final String URL_GET_QuetionInfo = ELEARNING_SERVICE + "/question/get";
    public static final String URL_PUT_ErrorAdd = ELEARNING_SERVICE + "/question/error/add";
    public static final String URL_GET_KnowledgeTree = ELEARNING_SERVICE + "/gl/knowledge/root";
    public static final String URL_GET_KnowledgeSon = ELEARNING_SERVICE + "/gl/knowledge/son";
    /**
     * Posted under the server root's /trace path rather than the /api service root, like the two
     * trace constants below.
     */
    public static final String URL_PUT_SaveCrashLog = RESOURCE_SERVER + "/trace/statCrashLog";
    public static final String URL_PUT_SendFeedBack = ELEARNING_SERVICE + "/feedback/send";
    public static final String URL_GET_UserDefaultMateList = ELEARNING_SERVICE + "/teacher/books/default/all";
    public static final String URL_GET_StudyMateDispatch = ELEARNING_SERVICE + "/teacher/books/default/dispatch";

    public static final String URL_PUT_TraceAc = RESOURCE_SERVER + "/trace/ac";
    public static final String URL_PUT_TraceRs = RESOURCE_SERVER + "/trace/rs";

    public static final String URL_PUT_GetAllChildrenOfParent = ELEARNING_SERVICE + "/user/getAllChildrenOfParent";
    public static final String URL_GET_ExaminationRuleByExaminationId = ELEARNING_SERVICE + "/tcExamination/getExaminationRuleByExaminationId";
    public static final String URL_GET_FullExaminationByExaminationId = ELEARNING_SERVICE + "/tcExamination/getFullExaminationByExaminationId";
    public static final String URL_GET_StudentExamination = ELEARNING_SERVICE + "/tcExamination/getStudentExamination";
    public static final String URL_PUT_CreateOrder = RESOURCE_SERVER + "/pay/wx/pay/createOrder";
    //微信支付结果通知地址
    public static final String URL_PUT_WxNotify = RESOURCE_SERVER + "/pay/wx/notify";
    //微信完成订单购买查询接口
    public static final String URL_PUT_QueryOrder = RESOURCE_SERVER + "/pay/wx/pay/queryOrder";
    //支付宝下单接口
    public static final String URL_PUT_CreateZFOrder = RESOURCE_SERVER + "/pay/ali/app";
    /**
     * URL_GET_NJBySchoolId, URL_GET_UserGradeById and URL_GET_UserGrade all hold the identical
     * address and differ only in name. A URL built from one cannot be told apart from the others.
     */
    public static final String URL_GET_NJBySchoolId = ELEARNING_SERVICE + "/user/boxue/classes";
    public static final String URL_GET_UserGradeById = ELEARNING_SERVICE + "/user/boxue/classes";
    public static final String URL_GET_UserGrade = ELEARNING_SERVICE + "/user/boxue/classes";
    public static final String URL_GET_SearchAreaSchool = ELEARNING_SERVICE + "/user/boxue/schools/page";
    public static final String URL_GET_GetWordByQuery = ELEARNING_SERVICE + "/tcWordQuery/getWord";
    public static final String URL_GET_GetQueryWay = ELEARNING_SERVICE + "/tcWordQuery/getQueryWay";
    public static final String URL_GET_ApprovalStudent = ELEARNING_SERVICE + "/user/approvalStudent";
    public static final String URL_GET_CLASSES = ELEARNING_SERVICE + "/teacher/getClasses";
    public static final String URL_GET_HomeworkCommentsByHomeworkId = ELEARNING_SERVICE + "/homeworkComment/getHomeworkCommentsByHomeworkId";
    public static final String URL_PUT_AddHomeworkComment = ELEARNING_SERVICE + "/homeworkComment/addHomeworkComment";
    public static final String URL_PUT_AddPraise = ELEARNING_SERVICE + "/homeworkComment/addPraise";
    public static final String URL_PUT_AllStudentsPraises = ELEARNING_SERVICE + "/homeworkComment/getAllStudentsPraises";

    public static final String URL_GET_GetJgCode = ELEARNING_SERVICE + "/koo6/account/usable";
    /**
     * Carries a fixed query string inside the constant, so further parameters would have to be
     * joined with '&'. isAccessTokenLessRequest strips everything from the '?' onward, and the
     * remaining path is not in its list.
     */
    public static final String URL_GET_ReleaseJgCode = ELEARNING_SERVICE + "/koo6/account/release?code=RELEASE_CODE_PLACEHOLDER";
    /**
     * Absolute address on another host that does not follow mireto.server. Because it lacks the
     * RESOURCE_SERVER prefix, isAccessTokenLessRequest returns true for it.
     */
    public static final String URL_PUT_GetVideoUrl = "http://yunstudy.koo6.cn/Apis/Video/getVideoUrl";

    /**
     * These user resource favorites live under /user. They are separate from the teacher favorites
     * constants under /teacher, such as URL_PUT_AddFavorites.
     */
    public static final String URL_PUT_AddResourceFavorites = ELEARNING_SERVICE + "/user/addResourceFavorites";
    public static final String URL_PUT_DeleteResourceFavorites = ELEARNING_SERVICE + "/user/deleteResourceFavorites";
    public static final String URL_GET_ResourceFavorite = ELEARNING_SERVICE + "/user/getResourceFavorite";
    public static final String URL_GET_ResourceFavoriteTypeList = ELEARNING_SERVICE + "/user/getResourceFavoriteTypeList";

    /**
     * Base path without a query, kept separate so the token check can compare against it.
     * URL_GET_downLoadNewApk, with its ?platform=android suffix, still counts as token-less
     * because the query is stripped first.
     */
    public static final String URL_GET_DOWNLOADNEWAPK_PREFIX = ELEARNING_SERVICE + "/tcMobileVersion/downLoadNewApk";
    public static final String URL_GET_downLoadNewApk = URL_GET_DOWNLOADNEWAPK_PREFIX + "?platform=android";
    /**
     * Also in the token-less list; any query added to it is removed by the check before comparing,
     * so such a URL still matches.
     */
    public static final String URL_GET_DOWNLOADLATEST_PREFIX = ELEARNING_SERVICE + "/tcMobileVersion/downloadLatest";
    /**
     * Built directly rather than from a prefix constant, and not in the token-less list. After
     * ?platform=android is stripped, its path ends in getLatestVersionNumber, which matches no
     * entry, so the check returns false.
     */
    public static final String URL_GET_LatestVersionNumber = ELEARNING_SERVICE + "/tcMobileVersion/getLatestVersionNumber?platform=android";

    //老师获取最近批改问题接口
    public static final String URL_GET_GetToApprovalsByTeacher = ELEARNING_SERVICE + "/user/getToApprovalsByTeacher";
    //    获取班级下重要人物，班主任，学科老师，年级主任信息
    public static final String URL_GET_OfficeChildren = ELEARNING_SERVICE + "/teacher/getOfficeChildren";
    //    根据老师id获取班级
    public static final String URL_GET_ClassesByTeacherId = ELEARNING_SERVICE + "/teacher/getClassesByTeacherId";
    //    获取用户的所有家长信息(用户是学生或者老师)
    public static final String URL_GET_AllParentsOfStudent = ELEARNING_SERVICE + "/user/getAllParentsOfStudent";
    //micro-APK区域代理管理中心
    /*
       区域查询，获取区域
     */
    public static final String URL_GET_AgentArea = ELEARNING_SERVICE + "/stats/user/dist/area";
    /*
        根据区域id查询学校
     */
    public static final String URL_GET_AgentSchool = ELEARNING_SERVICE + "/stats/user/dist/school";
    /*
        根据学校id查询活跃用户数量报表
     */
    public static final String URL_GET_AgentRank = ELEARNING_SERVICE + "/stats/user/dist/rank";
    /*
        查询角色（教师，家长，学生）用户数量
     */
    public static final String URL_GET_AgentRoleCount = ELEARNING_SERVICE + "/stats/user/dist/role";
    /*
        查询教研员所发布下去消息的学校
     */
    public static final String URL_GET_AgentDispatch = ELEARNING_SERVICE + "/stats/user/dist/dispatch";
    /*
        查询教研员发布资源的所有机构
     */
    public static final String URL_GET_AgentOfficeCount = ELEARNING_SERVICE + "/stats/user/dist/office";
//智趣考试应用——推荐邀请
    public static final String URL_GET_ActInfo = RESOURCE_SERVER +"/api/user/getReferralCode";
//获取活动列表
public static final String URL_GET_ActList = RESOURCE_SERVER +"/api/act/list";

/**
 * Differs from URL_PUT_OfficeTime only by the extra /school segment in the path.
 */
public static final String URL_GET_ActiveDuration = ELEARNING_SERVICE+"/stats/school/activeDuration";



    /**
     * 判断是否是不需要access token的请求
     */
    public static boolean isAccessTokenLessRequest(final String url) {
        // Starts as true, so a null URL, or one on any host other than RESOURCE_SERVER, is
        // reported as not needing a token. Only URLs under the configured root reach the list
        // comparison; URL_PUT_GetVideoUrl, for example, returns true here untouched.
        boolean isAccessTokenLess = true;
        // The startsWith test also ties the check to the root read at class load. A URL built
        // against a different mireto.server value falls through and yields true.
        if (url != null && url.startsWith(RESOURCE_SERVER)) {
            String surl = url;
            // The query is cut at the first '?', so URL_GET_TOKEN (the prefix plus
            // ?grant_type=password) reduces to URL_GET_TOKEN_PREFIX before comparison. Without the
            // cut, any parameters would change the ending and no entry would match.
            if (url.contains("?")) {
                int idx = url.indexOf("?");
                surl = url.substring(0, idx);
            }
            // Every listed constant begins with RESOURCE_SERVER and surl does too, so for URLs
            // built from these constants endsWith acts as an exact path match; an extra trailing
            // segment or slash does not match. Combining the initial true with &= leaves just the
            // result of this OR chain. Example: URL_GET_LoginUser strips to itself, matches none
            // of the fifteen entries and yields false, while URL_GET_RefreshTOKEN strips to the
            // token prefix and yields true.
            isAccessTokenLess &= surl.endsWith(URL_GET_TOKEN_PREFIX)
                    || surl.endsWith(URL_PUT_RegisterOfStudent)
                    || surl.endsWith(URL_PUT_RegisterStudent)
                    || surl.endsWith(URL_PUT_HadRegistered)
                    || surl.endsWith(URL_GET_HadRegistered)
                    || surl.endsWith(URL_GET_MobileHadRegistered)
                    || surl.endsWith(URL_PUT_ForgetPasswordValidate)
                    || surl.endsWith(URL_PUT_ComfirmStudentInfo)
                    || surl.endsWith(URL_PUT_SendVerificationCode)
                    || surl.endsWith(URL_PUT_ComfirmVerificationCode)
                    || surl.endsWith(URL_PUT_BindChildOfParent)
                    || surl.endsWith(URL_PUT_ResetPassword)
                    || surl.endsWith(URL_PUT_GetUserWithRoles)
                    || surl.endsWith(URL_GET_DOWNLOADNEWAPK_PREFIX)
                    || surl.endsWith(URL_GET_DOWNLOADLATEST_PREFIX);
        }
        // true means the URL is null, off the configured root, or on the list; false means it is
        // under the root and on no entry of the list.
        return isAccessTokenLess;
    }
}
