/*
 * Part of the stand-in server (StandInServer): contacts and calls. REST user.getcontacts (the
 * signed-in user's contact groups), queryTeacherFamiliarityNumber (a teacher's familiarity numbers,
 * data.json "familiarityNumbers") and the two point-to-point dials, teacherToParentDial and
 * teacherToFamiliarityNumberDial: a dial is recorded and answered from the data; a number the
 * teacher may not dial is refused with a message ({"result":0,"desc":..}).
 */
package standin;

import com.ralsarex.mobile72.gs.data.model.User;
import standin.StandInServer.Acct;
import standin.StandInServer.Call;
import standin.StandInServer.Room;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ContactOps {
	/** JVM-wide (any class loader): the last number dialled for a user name. */
	private static final String DIAL_PROP = "standin.dial.";

	/** One of a teacher's familiarity numbers. */
	static class FamNum {
		long owner;
		String name;
		String tel;
		int type;
	}

	private final StandInServer s;
	/** The dials placed: "caller id,number,student id". */
	final List<String> dials = new ArrayList<String>();

	ContactOps(StandInServer s) {
		this.s = s;
	}

	void register() {
		s.rest("user.getcontacts", true, this::contacts);
		s.rest("queryTeacherFamiliarityNumber", true, this::familiarityNumbers);
		s.rest("teacherToParentDial", true, c -> dial(c, true));
		s.rest("teacherToFamiliarityNumberDial", true, c -> dial(c, false));
	}

	/** The number last dialled (as the app sent it) by this user name, or null. */
	public static String lastDial(String username) {
		return System.getProperty(DIAL_PROP + username);
	}

	/**
	 * Group type 1, one per class of the user: the members on the other side (a teacher's
	 * parents, a parent's teachers); group type 2 for school staff: the school's teachers and
	 * admins. A contact without a phone can't be sent to (iscommon 1).
	 */
	private Object contacts(Call c) {
		Acct me = c.me;
		List<Object> groups = new ArrayList<Object>();
		for (Room r : s.rooms(me)) {
			List<User> members = new ArrayList<User>();
			for (Acct a : s.members(r.id)) {
				if (a.type != me.type) {
					members.add(contact(a, r.name));
				}
			}
			groups.add(group(r.id, r.name, 1, members));
		}
		if (me.type == 1 || me.type == 4) {
			List<User> staff = new ArrayList<User>();
			for (Acct a : s.data.users) {
				if (a != me && (a.type == 1 || a.type == 4)) {
					staff.add(contact(a, null));
				}
			}
			groups.add(group(s.data.school.id, s.data.school.name, 2, staff));
		}
		return groups;
	}

	private static Map<String, Object> group(long id, String name, int type, List<User> members) {
		return StandInServer.obj("group_id", id, "group_name", name, "group_type", type,
				"group_members_count", members.size(), "group_members", members);
	}

	private User contact(Acct a, String classname) {
		User u = s.restUser(a);
		u.nickname = a.nickname;
		u.classname = classname;
		u.iscommon = a.tel == null ? 1 : 0;
		return u;
	}

	/** A teacher's familiarity numbers; anyone else gets a status reply. */
	private Object familiarityNumbers(Call c) {
		if (c.me.type != 1) {
			return StandInServer.status(0, "只有老师可以使用亲情号码");
		}
		List<Object> list = new ArrayList<Object>();
		for (FamNum f : mine(c.me)) {
			list.add(StandInServer.obj("name", f.name, "tel", f.tel, "type", f.type));
		}
		return list;
	}

	private List<FamNum> mine(Acct me) {
		List<FamNum> list = new ArrayList<FamNum>();
		if (s.data.familiarityNumbers != null) {
			for (FamNum f : s.data.familiarityNumbers) {
				if (f.owner == me.id) {
					list.add(f);
				}
			}
		}
		return list;
	}

	/**
	 * A teacher dials a parent of one of the teacher's classes (toParent) or one of the teacher's
	 * familiarity numbers; the server rings the teacher first, then the number.
	 */
	private Object dial(Call c, boolean toParent) {
		Acct me = c.me;
		String number = c.get("dstdn") == null ? "" : c.get("dstdn").trim();
		if (me.type != 1) {
			return StandInServer.status(0, "只有老师可以使用点击拨号");
		}
		String callee = null;
		if (toParent) {
			for (Room r : s.rooms(me)) {
				for (Acct a : s.members(r.id)) {
					if (a.type == 3 && number.equals(a.tel)) {
						callee = a.name;
					}
				}
			}
		} else {
			for (FamNum f : mine(me)) {
				if (number.equals(f.tel)) {
					callee = f.name;
				}
			}
		}
		if (callee == null) {
			return StandInServer.status(0, number.isEmpty() ? "号码为空，无法拨打"
					: "号码" + number + (toParent ? "不是您班级学生家长的号码" : "不是您的亲情号码") + "，无法拨打");
		}
		dials.add(me.id + "," + number + "," + c.get("studentid"));
		System.setProperty(DIAL_PROP + me.login, number);
		return StandInServer.status(1, "正在为您接通" + callee + "(" + number + ")，请接听来电");
	}
}
