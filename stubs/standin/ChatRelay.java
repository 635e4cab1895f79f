/*
 * Part of the stand-in server (StandInServer): the chat WebSocket. A connection logs in with
 * {"action":"login","access_token":..} (a REST token of the stand-in) and is answered with a
 * "friends" frame, or a "login" frame {msg, code} when the token is refused. "send" frames are
 * relayed as "message" frames: to a user (kept until that user logs in when offline) or to the
 * other online members of a class group.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralsarex.mobile72.gs.data.chatbean.BaseOut;
import com.ralsarex.mobile72.gs.data.chatbean.Friend;
import com.ralsarex.mobile72.gs.data.chatbean.LoginError;
import com.ralsarex.mobile72.gs.data.chatbean.LoginSuccess;
import com.ralsarex.mobile72.gs.data.chatbean.Member;
import com.ralsarex.mobile72.gs.data.chatbean.Message;
import com.ralsarex.mobile72.gs.data.chatbean.SendMsg;
import com.ralsarex.mobile72.gs.data.chatbean.Sendto;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ChatRelay extends WebSocketServer {
	private final StandInServer server;
	/** logged-in connections and their users */
	private final Map<WebSocket, Long> users = new HashMap<WebSocket, Long>();
	/** one-to-one messages for users who were offline */
	private final Map<Long, List<String>> waiting = new HashMap<Long, List<String>>();

	ChatRelay(StandInServer server, InetSocketAddress address) {
		super(address);
		this.server = server;
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
		if (!handshake.getResourceDescriptor().startsWith("/im")) {
			conn.close(CloseFrame.REFUSE, "unknown path");
		}
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote) {
		synchronized (server) {
			users.remove(conn);
		}
	}

	@Override
	public void onError(WebSocket conn, Exception ex) {
	}

	@Override
	public void onMessage(WebSocket conn, String text) {
		JsonObject frame;
		try {
			frame = JsonParser.parseString(text).getAsJsonObject();
		} catch (RuntimeException e) {
			return;
		}
		JsonElement action = frame.get("action");
		synchronized (server) {
			if (action == null) {
				return;
			} else if (BaseOut.ACTION_LOGIN.equals(action.getAsString())) {
				JsonElement token = frame.get("access_token");
				login(conn, token == null || token.isJsonNull() ? null : token.getAsString());
			} else if (BaseOut.ACTION_SEND.equals(action.getAsString()) && users.containsKey(conn)) {
				send(users.get(conn), StandInServer.PLAIN.fromJson(text, SendMsg.class));
			}
		}
	}

	private void login(WebSocket conn, String token) {
		StandInServer.Acct me;
		try {
			me = server.session(token, true, 401);
		} catch (StandInServer.Refused e) {
			LoginError error = new LoginError();
			error.msg = e.getMessage();
			error.code = e.code;
			conn.send(StandInServer.REST.toJson(error));
			return;
		}
		users.put(conn, me.id);
		LoginSuccess ok = new LoginSuccess();
		ok.friends = new ArrayList<Friend>();
		for (StandInServer.ContactGroup g : server.contactGroups(me)) {
			for (long id : g.members) {
				Friend f = new Friend();
				f.id = id;
				f.name = server.user(id).name;
				f.group = g.name;
				f.status = users.containsValue(id) ? "online" : "offline";
				ok.friends.add(f);
			}
		}
		conn.send(StandInServer.REST.toJson(ok));
		List<String> held = waiting.remove(me.id);
		if (held != null) {
			for (String m : held) {
				conn.send(m);
			}
		}
	}

	private void send(long from, SendMsg in) {
		Sendto to = in.getTo();
		if (to == null) {
			return;
		}
		StandInServer.Acct sender = server.user(from);
		Message m = new Message();
		m.from = new Member();
		m.from.id = from;
		m.from.name = sender.name;
		m.content = in.getContent();
		m.content_type = in.getContentType();
		m.msg_type = in.getMsgType();
		m.timestamp = String.valueOf(System.currentTimeMillis());
		if (Sendto.TYPE_GROUP.equals(to.type)) {
			List<StandInServer.Acct> members = server.members(to.id);
			if (!members.contains(sender)) {
				return;
			}
			m.group_id = to.id;
			String json = StandInServer.REST.toJson(m);
			for (StandInServer.Acct a : members) {
				if (a != sender) {
					deliver(a.id, json, false);
				}
			}
		} else if (server.user(to.id) != null) {
			deliver(to.id, StandInServer.REST.toJson(m), true);
		}
	}

	private void deliver(long user, String json, boolean keep) {
		boolean sent = false;
		for (Map.Entry<WebSocket, Long> e : users.entrySet()) {
			if (e.getValue() == user && e.getKey().isOpen()) {
				e.getKey().send(json);
				sent = true;
			}
		}
		if (!sent && keep) {
			List<String> list = waiting.get(user);
			if (list == null) {
				waiting.put(user, list = new ArrayList<String>());
			}
			list.add(json);
		}
	}
}
