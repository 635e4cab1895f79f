/*
 * Holds the service's endpoint URLs as public instance fields, each fixed when a Server is
 * constructed. The server root and the OAuth token address come from the server.url and
 * server.oauth system properties when set, with built-in defaults otherwise. Nearly every other
 * field appends a path to URL_SERVER_BASE. Field initializers run top to bottom, so each derived
 * field sees the root already set, but assigning a new root to an existing instance does not
 * rewrite the fields built from it. IM_SERVER is static and is read from server.im once, when the
 * class loads.
 */
package com.telnenix.api.school.android;

/**
 * 后台服务器配置类
 * 
 * 
 */
public class Server {
    /** 省份 */
    public String PROVINCE = "HJ";

    /** 服务器地址配置 */
    public String URL_SERVER = System.getProperty("server.url", "https://open.schoolapi.example");
    /** OAuth获取Token地址 */
    public String URL_OAUTH_TOKEN = System.getProperty("server.oauth", "https://api.schoolapi.example/oauth/token");

    /**
     * Must stay below URL_SERVER, because a Java field initializer cannot read a later field by
     * its simple name. For example, server.url set to a root R makes this R/api, and every /api
     * path below extends it.
     */
    public String URL_SERVER_BASE = URL_SERVER + "/api";

    /** 短信:获取收件箱信息 */
    public String URL_GET_RECVBOX = URL_SERVER_BASE + "/sms.queryInbox";
    /** 短信:获取发件箱信息 */
    public String URL_GET_SENDBOX = URL_SERVER_BASE + "/sms.queryOutbox";
    /** 短信:获取收藏箱信息 */
    public String URL_GET_FAVBOX = URL_SERVER_BASE + "/sms.queryFavbox";
    /** 短信：发送短信 */
    public String URL_SEND_SMS = URL_SERVER_BASE + "/sms.sendSMS";
    /** 短信：添加收藏 */
    public String URL_SMS_ADDFAV = URL_SERVER_BASE + "/sms.addfav";
    /** 短信：删除收藏 */
    public String URL_SMS_DELETEFAV = URL_SERVER_BASE + "/sms.deletefav";

    /** 用户:获取登陆用户的消息 */
    public String ACCOUNT_GETLOGGEDINUSER = URL_SERVER_BASE
            + "/account.getLoggedInUser";
    /** 用户:添加意见反馈 */
    public String ACCOUNT_FEEDBACK = URL_SERVER_BASE + "/account.feedback";
    /** 用户:修改登陆密码 */
    public String ACCOUNT_PWDSET = URL_SERVER_BASE + "/account.pwdset";
    /** 用户:修改用户名称 */
    public String ACCOUNT_EDITNICKNAME = URL_SERVER_BASE
            + "/account.editnickname";
    /** 用户:修改用户头像 */
    public String ACCOUNT_PROFILEIMAGE = URL_SERVER_BASE
            + "/account.profileimage";
    /** 用户：删除好友 */
    public String ACCOUNT_DELETEFRIEND = URL_SERVER_BASE
            + "/account.deletefriend";
    /** 用户：添加好友 */
    public String ACCOUNT_ADDFRIEND = URL_SERVER_BASE + "/account.addfriend";
    /** 用户：获取空间信息 */
    public String USER_SPACE_INFO = URL_SERVER_BASE + "/user.spaceinfo";
    /** 用户:获取联系人 */
    public String USER_GET_CONTACTS = URL_SERVER_BASE + "/user.getcontacts";
    /** 用户:获取好友列表 */
    public String USER_GET_FRIENDS = URL_SERVER_BASE + "/user.friends";

    /**
     * Built on URL_SERVER, not URL_SERVER_BASE, so with root R it is R/ucenter/friendgroup,
     * outside the /api prefix that its neighbours share.
     */
    public String FRIENDGROUP = URL_SERVER + "/ucenter/friendgroup";//获取另一种好友分组方式

    /** 用户:获取用户信息 */
    public String USER_GET_USERINFO = URL_SERVER_BASE + "/user.getuserinfo";
    /** 用户:获取访客列表 */
    public String USER_GET_GUEST = URL_SERVER_BASE + "/user.guest";
    /** 用户:获取班级列表 */
    public String USER_CLASSES = URL_SERVER_BASE + "/user.getClasses";
    /** 动态：获取好友列表动态 */
    public String URL_FRIEND_DYNAMIC = URL_SERVER_BASE
            + "/friend.getDyncamic";
    /** 动态：获取班级动态 */
    public String URL_CLASS_DYNAMIC = URL_SERVER_BASE + "/class.getDyncamic";
    /** 动态：获取自己动态 */
    public String DYNAMIC_GET = URL_SERVER_BASE + "/dynamic.get";
    /** 留言板：添加留言 */
    public String URL_GUESTBOOK_ADD = URL_SERVER_BASE + "/guestbook.add";
    /** 留言板:获取留言列表 */
    public String URL_GUESTBOOK_GET = URL_SERVER_BASE + "/guestbook.get";
    /** 家园博客 ： 获取博客详情 */
    public String URL_BLOG_DETAIL = URL_SERVER_BASE + "/blog.get";
    /** 家园博客 ： 获取评论列表 */
    public String URL_BLOG_COMMENTS = URL_SERVER_BASE + "/blog.getcomments";
    /** 家园博客 ： 添加评论列表 */
    public String BLOG_ADD_COMMENT = URL_SERVER_BASE + "/blog.addComment";
    /** 家园博客 ： 转发博客 */
    public String BLOG_FORWARD = URL_SERVER_BASE + "/blog.forward";
    /** 家园博客 ： 分享博客 */
    public String BLOG_SHARE = URL_SERVER_BASE + "/blog.share";
    /** 家园博客 : 博文列表 */
    public String BLOG_LIST = URL_SERVER_BASE + "/blog.getBlogs";
    /** 说说：获取说说详情 */
    public String SHUOSHUO_DETAIL = URL_SERVER_BASE + "/mood.get";
    /** 说说：获取评论列表 */
    public String SHUOSHUO_COMMENTS = URL_SERVER_BASE + "/mood.getcomments";
    /** 说说：添加评论 */
    public String SHUOSHUO_ADD_COMMENT = URL_SERVER_BASE + "/mood.addComment";
    /** 说说：转发 */
    public String SHUOSHUO_FORWARD = URL_SERVER_BASE + "/mood.forward";
    /** 说说：新增说说 */
    public String SHUOSHUO_ADD = URL_SERVER_BASE + "/mood.add";
    /** 说说：说说列表 */
    public String SHUOSHUO_LIST = URL_SERVER_BASE + "/mood.gets";
    /** 家园相册 ： 获取照片列表 */
    public String ALBUM_PHOTOS = URL_SERVER_BASE + "/photo.get";
    /** 家园相册 ： 获取照片评论 */
    public String ALBUM_PHOTO_COMMENTS = URL_SERVER_BASE
            + "/photo.getComments";
    /** 家园相册 ： 添加照片评论 */
    public String PHOTO_ADD_COMMENT = URL_SERVER_BASE + "/photo.addComment";
    /** 家园相册 ： 上传照片 */
    public String PHOTO_UPLOAD = URL_SERVER_BASE + "/photo.upload";
    /** 家园相册 ： 获取相册列表 */
    public String ALBUM_PHOTO_LIST = URL_SERVER_BASE + "/photo.getalbums";
    /** 家园相册 ： 获取照片详情 */
    public String PHOTO_DETAIL = URL_SERVER_BASE + "/photo.getsingle";
    /** 留言板：留言列表 */
    public String LEAVE_MESSAGE_LIST = URL_SERVER_BASE + "/guestbook.gets";
    /** 留言板：回复留言 */
    public String LEAVE_MESSAGE_REPLY = URL_SERVER_BASE
            + "/guestbook.addComment";
    /***** 获取版本信息 ******/
    public String VERSION_INFO = URL_SERVER_BASE + "/queryclientinfo";
    /** 班级留言：留言列表 */
    public String CLASS_MESSAGE = URL_SERVER_BASE + "/mood.getclazzmsg";

    /**
     * The stored path is teacherToParentDial even though the field name says point-to-point, so
     * match on the path string when tracing a request back to this field.
     */
    public String POINTTOPOINTDIAL = URL_SERVER_BASE + "/teacherToParentDial";

    /**
     * Appended directly under /api with no dotted module prefix, unlike the account. and user.
     * families above.
     */
    public String QUERYTEACHERFAMILIARITYNUMBER = URL_SERVER_BASE + "/queryTeacherFamiliarityNumber";

    /**
     * Same undotted form: with root R this resolves to R/api/teacherToFamiliarityNumberDial.
     */
    public String TEACHERTOFAMILIARITYNUMBERDIAL = URL_SERVER_BASE + "/teacherToFamiliarityNumberDial";
    /*************** 无忧互动 **************/
    public String AD_SYNCBUSS = URL_SERVER_BASE + "/SyncBuss.action";
    /**
     * Like AD_SYNCBUSS, this keeps the .action suffix inside the stored string, so the whole
     * address lives in one field.
     */
    public String AD_GETBUSSTYPE = URL_SERVER_BASE + "/GetBussType.action";
    /**
     * Api declares GetOrderType, which returns CheapieOrder items, under the same name as this
     * path.
     */
    public String AD_GETORDERTYPE = URL_SERVER_BASE + "/GetOrderType.action";
    /**
     * Api declares GetRecType, which returns RecType items, under the same name as this path.
     */
    public String AD_GETRECTYPE = URL_SERVER_BASE + "/GetRecType.action";

    /**
     * IM聊天服务器地址
     */
    public static String IM_SERVER = System.getProperty("server.im", "ws://203.0.113.10:8088/im");

    /**
     * 重载服务器配置（当前为空实现）
     */
    public void reloadConfig(String path) {
	}

}
