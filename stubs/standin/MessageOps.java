/*
 * Part of the stand-in server (StandInServer): school messages. sendmsg stores a message once for
 * its sender's sent box and each receiver's inbox; receive_box, send_box and fav_box list them
 * newest first, page_size at a time after the message (or favourite) id msgid, filtered by
 * query_type, month (yyyyMM, by the message's date) and keystring. Also getschools (the contact
 * picker's REST user.getcontacts is in ContactOps).
 */
package standin;

import com.telnenix.android.school.CommandType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class MessageOps {
	/** The message types (SmsRequest.SmsType) each QuerySmsType lists. */
	private static final List<List<Integer>> QUERY_TYPES = Arrays.asList(
			Arrays.<Integer>asList(), Arrays.asList(1), Arrays.asList(2, 3, 4, 10, 6, 7, 8),
			Arrays.asList(2), Arrays.asList(3), Arrays.asList(4), Arrays.asList(10), Arrays.<Integer>asList());

	private static class Msg {
		long id;
		StandInServer.Acct sender;
		Set<StandInServer.Acct> receivers;
		String receiverName;
		int type;
		String content;
		String date;
		long replyTo;
	}

	private static class Fav {
		long id;
		long owner;
		int type;
		Msg msg;
	}

	private final StandInServer s;
	private final List<Msg> msgs = new ArrayList<Msg>();
	private final List<Fav> favs = new ArrayList<Fav>();
	private long lastMsg;
	private long lastFav;

	MessageOps(StandInServer s) {
		this.s = s;
	}

	void register() {
		s.school(CommandType.SMS_SEND, true, this::send);
		s.school(CommandType.SMS_INBOX, true, c -> box(c, true));
		s.school(CommandType.SMS_OUTBOX, true, c -> box(c, false));
		s.school(CommandType.SMS_FAVBOX, true, this::favBox);
		s.school(CommandType.SMS_CREATE_FAV, true, this::fav);
		s.school(CommandType.SMS_DESTORY_FAV, true, this::unfav);
		s.school(CommandType.GET_SHCHOOLS, true, this::schools);
	}

	/** sendmsg: sendmode 0 to the users recivid, 1 to the members of the classes recivclassid, 2 of the schools recivclassid. */
	private Object send(StandInServer.Call c) {
		String content = c.get("messagecontent");
		if (content == null || content.trim().isEmpty()) {
			return StandInServer.result(0, "短信内容不能为空");
		}
		long mode = c.num("sendmode");
		Set<StandInServer.Acct> to = new LinkedHashSet<StandInServer.Acct>();
		List<String> names = new ArrayList<String>();
		for (long id : ids(c.get(mode == 0 ? "recivid" : "recivclassid"))) {
			if (mode == 0 && s.user(id) != null) {
				to.add(s.user(id));
				names.add(s.user(id).name);
			} else if (mode == 1 && s.room(id) != null) {
				to.addAll(s.members(id));
				names.add(s.room(id).name);
			} else if (mode == 2 && id == s.data.school.id) {
				for (StandInServer.Room r : s.data.classes) {
					to.addAll(s.members(r.id));
				}
				names.add(s.data.school.name);
			}
		}
		to.remove(c.me);
		if (to.isEmpty()) {
			return StandInServer.result(0, "请选择接收人");
		}
		Msg m = new Msg();
		m.id = ++lastMsg;
		m.sender = c.me;
		m.receivers = to;
		m.receiverName = String.join(",", names);
		m.type = (int) c.num("msgtype");
		m.content = content;
		m.date = date(c.get("sendtime"));
		m.replyTo = c.num("msgid");
		msgs.add(m);
		return StandInServer.result(1, "发送成功");
	}

	/** receive_box / send_box: the user's received or sent messages. */
	private Object box(StandInServer.Call c, boolean inbox) {
		List<Object> page = new ArrayList<Object>();
		int size = pageSize(c);
		long after = c.num("msgid");
		for (int i = msgs.size() - 1; i >= 0 && page.size() < size; i--) {
			Msg m = msgs.get(i);
			if ((inbox ? m.receivers.contains(c.me) : m.sender == c.me) && (after <= 0 || m.id < after)
					&& ofType(m.type, c.num("query_type")) && inMonth(m, c.get("month")) && matches(m, c.get("keystring"), inbox)) {
				page.add(sms(m.id, m, inbox, m.type));
			}
		}
		return page;
	}

	/** fav_box: the user's favourites of the box type query_type (the type fav_msg was given), not by month. */
	private Object favBox(StandInServer.Call c) {
		List<Object> page = new ArrayList<Object>();
		int size = pageSize(c);
		long after = c.num("msgid");
		for (int i = favs.size() - 1; i >= 0 && page.size() < size; i--) {
			Fav f = favs.get(i);
			boolean inbox = f.msg.sender != c.me;
			if (f.owner == c.me.id && f.type == c.num("query_type") && (after <= 0 || f.id < after)
					&& inMonth(f.msg, c.get("month")) && matches(f.msg, c.get("keystring"), inbox)) {
				page.add(sms(f.id, f.msg, inbox, f.type));
			}
		}
		return page;
	}

	/** fav_msg: msgid, one of the user's messages, into the favourites of box type "type". */
	private Object fav(StandInServer.Call c) {
		Msg m = null;
		for (Msg x : msgs) {
			if (x.id == c.num("msgid") && (x.sender == c.me || x.receivers.contains(c.me))) {
				m = x;
			}
		}
		if (m == null) {
			return StandInServer.result(0, "短信不存在");
		}
		for (Fav f : favs) {
			if (f.owner == c.me.id && f.msg == m) {
				return StandInServer.result(0, "该短信已收藏");
			}
		}
		Fav f = new Fav();
		f.id = ++lastFav;
		f.owner = c.me.id;
		f.type = (int) c.num("type");
		f.msg = m;
		favs.add(f);
		return StandInServer.result(1, "收藏成功");
	}

	/** cancelfav_msg: favid, one of the user's favourites. */
	private Object unfav(StandInServer.Call c) {
		for (Fav f : favs) {
			if (f.id == c.num("favid") && f.owner == c.me.id) {
				favs.remove(f);
				return StandInServer.result(1, "已取消收藏");
			}
		}
		return StandInServer.result(0, "收藏不存在");
	}

	/** getschools: the schools an admin sends to. */
	private Object schools(StandInServer.Call c) {
		List<Object> list = new ArrayList<Object>();
		if (c.me.type == 4 || c.me.type == 5) {
			list.add(StandInServer.obj("id", s.data.school.id, "name", s.data.school.name,
					"group_count", s.data.classes.size()));
		}
		return list;
	}

	/** An Sms (a FavoriteSms when id is a favourite's): the inbox shows the sender, the sent box the receivers. */
	private static Map<String, Object> sms(long id, Msg m, boolean inbox, int type) {
		return StandInServer.obj("id", id, "senderId", m.sender.id, "senderName", m.sender.name,
				"receiverName", inbox ? null : m.receiverName, "content", m.content, "date", m.date, "type", type);
	}

	private static boolean ofType(int msgType, long queryType) {
		return queryType >= 0 && queryType < QUERY_TYPES.size() && QUERY_TYPES.get((int) queryType).contains(msgType);
	}

	/** An empty month is any month. */
	private static boolean inMonth(Msg m, String month) {
		return month == null || month.isEmpty() || (m.date.substring(0, 4) + m.date.substring(5, 7)).equals(month);
	}

	private static boolean matches(Msg m, String key, boolean inbox) {
		return key == null || key.isEmpty() || m.content.contains(key)
				|| (inbox ? m.sender.name : m.receiverName).contains(key);
	}

	private static int pageSize(StandInServer.Call c) {
		return c.num("page_size") > 0 ? (int) c.num("page_size") : 25;
	}

	private static List<Long> ids(String list) {
		List<Long> ids = new ArrayList<Long>();
		for (String id : String.valueOf(list).split(",")) {
			try {
				ids.add(Long.parseLong(id.trim()));
			} catch (NumberFormatException e) {
				// "null" or "" when nothing was picked
			}
		}
		return ids;
	}

	/** The sendtime given ("yyyy-MM-dd HH:mm:ss"), else now. */
	private static String date(String sendtime) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setLenient(false);
		try {
			return f.format(f.parse(String.valueOf(sendtime)));
		} catch (ParseException e) {
			return f.format(new Date());
		}
	}
}
