/*
 * Holds the server base addresses and the full endpoint URLs the app calls, each built once by
 * string concatenation when the class is first initialized. Most endpoints append a path ending in
 * .do to SERVER_API_PATH, the material endpoints append gateway/wt paths to
 * SERVER_API_PATH_FAMILY, and the share pages are built from SERVER_SHARE_PATH. Every field is a
 * public, non-final static, so any code can reassign it, but derived URLs keep the base value that
 * was read during initialization.
 */
package com.zaldanor.qinziparent.service;

public class SvrInfo {

    public static boolean islog;

	/**
	 * Base for most endpoints below. Static fields initialize in textual order, so every derived
	 * URL must stay declared after its base; moved above it, the base would still be null and the
	 * concatenation would yield a string starting with "null".
	 */
	public static String SERVER_API_PATH = "https://api.example/api/";

	public static String SERVER_API_PATH_FAMILY = "https://gateway.example/api/";
	/**
	 * The share addresses below are built from SERVER_SHARE_PATH, not this field, so changing this
	 * one leaves them unaffected even though both hold the same value.
	 */
	public static String SERVER_H5_PATH = "https://h5.example/";

	public static String SERVER_SHARE_PATH = "https://h5.example/";

	public static String IDENTIFYPHONECODE =     SERVER_API_PATH + "login/validatePhoneNumber.do";					//短信号码验证接口
	public static String IDENTIFYPHONECODECHANGEPWD =SERVER_API_PATH + "login/validatePhoneNumberForChangePassword.do";	//修改密码短信验证
	public static String GETPHONECODE =          SERVER_API_PATH + "login/sendPhoneValidateCode.do"; 				//获取注册验证码 
	public static String BINDBYUSERID =          SERVER_API_PATH + "login/bindByUserId.do";							//UserID登录接口
	public static String UNBINDBYUSERID =        SERVER_API_PATH + "login/unbindByUserId.do";							//UserID注销接口
	public static String AUTHORIZEREGISTER =     SERVER_API_PATH + "login/bindByPhoneNum.do";				  		//校验接口
	public static String REGISTER =              SERVER_API_PATH + "login/register.do";							//注册接口
	public static String LOGIN =                 SERVER_API_PATH + "login/appUserLogin.do";  						//登录接口
	public static String LOGINOUT =              SERVER_API_PATH + "login/loginOut.do";								//注销接口
	public static String FORGETPASSWORD =        SERVER_API_PATH + "login/changePassword.do";						//忘记密码

	public static String BABYLIST =              SERVER_API_PATH + "user/babyList.do";								//获取宝宝信息列表
	public static String BABYPage =				 SERVER_API_PATH + "home/homePage.do";						    	//获取宝宝
	public static String BABYMESSAGE =  		 SERVER_API_PATH + "user/babyDetails.do"; 							//查询宝宝详情
	public static String ADDBABY =               SERVER_API_PATH + "user/addBaby.do";								//添加宝宝信息
	public static String MODIFYBABY =            SERVER_API_PATH + "user/changeBaby.do";			//更改宝贝信息
	public static String DELETEBABY =            SERVER_API_PATH + "user/deleteBaby.do";			//删除宝贝信息
	public static String RCODEBINDSCHOOL =       SERVER_API_PATH + "user/correlationBabyByQRCode.do";						//宝宝二维码关联学校班级
	
	public static String USERMESSAGE =           SERVER_API_PATH + "user/userDetails.do";							//个人中心信息
	public static String updateUSERMESSAGE =     SERVER_API_PATH + "user/changeUser.do"; 			//用户信息修改
	public static String FEEDBACK =              SERVER_API_PATH + "feedBack/daily.do";								//意见反馈
	public static String ACTIVITYLIST =          SERVER_API_PATH + "activity/list.do";								//活动列表
	public static String ACTIVITYDETAIL =        SERVER_API_PATH + "activity/details.do";							//活动详情
	public static String SCHOOLNOTICE =          SERVER_API_PATH + "msgNotice/tssAppMsgNoticeList.do";				//学校通知列表
	public static String COURSELIST =            SERVER_API_PATH + "course/listByAdminUserId.do";  				//课程列表
	public static String COURSEDETAIL =          SERVER_API_PATH + "course/details.do";				//课程详情
	public static String SCHOOLLIST =            SERVER_API_PATH + "school/list.do";					 			//学校列表
	public static String SCHOOLDETAIL =          SERVER_API_PATH + "school/details.do";	 //学校详情
	public static String CLASSPACKAGE =          SERVER_API_PATH + "memberPackage/getByMemberId.do";				//课程包
	public static String ORDERSCHOOLCLASSACTIVITY   = SERVER_API_PATH + "appointment/save.do";  					//预约校区，班级，活动接口
	public static String MYCOURSELIST =          SERVER_API_PATH + "course/listCourseByMemberId.do";  				//我的课表
	public static String COURSESYSTEM =          SERVER_API_PATH + "course/tssAppCourseSystemList.do";				//课程体系
	public static String DICTIONARY =            SERVER_API_PATH + "sysDictionary/getDictionary.do";				//数据字典接口
	public static String SYSCITYS =              SERVER_API_PATH + "sysCitys/getJson.do";							//行政地区接口
	public static String AUTHORIZELOGIN =        SERVER_API_PATH + "login/userAuthorizeLogin.do";					//用户授权登陆(第三方登陆) 
	public static String VERIFYCODELOGIN =       SERVER_API_PATH + "login/userVerifyCodeLogin.do";					//用户效验码登陆 
	public static String CHANGEPHONE =           SERVER_API_PATH + "user/changeUserPhone.do";	 //修改绑定手机号
	public static String CHANGEPASSWORD =        SERVER_API_PATH + "login/parentsChangePassword.do";				//修改密码 
	public static String NOTICEDETAILS =         SERVER_API_PATH + "msgNotice/details.do";							//学校通知详情接口
	public static String VERSION =               SERVER_API_PATH + "andriodVersion/latestAndriodVersion.do";		//版本更新(家长版) 
	public static String CLASSLIST =             SERVER_API_PATH + "attendclass/classList.do";	 //可报名课程列表
	public static String ENROLLRECORD =          SERVER_API_PATH + "attendclass/approvalList.do";	 //报班审批记录
	public static String CLASSDETAIL =           SERVER_API_PATH + "attendclass/attendClassDetail.do";			    //报名期数详情
	public static String PACKAGELIST =           SERVER_API_PATH + "memberPackage/getMemberPackages.do";			//宝宝课程包
	public static String MEMBERSWEEPCODE =       SERVER_API_PATH + "memberSweepCodeApi/memberSweepCodeIndex.do";	//创建课程二维码
	public static String ENROLL =                SERVER_API_PATH + "attendclass/toApproval.do";	 //报名申请
	public static String COURSEFINISH =          SERVER_API_PATH + "attendance/endClassLesson.do";//完成签到上传教案
	public static String SUBMITCOMMENT =         SERVER_API_PATH + "attendance/saveTssLessonsEvaluation.do";	//课程评论
	public static String GETCOMMENT =            SERVER_API_PATH + "attendance/tssLessonsEvaluationDetails.do";	//课程评论详情
	public static String COURSEEVALUATE =        SERVER_API_PATH + "attendance/findEndLessons.do";					//课程评价
	public static String USERLOG =               SERVER_API_PATH + "login/parentsUseLog.do";//用户日志存储
	public static String ABOUTUS =               SERVER_API_PATH + "synopsis/getSynopsisContent.do";				//关于我们
	public static String APITEST =               SERVER_API_PATH + "testBack/sum.do";								//API测试
	public static String OPERSTEATTENDANCEDO = 	 SERVER_API_PATH + "attendance/attendance.do"; 						//签到接口
	public static String PRINGATTENDANCE = 	 SERVER_API_PATH + "attendance/pringAttendance.do"; 				//批量签到接口
	public static String GETCLASSCONSUMELIST = SERVER_API_PATH + "memberPackage/getClassConsumeList.do";                //获取扣课时和还课时记录
    /**
     * From here to ISLIDED the URLs use SERVER_API_PATH_FAMILY and gateway/wt paths without the
     * .do suffix; DELUSER switches back to SERVER_API_PATH.
     */
    public static String UPDATEPLAYNUM           = SERVER_API_PATH_FAMILY+ "gateway/wt/updateMateriaPlayCount";   //更新素材播放次数
	public static String LAUDERGE = SERVER_API_PATH_FAMILY+ "gateway/wt/materialLike";                  //点赞接口
	public static String MATCATEGORY = SERVER_API_PATH_FAMILY+ "gateway/wt/getMaterialCategory";        //素材分类列表
	public static String ACTIVEFAMILY = SERVER_API_PATH_FAMILY+ "gateway/wt/addResourceAuthorization";  //激活亲子素材
	public static String MATERIAL = SERVER_API_PATH_FAMILY+ "gateway/wt/getMaterial";                    //亲子素材一级列表
	public static String ISLIDED = SERVER_API_PATH_FAMILY+ "gateway/wt/sourceIsLiked";                   //是否已点赞
	public static String DELUSER = SERVER_API_PATH+ "user/delUser.do";                   				 //注销用户接口

	/**
	 * PRIVACY and NEWPRIVACY point at different controllers (user/ and synopsis/), so they are
	 * distinct endpoints rather than aliases.
	 */
	public static String PRIVACY = SERVER_API_PATH+ "user/getPrivacy.do";                  			//隐私条约
	public static String NEWPRIVACY = SERVER_API_PATH+ "synopsis/getPrivacyVersion.do";                  			//重新提交的隐私条约

	public static String SHARE_URL_ACTIVITY_COURSE = SERVER_SHARE_PATH.replace("tss/api/","")+ "class.html";       //分享地址:活动，课程
	public static String SHARE_URL_SCHOOL_DETAIL = SERVER_SHARE_PATH.replace("tss/api/","")+ "activityPage.html"; //分享地址：学校详情
	public static String SHARE_URL_APP = SERVER_SHARE_PATH.replace("tss/api/","")+ "downloadFamily.html"; //app分享地址

	
}
