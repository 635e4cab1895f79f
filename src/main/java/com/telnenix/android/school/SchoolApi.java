package com.telnenix.android.school;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.telnenix.android.school.exception.SchoolException;
import com.telnenix.android.school.model.FavoriteSms;
import com.telnenix.android.school.model.Group;
import com.telnenix.android.school.model.Result;
import com.telnenix.android.school.model.School;
import com.telnenix.android.school.model.Sms;
import com.telnenix.android.school.model.VersionInfo;
import com.telnenix.android.school.model._User;
import com.telnenix.android.school.request.AuthenticationRequest;
import com.telnenix.android.school.request.CancelFavSmsRequest;
import com.telnenix.android.school.request.FavoriteSmsRequest;
import com.telnenix.android.school.request.GetContactRequest;
import com.telnenix.android.school.request.GetContactSchoolsRequest;
import com.telnenix.android.school.request.PostRequest;
import com.telnenix.android.school.request.QueryFavSmsRequest;
import com.telnenix.android.school.request.QuerySmsRequest;
import com.telnenix.android.school.request.SmsRequest;
import com.telnenix.android.school.request.VersionRequest;
import com.telnenix.android.school.request._FindPasswordRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * The school terminal API. Each call POSTs one application/x-www-form-urlencoded (UTF-8) form to
 * Config.getHost(): the request's prepareParams (with its "commandtype"), "origin" =
 * Config.getOrigin(), and "access_token" when the request's needToken() is true. Passwords are
 * sent DES-encrypted with Config.getSecretKey() (DESPlus72, hex).
 *
 * The reply is UTF-8 JSON: {"code": 0, "msg": "text", "data": payload}
 * code 0 accepts, and data is then:
 *   login2            {"access_token": "..."}
 *   getuserinfo       _User {"id","name","type","clazzid","clazzname",
 *                            "parentClazz": [{"parentid","classid","clazzname"}]}
 *   uploadversion     VersionInfo {"update": bool, "force": bool, "url"}
 *   getgroupinfo      [Group {"id","name","memberCount","members": [_User]}]
 *   getschools        [School {"id","name","group_count"}]
 *   receive_box, send_box, fav_box
 *                     [Sms {"id","senderId","senderName","receiverName","content","date","type"}]
 *   sendmsg, getdentify, send_pwd, fav_msg, cancelfav_msg
 *                     Result {"result": 1 done / 0 not done, "message"}
 * Any other code refuses: SchoolException of that type with msg as its message (3 refused,
 * 4 access token expired or unknown: log in again).
 */
public class SchoolApi {
	private static final String TAG = "SchoolApi";
	private static final int TIMEOUT = 20000;

	public interface Config {
		boolean isDebugable();

		String getOrigin();

		String getHost();

		String getSecretKey();

		String getAccessToken();
	}

	private Context context;
	private Config config;
	private String accessToken;
	private Gson gson = new Gson();

	public SchoolApi(Context context, Config config) {
		this.context = context;
		this.config = config;
		this.accessToken = config.getAccessToken();
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	/** Logs in and keeps the access token the server gives. */
	public void _authorize(AuthenticationRequest request) throws SchoolException {
		request.setPWDDes(config);
		LoginReply reply = call(request, LoginReply.class);
		accessToken = reply.access_token;
	}

	/** The signed-in user. */
	public _User _getUser() throws SchoolException {
		return call(new PostRequest() {
			@Override
			public void prepareParams(Bundle params) {
				params.putString("commandtype", CommandType.SHOW_USER.stringValue());
			}
		}, _User.class);
	}

	public VersionInfo checkUpdate(VersionRequest request) throws SchoolException {
		return call(request, VersionInfo.class);
	}

	public Result sendSms(SmsRequest request) throws SchoolException {
		return call(request, Result.class);
	}

	public Result getBackPassword(_FindPasswordRequest request) throws SchoolException {
		request.setPWDDes(config);
		return call(request, Result.class);
	}

	public Result favoriteSms(FavoriteSmsRequest request) throws SchoolException {
		return call(request, Result.class);
	}

	public Result cancelFavoriteSms(CancelFavSmsRequest request) throws SchoolException {
		return call(request, Result.class);
	}

	public List<Sms> getSmsInbox(QuerySmsRequest.QueryInboxSmsRequest request) throws SchoolException {
		return call(request, new TypeToken<List<Sms>>() {
		}.getType());
	}

	public List<Sms> getSmsOutbox(QuerySmsRequest.QueryOutboxSmsRequest request) throws SchoolException {
		return call(request, new TypeToken<List<Sms>>() {
		}.getType());
	}

	public List<FavoriteSms> getSmsFavbox(QueryFavSmsRequest request) throws SchoolException {
		return call(request, new TypeToken<List<FavoriteSms>>() {
		}.getType());
	}

	public List<Group> getContacts(GetContactRequest request) throws SchoolException {
		return call(request, new TypeToken<List<Group>>() {
		}.getType());
	}

	public List<School> getContactSchools(GetContactSchoolsRequest request) throws SchoolException {
		return call(request, new TypeToken<List<School>>() {
		}.getType());
	}

	private static class LoginReply {
		String access_token;
	}

	private static class Reply {
		int code;
		String msg;
		JsonElement data;
	}

	private <T> T call(PostRequest request, Type type) throws SchoolException {
		String body = post(request);
		try {
			Reply reply = gson.fromJson(body, Reply.class);
			if (reply != null && reply.code != 0) {
				throw new SchoolException(reply.code, reply.msg);
			}
			if (reply != null && reply.data != null && !reply.data.isJsonNull()) {
				return gson.fromJson(reply.data, type);
			}
		} catch (JsonParseException e) {
			throw new SchoolException(SchoolException.TYPE_BAD_REPLY,
					context.getString(R.string.http_error_io_failure), e);
		}
		throw new SchoolException(SchoolException.TYPE_BAD_REPLY,
				context.getString(R.string.http_error_io_failure));
	}

	private String post(PostRequest request) throws SchoolException {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			throw new SchoolException(SchoolException.TYPE_NETWORK,
					context.getString(R.string.http_error_network_unavailable));
		}
		Bundle params = new Bundle();
		request.prepareParams(params);
		params.putString("origin", config.getOrigin());
		if (request.needToken() && accessToken != null) {
			params.putString("access_token", accessToken);
		}
		try {
			StringBuilder form = new StringBuilder();
			for (String key : params.keySet()) {
				Object value = params.get(key);
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(key, "UTF-8")).append('=')
						.append(URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(config.getHost()).openConnection();
			try {
				conn.setConnectTimeout(TIMEOUT);
				conn.setReadTimeout(TIMEOUT);
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(form.toString().getBytes("UTF-8"));
				out.close();
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new IOException("HTTP " + conn.getResponseCode());
				}
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					bytes.write(buf, 0, n);
				}
				in.close();
				String body = new String(bytes.toByteArray(), "UTF-8");
				if (config.isDebugable()) {
					Log.d(TAG, params.getString("commandtype") + " -> " + body);
				}
				return body;
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			throw new SchoolException(SchoolException.TYPE_NETWORK,
					context.getString(R.string.http_error_io_failure), e);
		}
	}
}
