/*
 * Declares every call the Android client can make against the school service: account changes,
 * friends and visitors, activity feeds, guestbooks, blogs, moods (ShuoShuo), photos and albums,
 * the SMS inbox, outbox and favourites, and the dialing and order-type lookups. Each method takes
 * an Android Context first and reports any failure as a ClientException, so callers catch one
 * exception type whatever went wrong. Results come back either as model classes from the
 * gs.data.model package or as BlogBean, CommentBean, PhotoBean and ShuoShuoBean, and several
 * lookups are declared in both forms. Paging varies by call: pageNo with pageSize, pageNo alone,
 * or a month, queryType and maximum-id cursor for the SMS boxes. A few calls take a
 * ClientParameters bag instead of positional arguments.
 */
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
	 * @param type
	 * @param pageNo
	 * @param pageSize
	 * @return
	 * @throws ClientException
	 */
	List<Dynamic> getFriendDynamic(Context context, int type, int pageNo,
                                   int pageSize) throws ClientException;

	/**
	 * 获取班级动态
	 * @param context
	 * @param classId
	 * @param type
	 * @param pageNo
	 * @param pageSize
	 * @return
	 * @throws ClientException
	 */
	List<Dynamic> getClassDynamic(Context context, long classId, int type,
                                  int pageNo, int pageSize) throws ClientException;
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
	 * @param classId
	 * @param pageNo
	 * @return
	 * @throws ClientException
	 */
	List<BBS> getGuestBook(Context context, long classId, int pageNo)
			throws ClientException;

	/**
	 * 分享文章
	 * 
	 * @param context
	 * @param blogId
	 * @param content
	 * @return
	 * @throws ClientException
	 */
	Result shareBlog(Context context, long blogId, String content)
			throws ClientException;

	/**
	 * 转发文章
	 * 
	 * @param context
	 * @param ownerId
	 * @param blogId
	 * @return
	 * @throws ClientException
	 */
	Result forwardBlog(Context context, long ownerId, long blogId)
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
	 * @param ownerId
	 * @param blogId
	 * @return
	 * @throws ClientException
	 */
	Blog getBlogDetail(Context context, long ownerId, long blogId)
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
	 * @param ownerId
	 * @param blogId
	 * @param content
	 * @return
	 * @throws ClientException
	 */
	Result addBlogComment(Context context, long ownerId, long blogId,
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
	 * @param ownerId
	 * @param shuoshuoId
	 * @param content
	 * @param appId
	 * @return
	 * @throws ClientException
	 */
	Result addSSComment(Context context, long ownerId, long shuoshuoId,
			String content, long appId) throws ClientException;

	/**
	 * 获取相册中的照片列表
	 * @param context
	 * @param ownerId
	 * @param albumId
	 * @param pageNo
	 * @param pids
	 * @return
	 * @throws ClientException
	 */
	List<Photo> getAlbumPhotos(Context context, long ownerId, long albumId,
			int pageNo, String pids) throws ClientException;

	/**
	 * 获取照片评论
	 * 
	 * @param context
	 * @param ownerId
	 * @param photoId
	 * @param pageNo
	 * @return
	 * @throws ClientException
	 */
	List<Comment> getPhotoComments(Context context, long ownerId, long photoId,
			int pageNo) throws ClientException;

	/**
	 * 添加照片评论
	 * 
	 * @param context
	 * @param ownerId
	 * @param photoId
	 * @param content
	 * @return
	 * @throws ClientException
	 */
	Result addPhotoComment(Context context, long ownerId, long photoId,
			String content) throws ClientException;

	/**
	 * 上传照片
	 * 
	 * @param context
	 * @param caption
	 * @param albumId
	 * @param picname
	 * @return
	 * @throws ClientException
	 */
	Result uploadPhoto(Context context, String caption, long albumId,
			String picname) throws ClientException;

	/**
	 * 获取收件箱列表
	 * 
	 * @param context
	 * @param month
	 * @param queryType
	 * @param maxmsgid
	 * @return
	 * @throws ClientException
	 */
	List<RecvBox> getRecvBox(Context context, String month, int queryType,
			long maxmsgid) throws ClientException;

	/**
	 * 获取发件箱
	 * 
	 * @param context
	 * @param month
	 * @param queryType
	 * @param maxmsgid
	 * @return
	 * @throws ClientException
	 */
	List<SendBox> getSendBox(Context context, String month, int queryType, long maxmsgid)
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
	 * @param receiverType
	 * @param receiverIds
	 * @param content
	 * @param msgType
	 * @param msgId
	 * @return
	 * @throws ClientException
	 */
	Result sendSMS(Context context, int receiverType, String receiverIds,
			String content, int msgType, Long msgId)
			throws ClientException;

	/**
	 * 获取收藏箱
	 * 
	 * @param context
	 * @param pageSize
	 * @param queryType
	 * @param maxid
	 * @return
	 * @throws ClientException
	 */
	List<FavBox> getFavBox(Context context, int pageSize, int queryType,
			long maxid) throws ClientException;

	/**
	 * 添加到收藏箱
	 * 
	 * @param context
	 * @param msgId
	 * @param msgType
	 * @param sendId
	 * @param sendName
	 * @param sendContent
	 * @param sendDate
	 * @param studentId
	 * @return
	 * @throws ClientException
	 */
	Result addSMSFav(Context context, long msgId, int msgType, String sendId,
			String sendName, String sendContent, String sendDate, long studentId)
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
	 * @param msgId
	 * @param classId
	 * @return
	 * @throws ClientException
	 */
	
	ShuoShuoBean classMessageDetail(Context context,long msgId,long classId)
			throws ClientException;
	
	/**
	 * Bean-typed twin of getBlogDetail. Both take the blog owner's id and the blog id, here named
	 * userId. This one yields a BlogBean rather than the model Blog, so callers pick the method by
	 * the result type they bind to.
	 */
	BlogBean blogDetail(Context context,long userId,long blogId)
			throws ClientException;
	
	/**
	 * Pages through a blog's comments with the same blogId, pageNo and pageSize arguments as
	 * getBlogComments, returning CommentBean items. Unlike addBlogComment it takes no owner id.
	 */
	List<CommentBean> blogComments(Context context,long blogId,int pageNo, int pageSize)
			throws ClientException;
	
	/**
	 * Fetches one mood by id as a ShuoShuoBean, the same type classMessageDetail returns, so one
	 * bean shape covers both a mood and a class message. getShuoShuo is the model-typed
	 * counterpart.
	 */
	ShuoShuoBean shuoShuoDetail(Context context,long shuoshuoId)
			throws ClientException;
	
	/**
	 * Looks up one photo by its id alone, whereas albumPhotos and photoComments also need the
	 * owner id. No model-typed single-photo call is declared, so PhotoBean is the only result type
	 * for this lookup.
	 */
	PhotoBean photoSingle(Context context,long photoId)
			throws ClientException;
	
	/**
	 * Lists one album's photos as PhotoBean items, taking the same arguments as getAlbumPhotos.
	 * Paging is by pageNo only, with no pageSize, and pids travels as one String rather than as a
	 * collection.
	 */
	List<PhotoBean> albumPhotos(Context context,long userId,long albumId,
                            int pageNo,String pids)
			throws ClientException;
	/**
	 * Photo comments as CommentBean items. Like getPhotoComments, it pages by pageNo alone and
	 * needs the photo owner's id (named userId here) as well as the photo id.
	 */
	List<CommentBean> photoComments(Context context, long userId, long photoId,
                                    int pageNo)
		 throws ClientException;
	/**
	 * Mood comments as CommentBean items. Unlike getSSComments, it also takes an appId, the same
	 * extra long that addSSComment carries.
	 */
	List<CommentBean> shuoShuoComments(Context context,long shuoshuoId,
                                       int pageNo, long appId)
			throws ClientException;
	/**
	 * Takes dstdn and studentid as Strings, whereas most calls in this interface pass ids as long,
	 * so a numeric student id must be converted by the caller before this call.
	 */
	Result PointToPointDial(Context context,String dstdn,String studentid) throws ClientException;
	/**
	 * Needs nothing beyond the Context. SyncBuss takes recType as a plain long rather than as one
	 * of these RecType objects.
	 */
	List<RecType> GetRecType(Context context) throws ClientException;
	/**
	 * Needs only the Context and has no paging arguments, so the whole list comes back from one
	 * call. Each entry is typed as a User rather than as a dedicated number type.
	 */
	List<User> QueryTeacherFamiliarityNumber(Context context) throws ClientException;
	/**
	 * Single-argument counterpart of PointToPointDial: only the destination dstdn is passed, with
	 * no student id.
	 */
	Result TeacherToFamiliarityNumberDial(Context context,String dstdn) throws ClientException;
	/**
	 * The interface constrains flag, dn, recType and busType only by their types (int, String,
	 * long and String), so any range or allowed set of values for them is not visible at this
	 * level.
	 */
	Result SyncBuss(Context context,int flag,String dn,long recType,String busType) throws ClientException;
	/**
	 * Like GetRecType, this needs only the Context. The order types come back as CheapieOrder
	 * items.
	 */
	List<CheapieOrder> GetOrderType(Context context) throws  ClientException;
	/**
	 * Returns a single Friends object for the given user, unlike the paged List<User> from
	 * getfriends, so the whole grouping arrives as one result.
	 */
	Friends GetFriendGroup(Context context, long userId) throws ClientException;
}
