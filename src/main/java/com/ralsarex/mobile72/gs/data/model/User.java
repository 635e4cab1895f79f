/*
 * Holds one user record whose annotated fields map to columns of the "user" table through the
 * ahibernate Column and Table annotations. Static helpers turn a list of users into bracketed
 * text, map the numeric type code to a role label, and pick a display name. Instance methods join
 * sex, role label, school and classname into short detail strings.
 */
package com.ralsarex.mobile72.gs.data.model;

import android.text.TextUtils;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Table;

import java.io.Serializable;
import java.util.List;

@Table(name = "user")
public class User extends Base implements Serializable{	

	public static final int FmlNumTypeBase           = 10;
	
	@Column(name="userId")
	public long id;
	@Column(name="name")
	public String name;
	@Column(name="type",type="INTEGER")
	public int type;
	@Column(name="remote_id")
	public long remote_id;
	// 所在省市
	@Column(name="province_add")
	public String province_add;
	@Column(name="checked",type="INTEGER")
	public boolean checked;
	@Column(name="nickname")
	public String nickname;
	@Column(name="profile_url")
	public String profile_url;
	// 教室名
	@Column(name="classname")
	public String classname;
	// accountID
	@Column(name="accountId")
	public long accountId;
	// groupID
	@Column(name="groupId")
	public long groupId;
	/**
	 * Stays 0 until a caller sets it.
	 */
	@Column(name="iscommon",type="INTEGER")
	public int iscommon=0;
	//电话
	@Column(name="tel")
	public String tel;
	//学校
	@Column(name="school")
	public String school;
	//时间戳
	@Column(name="timestamp")
	public String timestamp;
	//性别
	@Column(name="sex")
	public String sex;
	/**
	 * Carries no Column annotation, unlike the fields above it.
	 */
	public List<Clazz> clazz;
	@Override
	public String toString() {
		// Only id, name, type, remote_id, province_add, nickname and profile_url are written.
		// StringBuffer appends a null string as the text "null".
		StringBuffer sb = new StringBuffer();
		sb.append("{\n");
		sb.append("  id:").append(id).append(",\n");
		sb.append("  name:").append(name).append(",\n");
		sb.append("  type:").append(type).append(",\n");
		sb.append("  remoteId:").append(remote_id).append(",\n");
		sb.append("  provinceAdd:").append(province_add).append(",\n");
		sb.append("  nickname:").append(nickname).append(",\n");
		sb.append("  profileUrl:").append(profile_url).append(",\n");
		sb.append("}");
		return sb.toString();
	}
	
	/**
	 * A null list gives "", and an empty list gives "[\n\n]". The length check adds a comma before
	 * every item but the first, so two users give "[\n{...},{...}\n]".
	 */
	public static String parserList(List<User> list) {
		StringBuffer sb = null;
		
		if (null != list) {
			sb = new StringBuffer("[\n");
			for (User item : list) {
				if (sb.length() > "[\n".length()) {
					sb.append(",");
				}
				sb.append(item.toString());
			}
			sb.append("\n]");
		}
		
		return sb != null ? sb.toString() : "";
	}
	
	/**
	 * Codes 1, 2 and 3 give the teacher, student and parent labels; any other code gives "".
	 */
	public static String getType(int type) {
        String ret = "";
        switch (type) {
			case 1:
			    ret = "教师";
			    break;
			case 2:
			    ret = "学生";
			    break;
			case 3:
                ret = "家长";
                break;
			default:break;
		}
        return ret;
    }

	public static String getName(User user) {
		// The literal text "null" counts as missing, so name is used over nickname only when it
		// holds real text; user must not be null.
		if (!TextUtils.isEmpty(user.name) && !"null".equals(user.name)) {
			return user.name;
		} else if (!TextUtils.isEmpty(user.nickname) && !"null".equals(user.nickname)) {
			return user.nickname;
		} else {
			return "";
		}
	}
	
	public String getDetailInfo() {
	        // String concatenation prints a null sex or school as "null". An unknown type leaves
	        // an empty middle part between two spaces.
	        return sex + " " + getType(type) + " " + school;
	}

	public String getDetailInfo2() {
	    // Type 2, the student label, shows sex, school and classname. Every other type shows only
	    // the role label, or "" for an unknown code.
	    if (type == 2) {
            return sex + " " + school + " " + classname;
        } else {
            return getType(type);
        }
	}
	
}
