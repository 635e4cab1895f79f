package com.telnenix.android.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.ralsarex.mobile72.gs.app.Constants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.telnenix.android.school.exception.SchoolException;
import com.telnenix.android.school.model.Result;
import com.telnenix.android.school.request.AuthenticationRequest;
import com.telnenix.android.school.request.SmsRequest;
import com.telnenix.android.school.request.TextSmsRequest;
import com.telnenix.android.school.request.VersionRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SchoolApiTest {
	private HttpServer server;
	private SchoolApi api;
	private Map<String, String> form;
	private String contentType;
	private String reply;

	@Before
	public void setUp() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/terminal.do", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				contentType = ex.getRequestHeaders().getFirst("Content-Type");
				form = new HashMap<String, String>();
				for (String pair : readAll(ex.getRequestBody()).split("&")) {
					String[] kv = pair.split("=", 2);
					form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
				}
				byte[] body = reply.getBytes("UTF-8");
				ex.sendResponseHeaders(200, body.length);
				OutputStream out = ex.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		final String host = "http://127.0.0.1:" + server.getAddress().getPort() + "/terminal.do";
		api = new SchoolApi(RuntimeEnvironment.getApplication(), new SchoolApi.Config() {
			public boolean isDebugable() {
				return false;
			}

			public String getOrigin() {
				return Constants.ORIGIN;
			}

			public String getHost() {
				return host;
			}

			public String getSecretKey() {
				return Constants.SECRETKEY;
			}

			public String getAccessToken() {
				return null;
			}
		});
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void desRoundTripWithTheKey() throws Exception {
		String cipher = new DESPlus72(Constants.SECRETKEY).encrypt("pässword1");
		assertTrue(cipher.matches("[0-9a-f]+"));
		assertNotEquals("pässword1", cipher);
		assertEquals("pässword1", new DESPlus72(Constants.SECRETKEY).decrypt(cipher));
	}

	@Test
	public void loginSendsEncryptedPasswordAndTokenGoesWhereNeeded() throws Exception {
		reply = "{\"code\":0,\"msg\":\"ok\",\"data\":{\"access_token\":\"tok-7\"}}";
		api._authorize(new AuthenticationRequest("alice", "pw1", 0L, "m", "35", "imei", "20240101", 1));
		assertEquals("login2", form.get("commandtype"));
		assertEquals("pw1", new DESPlus72(Constants.SECRETKEY).decrypt(form.get("password")));
		assertFalse(form.containsKey("access_token"));
		assertEquals("tok-7", api.getAccessToken());
		assertTrue(contentType.startsWith("application/x-www-form-urlencoded"));

		reply = "{\"code\":0,\"msg\":\"ok\",\"data\":{\"result\":1,\"message\":\"sent\"}}";
		Result result = api.sendSms(new TextSmsRequest(SmsRequest.SmsType.JOB, 12L, 0, "34", "",
				0L, "2024-01-01 10:00:00", "hello & bye"));
		assertEquals("sendmsg", form.get("commandtype"));
		assertEquals("tok-7", form.get("access_token"));
		assertEquals("hello & bye", form.get("messagecontent"));
		assertEquals(1, result.getResult());
		assertEquals("sent", result.getMessage());

		reply = "{\"code\":0,\"msg\":\"ok\",\"data\":{\"update\":false,\"force\":false}}";
		api.checkUpdate(new VersionRequest("SN,1,k"));
		assertEquals("uploadversion", form.get("commandtype"));
		assertFalse(form.containsKey("access_token"));
	}

	@Test
	public void refusedReplyBecomesSchoolExceptionWithItsType() {
		api.setAccessToken("old");
		reply = "{\"code\":4,\"msg\":\"token expired\"}";
		try {
			api._getUser();
			fail("refused reply must throw");
		} catch (SchoolException e) {
			assertEquals(SchoolException.TYPE_TOKEN_EXPIRED, e.getExceptionType());
			assertEquals("token expired", e.getMessage());
		}
		assertEquals("getuserinfo", form.get("commandtype"));
		assertEquals("old", form.get("access_token"));
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			bytes.write(buf, 0, n);
		}
		return new String(bytes.toByteArray(), "UTF-8");
	}
}
