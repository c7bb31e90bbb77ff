/*
 * Represents a signed-in account and keeps the active one in the static field current, which is
 * shared by all callers. parseUser builds a User from reply JSON and keeps the raw text in
 * originalJson. isAuthSuccess treats the current user as signed in once it has a ppid. name and
 * pwd are never read from JSON; they are filled only through their setters.
 */
package com.meldenia.android.sdk.model;

import com.meldenia.android.sdk.android.StringUtils;

import org.json.JSONObject;

/**
 * 用户信息
 *
 */
public class User {

	/**
	 * 当前帐户
	 */
	public static User current = new User();

	private String createTime; // 模型包含属性
	private String id;
	private String thirdId;
	private String ppid;
	private String loginType;
	private String age;
	private boolean isNewUser;
	private String originalJson;
	private String verify;
	private long timestamp;
	private String token;
	private String name; // 模型外属性
	private String pwd;

	public User() {
	}

	/**
	 * Copies every field except name and pwd, which stay null. Each value passed to new String
	 * must be non-null, so the source needs createTime, id, thirdId, ppid, loginType, originalJson
	 * and verify set; token and age are shared rather than re-created.
	 */
	public User(User user) {
		this.createTime = new String(user.getCreateTime());
		this.id = new String(user.getId());
		this.thirdId = new String(user.getThirdId());
		this.ppid = new String(user.getPpid());
		this.loginType = new String(user.getLoginType());
		this.isNewUser = user.isNewUser;
		this.originalJson = new String(user.getOriginalJson());
		this.verify = new String(user.getVerify());
		this.timestamp = user.timestamp;
		this.token = user.token;
		this.age = user.age;
	}

	public User(String createTime, String id, String thirdId, String ppid,
			String loginType, boolean isNewUser, String originalJson,
			String verify, long timestamp, String token, String age) {
		super();
		this.createTime = createTime;
		this.id = id;
		this.thirdId = thirdId;
		this.ppid = ppid;
		this.loginType = loginType;
		this.isNewUser = isNewUser;
		this.originalJson = originalJson;
		this.verify = verify;
		this.timestamp = timestamp;
		this.token = token;
		this.age = age;
	}

	/**
	 * ppid alone decides the result, since id and token are not checked. It reads the shared
	 * current instance, so it reflects whichever User was last assigned there.
	 */
	public static boolean isAuthSuccess() {
		return current != null && !StringUtils.isEmpty(current.getPpid());
	}

	public static User parseUser(String data) throws Exception {
		// getString and getLong throw a JSONException when a key is missing, so createtime, id,
		// login_name, u_ppid, login_type, md5 and timestamp must all be present. token and u_age
		// are optional and default to "".
		JSONObject returnObjs = new JSONObject(data);
		String createTime = returnObjs.getString("createtime"); // 模型包含属性
		String id = returnObjs.getString("id");
		String thirdId = returnObjs.getString("login_name");
		// login_name feeds thirdId and u_ppid feeds ppid, which is the value isAuthSuccess checks.
		String ppid = returnObjs.getString("u_ppid");
		String loginType = returnObjs.getString("login_type");
		// A newUserType of 0 marks the user as new, and so does an absent newUserType, because
		// optInt then returns 0; a newUserType of 1 gives isNewUser false.
		boolean isNewUser = returnObjs.optInt("newUserType") == 0;
		String verify = returnObjs.getString("md5");
		long timestamp = returnObjs.getLong("timestamp");
		String token = returnObjs.optString("token");
		String age = returnObjs.optString("u_age");

		// The input text is stored as originalJson so the full reply can be read again later; name
		// and pwd are left null.
		return new User(createTime, id, thirdId, ppid, loginType,
				isNewUser, new String(data), verify, timestamp, token, age);
	}

	public String getAge() {
		return age;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getId() {
		return id;
	}

	public String getLoginType() {
		return loginType;
	}

	public String getName() {
		return name;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getPpid() {
		return ppid;
	}

	public String getPwd() {
		return pwd;
	}

	public String getThirdId() {
		return thirdId;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public String getToken() {
		return token;
	}

	public String getVerify() {
		return verify;
	}

	public boolean isNewUser() {
		return isNewUser;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLoginType(String loginType) {
		this.loginType = loginType;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNewUser(boolean isNewUser) {
		this.isNewUser = isNewUser;
	}

	public void setOriginalJson(String originalJson) {
		this.originalJson = originalJson;
	}

	public void setPpid(String ppid) {
		this.ppid = ppid;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public void setThirdId(String thirdId) {
		this.thirdId = thirdId;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setVerify(String verify) {
		this.verify = verify;
	}

	@Override
	public String toString() {
		// Omits name, pwd and originalJson from the printout.
		return "User [\ncreateTime=" + createTime + ", \n" + "id=" + id + ", \n"
				+ "thirdId=" + thirdId + ", \n" + "ppid=" + ppid + ", \n"
				+ "loginType=" + loginType + ", \n" + "isNewUser=" + isNewUser
				+ ", \n" + "verify=" + verify + ", \n" + "timestamp="
				+ timestamp + ", \n" + "token=" + token + ", \n" + "age="
				+ age + "\n]";
	}

}
