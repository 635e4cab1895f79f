/*
 * Runs a background service that holds one WebSocket connection to the IM server, logs in with a
 * token stored in the files directory, saves incoming chat messages through the content resolver
 * and posts notifications for them. The WebSocket callbacks only post messages to handler, so the
 * connection flags and cc are changed on the service's main thread, which also broadcasts state to
 * registered chat listeners. Bound clients drive it through serviceBinder: connect, disconnect,
 * send text, upload pictures, set the open chat and register listeners. Picture uploads run on
 * their own threads and report through the upload listeners.
 */
package com.ralsarex.mobile72.gs.im.app;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.ralsarex.mobile72.gs.app.ChmobileApplication;
import com.ralsarex.mobile72.gs.data.chatbean.BaseIn;
import com.ralsarex.mobile72.gs.data.chatbean.Login;
import com.ralsarex.mobile72.gs.data.chatbean.ProtocolFactory;
import com.ralsarex.mobile72.gs.data.chatbean.SendMsg;
import com.ralsarex.mobile72.gs.data.model.Result;
import com.ralsarex.mobile72.gs.im.common.Ws;
import com.ralsarex.mobile72.gs.util.FileUtil;
import com.ralsarex.mobile72.gs.util.LogUtil;
import com.telnenix.api.school.android.ClientException;
import com.telnenix.api.school.android.Server;
import com.telnenix.api.school.android.Token;

import java.net.URI;
import java.net.URISyntaxException;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;

public class ChatService extends Service {
	private static final String TAG = ChatService.class.getSimpleName();
	
	public static final String ACTION_MSGRECEIVE = "com.chatservice.msgreceive";
	
	/**
	 * Message codes for handler: MSG_ONMESSAGE carries the frame text in obj, MSG_CLOSE carries
	 * the close code in arg1, and MSG_RECONNECT is only posted by handler itself after a close.
	 */
	public static final int MSG_OPEN = 1;
	public static final int MSG_ONMESSAGE = 2;
	public static final int MSG_CLOSE = 3;
	public static final int MSG_ERROR = 4;
	public static final int MSG_RECONNECT = 5;
	
	private WebSocketClient cc;
	/**
	 * connectting runs from open() until the first open, close or error event. connected is set on
	 * open, and logined on a friends frame. A close or an error clears all three.
	 */
	public boolean connected = false;
	public boolean connectting = false;
	public boolean logined = false;
	
	private String location = Server.IM_SERVER;
	
	/**
	 * -1 means no chat window is open. The value suppresses notifications for the open chat and is
	 * the target of the pictures whose upload is asked for while it is set.
	 */
	private long activeBuddyId = -1;
	
	/**
	 * 文件上传任务
	 */
	private class UploadTask {
		/**
		 * Chat or group id that the picture goes to, copied from activeBuddyId when the upload is
		 * asked for.
		 */
		long at;
		long msgId;
		String source;

		public UploadTask(long id, String source) {
			this.msgId = id;
			this.source = source;
		}
	}
	
	/**
	 * 聊天状态监听回调列表
	 */
	private RemoteCallbackList<IChatListener> mImStateCallback = new RemoteCallbackList<IChatListener>();
	
	/**
	 * 异步上传文件回调列表
	 */
	private RemoteCallbackList<IUploadFileListener> mUploadCallback = new RemoteCallbackList<IUploadFileListener>();
	

	@Override
	public void onCreate() {
		LogUtil.d(TAG, "oncreate");
		super.onCreate();
		this.open();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		LogUtil.d(TAG, "onStart");
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		LogUtil.d(TAG, "onDestroy");
		handler.removeCallbacksAndMessages(null);
		this.close();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return this.serviceBinder;
	}

	/**
	 * 创建服务对象然后连接到IM服务器
	 */
	private void open() {
		LogUtil.d(TAG, "open");
		// A new client is made only when none exists and none is open; connectting is set before
		// cc is assigned, so a second call arriving in that gap also returns.
		if (!this.connected && this.cc == null) {
			if (this.connectting)
				return;

			this.connectting = true;

			try {
				// Every callback of this client runs on the client's own thread and only posts to
				// handler, leaving all state changes to the main thread.
				this.cc = new WebSocketClient(new URI(this.location),
						new Draft_17()) {

					@Override
					public void onOpen(ServerHandshake handshakedata) {
						 handler.sendEmptyMessage(MSG_OPEN);
					}

					@Override
					public void onMessage(String message) {
						handler.sendMessage(handler.obtainMessage(MSG_ONMESSAGE,
								message));
					}

					@Override
					public void onClose(int code, String reason, boolean remote) {
						LogUtil.e(TAG, "onclose:" + String.valueOf(code));
						handler.sendMessage(handler.obtainMessage(MSG_CLOSE,
								code, 0));
					}

					@Override
					public void onError(Exception ex) {
						Log.e(TAG, ex.toString());
						handler.sendEmptyMessage(MSG_ERROR);
					}
				};

				this.cc.connect();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
			return;
		}
	}
	
	/**
	 * 关闭连接
	 */
	private void close() {
		// A connection still being set up is closed too, so that it never opens: close() marks it
		// closing, and closeConnection drops its socket, which close() leaves open until the
		// server ends it.
		if (this.cc != null) {
			this.cc.close();
			if (!connected) {
				this.cc.getConnection().closeConnection(CloseFrame.NORMAL, "");
			}
		}
	}
	
	/**
	 * WebSocket 事件处理
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_OPEN:// open事件，开始发送登录信息
				connectting = false;
				connected = true;
				// Without a token file no login frame is sent and listeners hear nothing: the
				// socket stays open with logined false, so isready stays false.
				Token token = FileUtil
						.loadToken(ChatService.this.getFilesDir() + "/token");
				if (token != null) {
					cc.send(Login.constructJson(token.getToken()));
					callbackOnOpen();
				}
				break;
			case MSG_ONMESSAGE:

				String json = (String) msg.obj;
				// Every frame is decoded once just to read its type. Message frames are then
				// decoded again in full. An unparsable frame decodes to null and is ignored.
				BaseIn basein = ProtocolFactory.decodechatin(json);
				
				String type = basein == null ? null : basein.type;
				if (BaseIn.TYPE_MESSAGE.equals(type)) {
					// 处理消息
					com.ralsarex.mobile72.gs.data.chatbean.Message message = ProtocolFactory
							.decodechatmessage(json);
					processMessage(message);

					// 检测消息是否需要通知
					// 群组消息：正在窗口群组id==消息群组id
					// 私聊：正在窗口发送人id==消息发送人id
					boolean flag_gm = (message.group_id == 0) ? false : true;
					long flag_uid = flag_gm ? message.group_id
							: message.from.id;
					if (!(activeBuddyId != -1 && activeBuddyId == flag_uid)
							&& !NotificationHelper.getInstance().isMsgWindowAlive()) {
						Intent notice = new Intent(ChatService.this
								.getApplicationContext(),
								ThreadsList.class);
						notice.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
								| Intent.FLAG_ACTIVITY_NEW_TASK);
						NotificationHelper
								.getInstance()
								.notification(
										ChatService.this
												.getApplicationContext(),
										flag_gm ? "群组消息" : "消息",
										message.from.name + "发来了消息",
										notice);
					}
				} else if (BaseIn.TYPE_FRIENDS.equals(type)) {
					// 这里登录成功
					logined = true;
					callbackOnSuccess();
				} else if (BaseIn.TYPE_ERROR.equals(type)) {
					// 登录出错
					callbackOnLoginError();
					
				} else if (BaseIn.TYPE_STATUS.equals(type)) {
					// 状态消息，暂不处理
					
				}
				break;
			case MSG_CLOSE:
				// Clearing cc lets the next open() build a new client; the old one is not reused.
				connectting = false;
				connected = false;
				logined = false;
				cc = null;
				callbackOnClose();

				// 关闭码为-1或1006时尝试重连
				if (msg.arg1 == CloseFrame.NEVER_CONNECTED || msg.arg1 == CloseFrame.ABNORMAL_CLOSE) {
					// reconnect
					handler.removeMessages(MSG_RECONNECT);
					// Any pending reconnect is dropped first, so repeated closes leave at most one
					// queued, one second ahead; a close with any other code gets none.
					handler.sendEmptyMessageDelayed(MSG_RECONNECT, 1000);
				}
				break;
			case MSG_RECONNECT:
				// Listeners hear onReConnect before the attempt starts; open() returns at once if
				// a client already exists.
				callbackOnReConnect();
				open();
				break;
			case MSG_ERROR:
				// An error clears the same state as a close but schedules no reconnect here.
				connectting = false;
				connected = false;
				logined = false;
				cc = null;
				callbackOnError();
				break;
			}
		}
	};

	/**
	 * 服务端接口，命令式集合
	 */
	private IChatService.Stub serviceBinder = new IChatService.Stub() {

		@Override
		public void connect() throws RemoteException {
			// This and the other binder methods run on binder threads, not on handler's thread, so
			// they read flags that the main thread may change at the same time.
			open();
		}

		@Override
		public void disconnect() throws RemoteException {
			// State is not cleared here; that waits for the MSG_CLOSE the client posts.
			close();
		}

		@Override
		public void sendtextmsg(String text) throws RemoteException {
			// Text is dropped silently when not connected. Login is not checked here. cc is read
			// once: the handler thread clears it on close.
			WebSocketClient client = cc;
			if (connected && client != null) {
				client.send(text);
			}
		}

		@Override
		public void sendfile(final long id, final String filepath,
				final boolean group) throws RemoteException {
			// The upload runs off the handler thread because uploadPhoto does network work.
			// activeBuddyId is read now, so the picture goes to the chat it was sent from even if
			// another chat is active, or none, when the upload finishes.
			final UploadTask upload = new UploadTask(id, filepath);
			upload.at = activeBuddyId;
			new Thread(new Runnable() {
				private void doUpload(UploadTask task) {
					// 发送上传开始广播
					uploadStart(task.msgId);
					try {
						// 调用接口上传文件
						Result result = ChmobileApplication.client
								.uploadPhoto(getApplicationContext(), "", -1,
										task.source);
						// Only result 1 counts as success. Its description is what the picture
						// message carries. sendtextmsg drops it silently unless logged in, so
						// the upload fails then too.
						if (result.result == 1 && serviceBinder.isready()) {
							// 上传成功发送消息
							if (group) {
								serviceBinder.sendtextmsg(SendMsg
										.createGroupPicMessage(task.at,
												result.description));
							} else {
								serviceBinder
										.sendtextmsg(SendMsg.createPicMsg(
												task.at,
												result.description));
							}

							// 发送上传成功广播
							uploadSuccess(task.msgId);
						} else {
							// A result other than 1, or an upload that finishes after login has
							// ended, leads to an error broadcast after the start broadcast has
							// already gone out.
							uploadError(task.msgId);
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					} catch (ClientException e) {
						LogUtil.e(TAG, "upload photo fail.");
						uploadError(task.msgId);
					}
				}

				@Override
				public void run() {
					doUpload(upload);
				}
			}).start();
		}

		@Override
		public boolean isready() throws RemoteException {
			// Needs an open socket, a client and a friends frame received; connected alone is not
			// enough for pictures to be sent.
			return connected && cc != null && logined;
		}

		@Override
		public void setActiveBuddyId(long uid) throws RemoteException {
			// Pass -1 when no chat is open, which lets notifications through for every chat.
			activeBuddyId = uid;
		}

		@Override
		public void registerChatListener(IChatListener listener)
				throws RemoteException {
			// Null listeners are ignored. RemoteCallbackList drops a listener whose process dies.
			if (listener != null) {
				mImStateCallback.register(listener);
			}
		}

		@Override
		public void unregistenerChatListener(IChatListener listener)
				throws RemoteException {
			if (listener != null) {
				mImStateCallback.unregister(listener);
			}
		}

		@Override
		public int getPid() throws RemoteException {
			// Returns the pid of the process hosting the service, not the caller's.
			return android.os.Process.myPid();
		}

		@Override
		public void registerUploadListener(IUploadFileListener listener)
				throws RemoteException {
			if (listener != null) {
				mUploadCallback.register(listener);
			}
		}

		@Override
		public void unregisterUploadListener(IUploadFileListener listener)
				throws RemoteException {
			if (listener != null) {
				mUploadCallback.unregister(listener);
			}
		}
	};
	
	/**
	 * 执行插入并不做通知
	 */
	private Uri insertMessageInDb(long buddy, String body, long sendTime, int type, long groupId) {
		// Every row is marked inbound with is_inbound 1; received_time is the local clock in
		// milliseconds, and sent_time comes from the message. processMessage ignores the returned
		// Uri.
		ContentValues cv = new ContentValues();
		cv.put("sender_id", buddy);
		cv.put("body", body);
		cv.put("is_inbound", 1);
		cv.put("type", type);
		cv.put("sent_time", sendTime);
		cv.put("received_time", System.currentTimeMillis());
		cv.put("group_id", groupId);
		return getContentResolver().insert(Ws.MessageTable.CONTENT_URI, cv);
	}
	
	/**
	 * 收到新的消息
	 */
	private void processMessage(com.ralsarex.mobile72.gs.data.chatbean.Message message) {
		String messageType = message.content_type;
		// Content type maps to a stored code: text 1, audio 2, picture 3. Any other type falls
		// back to 1, the same code as text.
		int mimeType = 1;
		if (SendMsg.TYPE_TEXT.equals(messageType)) {
			mimeType = 1;
		} else if (SendMsg.TYPE_PIC.equals(messageType)) {
			mimeType = 3;
		} else if (SendMsg.TYPE_AUDIO.equals(messageType)) {
			mimeType = 2;
		}
		insertMessageInDb(message.from.id, message.content, Long.valueOf(message.timestamp), mimeType, message.group_id);
	}
	
	/**
	 * 文件上传已经开始
	 */
	private synchronized void uploadStart(long msgId) {
		// beginBroadcast must always be paired with finishBroadcast, and broadcasts must not
		// overlap, so upload threads broadcast one at a time. A RemoteException from one
		// listener is swallowed so the rest are still called.
		final int N = mUploadCallback.beginBroadcast();
		for (int j = 0; j < N; j++) {
			try {
				final IUploadFileListener ufl = mUploadCallback.getBroadcastItem(j);
				ufl.onProgressUpdate(msgId);
			} catch (RemoteException e) {
			}
		}
		mUploadCallback.finishBroadcast();
	}

	/**
	 * 上传成功回调
	 */
	private synchronized void uploadSuccess(long msgId) {
		// Same broadcast pattern as uploadStart and the same lock, so a success report cannot
		// interleave with another upload's start or error report.
		final int N = mUploadCallback.beginBroadcast();
		for (int j = 0; j < N; j++) {
			try {
				final IUploadFileListener ufl = mUploadCallback.getBroadcastItem(j);
				ufl.onUploadSuccess(msgId);
			} catch (RemoteException e) {
			}
		}
		mUploadCallback.finishBroadcast();
	}

	/**
	 * 上传失败回调
	 */
	private synchronized void uploadError(long msgId) {
		final int N = mUploadCallback.beginBroadcast();
		for (int j = 0; j < N; j++) {
			try {
				final IUploadFileListener ufl = mUploadCallback.getBroadcastItem(j);
				ufl.onUploadError(msgId);
			} catch (RemoteException e) {
			}
		}
		mUploadCallback.finishBroadcast();
	}
		
	/**
	 * 连接成功
	 */
	private void callbackOnOpen() {
		// Each chat-state broadcast is called only from handler, so they run one at a time on the
		// main thread without a lock; a RemoteException from one listener is logged and the loop
		// goes on.
		final int N = mImStateCallback.beginBroadcast();
		for (int i = 0; i < N; i++) {
			final IChatListener lis = mImStateCallback.getBroadcastItem(i);
			try {
				lis.onOpen();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		mImStateCallback.finishBroadcast();
	}
	
	/**
	 * 连接关闭
	 */
	private void callbackOnClose() {
		// Sent on every MSG_CLOSE, whether or not a reconnect follows.
		final int N = mImStateCallback.beginBroadcast();
		for (int i = 0; i < N; i++) {
			final IChatListener lis = mImStateCallback.getBroadcastItem(i);
			try {
				lis.onClose();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		mImStateCallback.finishBroadcast();
	}
	
	/**
	 * 连接出现异常
	 */
	private void callbackOnError() {
		final int N = mImStateCallback.beginBroadcast();
		for (int i = 0; i < N; i++) {
			final IChatListener lis = mImStateCallback.getBroadcastItem(i);
			try {
				lis.onError();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		mImStateCallback.finishBroadcast();
	}
	
	/**
	 * 尝试重连
	 */
	private void callbackOnReConnect() {
		final int N = mImStateCallback.beginBroadcast();
		for (int i = 0; i < N; i++) {
			final IChatListener lis = mImStateCallback.getBroadcastItem(i);
			try {
				lis.onReConnect();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		mImStateCallback.finishBroadcast();
	}
	
	/**
	 * 登录成功
	 */
	private void callbackOnSuccess() {
		// Sent when a friends frame arrives, which is the only place logined becomes true.
		final int N = mImStateCallback.beginBroadcast();
		for (int i = 0; i < N; i++) {
			final IChatListener lis = mImStateCallback.getBroadcastItem(i);
			try {
				lis.onSuccess();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		mImStateCallback.finishBroadcast();
	}
	
	/**
	 * 登录失败
	 */
	private void callbackOnLoginError() {
		// Sent for an error frame; logined is left unchanged and the socket stays open.
		final int N = mImStateCallback.beginBroadcast();
		for (int i = 0; i < N; i++) {
			final IChatListener lis = mImStateCallback.getBroadcastItem(i);
			try {
				lis.onLoginError();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		mImStateCallback.finishBroadcast();
	}

	//TODO:在异步回调中记得加try catch，有效防止DeadObjectException
}
