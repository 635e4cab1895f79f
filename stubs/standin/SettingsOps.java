/*
 * Stand-in operations of the settings and offers screens (community REST API): nickname,
 * password and feedback of the signed-in user, the offer types the user orders and the
 * frequencies they come at (GetOrderType / GetRecType / SyncBuss). Part of StandInServer.
 */
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static standin.StandInServer.obj;
import static standin.StandInServer.status;

public class SettingsOps {
	/** JVM-wide: the last feedback sent by a login name. */
	private static final String FEEDBACK_PROP = "standin.feedback.";

	/** An offer type or a frequency (data.json offerTypes, recTypes). */
	static class Offer {
		long id;
		String name;
	}

	/** A user's orders: offer type id -> when it was ordered. */
	private final Map<Long, Map<Long, String>> orders = new HashMap<Long, Map<Long, String>>();
	private final StandInServer s;

	SettingsOps(StandInServer s) {
		this.s = s;
	}

	void register() {
		s.rest("account.editnickname", true, this::editNickname);
		s.rest("account.pwdset", true, this::setPassword);
		s.rest("account.feedback", true, this::feedback);
		s.rest("GetOrderType.action", true, this::orderTypes);
		s.rest("GetRecType.action", true, c -> recTypes());
		s.rest("SyncBuss.action", true, this::sync);
	}

	/** The last feedback this login name sent, or null. */
	public static String lastFeedback(String login) {
		return System.getProperty(FEEDBACK_PROP + login);
	}

	private Object editNickname(StandInServer.Call c) {
		String nickname = c.get("nickname");
		if (nickname == null || nickname.trim().isEmpty()) {
			return status(0, "昵称不能为空");
		}
		c.me.nickname = nickname;
		return status(1, "修改成功");
	}

	/** original_pwd and new_pwd as typed; replies {"error":"1"} or the reason. */
	private Object setPassword(StandInServer.Call c) {
		if (!c.me.password.equals(c.get("original_pwd"))) {
			return obj("error", "原密码错误");
		}
		String password = c.get("new_pwd");
		if (password == null || password.isEmpty()) {
			return obj("error", "新密码无效");
		}
		c.me.password = password;
		return obj("error", "1");
	}

	private Object feedback(StandInServer.Call c) {
		String content = c.get("content");
		if (content == null || content.isEmpty()) {
			return status(0, "反馈内容为空");
		}
		System.setProperty(FEEDBACK_PROP + c.me.login, content);
		return status(1, "感谢您的反馈");
	}

	private Map<Long, String> ordersOf(StandInServer.Acct a) {
		Map<Long, String> mine = orders.get(a.id);
		if (mine == null) {
			mine = new LinkedHashMap<Long, String>();
			orders.put(a.id, mine);
		}
		return mine;
	}

	/** Every offer type, ordered or not by the user, with the time of the order. */
	private Object orderTypes(StandInServer.Call c) {
		Map<Long, String> mine = ordersOf(c.me);
		List<Object> list = new ArrayList<Object>();
		for (Offer o : s.data.offerTypes) {
			list.add(obj("typeid", o.id, "typename", o.name, "isorder", mine.containsKey(o.id),
					"timestamp", mine.get(o.id)));
		}
		return list;
	}

	private Object recTypes() {
		List<Object> list = new ArrayList<Object>();
		for (Offer o : s.data.recTypes) {
			list.add(obj("typeid", o.id, "typename", o.name));
		}
		return list;
	}

	private static boolean known(List<Offer> offers, long id) {
		for (Offer o : offers) {
			if (o.id == id) {
				return true;
			}
		}
		return false;
	}

	/**
	 * flag 1 cancels every order of the user; flag 0 makes busType (ids "1,3") the user's orders at
	 * frequency recType. dn is the user's phone number. Result 0 is success.
	 */
	private Object sync(StandInServer.Call c) {
		if (c.me.tel == null || !c.me.tel.equals(c.get("dn"))) {
			return status(1, "手机号码不符");
		}
		Map<Long, String> mine = ordersOf(c.me);
		if ("1".equals(c.get("flag"))) {
			mine.clear();
			return status(0, "已全部退订");
		}
		if (!known(s.data.recTypes, c.num("recType"))) {
			return status(1, "请选择推送频度");
		}
		List<Long> ids = new ArrayList<Long>();
		for (String id : String.valueOf(c.get("busType")).split(",")) {
			long typeId;
			try {
				typeId = Long.parseLong(id.trim());
			} catch (NumberFormatException e) {
				return status(1, "订购类型有误");
			}
			if (!known(s.data.offerTypes, typeId)) {
				return status(1, "订购类型有误");
			}
			ids.add(typeId);
		}
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		mine.keySet().retainAll(ids);
		for (long id : ids) {
			if (!mine.containsKey(id)) {
				mine.put(id, now);
			}
		}
		return status(0, "订购成功");
	}
}
