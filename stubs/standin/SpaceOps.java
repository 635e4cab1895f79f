/*
 * Part of the stand-in server (StandInServer): the REST operations of the personal space: space
 * info and visitors, friends, user details, blogs, moods and the guestbook, with their comments.
 * What is posted is kept in StandInServer.Data.space (seeded from data.json's "space").
 */
package standin;

import com.ralsarex.mobile72.gs.data.model.Blog;
import com.ralsarex.mobile72.gs.data.model.LeaveMessage;
import com.ralsarex.mobile72.gs.data.model.Result;
import com.ralsarex.mobile72.gs.data.model.ShuoShuo;
import com.ralsarex.mobile72.gs.data.model.SpaceInfo;
import com.ralsarex.mobile72.gs.data.model.User;
import com.ralsarex.mobile72.gs.data.model.UserInfo;
import com.telnenix.api.school.android.blog.BlogBean;
import com.telnenix.api.school.android.comment.CommentBean;
import com.telnenix.api.school.android.shuoshuo.ShuoShuoBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import static standin.StandInServer.now;
import static standin.StandInServer.status;

class SpaceOps {
	/** A blog, mood, guestbook message or comment: owner is whose space it is in, author who wrote it. */
	static class Post {
		long id;
		long owner;
		long author;
		/** yyyy-MM-dd HH:mm:ss */
		String time;
		/** a blog's title */
		String title;
		String text;
		int views;
		int shares;
		List<Post> comments = new ArrayList<Post>();
	}

	/** A visit to a user's space. */
	static class Visit {
		long owner;
		long visitor;
		String time;
	}

	/** A user's profile extras (user.getuserinfo). */
	static class Profile {
		long user;
		String age;
		String constellation;
		String area;
		String email;
		String summary;
	}

	/** The space's data, newest first. */
	static class Space {
		List<Post> blogs = new ArrayList<Post>();
		List<Post> moods = new ArrayList<Post>();
		List<Post> guestbook = new ArrayList<Post>();
		/** blogs shared: owner the sharer, title the blog's, text the sharer's words */
		List<Post> shares = new ArrayList<Post>();
		List<Visit> visits = new ArrayList<Visit>();
		List<Profile> profiles = new ArrayList<Profile>();
	}

	private final StandInServer s;
	private final Space d;
	private long lastId;

	SpaceOps(StandInServer server) {
		s = server;
		if (s.data.space == null) {
			s.data.space = new Space();
		}
		d = s.data.space;
		for (List<Post> list : List.of(d.blogs, d.moods, d.guestbook)) {
			for (Post p : list) {
				lastId = Math.max(lastId, p.id);
				p.author = p.author == 0 ? p.owner : p.author;
				for (Post c : p.comments) {
					lastId = Math.max(lastId, c.id);
				}
			}
		}
	}

	void register() {
		s.rest("user.spaceinfo", true, this::spaceInfo);
		s.rest("account.addfriend", true, c -> friend(c, true));
		s.rest("account.deletefriend", true, c -> friend(c, false));
		s.rest("user.friends", true, this::friends);
		s.rest("user.guest", true, this::guests);
		s.rest("user.getuserinfo", true, this::userInfo);
		s.rest("blog.getBlogs", true, c -> page(c, mine(d.blogs, c.num("owner_id")), "count", this::blog));
		s.rest("blog.get", true, c -> blogBean(find(d.blogs, c.num("blog_id"))));
		s.rest("blog.getcomments", true, c -> page(c, find(d.blogs, c.num("blog_id")).comments, "page_size", this::comment));
		s.rest("blog.addComment", true, c -> comment(c, find(d.blogs, c.num("blog_id"))));
		s.rest("blog.share", true, this::share);
		s.rest("blog.forward", true, this::forwardBlog);
		s.rest("mood.gets", true, c -> page(c, mine(d.moods, c.num("user_id")), "count", this::mood));
		s.rest("mood.get", true, c -> moodBean(find(d.moods, c.num("id"))));
		s.rest("mood.getcomments", true, c -> page(c, find(d.moods, c.num("id")).comments, "page_size", this::comment));
		s.rest("mood.addComment", true, c -> comment(c, find(d.moods, c.num("id"))));
		s.rest("mood.forward", true, c -> post(d.moods, c.me.id, c.me.id, null, c.get("content")));
		s.rest("mood.add", true, c -> post(d.moods, c.me.id, c.me.id, null, c.get("content")));
		s.rest("guestbook.add", true, c -> post(d.guestbook, s.knownUser(c.num("userid")).id, c.me.id, null, c.get("content")));
		s.rest("guestbook.gets", true, c -> page(c, mine(d.guestbook, c.num("uid")), "count", this::message));
		s.rest("guestbook.addComment", true, this::reply);
	}

	// ---- helpers ----
	/** A stored time in another pattern (blogs and the guestbook use "yyyyMMdd,HH:mm:ss"). */
	private static String time(String time, String pattern) {
		try {
			return new SimpleDateFormat(pattern).format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time));
		} catch (ParseException e) {
			return time;
		}
	}

	private static Post find(List<Post> list, long id) {
		for (Post p : list) {
			if (p.id == id) {
				return p;
			}
		}
		throw new StandInServer.Refused(404, "not_found", "内容不存在或已删除");
	}

	/** Every post of the list in this user's space. */
	static List<Post> mine(List<Post> list, long owner) {
		List<Post> out = new ArrayList<Post>();
		for (Post p : list) {
			if (p.owner == owner) {
				out.add(p);
			}
		}
		return out;
	}

	/** Page "page" (from 1) of the list, sizeKey items a page (10 when not given, none when not above 0), each as its reply. */
	private static <T, R> List<R> page(StandInServer.Call c, List<T> list, String sizeKey, java.util.function.Function<T, R> as) {
		int size = c.get(sizeKey) != null ? (int) c.num(sizeKey) : 10;
		List<R> out = new ArrayList<R>();
		for (T t : size > 0 ? StandInServer.page(list, c, size) : List.<T>of()) {
			out.add(as.apply(t));
		}
		return out;
	}

	/** A new post, first in its list; empty text is refused. */
	private Result post(List<Post> list, long owner, long author, String title, String text) {
		if (text == null || text.trim().isEmpty()) {
			return status(0, "内容不能为空");
		}
		Post p = new Post();
		p.id = ++lastId;
		p.owner = owner;
		p.author = author;
		p.time = now();
		p.title = title;
		p.text = text;
		list.add(0, p);
		if (list == d.blogs || list == d.moods) {
			// a new blog or mood (a forwarded blog marked "1") is also an item of the owner's feed
			s.photos.feed(s.user(owner), list == d.blogs ? 1 : 2, p.id,
					list == d.blogs && author != owner ? "1" : null, title, text, null);
		}
		return status(1, "发送成功");
	}

	private boolean isFriend(StandInServer.Acct a, long id) {
		for (StandInServer.ContactGroup g : s.contactGroups(a)) {
			if (g.members.contains(id)) {
				return true;
			}
		}
		return false;
	}

	// ---- space and users ----
	/** user.spaceinfo: the user, whether a friend of the caller, the four counts; a visit by another user is recorded. */
	private Object spaceInfo(StandInServer.Call c) {
		StandInServer.Acct a = s.knownUser(c.num("user_id"));
		if (a != c.me) {
			d.visits.removeIf(v -> v.owner == a.id && v.visitor == c.me.id);
			Visit v = new Visit();
			v.owner = a.id;
			v.visitor = c.me.id;
			v.time = now();
			d.visits.add(0, v);
		}
		SpaceInfo info = new SpaceInfo();
		info.user = s.restUser(a);
		info.isfriend = isFriend(c.me, a.id);
		info.count_blog = mine(d.blogs, a.id).size();
		info.count_mood = mine(d.moods, a.id).size();
		info.count_guestbook = mine(d.guestbook, a.id).size();
		for (PhotoOps.AlbumRow album : s.data.albums) {
			if (album.owner == a.id) {
				info.count_photo += album.photos.size();
			}
		}
		return info;
	}

	/** account.addfriend puts the user in the caller's group "好友"; deletefriend takes the user out of every group. */
	private Object friend(StandInServer.Call c, boolean add) {
		StandInServer.Acct a = s.knownUser(c.num("user_id"));
		if (a == c.me) {
			return status(0, "不能添加自己为好友");
		}
		if (add == isFriend(c.me, a.id)) {
			return status(0, add ? "已经是好友了" : "不是好友");
		}
		if (!add) {
			for (StandInServer.ContactGroup g : s.contactGroups(c.me)) {
				g.members.remove(a.id);
			}
			return status(1, "已删除好友");
		}
		StandInServer.ContactGroup group = null;
		long lastGroup = 0;
		for (StandInServer.ContactGroup g : s.data.contactGroups) {
			lastGroup = Math.max(lastGroup, g.id);
			if (g.owner == c.me.id && g.name.equals("好友")) {
				group = g;
			}
		}
		if (group == null) {
			group = new StandInServer.ContactGroup();
			group.id = lastGroup + 1;
			group.owner = c.me.id;
			group.name = "好友";
			group.members = new ArrayList<Long>();
			s.data.contactGroups.add(group);
		}
		group.members.add(a.id);
		return status(1, "已加为好友");
	}

	private Object friends(StandInServer.Call c) {
		List<StandInServer.Acct> list = new ArrayList<StandInServer.Acct>();
		for (StandInServer.ContactGroup g : s.contactGroups(s.knownUser(c.num("user_id")))) {
			for (long id : g.members) {
				if (!list.contains(s.user(id))) {
					list.add(s.user(id));
				}
			}
		}
		return page(c, list, "pagesize", s::restUser);
	}

	/** user.guest: the latest visitors, each with the time of the visit. */
	private Object guests(StandInServer.Call c) {
		long owner = s.knownUser(c.num("user_id")).id;
		List<Visit> list = new ArrayList<Visit>();
		for (Visit v : d.visits) {
			if (v.owner == owner) {
				list.add(v);
			}
		}
		return page(c, list, "pagesize", v -> {
			User u = s.restUser(s.user(v.visitor));
			u.timestamp = v.time;
			return u;
		});
	}

	private Object userInfo(StandInServer.Call c) {
		StandInServer.Acct a = s.knownUser(c.num("user_id"));
		UserInfo info = new UserInfo();
		info.user = s.restUser(a);
		info.isfriend = isFriend(c.me, a.id);
		for (Profile p : d.profiles) {
			if (p.user == a.id) {
				info.age = p.age;
				info.constellation = p.constellation;
				info.area = p.area;
				info.email = p.email;
				info.summary = p.summary;
			}
		}
		return info;
	}

	// ---- blogs, moods, comments ----
	private Blog blog(Post p) {
		Blog b = new Blog();
		b.blog_id = p.id;
		b.blog_title = p.title;
		b.content = p.text;
		b.blog_summary = p.text.length() > 60 ? p.text.substring(0, 60) + "…" : p.text;
		b.timestamp = time(p.time, "yyyyMMdd,HH:mm:ss");
		b.comment_count = p.comments.size();
		b.share_count = p.shares;
		return b;
	}

	private BlogBean blogBean(Post p) {
		p.views++;
		BlogBean b = new BlogBean();
		b.blog_id = p.id;
		b.blog_title = p.title;
		b.blog_summary = blog(p).blog_summary;
		b.content = p.text;
		b.timestamp = p.time;
		b.view_count = p.views;
		b.share_count = p.shares;
		b.comment_count = p.comments.size();
		b.blog_user = s.restUser(s.user(p.owner));
		return b;
	}

	private ShuoShuo mood(Post p) {
		ShuoShuo m = new ShuoShuo();
		m.id = p.id;
		m.message = p.text;
		m.time = p.time;
		m.comment_count = p.comments.size();
		return m;
	}

	private ShuoShuoBean moodBean(Post p) {
		ShuoShuoBean m = new ShuoShuoBean();
		m.id = p.id;
		m.message = p.text;
		m.time = p.time;
		m.comment_count = p.comments.size();
		return m;
	}

	private CommentBean comment(Post p) {
		return s.commentBean(p.id, p.text, p.time, p.author);
	}

	/** A comment by the caller under the post. */
	private Object comment(StandInServer.Call c, Post on) {
		Result r = post(on.comments, on.owner, c.me.id, null, c.get("content"));
		if (r.result == 1) {
			s.photos.feedComment(d.blogs.contains(on) ? 1 : 2, on.id, c.me, c.get("content"));
		}
		return r;
	}

	/** blog.share: the caller shares the blog with a few words. */
	private Object share(StandInServer.Call c) {
		Post blog = find(d.blogs, c.num("blog_id"));
		Post p = new Post();
		p.id = ++lastId;
		p.owner = c.me.id;
		p.author = c.me.id;
		p.time = now();
		p.title = blog.title;
		p.text = c.get("content") == null ? "" : c.get("content");
		d.shares.add(0, p);
		blog.shares++;
		return status(1, "分享成功");
	}

	/** blog.forward: a copy of another user's blog in the caller's space. */
	private Object forwardBlog(StandInServer.Call c) {
		Post blog = find(d.blogs, c.num("blog_id"));
		if (blog.owner == c.me.id) {
			return status(0, "不能转载自己的日志");
		}
		return post(d.blogs, c.me.id, blog.author, blog.title, blog.text);
	}

	// ---- guestbook ----
	private LeaveMessage message(Post p) {
		LeaveMessage m = new LeaveMessage();
		m.id = p.id;
		m.sender = s.restUser(s.user(p.author));
		m.content = p.text;
		m.timestamp = time(p.time, "yyyyMMdd,HH:mm:ss");
		return m;
	}

	/** guestbook.addComment: a reply to message id, posted by the caller on the board of uid. */
	private Object reply(StandInServer.Call c) {
		long board = s.knownUser(c.num("uid")).id;
		if (find(d.guestbook, c.num("id")).owner != board) {
			return status(0, "留言不存在");
		}
		return post(d.guestbook, board, c.me.id, null, c.get("content"));
	}
}
