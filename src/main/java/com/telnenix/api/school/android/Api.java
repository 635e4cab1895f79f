package com.telnenix.api.school.android;

import android.content.Context;

import com.ralsarex.mobile72.gs.data.model.Album;
import com.ralsarex.mobile72.gs.data.model.BBS;
import com.ralsarex.mobile72.gs.data.model.Blog;
import com.ralsarex.mobile72.gs.data.model.CheapieOrder;
import com.ralsarex.mobile72.gs.data.model.Comment;
import com.ralsarex.mobile72.gs.data.model.Dynamic;
import com.ralsarex.mobile72.gs.data.model.FavBox;
import com.ralsarex.mobile72.gs.data.model.Friends;
import com.ralsarex.mobile72.gs.data.model.Group;
import com.ralsarex.mobile72.gs.data.model.LeaveMessage;
import com.ralsarex.mobile72.gs.data.model.Photo;
import com.ralsarex.mobile72.gs.data.model.RecType;
import com.ralsarex.mobile72.gs.data.model.RecvBox;
import com.ralsarex.mobile72.gs.data.model.Result;
import com.ralsarex.mobile72.gs.data.model.ResultError;
import com.ralsarex.mobile72.gs.data.model.SendBox;
import com.ralsarex.mobile72.gs.data.model.ShuoShuo;
import com.ralsarex.mobile72.gs.data.model.SpaceInfo;
import com.ralsarex.mobile72.gs.data.model.User;
import com.ralsarex.mobile72.gs.data.model.UserInfo;
import com.telnenix.api.school.android.blog.BlogBean;
import com.telnenix.api.school.android.comment.CommentBean;
import com.telnenix.api.school.android.photo.PhotoBean;
import com.telnenix.api.school.android.shuoshuo.ShuoShuoBean;

import java.util.List;

/**
 * API 接口
 * 
 */
public interface Api {

	/**
	 * 获取登陆用户的消息
	 * 
	 * @param context
	 * @return
	 * @throws ClientException
	 */
	User getUser(Context context) throws ClientException;

	/**
	 * 添加反馈意见
	 * 
	 * @param context
	 * @param advice
	 * @return
	 * @throws ClientException
	 */
	Result feedback(Context context, String advice) throws ClientException;

	/**
	 * 修改用户密码
	 * 
	 * @param context
	 * @param psw_old
	 * @param psw_new
	 * @return
	 * @throws ClientException
	 */
	ResultError pwdset(Context context, String psw_old, String psw_new)
			throws ClientException;

	/**
	 * 修改用户名
	 * 
	 * @param context
	 * @param newname
	 * @return
	 * @throws ClientException
	 */
	Result editnickname(Context context, String newname) throws ClientException;

	/**
	 * 修改头像
	 * 
	 * @param context
	 * @param path
	 * @return
	 * @throws ClientException
	 */
	Result profileimage(Context context, String path) throws ClientException;

	/**
	 * 添加好友
	 * 
	 * @param context
	 * @param userId
	 * @return
	 * @throws ClientException
	 */
	Result addfriend(Context context, long userId) throws ClientException;

	/**
	 * 删除好友
	 * 
	 * @param context
	 * @param userId
	 * @return
	 * @throws ClientException
	 */
	Result deletefriend(Context context, long userId) throws ClientException;

	/**
	 * 设置消息为已读
	 * 
	 * @param context
	 * @throws ClientException
	 */
	void msgstatus(Context context) throws ClientException;

	/**
	 * 获取用户空间信息
	 * 
	 * @param context
	 * @param userId
	 * @return
	 * @throws ClientException
	 */
	SpaceInfo getUserSpaceInfo(Context context, long userId)
			throws ClientException;

	/**
	 * 获取所有的联系人信息
	 * 
	 * @param context
	 * @return
	 * @throws ClientException
	 */
	List<Group> getContacts(Context context) throws ClientException;

	/**
	 * 获取好友列表
	 * 
	 * @param context
	 * @param userId
	 * @param pageNo
	 * @param pageSize
	 * @return
	 * @throws ClientException
	 */
	List<User> getfriends(Context context, long userId, int pageNo,int pageSize)
			throws ClientException;

	/**
	 * 获取来访用户
	 * @param context
	 * @param userId
	 * @param pageNo
	 * @param pageSize
	 * @return
	 * @throws ClientException
	 */
	List<User> getguests(Context context, long userId, int pageNo,int pageSize)
			throws ClientException;

	/**
	 * 获取用户信息
	 * @param context
	 * @param toUserID
	 * @return
	 * @throws ClientException
	 */
	UserInfo getUserInfo(Context context,long toUserID)
			throws ClientException ;

	/**
	 * 获取好友列表动态
	 * @param context
	 * @param pageNo
	 * @param pageSize
	 * @param type
	 * @return
	 * @throws ClientException
	 */
	List<Dynamic> getFriendDynamic(Context context, int pageNo, int pageSize,
                                   int type) throws ClientException;

	/**
	 * 获取班级动态
	 * @param context
	 * @param classId
	 * @param pageNo
	 * @param pageSize
	 * @param type
	 * @return
	 * @throws ClientException
	 */
	List<Dynamic> getClassDynamic(Context context, long classId, int pageNo,
                                  int pageSize, int type) throws ClientException;
    /***
     *  获取自己的动态
     * @param context
     * @param parameters
     * @return
     * @throws ClientException
     */
	List<Dynamic> getDynamic(Context context,ClientParameters parameters) throws  ClientException;
	/**
	 * 发表留言
	 * 
	 * @param context
	 * @param touserId
	 * @param content
	 * @return
	 * @throws ClientException
	 */
	Result addGuestBook(Context context, long touserId, String content)
			throws ClientException;

	/**
	 * 获取留言板列表
	 * 
	 * @param context
	 * @param userId
	 * @param pageNo
	 * @return
	 * @throws ClientException
	 */
	List<BBS> getGuestBook(Context context, long userId, int pageNo)
			throws ClientException;

	/**
	 * 分享文章
	 * 
	 * @param context
	 * @param weiboId
	 * @param accessToken
	 * @return
	 * @throws ClientException
	 */
	Result shareBlog(Context context, long weiboId, String accessToken)
			throws ClientException;

	/**
	 * 转发文章
	 * 
	 * @param context
	 * @param blogId
	 * @param userId
	 * @return
	 * @throws ClientException
	 */
	Result forwardBlog(Context context, long blogId, long userId)
			throws ClientException;

	/**
	 * 获取用户文章
	 * 
	 * @param context
	 * @param userId
	 * @param pageNo
	 * @param pageSize
	 * @return
	 * @throws ClientException
	 */
	List<Blog> getBlogs(Context context, long userId, int pageNo,int pageSize)
			throws ClientException;

	/**
	 * 获取文章详情
	 * 
	 * @param context
	 * @param blogId
	 * @param currentUserId
	 * @return
	 * @throws ClientException
	 */
	Blog getBlogDetail(Context context, long blogId, long currentUserId)
			throws ClientException;

	/**
	 * 获取评论列表
	 * 
	 * @param context
	 * @param blogId
	 * @param pageNo
	 * @param pageSize
	 * @return
	 * @throws ClientException
	 */
	List<Comment> getBlogComments(Context context, long blogId, int pageNo,
			int pageSize) throws ClientException;

	/**
	 * 添加评论
	 * 
	 * @param context
	 * @param blogId
	 * @param toUserId
	 * @param content
	 * @return
	 * @throws ClientException
	 */
	Result addBlogComment(Context context, long blogId, long toUserId,
			String content) throws ClientException;

	/**
	 * 转发说说
	 * 
	 * @param context
	 * @param content
	 * @return
	 * @throws ClientException
	 */
	Result forwardSS(Context context, String content) throws ClientException;

	/**
	 * 获取说说详情
	 * 
	 * @param context
	 * @param ssId
	 * @return
	 * @throws ClientException
	 */
	ShuoShuo getShuoShuo(Context context, long ssId) throws ClientException;

	/**
	 * 添加说说
	 * 
	 * @param context
	 * @param content
	 * @return
	 * @throws ClientException
	 */
	Result addMood(Context context, String content) throws ClientException;

	/**
	 * 获取说说列表
	 * 
	 * @param context
	 * @param userId
	 * @param pageNo
	 * @param pageSize
	 * @return
	 * @throws ClientException
	 */
	List<ShuoShuo> getShuoShuoList(Context context, long userId, int pageNo,
			int pageSize) throws ClientException;

	/**
	 * 获取说说评论
	 * 
	 * @param context
	 * @param shuoshuoId
	 * @param pageNo
	 * @return
	 * @throws ClientException
	 */
	List<Comment> getSSComments(Context context, long shuoshuoId, int pageNo)
			throws ClientException;

	/**
	 * 添加说说评论
	 * 
	 * @param context
	 * @param shuoshuoId
	 * @param toUserId
	 * @param content
	 * @param replyToCommentId
	 * @return
	 * @throws ClientException
	 */
	Result addSSComment(Context context, long shuoshuoId, long toUserId,
			String content, long replyToCommentId) throws ClientException;

	/**
	 * 获取相册中的照片列表
	 * @param context
	 * @param albumId
	 * @param userId
	 * @param pageNo
	 * @param pageSize
	 * @return
	 * @throws ClientException
	 */
	List<Photo> getAlbumPhotos(Context context, long albumId, long userId,
			int pageNo, String pageSize) throws ClientException;

	/**
	 * 获取照片评论
	 * 
	 * @param context
	 * @param photoId
	 * @param userId
	 * @param pageNo
	 * @return
	 * @throws ClientException
	 */
	List<Comment> getPhotoComments(Context context, long photoId, long userId,
			int pageNo) throws ClientException;

	/**
	 * 添加照片评论
	 * 
	 * @param context
	 * @param photoId
	 * @param forwardUserId
	 * @param content
	 * @return
	 * @throws ClientException
	 */
	Result addPhotoComment(Context context, long photoId, long forwardUserId,
			String content) throws ClientException;

	/**
	 * 上传照片
	 * 
	 * @param context
	 * @param filePath
	 * @param albumId
	 * @param des
	 * @return
	 * @throws ClientException
	 */
	Result uploadPhoto(Context context, String filePath, long albumId,
			String des) throws ClientException;

	/**
	 * 获取收件箱列表
	 * 
	 * @param context
	 * @param tel
	 * @param pageNo
	 * @param userId
	 * @return
	 * @throws ClientException
	 */
	List<RecvBox> getRecvBox(Context context, String tel, int pageNo,
			long userId) throws ClientException;

	/**
	 * 获取发件箱
	 * 
	 * @param context
	 * @param tel
	 * @param pageNo
	 * @param userId
	 * @return
	 * @throws ClientException
	 */
	List<SendBox> getSendBox(Context context, String tel, int pageNo, long userId)
			throws ClientException;

	/**
	 * 获取相册列表
	 * @param context
	 * @param parameters
	 * @return
	 * @throws ClientException
	 */
	List<Album> getAlbums(Context context, ClientParameters parameters)
			throws ClientException;

	/**
	 * 发短信接口
	 * @param context
	 * @param sendUserid
	 * @param recvTel
	 * @param sendMsg
	 * @param isSwitchTel
	 * @param SourceId
	 * @return
	 * @throws ClientException
	 */
	Result sendSMS(Context context, int sendUserid, String recvTel,
			String sendMsg, int isSwitchTel, Long SourceId)
			throws ClientException;

	/**
	 * 获取收藏箱
	 * 
	 * @param context
	 * @param pageNo
	 * @param pageSize
	 * @param userid
	 * @return
	 * @throws ClientException
	 */
	List<FavBox> getFavBox(Context context, int pageNo, int pageSize,
			long userid) throws ClientException;

	/**
	 * 添加到收藏箱
	 * 
	 * @param context
	 * @param userid
	 * @param collecttype
	 * @param tel
	 * @param touser
	 * @param smscontent
	 * @param collecttime
	 * @param SMSid
	 * @return
	 * @throws ClientException
	 */
	Result addSMSFav(Context context, long userid, int collecttype, String tel,
			String touser, String smscontent, String collecttime, long SMSid)
			throws ClientException;

	/**
	 * 留言列表
	 *@param context
	 *@param userid
	 *@param pageNo
	 *@param pageSize
	 *@return
	 *@throws ClientException
	 */
	List<LeaveMessage> getLeaveMessages(Context context, long userid,
                                        int pageNo, int pageSize)
			throws ClientException;

	
	/**
	 * 回复留言
	 *@param context
	 *@param parameters
	 *@return
	 *@throws ClientException
	 */
	Result replyMessage(Context context,ClientParameters parameters)
			throws ClientException;

	/**
	 * 获取班级留言信息详情
	 * @param context
	 * @param classId
	 * @param msgId
	 * @return
	 * @throws ClientException
	 */
	
	ShuoShuoBean classMessageDetail(Context context,long classId,long msgId)
			throws ClientException;
	
	BlogBean blogDetail(Context context,long userId,long blogId)
			throws ClientException;
	
	List<CommentBean> blogComments(Context context,long blogId,int pageNo, int pageSize)
			throws ClientException;
	
	ShuoShuoBean shuoShuoDetail(Context context,long blogId)
			throws ClientException;
	
	PhotoBean photoSingle(Context context,long photoId)
			throws ClientException;
	
	List<PhotoBean> albumPhotos(Context context,long userId,long albumId,
                            int pageNo,String pageSize)
			throws ClientException;
	List<CommentBean> photoComments(Context context, long userId, long photoId,
                                    int pageNo)
		 throws ClientException;
	List<CommentBean> shuoShuoComments(Context context,long shuoshuoId,
                                       int pageNo, long currentUserId)
			throws ClientException;
	Result PointToPointDial(Context context,String mobile72_mobile,String content) throws ClientException;
	List<RecType> GetRecType(Context context) throws ClientException;
	List<User> QueryTeacherFamiliarityNumber(Context context) throws ClientException;
	Result TeacherToFamiliarityNumberDial(Context context,String mobile72_mobile) throws ClientException;
	Result SyncBuss(Context context,int userId,String tel,long orderId,String content) throws ClientException;
	List<CheapieOrder> GetOrderType(Context context) throws  ClientException;
	Friends GetFriendGroup(Context context, long userId) throws ClientException;
}
