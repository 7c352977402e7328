/*
 * Runs Weibo sign-in through the SDK's SsoHandler, saves the resulting token with
 * WeiboTokenHelper, then fetches the signed-in user's profile. It also fetches the friend list
 * when a stored token is still valid. All state is static and shared: the current token, the
 * application context, and one pending listener each for auth and friends. signinWithWeibo (or
 * ssoCallBack with a listener) must set the context and auth listener before checkAndSaveToken
 * runs, because the profile request reads both. Auth callbacks clear the auth listener after
 * reporting once.
 */
package com.sina.weibo.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.quarotro.ballantinesgolfclub.R;
import com.quarotro.ballantinesgolfclub.model.FriendUser;
import com.quarotro.ballantinesgolfclub.utils.LogUtils;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.rest.UsersAPI;
import com.sina.weibo.sdk.utils.LogUtil;

import java.util.List;

public class WeiboUtils {

	private static final String TAG = WeiboUtils.class.getSimpleName();
	/**
	 * A new sign-in or friends call replaces the stored listener, so only one flow of each kind
	 * can be pending at a time.
	 */
	private static Oauth2AccessToken sAccessToken;
	private static WeiboAuthListener sWeiboAuthListener;
	private static WeiboFriendsListener sWeiboFriendsListener;
	private static Context sApplicationContext;
	

	public interface WeiboAuthListener {
		/**
		 * 当第三方应用获得weibo信息后触发该接口
		 * 
		 * @param weiboUserInfo
		 *            返回weibo信息
		 */
		void onFetchWeiboUserInfo(FriendUser weiboUserInfo);

		/**
		 * 当授权发生错误时触发该接口
		 * 
		 * @param e
		 *            异常信息
		 */
		void onWeiboException(com.sina.weibo.sdk.exception.WeiboException e);

		/**
		 * 当用户取消授权时触发该接口
		 */
		void onWeiboAuthCancel();

	}
	
	public interface WeiboFriendsListener {
		/**
		 * 读取好友列表成功时回调.
		 *
		 * @param friends
		 *            好友列表
		 */
		void onFetchWeiboFriends(List<FriendUser> friends);
		/**
		 * 当请求发生错误时触发该接口
		 *
		 * @param e
		 *            异常信息
		 */
		void onWeiboException(com.sina.weibo.sdk.exception.WeiboException e);
	}
	
	/**
	 * The context and listener are stored before authorize so the AuthListener callbacks can find
	 * them; the shown toast is informational only.
	 */
	public static void signinWithWeibo(Activity activity,
			WeiboAuthListener weiboListener) {
		LogUtils.LOGD(TAG, "weibo sign");
		 Toast.makeText(activity, "Weibo Login", Toast.LENGTH_SHORT).show();
		sApplicationContext = activity.getApplicationContext();
		sWeiboAuthListener = weiboListener;

		AuthInfo authInfo = new AuthInfo(activity,activity.getString(R.string.weibo_api_key), activity.getString(R.string.weibo_auth_redirect_url) , activity.getString(R.string.weibo_auth_scope));
		SsoHandler ssoHandler = new SsoHandler(activity, authInfo);
		ssoHandler.authorize(new AuthListener());
	}


	/**
	 * Runs after the profile request made by checkAndSaveToken, then clears the listener so each
	 * sign-in reports once.
	 */
	private static RequestListener userInfoRequestListener = new RequestListener() {

		@Override
		public void onComplete(String userInfoJson) {
			LogUtil.i(TAG, "User info = " + userInfoJson);
			sWeiboAuthListener.onFetchWeiboUserInfo(WeiboParser
					.parseWeiboUserInfo(userInfoJson));
			sWeiboAuthListener = null;
		}

		@Override
		public void onWeiboException(com.sina.weibo.sdk.exception.WeiboException e) {
			sWeiboAuthListener.onWeiboException(e);
			sWeiboAuthListener = null;
		}
	};

	/**
	 * Receives the result of the getFriends call made in fetchWeiboFriends. Failed parses still
	 * arrive here as an empty list.
	 */
	private static RequestListener userFriendsRequestListener = new RequestListener() {

		@Override
		public void onComplete(String userFriendsJson) {
			LogUtils.LOGD(TAG, "hey5");
			LogUtil.i(TAG, "User friends = " + userFriendsJson);
			sWeiboFriendsListener.onFetchWeiboFriends(WeiboParser
					.parseWeiboFriends(userFriendsJson));
			sWeiboFriendsListener = null;
		}

		@Override
		public void onWeiboException(com.sina.weibo.sdk.exception.WeiboException e) {
			sWeiboFriendsListener.onWeiboException(e);
		}
	};

	/**
	 * A successful authorization always asks for the user profile, which is why true is passed to
	 * checkAndSaveToken.
	 */
	private static class AuthListener implements com.sina.weibo.sdk.auth.WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			checkAndSaveToken(values, true);
		}

		@Override
		public void onWeiboException(com.sina.weibo.sdk.exception.WeiboException e) {
			sWeiboAuthListener.onWeiboException(e);
			sWeiboAuthListener = null;
		}

		@Override
		public void onCancel() {
			sWeiboAuthListener.onWeiboAuthCancel();
			sWeiboAuthListener = null;
		}
	}

	/**
	 * Returns false with no callback when the stored token is invalid; true means a request was
	 * sent and its result will reach the listener. A non-numeric uid would make Long.parseLong
	 * throw here.
	 */
	public static boolean fetchWeiboFriends(Activity activity,
			WeiboFriendsListener weiboFriendsListener) {
		if (sApplicationContext == null) {
			sApplicationContext = activity.getApplicationContext();
		}
		sAccessToken = WeiboTokenHelper.getAccessToken();
		if (sAccessToken.isSessionValid()) {
			sWeiboFriendsListener = weiboFriendsListener;
			
			LogUtils.LOGD("--->weibo","sApplicationContext"+sApplicationContext);
			LogUtils.LOGD("--->weibo","sAccessToken"+sAccessToken);
			
			UsersAPI usersAPI = new UsersAPI(sApplicationContext,
					sApplicationContext.getString(R.string.weibo_api_key), sAccessToken);
			
			
			usersAPI.getFriends(
					Long.parseLong(sAccessToken.getUid()),
					userFriendsRequestListener);

			return true;
		} else {
			return false;
		}

	}
	/**
	 * Reloads the stored token and reports its validity, also recording the application context if
	 * none is set so later API calls have one.
	 */
	public static boolean checkToken(Context context){
	
		if (sApplicationContext == null) {
			sApplicationContext = context.getApplicationContext();
		}
		sAccessToken = WeiboTokenHelper.getAccessToken();
		
		return sAccessToken.isSessionValid();
	}

	/**
	 * Acts only on RESULT_OK with extras. Without a listener the token is still saved, but no
	 * profile is fetched and any previously stored auth listener is left in place.
	 */
	public static void ssoCallBack(int requestCode, int resultCode,
			Intent data, WeiboAuthListener weiboAuthListner) {
		LogUtils.LOGD(TAG, "hey1");
		if (resultCode == Activity.RESULT_OK && data != null
				&& data.getExtras() != null) {
			Bundle values = data.getExtras();
			if (weiboAuthListner != null) {
				sWeiboAuthListener = weiboAuthListner;
			}
			LogUtils.LOGD(TAG, "hey2");
			checkAndSaveToken(values, (weiboAuthListner == null) ? false : true);
		}
	}

	/**
	 * An invalid token only logs the "code" value from the bundle, and no listener is told of the
	 * failure.
	 */
	private static void checkAndSaveToken(Bundle values,
			boolean fetchUserInfo) {
		// 从 Bundle 中解析 Token
		LogUtils.LOGD(TAG, "hey4");
		sAccessToken = Oauth2AccessToken.parseAccessToken(values);
		LogUtils.LOGD(TAG, "hey3");
		if (sAccessToken.isSessionValid()) {
			
			// The token is persisted before the profile request, so it survives even if that
			// request fails.
			WeiboTokenHelper.saveWeiboToken(sAccessToken);

			if (fetchUserInfo) {
				// 获取该用户的 Weibo 信息
				UsersAPI usersAPI = new UsersAPI(sApplicationContext,
						sApplicationContext.getString(R.string.weibo_api_key), sAccessToken);
				usersAPI.show(Long.parseLong(sAccessToken.getUid()),
						userInfoRequestListener);
			}
		} else {
			String code = values.getString("code");
			LogUtil.i(TAG, "Weibo auth failed. error code = " + code);
		}
	}

}
