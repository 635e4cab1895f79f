/*
 * Part of the stand-in server (see StandInServer): the community API's albums, photos, avatars
 * and feeds (photo.getalbums, photo.get, photo.getsingle, photo.getComments, photo.addComment,
 * photo.upload, account.profileimage, dynamic.get, friend.getDyncamic, class.getDyncamic), and
 * the image files it hands out, served at GET /files/<name>. Albums are seeded from data.json's
 * "albums", their photos' files read from beside data.json. What the other operations post goes
 * into the feeds through feed(...) and feedComment(...).
 */
package standin;

import com.ralsarex.mobile72.gs.data.model.Album;
import com.ralsarex.mobile72.gs.data.model.Attachment;
import com.ralsarex.mobile72.gs.data.model.Comment;
import com.ralsarex.mobile72.gs.data.model.Dynamic;
import com.ralsarex.mobile72.gs.data.model.Result;
import com.sun.net.httpserver.HttpExchange;
import com.telnenix.api.school.android.comment.CommentBean;
import com.telnenix.api.school.android.photo.PhotoBean;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.StandInServer.Acct;
import standin.StandInServer.Call;
import standin.StandInServer.ContactGroup;
import standin.StandInServer.Room;

import static standin.StandInServer.now;
import static standin.StandInServer.page;
import static standin.StandInServer.status;

class PhotoOps {
	static final String FILES = "/files/";
	private static final int ALBUM_PAGE = 12;
	private static final int PHOTO_PAGE = 6;
	private static final int COMMENT_PAGE = 10;
	private static final int FEED_PAGE = 10;

	/** An album of data.json: id, owner, name and its photos, newest first. */
	static class AlbumRow {
		long id;
		long owner;
		String name;
		List<PhotoRow> photos = new ArrayList<PhotoRow>();
	}

	/** A photo. In data.json file names an image beside data.json; once loaded, its path under /files/. */
	static class PhotoRow {
		long id;
		String file;
		String caption;
		String time;
		int views;
		List<Note> comments = new ArrayList<Note>();
		/** the feed item that published it */
		transient Feed feed;
	}

	/** A comment. */
	static class Note {
		long id;
		long uid;
		String text;
		String time;
	}

	/** A feed item: type 1 blog, 2 mood, 3 guestbook, 4 photos, 5 class message; source is its blog, mood or album. */
	static class Feed {
		long uid;
		int type;
		long source;
		String prefix;
		String title;
		String description;
		String time;
		/** paths under /files/ */
		List<String> pics;
		/** newest first */
		List<Note> comments = new ArrayList<Note>();
	}

	private final StandInServer server;
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** newest first */
	private final List<Feed> feeds = new ArrayList<Feed>();
	private long nextId = 1;

	PhotoOps(StandInServer server) {
		this.server = server;
	}

	void register() {
		server.rest("photo.getalbums", true, this::albums);
		server.rest("photo.get", true, this::photos);
		server.rest("photo.getsingle", true, this::single);
		server.rest("photo.getComments", true, this::comments);
		server.rest("photo.addComment", true, this::addComment);
		server.rest("photo.upload", true, this::upload);
		server.rest("account.profileimage", true, this::profileImage);
		server.rest("dynamic.get", true, c -> feeds(Collections.singleton(owner(c).id), c));
		server.rest("friend.getDyncamic", true, this::friendFeeds);
		server.rest("class.getDyncamic", true, this::classFeeds);
		if (server.data.albums == null) {
			server.data.albums = new ArrayList<AlbumRow>();
		}
		File dir = new File(System.getProperty("standin.data", StandInServer.DATA_FILE)).getAbsoluteFile().getParentFile();
		for (AlbumRow a : server.data.albums) {
			List<String> pics = new ArrayList<String>();
			for (PhotoRow p : a.photos) {
				p.id = nextId++;
				try {
					byte[] bytes = Files.readAllBytes(new File(dir, p.file).toPath());
					p.file = FILES + "p" + p.id + extension(p.file);
					files.put(p.file, bytes);
				} catch (IOException e) {
					throw new IllegalStateException("stand-in photo not found: " + p.file, e);
				}
				if (pics.size() < 3) {
					pics.add(p.file);
				}
			}
			if (!a.photos.isEmpty()) {
				Feed f = feed(server.user(a.owner), 4, a.id, null, a.name, a.photos.get(0).caption, pics);
				f.time = a.photos.get(0).time;
				for (PhotoRow p : a.photos) {
					p.feed = f;
				}
			}
		}
	}

	/** Once the address is known: users without an avatar get theirs (served once one is uploaded). */
	void giveAvatars() {
		for (Acct a : server.data.users) {
			if (a.avatar == null) {
				a.avatar = address(avatarPath(a));
			}
		}
	}

	/** GET /files/...: an image handed out, or 404. */
	void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] bytes;
		synchronized (server) {
			bytes = files.get(path);
		}
		if (bytes == null) {
			ex.sendResponseHeaders(404, -1);
		} else {
			String type = URLConnection.guessContentTypeFromName(path);
			ex.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
			ex.sendResponseHeaders(200, bytes.length);
			ex.getResponseBody().write(bytes);
		}
		ex.close();
	}

	/**
	 * Records a feed item for what a user posted, newest first (the other operations call this
	 * too, e.g. a new mood: feed(me, 2, moodId, null, null, text, null)). prefix "1" marks a
	 * forwarded blog.
	 */
	Feed feed(Acct who, int type, long source, String prefix, String title, String description, List<String> pics) {
		Feed f = new Feed();
		f.uid = who.id;
		f.type = type;
		f.source = source;
		f.prefix = prefix;
		f.title = title;
		f.description = description;
		f.pics = pics;
		f.time = now();
		feeds.add(0, f);
		return f;
	}

	/** A comment under the newest feed item of that type and source, if there is one. */
	void feedComment(int type, long source, Acct who, String text) {
		for (Feed f : feeds) {
			if (f.type == type && f.source == source) {
				f.comments.add(0, note(who, text));
				return;
			}
		}
	}

	// ---- operations ----
	/** photo.getalbums: uid's albums (else the caller's), page. */
	private Object albums(Call c) {
		Acct owner = owner(c);
		List<Album> list = new ArrayList<Album>();
		for (AlbumRow a : server.data.albums) {
			if (a.owner == owner.id) {
				Album m = new Album();
				m.aid = a.id;
				m.name = a.name;
				m.size = a.photos.size();
				m.url = a.photos.isEmpty() ? null : address(a.photos.get(0).file);
				list.add(m);
			}
		}
		return page(list, c, ALBUM_PAGE);
	}

	/** photo.get: the photos of album aid, newest first, page. */
	private Object photos(Call c) {
		AlbumRow a = album(c.num("aid"));
		if (a == null) {
			throw new StandInServer.Refused(404, "album_not_found", "相册不存在");
		}
		List<PhotoBean> list = new ArrayList<PhotoBean>();
		for (PhotoRow p : a.photos) {
			list.add(bean(a, p));
		}
		return page(list, c, PHOTO_PAGE);
	}

	/** photo.getsingle: photo pid (counted as viewed). */
	private Object single(Call c) {
		PhotoRow p = photo(c.num("pid"));
		p.views++;
		return bean(albumOf(p), p);
	}

	/** photo.getComments: photo_id's comments, newest first, page. */
	private Object comments(Call c) {
		List<CommentBean> list = new ArrayList<CommentBean>();
		for (Note n : photo(c.num("photo_id")).comments) {
			list.add(server.commentBean(n.id, n.text, n.time, n.uid));
		}
		return page(list, c, COMMENT_PAGE);
	}

	/** photo.addComment: content under photo_id; it also shows under the photo's feed item. */
	private Object addComment(Call c) {
		PhotoRow p = photo(c.num("photo_id"));
		String text = c.get("content");
		if (text == null || text.trim().isEmpty()) {
			return status(0, "评论内容不能为空");
		}
		Note n = note(c.me, text);
		p.comments.add(0, n);
		if (p.feed != null) {
			p.feed.comments.add(0, n);
		}
		return status(1, "评论成功");
	}

	/**
	 * photo.upload: file pic with caption into the caller's album album_id (-1: the first, made if
	 * none); the reply's description is the photo's address (the chat sends it).
	 */
	private Object upload(Call c) {
		byte[] pic = c.files.get("pic");
		if (pic == null || pic.length == 0) {
			return status(0, "没有照片");
		}
		AlbumRow a = album(c.num("album_id"));
		if (c.num("album_id") == -1) {
			long last = 0;
			for (AlbumRow mine : server.data.albums) {
				if (a == null && mine.owner == c.me.id) {
					a = mine;
				}
				last = Math.max(last, mine.id);
			}
			if (a == null) {
				a = new AlbumRow();
				a.id = last + 1;
				a.owner = c.me.id;
				a.name = "默认相册";
				server.data.albums.add(a);
			}
		}
		if (a == null || a.owner != c.me.id) {
			return status(0, "相册不存在");
		}
		PhotoRow p = new PhotoRow();
		p.id = nextId++;
		p.caption = c.get("caption");
		p.time = now();
		p.file = FILES + "p" + p.id + extension(c.get("pic"));
		files.put(p.file, pic);
		a.photos.add(0, p);
		p.feed = feed(c.me, 4, a.id, null, a.name, p.caption, Collections.singletonList(p.file));
		Result r = status(1, "上传成功");
		r.description = address(p.file);
		return r;
	}

	/** account.profileimage: file pic becomes the caller's avatar, at the same address as before. */
	private Object profileImage(Call c) {
		byte[] pic = c.files.get("pic");
		if (pic == null || pic.length == 0) {
			return status(0, "没有照片");
		}
		files.put(avatarPath(c.me), pic);
		c.me.avatar = address(avatarPath(c.me));
		return status(1, "头像修改成功");
	}

	/** friend.getDyncamic: the caller's and the caller's friends' (contact groups') items. */
	private Object friendFeeds(Call c) {
		Set<Long> who = new HashSet<Long>();
		who.add(c.me.id);
		for (ContactGroup g : server.contactGroups(c.me)) {
			who.addAll(g.members);
		}
		return feeds(who, c);
	}

	/** class.getDyncamic: the items of the members of class clazz_id, else of the caller's classes. */
	private Object classFeeds(Call c) {
		Set<Long> who = new HashSet<Long>();
		List<Room> rooms = server.rooms(c.me);
		for (Room r : rooms) {
			if (!c.p.containsKey("clazz_id") || r.id == c.num("clazz_id")) {
				for (Acct a : server.members(r.id)) {
					who.add(a.id);
				}
			}
		}
		return feeds(who, c);
	}

	private Object feeds(Set<Long> who, Call c) {
		List<Dynamic> list = new ArrayList<Dynamic>();
		for (Feed f : feeds) {
			if (who.contains(f.uid)) {
				Dynamic d = new Dynamic();
				d.feed_type = f.type;
				d.source_id = f.source;
				d.prefix = f.prefix;
				d.user = server.restUser(server.user(f.uid));
				d.title = f.title;
				d.description = f.description;
				d.update_time = f.time;
				d.comments = new Dynamic.Comments();
				d.comments.count = f.comments.size();
				d.comments.comment = new ArrayList<Comment>();
				for (Note n : f.comments.subList(0, Math.min(2, f.comments.size()))) {
					Comment m = new Comment();
					m.text = n.text;
					m.time = n.time;
					m.user = server.restUser(server.user(n.uid));
					d.comments.comment.add(m);
				}
				d.attachment = new ArrayList<Attachment>();
				for (String pic : f.pics == null ? Collections.<String>emptyList() : f.pics) {
					Attachment at = new Attachment();
					at.scr = address(pic);
					d.attachment.add(at);
				}
				list.add(d);
			}
		}
		return page(list, c, c.num("count") > 0 ? (int) c.num("count") : FEED_PAGE);
	}

	// ---- helpers ----
	private Acct owner(Call c) {
		return c.p.containsKey("uid") ? server.knownUser(c.num("uid")) : c.me;
	}

	private AlbumRow album(long id) {
		for (AlbumRow a : server.data.albums) {
			if (a.id == id) {
				return a;
			}
		}
		return null;
	}

	private AlbumRow albumOf(PhotoRow p) {
		for (AlbumRow a : server.data.albums) {
			if (a.photos.contains(p)) {
				return a;
			}
		}
		return null;
	}

	private PhotoRow photo(long id) {
		for (AlbumRow a : server.data.albums) {
			for (PhotoRow p : a.photos) {
				if (p.id == id) {
					return p;
				}
			}
		}
		throw new StandInServer.Refused(404, "photo_not_found", "照片不存在");
	}

	private PhotoBean bean(AlbumRow a, PhotoRow p) {
		PhotoBean b = new PhotoBean();
		b.aid = a.id;
		b.pid = p.id;
		b.url_tiny = b.url_large = b.url_head = address(p.file);
		b.comment_count = p.comments.size();
		b.view_count = p.views;
		b.uid = a.owner;
		b.caption = p.caption;
		b.time = p.time;
		return b;
	}

	private Note note(Acct who, String text) {
		Note n = new Note();
		n.id = nextId++;
		n.uid = who.id;
		n.text = text;
		n.time = now();
		return n;
	}

	private String address(String path) {
		return server.url() + path;
	}

	private static String avatarPath(Acct a) {
		return FILES + "avatar" + a.id + ".jpg";
	}

	private static String extension(String name) {
		int dot = name == null ? -1 : name.lastIndexOf('.');
		return dot < 0 ? ".jpg" : name.substring(dot).toLowerCase();
	}
}
