/*
 * Part of the stand-in server (StandInServer): a minimal photo.upload for the chat's pictures
 * (ChatService uploads a picture, then sends its address). Keeps the file in memory and answers
 * {"result":1,"description":<its address>}.
 */
package standin;

import java.util.ArrayList;
import java.util.List;

class ChatUploadOps {
	private final StandInServer server;
	private final List<byte[]> photos = new ArrayList<byte[]>();

	ChatUploadOps(StandInServer server) {
		this.server = server;
	}

	void register() {
		server.rest("photo.upload", true, this::upload);
	}

	private Object upload(StandInServer.Call c) {
		byte[] pic = c.files.get("pic");
		if (pic == null || pic.length == 0) {
			return StandInServer.obj("result", 0, "description", "没有收到图片");
		}
		photos.add(pic);
		return StandInServer.obj("result", 1, "description", server.url() + "/photos/" + photos.size() + ".jpg");
	}
}
