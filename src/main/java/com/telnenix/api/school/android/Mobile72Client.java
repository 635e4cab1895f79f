/*
 * Wraps a school social-service HTTP API: each method fills a ClientParameters list, sends it as
 * GET or POST, and turns the JSON reply into model objects with one shared Gson. All ordinary
 * calls go through request, which hands the URL, method, parameters and the held access token to
 * Utility.openUrl. The two token methods POST the app key and secret, the credentials and some
 * device details to the token endpoint with no token attached, then keep the Token built from the
 * reply for later calls. Endpoint URLs come from a static Server that every constructor replaces,
 * and the app key and secret are static fields shared by all instances. fetchupdate is the only
 * method that opens its own HttpClient instead of going through Utility.openUrl.
 */
package com.telnenix.api.school.android;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ralsarex.mobile72.gs.data.model.Album;
import com.ralsarex.mobile72.gs.data.model.App;
import com.ralsarex.mobile72.gs.data.model.BBS;
import com.ralsarex.mobile72.gs.data.model.Blog;
import com.ralsarex.mobile72.gs.data.model.CheapieOrder;
import com.ralsarex.mobile72.gs.data.model.Comment;
import com.ralsarex.mobile72.gs.data.model.Dynamic;
import com.ralsarex.mobile72.gs.data.model.FavBox;
import com.ralsarex.mobile72.gs.data.model.Friends;
import com.ralsarex.mobile72.gs.data.model.Group;
import com.ralsarex.mobile72.gs.data.model.LeaveMessage;
import com.ralsarex.mobile72.gs.data.model.Photo;
import com.ralsarex.mobile72.gs.data.model.RecType;
import com.ralsarex.mobile72.gs.data.model.RecvBox;
import com.ralsarex.mobile72.gs.data.model.Result;
import com.ralsarex.mobile72.gs.data.model.ResultError;
import com.ralsarex.mobile72.gs.data.model.SendBox;
import com.ralsarex.mobile72.gs.data.model.ShuoShuo;
import com.ralsarex.mobile72.gs.data.model.SpaceInfo;
import com.ralsarex.mobile72.gs.data.model.User;
import com.ralsarex.mobile72.gs.data.model.UserInfo;
import com.ralsarex.mobile72.gs.util.LogUtil;
import com.ralsarex.mobile72.gs.util.TextUtil;
import com.telnenix.api.school.android.blog.BlogBean;
import com.telnenix.api.school.android.comment.CommentBean;
import com.telnenix.api.school.android.photo.PhotoBean;
import com.telnenix.api.school.android.shuoshuo.ShuoShuoBean;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * Most endpoint methods follow one pattern: build parameters, call get or post, then deserialize
 * with gson. An argument equal to INVALIDATE (-1) means "leave this parameter out", so that the
 * server's default applies.
 */
public class Mobile72Client implements Api {
	/**
	 * Log tag used only by fetchupdate when it logs the raw version-check response.
	 */
	private static final String TAG = "Mobile72Client";
	public static String CLIENT_VERSION = "1.0";
	/**
	 * Static and mutable, so a value set through setupConsumerConfig applies to every instance.
	 * Both token requests send it as client_id.
	 */
	public static String APP_KEY = "YOUR_APP_KEY";
	public static String APP_KEY_XXT = "a01";
	/**
	 * Sent as client_secret in both token requests, next to APP_KEY.
	 */
	public static String APP_SECRET = "YOUR_APP_SECRET";
	/**
	 * Shared by all instances and null until the first constructor runs. Every instance method
	 * reads its URL fields, so getSERVER returns null before any client exists.
	 */
	private static Server mServer = null;

	/**
	 * The naming policy maps a Java field such as userName to the JSON key user_name. Date fields
	 * are parsed with the pattern yyyy-MM-dd HH:mm:ss. Gson instances are thread-safe, so one
	 * static instance serves every call.
	 */
	private static final Gson gson =
			new GsonBuilder()
					.setFieldNamingPolicy(
							FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
					.setDateFormat("yyyy-MM-dd HH:mm:ss").create();

	/**
	 * Passed to Utility.openUrl on every get and post. The token methods replace it, and it stays
	 * null until a token is given or obtained.
	 */
	private Token mAccessToken = null;
	/**
	 * Sentinel for omitted parameters. When it is compared with a long argument, Java widens it,
	 * so a classId or ownerId of -1L also counts as omitted.
	 */
	private int INVALIDATE = -1;

	public Mobile72Client() {
		Utility.setRequestHeader("Accept-Encoding", "gzip");
		// Each new client creates a fresh Server. Any Server installed earlier through setSERVER
		// is therefore discarded as soon as another instance is constructed.
		mServer = new Server();
	}

	/**
	 * Get Token after successfully Auth
	 * @param token
	 */
	public Mobile72Client(Token token) {
		// this() must run first so that the gzip header and the shared Server are set before the
		// token is stored.
		this();
		mAccessToken = token;
	}

	/**
	 * Returns the same field as getAccessToken. The two getters are interchangeable.
	 */
	public Token getOAuthToken() {
		return mAccessToken;
	}

	/**
	 * Writes the static key and secret, so all instances, and every later token request, use the
	 * new pair.
	 */
	public void setupConsumerConfig(String consumer_key, String consumer_secret) {
		APP_KEY = consumer_key;
		APP_SECRET = consumer_secret;
	}

	public static String getAppKey() {
		return APP_KEY;
	}

	public static String getAppSecret() {
		return APP_SECRET;
	}

	/**
	 * Returns null if no Mobile72Client has been constructed yet and setSERVER has not been
	 * called.
	 */
	public static Server getSERVER() {
		return mServer;
	}

	public static void setSERVER(Server sERVER) {
		mServer = sERVER;
	}

	public Token getAccessToken() {
		return mAccessToken;
	}

	public void setAccessToken(Token token) {
		mAccessToken = token;
	}

	/**
	 * Shorthand for a GET with an empty parameter list, for endpoints that take no arguments.
	 */
	public String get(Context context, String url) throws ClientException {
		return get(context, url, new ClientParameters());
	}

	public String get(Context context, String url, ClientParameters params)
			throws ClientException {
		return request(context, url, params, "GET");
	}

	/**
	 * Every get and post funnels through here, so the current mAccessToken is attached to each
	 * such call. Any ClientException from openUrl reaches the caller unchanged.
	 */
	public String request(Context context, String url, ClientParameters params,
			String httpMethod) throws ClientException {
		return Utility.openUrl(context, url, httpMethod, params,
				mAccessToken);
	}

	public String post(Context context, String url, ClientParameters params)
			throws ClientException {
		return request(context, url, params, "POST");
	}

	public String post(Context context, String url) throws ClientException {
		return post(context, url, new ClientParameters());
	}

	/**
	 * Trades a refresh token for a new access token. It sends the same device fields as password
	 * login. Unlike getOAuth2AccessToken, it builds a Token from the reply without first checking
	 * whether the reply is empty.
	 */
	public Token refreshOAuth2AccessToken(Context context, String refresh_token)
			throws ClientException {
		ClientParameters params = new ClientParameters();
		params.add("grant_type", "refresh_token");
		params.add("refresh_token", refresh_token);
		params.add("client_id", APP_KEY);
		params.add("client_secret", APP_SECRET);
		// getDeviceId needs the phone-state permission at runtime, and its value is sent as
		// login_imei.
		TelephonyManager mTm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = mTm.getDeviceId();
		String phone_model = Build.MODEL;
		// Build.VERSION.SDK is the platform API level as a string, for example "19", and is sent
		// as phone_system.
		String phone_system = Build.VERSION.SDK;
		// login_key is the current local time as fourteen digits, year through seconds, in the
		// device's default time zone.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		// A fixed literal sent as origin. getOAuth2AccessToken builds the identical value, so any
		// change must be made in both places.
		String origin = "p01" + "a01" + "v1.2.0";
		params.add("origin", origin);

		params.add("phone_model", phone_model);
		params.add("phone_system", phone_system);
		params.add("login_imei", imei);
		params.add("login_key", str);
		// Passes a null token because this request is how a token is obtained, not one that
		// carries it.
		String rlt = Utility.openUrl(context, mServer.URL_OAUTH_TOKEN, "POST",
				params, null);
		// If openUrl throws, this line is never reached and the previous token stays in place.
		mAccessToken = new Token(rlt);
		return mAccessToken;
	}

	/**
	 * Password login: the token request also carries grant_type "password", scope "code", the
	 * client credentials and the device details. The returned Token is the one used by every later
	 * call.
	 */
	public Token getOAuth2AccessToken(Context context, String username,
			String password) throws ClientException {
		ClientParameters params = new ClientParameters();
		params.add("username", username);
		params.add("password", password);
		params.add("grant_type", "password");
		params.add("scope", "code");
		params.add("client_id", APP_KEY);
		params.add("client_secret", APP_SECRET);
		TelephonyManager mTm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = mTm.getDeviceId();
		String phone_model = Build.MODEL;
		String phone_system = Build.VERSION.SDK;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		String origin = "p01" + "a01" + "v1.2.0";
		params.add("origin", origin);
		params.add("phone_model", phone_model);
		params.add("phone_system", phone_system);
		params.add("login_imei", imei);
		params.add("login_key", str);

		String rlt = Utility.openUrl(context, mServer.URL_OAUTH_TOKEN, "POST",
				params, null);
		// On an empty reply the earlier token is kept and returned. That may be null on a first
		// login, so callers should check the result.
		if (!TextUtils.isEmpty(rlt)) {
			mAccessToken = new Token(rlt);
		}

		return mAccessToken;
	}

	@Override
	public User getUser(Context context) throws ClientException {
		// Fetches the logged-in account with no parameters. The reply is mapped straight onto
		// User.
		String json = get(context, mServer.ACCOUNT_GETLOGGEDINUSER);
		return gson.fromJson(json, User.class);
	}

	/**
	 * Gets received messages for a month. The TypeToken asks for a Collection, and Gson builds an
	 * ArrayList for that interface, which is what lets the result be returned as a List.
	 */
	@Override
	public List<RecvBox> getRecvBox(Context context, String month,
			int queryType, long maxmsgid) throws ClientException {
		ClientParameters params = new ClientParameters();
		params.add("month", month);
		params.add("query_type", String.valueOf(queryType));
		params.add("maxmsgid", String.valueOf(maxmsgid));
		String json = get(context, mServer.URL_GET_RECVBOX, params);
		java.lang.reflect.Type collectionType = new TypeToken<Collection<RecvBox>>() {
		}.getType();
		return gson.fromJson(json, collectionType);
	}

	@Override
	public List<SendBox> getSendBox(Context context, String month,
			int queryType, long maxmsgid) throws ClientException {
		// Same query shape as getRecvBox (month, query_type, maxmsgid), sent to the sent-box
		// endpoint instead.
		ClientParameters params = new ClientParameters();
		params.add("month", month);
		params.add("query_type", String.valueOf(queryType));
		params.add("maxmsgid", String.valueOf(maxmsgid));
		String json = get(context, mServer.URL_GET_SENDBOX, params);
		java.lang.reflect.Type collectionType = new TypeToken<Collection<SendBox>>() {
		}.getType();
		return gson.fromJson(json, collectionType);
	}

	@Override
	public List<FavBox> getFavBox(Context context, int page_size,
			int queryType, long maxid) throws ClientException {
		// Pages favourites by page_size and maxid rather than by month.
		ClientParameters params = new ClientParameters();
		params.add("page_size", String.valueOf(page_size));
		params.add("query_type", String.valueOf(queryType));
		params.add("maxid", String.valueOf(maxid));
		String json = get(context, mServer.URL_GET_FAVBOX, params);
		java.lang.reflect.Type collectionType = new TypeToken<Collection<FavBox>>() {
		}.getType();
		return gson.fromJson(json, collectionType);
	}

	@Override
	public Result sendSMS(Context context, int receiverType,
			String receiverIds, String content, int msg_type, Long msg_id)
			throws ClientException {
		// msg_id is a boxed Long, so String.valueOf turns a null value into the text "null" rather
		// than leaving the parameter out.
		ClientParameters params = new ClientParameters();
		params.add("receiver_type", String.valueOf(receiverType));
		params.add("receiver_ids", receiverIds);
		params.add("content", content);
		params.add("msg_type", String.valueOf(msg_type));
		params.add("msg_id", String.valueOf(msg_id));
		String json = post(context, mServer.URL_SEND_SMS, params);
		return gson.fromJson(json, Result.class);
	}

	@Override
	public Result addSMSFav(Context context, long msg_id, int msg_type,
			String send_id, String send_name, String send_content,
			String send_date, long student_id) throws ClientException {

		// All seven fields are always sent. The numeric ones are converted with String.valueOf,
		// for example msg_id 42 becomes "42".
		ClientParameters params = new ClientParameters();
		params.add("msg_id", String.valueOf(msg_id));
		params.add("msg_type", String.valueOf(msg_type));
		params.add("send_id", send_id);
		params.add("send_name", send_name);
		params.add("send_content", send_content);
		params.add("send_date", send_date);
		params.add("student_id", String.valueOf(student_id));
		String json = post(context, mServer.URL_SMS_ADDFAV, params);
		return gson.fromJson(json, Result.class);
	}

	@Override
	public Result addGuestBook(Context context, long userid, String content)
			throws ClientException {
		ClientParameters params = new ClientParameters();
		params.add("userid", String.valueOf(userid));
		params.add("content", content);
		String json = post(context, mServer.URL_GUESTBOOK_ADD, params);
		// TypeToken<Result> resolves to the same type as Result.class. Nothing here needs generic
		// capture.
		java.lang.reflect.Type collectionType = new TypeToken<Result>() {
		}.getType();
		return gson.fromJson(json, collectionType);
	}

	@Override
	public List<BBS> getGuestBook(Context context, long classid, int page)
			throws ClientException {
		// The argument classid is sent under the key class_id, and page is always included.
		ClientParameters params = new ClientParameters();
		params.add("class_id", String.valueOf(classid));
		params.add("page", String.valueOf(page));
		java.lang.reflect.Type collectionType = new TypeToken<Collection<BBS>>() {
		}.getType();
		return gson.fromJson(
				get(context, mServer.URL_GUESTBOOK_GET, params), collectionType);
	}

	public List<Dynamic> getFriendDynamic(Context context)
			throws ClientException {
		// Defaults to type 0 and leaves out both page and count.
		return getFriendDynamic(context, 0, INVALIDATE, INVALIDATE);
	}

	public List<Dynamic> getFriendDynamic(Context context, int page)
			throws ClientException {
		// For example, page 2 sends type=0&page=2 and no count.
		return getFriendDynamic(context, 0, page, INVALIDATE);
	}

	@Override
	public List<Dynamic> getFriendDynamic(Context context, int type, int page,
			int count) throws ClientException {
		ClientParameters params = new ClientParameters();
		// type is always sent, while page and count are added only when they differ from -1.
		params.add("type", String.valueOf(type));
		if (page != INVALIDATE)
			params.add("page", String.valueOf(page));

		if (count != INVALIDATE)
			params.add("count", String.valueOf(count));
		String json = get(context, mServer.URL_FRIEND_DYNAMIC, params);
		java.lang.reflect.Type collectionType = new TypeToken<Collection<Dynamic>>() {
		}.getType();
		return gson.fromJson(json, collectionType);
	}

	public List<Dynamic> getClassDynamic(Context context, long classId)
			throws ClientException {
		// Passes a real class id with page and count left out.
		return getClassDynamic(context, classId, 0, INVALIDATE, INVALIDATE);
	}

	/**
	 * Overload resolution matters here: getClassDynamic(ctx, 5) with an int argument lands in this
	 * page overload and sends no clazz_id, whereas a long argument picks the classId overload.
	 */
	public List<Dynamic> getClassDynamic(Context context, int page)
			throws ClientException {
		return getClassDynamic(context, INVALIDATE, 0, page, INVALIDATE);
	}



	public List<Dynamic> getClassDynamic(Context context)
			throws ClientException {
		// Sends only type=0, so the server chooses the class, page and count.
		return getClassDynamic(context, INVALIDATE, 0, INVALIDATE, INVALIDATE);
	}



	public List<Dynamic> getClassDynamic(Context context, long classId, int page)
			throws ClientException {
		return getClassDynamic(context, classId, 0, page, INVALIDATE);
	}

	/**
	 * clazz_id, page and count are each left out when they equal -1. type is always sent.
	 */
	@Override
	public List<Dynamic> getClassDynamic(Context context, long classId,
			int type, int page, int count) throws ClientException {
		ClientParameters params = new ClientParameters();
		params.add("type", String.valueOf(type));
		if (classId != INVALIDATE)
			params.add("clazz_id", String.valueOf(classId));
		if (page != INVALIDATE)
			params.add("page", String.valueOf(page));

		if (count != INVALIDATE)
			params.add("count", String.valueOf(count));
		String json = get(context, mServer.URL_CLASS_DYNAMIC, params);
		java.lang.reflect.Type collectionType = new TypeToken<Collection<Dynamic>>() {
		}.getType();
		return gson.fromJson(json, collectionType);
	}

	public Blog getBlogDetail(Context context, long blogId)
			throws ClientException {
		// Omits uid by passing INVALIDATE as the owner.
		return getBlogDetail(context, INVALIDATE, blogId);
	}

	@Override
	public Blog getBlogDetail(Context context, long ownerId, long blogId)
			throws ClientException {
		ClientParameters params = new ClientParameters();
		params.add("blog_id", String.valueOf(blogId));

		// uid is sent only for a real owner id, so -1 asks for the blog without an owner filter.
		if (ownerId != INVALIDATE) {
			params.add("uid", String.valueOf(ownerId));
		}

		String json = get(context, mServer.URL_BLOG_DETAIL, params);
		java.lang.reflect.Type collectionType = new TypeToken<Blog>() {
		}.getType();
		return gson.fromJson(json, collectionType);
	}

	/**
	 * The count argument is sent under the key page_size, not count.
	 */
	@Override
	public List<Comment> getBlogComments(Context context, long blogId,
			int page, int count) throws ClientException {
		ClientParameters params = new ClientParameters();
		params.add("blog_id", String.valueOf(blogId));

		if (page != INVALIDATE) {
			params.add("page", String.valueOf(page));
		}
		if (count != INVALIDATE) {
			params.add("page_size", String.valueOf(count));
		}
		String json = get(context, mServer.URL_BLOG_COMMENTS, params);
		java.lang.reflect.Type collectionType = new TypeToken<Collection<Comment>>() {
		}.getType();
		return gson.fromJson(json, collectionType);
	}

	public List<Comment> getBlogComments(Context context, long blogId, int page)
			throws ClientException {
		// Leaves out page_size so that the server's default page size applies.
		return getBlogComments(context, blogId, page, INVALIDATE);
	}

	@Override
	public Result addBlogComment(Context context, long ownerId, long blogId,
			String content) throws ClientException {
		// Posts the comment body. uid is always sent here, even when it is -1.
		ClientParameters params = new ClientParameters();
		params.add("blog_id", String.valueOf(blogId));
		params.add("content", content);
		params.add("uid", String.valueOf(ownerId));
		String json = post(context, mServer.BLOG_ADD_COMMENT, params);
		java.lang.reflect.Type collectionType = new TypeToken<Result>() {
		}.getType();
		return gson.fromJson(json, collectionType);
	}

	@Override
	public Result forwardBlog(Context context, long ownerId, long blogId)
			throws ClientException {
		ClientParameters params = new ClientParameters();
		params.add("blog_id", String.valueOf(blogId));
		params.add("uid", String.valueOf(ownerId));
		// Sent as a GET even though it changes state. Both ids go in the query.
		String json = get(context, mServer.BLOG_FORWARD, params);
		java.lang.reflect.Type collectionType = new TypeToken<Result>() {
		}.getType();
		return gson.fromJson(json, collectionType);
	}

	@Override
	public Result shareBlog(Context context, long blogId, String content)
			throws ClientException {
		ClientParameters params = new ClientParameters();
		params.add("blog_id", String.valueOf(blogId));
		params.add("content", content);
		// Also a GET, so the share text travels as a query parameter.
		String json = get(context, mServer.BLOG_SHARE, params);
		java.lang.reflect.Type collectionType = new TypeToken<Result>() {
		}.getType();
		return gson.fromJson(json, collectionType);
	}

	@Override
	public ShuoShuo getShuoShuo(Context context, long ssId)
			throws ClientException {
		ClientParameters params = new ClientParameters();
		// The ShuoShuo entry is identified by the single key id.
		params.add("id", String.valueOf(ssId));
		String json = get(context, mServer.SHUOSHUO_DETAIL, params);
		java.lang.reflect.Type collectionType = new TypeToken<ShuoShuo>() {
		}.getType();
		return gson.fromJson(json, collectionType);
	}

	@Override
	public List<Comment> getSSComments(Context context, long ssId, int page)
			throws ClientException {
		// Unlike shuoShuoComments, this variant sends no appid.
		ClientParameters params = new ClientParameters();
		params.add("id", String.valueOf(ssId));
		params.add("page", String.valueOf(page));
		String json = get(context, mServer.SHUOSHUO_COMMENTS, params);
		java.lang.reflect.Type collectionType = new TypeToken<Collection<Comment>>() {
		}.getType();
		return gson.fromJson(json, collectionType);
	}

	@Override
	public Result addSSComment(Context context, long ownerId, long ssId,
			String content, long appId) throws ClientException {
		// appid is sent together with the entry id, owner and text. The request is a POST.
		ClientParameters params = new ClientParameters();
		params.add("id", String.valueOf(ssId));
		params.add("content", content);
		params.add("uid", String.valueOf(ownerId));
		params.add("appid", String.valueOf(appId));
		String json = post(context, mServer.SHUOSHUO_ADD_COMMENT, params);
		java.lang.reflect.Type collectionType = new TypeToken<Result>() {
		}.getType();
		return gson.fromJson(json, collectionType);
	}

	@Override
	public Result forwardSS(Context context, String content)
			throws ClientException {
		ClientParameters params = new ClientParameters();
		// String.valueOf turns a null content into the text "null", so the key is always present.
		params.add("content", String.valueOf(content));
		String json = post(context, mServer.SHUOSHUO_FORWARD, params);
		java.lang.reflect.Type collectionType = new TypeToken<Result>() {
		}.getType();
		return gson.fromJson(json, collectionType);
	}

	@Override
	public Result addMood(Context context, String content)
			throws ClientException {
		ClientParameters params = new ClientParameters();
		// Posts a new mood entry whose only parameter is content.
		params.add("content", content);
		String json = post(context, mServer.SHUOSHUO_ADD, params);
		java.lang.reflect.Type collectionType = new TypeToken<Result>() {
		}.getType();
		return gson.fromJson(json, collectionType);
	}

	@Override
	public List<Photo> getAlbumPhotos(Context context, long ownerId, long aId,
			int page, String pids) throws ClientException {
		// pids is added as given, and all four keys are always sent.
		ClientParameters params = new ClientParameters();
		params.add("aid", String.valueOf(aId));
		params.add("uid", String.valueOf(ownerId));
		params.add("page", String.valueOf(page));
		params.add("pids", pids);
		String json = get(context, mServer.ALBUM_PHOTOS, params);
		java.lang.reflect.Type collectionType = new TypeToken<Collection<Photo>>() {
		}.getType();
		return gson.fromJson(json, collectionType);
	}

	@Override
	public List<Comment> getPhotoComments(Context context, long ownerId,
			long photo_id, int page) throws ClientException {
		// photo_id, uid and page are always sent. The reply becomes a list of Comment.
		ClientParameters params = new ClientParameters();
		params.add("photo_id", String.valueOf(photo_id));
		params.add("uid", String.valueOf(ownerId));
		params.add("page", String.valueOf(page));
		String json = get(context, mServer.ALBUM_PHOTO_COMMENTS, params);
		java.lang.reflect.Type collectionType = new TypeToken<Collection<Comment>>() {
		}.getType();
		return gson.fromJson(json, collectionType);
	}

	@Override
	public Result addPhotoComment(Context context, long ownerId,
			long photo_id, String content) throws ClientException {
		// Adding a photo comment uses GET, so the text goes in the query.
		ClientParameters params = new ClientParameters();
		params.add("photo_id", String.valueOf(photo_id));
		params.add("uid", String.valueOf(ownerId));
		params.add("content", content);
		String json = get(context, mServer.PHOTO_ADD_COMMENT, params);
		java.lang.reflect.Type collectionType = new TypeToken<Result>() {
		}.getType();
		return gson.fromJson(json, collectionType);
	}

	@Override
	public Result uploadPhoto(Context context, String caption, long album_id,
			String picname) throws ClientException {
		ClientParameters params = new ClientParameters();
		params.add("caption", caption);
		// pic is added only for a non-null name, so a caption-only request has no pic key.
		// album_id is always sent.
		if (picname != null)
			params.add("pic", picname);
		params.add("album_id", String.valueOf(album_id));
		String json = post(context, mServer.PHOTO_UPLOAD, params);
		java.lang.reflect.Type collectionType = new TypeToken<Result>() {
		}.getType();
		return gson.fromJson(json, collectionType);
	}

	@Override
	public List<Group> getContacts(Context context) throws ClientException {
		// Empty parameter list: the contacts come back grouped as Group objects.
		ClientParameters params = new ClientParameters();
		java.lang.reflect.Type collectionType = new TypeToken<Collection<Group>>() {
		}.getType();
		return gson.fromJson(
				get(context, mServer.USER_GET_CONTACTS, params), collectionType);
	}

	@Override
	public SpaceInfo getUserSpaceInfo(Context context, long userId)
			throws ClientException {
		ClientParameters params = new ClientParameters();
		// The user is identified by user_id, and the reply maps onto SpaceInfo.
		params.add("user_id", String.valueOf(userId));
		String json = get(context, mServer.USER_SPACE_INFO, params);
		java.lang.reflect.Type collectionType = new TypeToken<SpaceInfo>() {
		}.getType();
		return gson.fromJson(json, collectionType);
	}

	@Override
	public List<User> getfriends(Context context, long userId, int page,
			int pagesize) throws ClientException {
		ClientParameters params = new ClientParameters();
		// The page size goes under pagesize, not page_size as in the blog comment calls.
		params.add("user_id", String.valueOf(userId));
		params.add("page", String.valueOf(page));
		params.add("pagesize", String.valueOf(pagesize));
		String json = get(context, mServer.USER_GET_FRIENDS, params);
		java.lang.reflect.Type collectionType = new TypeToken<Collection<User>>() {
		}.getType();
		return gson.fromJson(json, collectionType);
	}

	@Override
	public List<User> getguests(Context context, long userId, int page,
			int pagesize) throws ClientException {
		ClientParameters params = new ClientParameters();
		// Same parameters as getfriends, sent to the guest endpoint.
		params.add("user_id", String.valueOf(userId));
		params.add("page", String.valueOf(page));
		params.add("pagesize", String.valueOf(pagesize));
		String json = get(context, mServer.USER_GET_GUEST, params);
		java.lang.reflect.Type collectionType = new TypeToken<Collection<User>>() {
		}.getType();
		return gson.fromJson(json, collectionType);
	}

	@Override
	public UserInfo getUserInfo(Context context, long userId)
			throws ClientException {
		ClientParameters params = new ClientParameters();
		// A single user_id parameter, with the reply parsed as UserInfo.
		params.add("user_id", String.valueOf(userId));
		java.lang.reflect.Type collectionType = new TypeToken<UserInfo>() {
		}.getType();
		return gson.fromJson(
				get(context, mServer.USER_GET_USERINFO, params), collectionType);
	}

	@Override
	public Result feedback(Context context, String content)
			throws ClientException {
		ClientParameters params = new ClientParameters();
		// Posts free-text feedback and expects a generic Result.
		params.add("content", content);
		return gson.fromJson(
				post(context, mServer.ACCOUNT_FEEDBACK, params),
				new TypeToken<Result>() {
				}.getType());
	}

	@Override
	public ResultError pwdset(Context context, String original_pwd,
			String new_pwd) throws ClientException {
		// The password change is parsed into ResultError rather than Result. Both passwords go in
		// the POST body.
		ClientParameters params = new ClientParameters();
		params.add("original_pwd", original_pwd);
		params.add("new_pwd", new_pwd);
		return gson.fromJson(
				post(context, mServer.ACCOUNT_PWDSET, params),
				new TypeToken<ResultError>() {
				}.getType());
	}

	@Override
	public Result addfriend(Context context, long user_id)
			throws ClientException {
		ClientParameters params = new ClientParameters();
		// Adding a friend uses GET with user_id.
		params.add("user_id", String.valueOf(user_id));
		return gson.fromJson(
				get(context, mServer.ACCOUNT_ADDFRIEND, params),
				new TypeToken<Result>() {
				}.getType());
	}

	@Override
	public Result deletefriend(Context context, long user_id)
			throws ClientException {
		ClientParameters params = new ClientParameters();
		// Same shape as addfriend, sent to the delete endpoint.
		params.add("user_id", String.valueOf(user_id));
		return gson.fromJson(
				get(context, mServer.ACCOUNT_DELETEFRIEND, params),
				new TypeToken<Result>() {
				}.getType());
	}

	@Override
	public Result editnickname(Context context, String nickname)
			throws ClientException {
		ClientParameters params = new ClientParameters();
		// Posts the new nickname as the only parameter.
		params.add("nickname", nickname);
		return gson.fromJson(
				post(context, mServer.ACCOUNT_EDITNICKNAME, params),
				new TypeToken<Result>() {
				}.getType());
	}

	@Override
	public Result profileimage(Context context, String filename)
			throws ClientException {

		ClientParameters params = new ClientParameters();
		// Only the file name is placed under pic. The request then goes through the usual post
		// path.
		params.add("pic", filename);
		return gson.fromJson(
				post(context, mServer.ACCOUNT_PROFILEIMAGE, params),
				new TypeToken<Result>() {
				}.getType());
	}

	@Override
	public void msgstatus(Context context) throws ClientException {
	}

	/**
	 * Checks for an app update outside Utility.openUrl, using a fresh HttpClient per call. params
	 * is appended after "?" unchanged, so the caller must supply an already-encoded query. For
	 * example "a=1" gives VERSION_INFO?a=1. A non-200 status returns null.
	 */
	public App fetchupdate(Context context, String params)
			throws ClientException {
		HttpClient client = Utility.getNewHttpClient(context);
		HttpGet getMethod = new HttpGet(mServer.VERSION_INFO + "?" + params);
		String result = "";
		try {
			getMethod.setHeader("User-Agent", Utility.USER_AGENT);
			// Both the connect timeout and the read timeout are 15000 ms, set on this client only.
			client.getParams().setIntParameter("http.connection.timeout", 15000);
			client.getParams().setIntParameter("http.socket.timeout", 15000);
			HttpResponse httpResponse = client.execute(getMethod);
			StatusLine status = httpResponse.getStatusLine();
			int statusCode = status.getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				result = Utility.read(httpResponse);

				LogUtil.d(TAG, result);
				// Throwing here lands in the catch below, so the caller sees it as the cause of a
				// "retrive url error" ClientException.
				if (!TextUtil.isjsonstring(result)) {
					throw new ClientException("get response error", statusCode);
				}
			} else {
				return null;
			}
		} catch (Exception e) {
			throw new ClientException("retrive url error", e);
		} finally {
			// Runs on every path, including the null return. It releases the connection after the
			// body has already been read.
			getMethod.abort();
		}
		java.lang.reflect.Type collectionType = new TypeToken<App>() {
		}.getType();
		// Parsing happens only once result holds text that passed the JSON check.
		return gson.fromJson(result, collectionType);
	}

	@Override
	public List<Blog> getBlogs(Context context, long ownerId, int page, int count)
			throws ClientException {
		ClientParameters params = new ClientParameters();
		// The owner goes under owner_id here, whereas the blog detail and comment calls use uid.
		params.add("owner_id", String.valueOf(ownerId));
		params.add("page", String.valueOf(page));
		params.add("count", String.valueOf(count));
		String json = get(context, mServer.BLOG_LIST, params);
		java.lang.reflect.Type collectionType = new TypeToken<Collection<Blog>>() {
		}.getType();
		return gson.fromJson(json, collectionType);
	}

	@Override
	public List<ShuoShuo> getShuoShuoList(Context context, long ownerId,
			int page, int count) throws ClientException {
		ClientParameters params = new ClientParameters();
		// The same owner argument is sent as user_id for this list.
		params.add("user_id", String.valueOf(ownerId));
		params.add("page", String.valueOf(page));
		params.add("count", String.valueOf(count));
		String json = get(context, mServer.SHUOSHUO_LIST, params);
		java.lang.reflect.Type collectionType = new TypeToken<Collection<ShuoShuo>>() {
		}.getType();
		return gson.fromJson(json, collectionType);
	}

	@Override
	public List<LeaveMessage> getLeaveMessages(Context context, long userId,
			int page, int count) throws ClientException {
		ClientParameters params = new ClientParameters();
		// Here the user is sent as uid, with page and count always included.
		params.add("uid", String.valueOf(userId));
		params.add("page", String.valueOf(page));
		params.add("count", String.valueOf(count));
		String json = get(context, mServer.LEAVE_MESSAGE_LIST, params);
		java.lang.reflect.Type collectionType = new TypeToken<Collection<LeaveMessage>>() {
		}.getType();
		return gson.fromJson(json, collectionType);
	}

	@Override
	public Result replyMessage(Context context, ClientParameters params)
			throws ClientException {

		// The caller builds the whole parameter set. It is passed through unchanged on a GET.
		String json = get(context, mServer.LEAVE_MESSAGE_REPLY, params);
		java.lang.reflect.Type collectionType = new TypeToken<Result>() {
		}.getType();
		return gson.fromJson(json, collectionType);
	}

	@Override
	public List<Album> getAlbums(Context context, ClientParameters params)
			throws ClientException {
		// The caller supplies every parameter, and the reply becomes a list of Album.
		String json = get(context, mServer.ALBUM_PHOTO_LIST, params);
		java.lang.reflect.Type collectionType = new TypeToken<Collection<Album>>() {
		}.getType();
		return gson.fromJson(json, collectionType);
	}

	@Override
	public List<Dynamic> getDynamic(Context context, ClientParameters params)
			throws ClientException {
		// Same pass-through style as getAlbums, parsed into Dynamic items.
		String json = get(context, mServer.DYNAMIC_GET, params);
		java.lang.reflect.Type collectionType = new TypeToken<Collection<Dynamic>>(){
		}.getType();
		return gson.fromJson(json,collectionType);
	}

	public BlogBean blogDetail(Context context, long blogId)
			throws ClientException {
		// Omits uid by passing INVALIDATE as the owner.
		return blogDetail(context, INVALIDATE, blogId);
	}

	@Override
	public BlogBean blogDetail(Context context, long ownerId, long blogId)
			throws ClientException {
		// Same request as getBlogDetail, but the reply is mapped onto BlogBean instead of Blog.
		ClientParameters params = new ClientParameters();
		params.add("blog_id", String.valueOf(blogId));

		if (ownerId != INVALIDATE) {
			params.add("uid", String.valueOf(ownerId));
		}

		String json = get(context, mServer.URL_BLOG_DETAIL, params);
		java.lang.reflect.Type collectionType = new TypeToken<BlogBean>() {
		}.getType();
		return gson.fromJson(json, collectionType);
	}

	/**
	 * Mirrors getBlogComments, including the count-to-page_size mapping, but returns CommentBean
	 * items.
	 */
	@Override
	public List<CommentBean> blogComments(Context context, long blogId,
			int page, int count) throws ClientException {
		ClientParameters params = new ClientParameters();
		params.add("blog_id", String.valueOf(blogId));

		if (page != INVALIDATE) {
			params.add("page", String.valueOf(page));
		}
		if (count != INVALIDATE) {
			params.add("page_size", String.valueOf(count));
		}
		String json = get(context, mServer.URL_BLOG_COMMENTS, params);
		java.lang.reflect.Type collectionType = new TypeToken<Collection<CommentBean>>() {
		}.getType();
		return gson.fromJson(json, collectionType);
	}

	public List<CommentBean> blogComments(Context context, long blogId, int page)
			throws ClientException {
		// Leaves out page_size.
		return blogComments(context, blogId, page, INVALIDATE);

	}

	@Override
	public ShuoShuoBean shuoShuoDetail(Context context, long ssId)
			throws ClientException {
		ClientParameters params = new ClientParameters();
		params.add("id", String.valueOf(ssId));
		// Same endpoint as getShuoShuo, parsed into ShuoShuoBean.
		String json = get(context, mServer.SHUOSHUO_DETAIL, params);
		java.lang.reflect.Type collectionType = new TypeToken<ShuoShuoBean>() {
		}.getType();
		return gson.fromJson(json, collectionType);
	}

	@Override
	public List<CommentBean> shuoShuoComments(Context context, long ssId,
			int page, long appId) throws ClientException {
		// Sends appid, which getSSComments leaves out, and returns CommentBean items.
		ClientParameters params = new ClientParameters();
		params.add("id", String.valueOf(ssId));
		params.add("page", String.valueOf(page));
		params.add("appid", String.valueOf(appId));
		String json = get(context, mServer.SHUOSHUO_COMMENTS, params);
		java.lang.reflect.Type collectionType = new TypeToken<Collection<CommentBean>>() {
		}.getType();
		return gson.fromJson(json, collectionType);
	}

	@Override
	public List<CommentBean> photoComments(Context context, long ownerId,
			long photo_id, int page) throws ClientException {
		// Mirrors getPhotoComments, with CommentBean as the element type.
		ClientParameters params = new ClientParameters();
		params.add("photo_id", String.valueOf(photo_id));
		params.add("uid", String.valueOf(ownerId));
		params.add("page", String.valueOf(page));
		String json = get(context, mServer.ALBUM_PHOTO_COMMENTS, params);
		java.lang.reflect.Type collectionType = new TypeToken<Collection<CommentBean>>() {
		}.getType();
		return gson.fromJson(json, collectionType);
	}

	@Override
	public List<PhotoBean> albumPhotos(Context context, long ownerId, long aId,
			int page, String pids) throws ClientException {
		// Mirrors getAlbumPhotos, producing PhotoBean items.
		ClientParameters params = new ClientParameters();
		params.add("aid", String.valueOf(aId));
		params.add("uid", String.valueOf(ownerId));
		params.add("page", String.valueOf(page));
		params.add("pids", pids);
		String json = get(context, mServer.ALBUM_PHOTOS, params);
		java.lang.reflect.Type collectionType = new TypeToken<Collection<PhotoBean>>() {
		}.getType();
		return gson.fromJson(json, collectionType);
	}

	@Override
	public PhotoBean photoSingle(Context context, long pid)
			throws ClientException {
		// Fetches one photo by pid.
		ClientParameters params = new ClientParameters();
		params.add("pid", String.valueOf(pid));
		String json = get(context, mServer.PHOTO_DETAIL, params);
		java.lang.reflect.Type collectionType = new TypeToken<PhotoBean>() {
		}.getType();
		return gson.fromJson(json, collectionType);
	}

	@Override
	public ShuoShuoBean classMessageDetail(Context context, long msgId,
			long clazzId) throws ClientException {
		// clazz_id is always sent, and the reply reuses the ShuoShuoBean shape.
		ClientParameters params = new ClientParameters();
		params.add("id", String.valueOf(msgId));
		params.add("clazz_id", String.valueOf(clazzId));
		String json = get(context, mServer.CLASS_MESSAGE, params);
		java.lang.reflect.Type collectionType = new TypeToken<ShuoShuoBean>() {
		}.getType();
		return gson.fromJson(json,collectionType);
	}

	@Override
	public List<RecType> GetRecType(Context context) throws ClientException {
		// A POST with an empty parameter list.
		String json = post(context, mServer.AD_GETRECTYPE);
		java.lang.reflect.Type collectionType = new TypeToken<Collection<RecType>>() {
		}.getType();
		return gson.fromJson(json, collectionType);
	}

	@Override
	public Result SyncBuss(Context context, int flag, String dn,
			long recType, String busType) throws ClientException {
		// These keys use camelCase (recType, busType), unlike the underscore style of most other
		// calls.
		ClientParameters params = new ClientParameters();
		params.add("flag", String.valueOf(flag));
		params.add("dn", dn);
		params.add("recType", String.valueOf(recType));
		params.add("busType", busType);
		String json = post(context, mServer.AD_SYNCBUSS,params);
		return gson.fromJson(json, Result.class);
	}

	@Override
	public List<CheapieOrder> GetOrderType(Context context)
			throws ClientException {
		// A GET with no parameters, parsed into a list of CheapieOrder.
		String json = get(context, mServer.AD_GETORDERTYPE);
		java.lang.reflect.Type collectionType = new TypeToken<Collection<CheapieOrder>>() {
		}.getType();
		return gson.fromJson(json, collectionType);
	}

	@Override
	public Result PointToPointDial(Context context, String dstdn,
			String studentid) throws ClientException {
		// Both values are passed as strings exactly as given.
		ClientParameters params = new ClientParameters();
		params.add("dstdn", dstdn);
		params.add("studentid", studentid);
		String json = post(context, mServer.POINTTOPOINTDIAL, params);
		return gson.fromJson(json, Result.class);
	}

	@Override
	public Result TeacherToFamiliarityNumberDial(Context context, String dstdn)
			throws ClientException {
		// A single dstdn parameter, sent as a POST.
		ClientParameters params = new ClientParameters();
		params.add("dstdn", dstdn);
		String json = post(context, mServer.TEACHERTOFAMILIARITYNUMBERDIAL, params);
		return gson.fromJson(json, Result.class);
	}

	@Override
	public List<User> QueryTeacherFamiliarityNumber(Context context)
			throws ClientException {
		// Callers must handle a null result. Because the check runs on the whole text, the word
		// "result" anywhere in the body takes the null path.
		String json = get(context, mServer.QUERYTEACHERFAMILIARITYNUMBER);
		// a body carrying "result" is a status reply, not a user list
		if (json.contains("result")) {
			return null;
		}
		java.lang.reflect.Type collectionType = new TypeToken<Collection<User>>() {
		}.getType();
		return gson.fromJson(json, collectionType);
	}

	@Override
	public Friends GetFriendGroup(Context context, long userid)
			throws ClientException {
		ClientParameters params = new ClientParameters();
		// The key is userId in camelCase.
		params.add("userId", String.valueOf(userid));
		String json = get(context, mServer.FRIENDGROUP, params);
		java.lang.reflect.Type collectionType = new TypeToken<Friends>() {
		}.getType();
		// The whole body, values included, is lower-cased before parsing. That makes keys match
		// the lower-case naming policy, but any string field also arrives in lower case.
		return gson.fromJson(json.toLowerCase(),collectionType);
	}


}
