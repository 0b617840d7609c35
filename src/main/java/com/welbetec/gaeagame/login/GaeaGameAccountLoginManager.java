/*
 * Sends the account login, third-party or guest login, registration and password-reset requests to
 * the game server, and handles their asynchronous replies. Each request method shows a progress
 * dialog, builds a sorted parameter map, signs it with GaeaGameNetUtils.signParam and posts it.
 * Its listener closes the progress dialog after any reply, whether the code is zero, nonzero or
 * the handling throws. On code 0 the login and register paths fill GaeaGame's auth fields, save
 * the account with GaeaGameAccountManager, and post message 2 and then message 0 to mHandler,
 * which handles them in that order. First the stored dialog is handed to GaeaGame.GaeaGameHandler,
 * then the login listener is told and additionalOrders runs. The static fields iNeedDismissDialog
 * and jointLoginType are shared by all calls and hold the values of the latest one.
 */
package com.welbetec.gaeagame.login;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.constant.GameURL;
import com.welbetec.gaeagame.base.android.utils.GaeaGameADUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameNetUtils;
import com.welbetec.gaeagame.base.android.utils.GaeaGameStringUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameToastUtil;
import com.welbetec.gaeagame.base.gaeagameaccount.GaeaGameAccountManager;
import com.welbetec.gaeagame.base.gaeagameaccount.dao.GaeaUserEntityRq;
import com.welbetec.gaeagame.base.sqlite.GaeaGameSharedPreferencesUtil;
import com.welbetec.gaeagame.lib.http.GaeaResponse;
import com.welbetec.gaeagame.lib.http.IResultListener;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录请求环节,对登录异步后的处理
 */
public class GaeaGameAccountLoginManager {

	/**
	 * These four names are passed as the last argument of saveDataToSql, so the saved account
	 * records which request produced it: login and regist come from the account paths, and the
	 * other two come from gaeaFastRegist depending on account_type.
	 */
	private static final String INTERFACE_LOGIN = "login";//帐号登录
	private static final String INTERFACE_REGIST = "regist";//喵呜登录,帐号注册
	private static final String INTERFACE_FASEREGIST = "faseRegist";//第三方登录
	private static final String INTERFACE_BIND = "bind";//第三方登录转为喵呜登录

	static final String TAG = GaeaGameAccountLoginManager.class.getSimpleName();
	/**本地局部变量,用以在mHandler中使用,其原本目的在于每次登录后自动关闭界面*/
	public static Dialog iNeedDismissDialog;
	/**联合登录类型,作为一个本地公共变量*/
	static String jointLoginType;
	/**
	 * 登录之后,单独对界面的处理分配
	 */
	static Handler mHandler = new Handler() {
		// Message 0 carries the map with type, message and data keys built by a successful
		// request; message 2 carries nothing and works on the static fields; any other what value
		// is ignored.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 0:
			{
				// With no listener registered the result is dropped and additionalOrders is not
				// run either.
				if (null != GaeaGameLogin.getInstance().iGaeaLoginCenterListener) {
					@SuppressWarnings("unchecked")
					Map<String, String> data = (Map<String, String>) msg.obj;

					// 调用GaeaGameCenter登录接口的接口登录回调方法
					GaeaGameLogin.getInstance().iGaeaLoginCenterListener.onSuccess(
							data.get("type"), data.get("message"), data.get("data"));
					
					// Runs after the listener returns, using the global GaeaGame.CONTEXT rather
					// than the context the request was made with.
					additionalOrders(GaeaGame.CONTEXT);
				}
				break;
			}
			case 2:
			{
				// 关闭控件
				if (GaeaGameAccountLoginManager.iNeedDismissDialog != null) {
					// The stored dialog is passed on as message 2 to GaeaGame.GaeaGameHandler and
					// then cleared, so a later message 2 without a new request does nothing with
					// it.
					Message m = new Message();
					m.what = 2;
					m.obj = GaeaGameAccountLoginManager.iNeedDismissDialog;
					GaeaGame.GaeaGameHandler.sendMessage(m);
					GaeaGameAccountLoginManager.iNeedDismissDialog = null;
				}
				// Cleared even when no dialog was stored.
				GaeaGameLoginRegist.gaeaGameLoginRegist = null;
				break;
			}
			default:
			{
				break;
			}
			}
		}
	};

	/**
	 * 谷歌补单/定制化:登录成功后的服务器补单动作请求
	 * @param context
	 */
	static void additionalOrders(Context context){
		GaeaLog.e(TAG, "relogin replacement start....");
		GaeaLog.e(TAG, "Google的补单开始....");
		String payClassName = "com.welbetec.gaeagame.gaeapay.GaeaGamePay";
		if(!TextUtils.isEmpty(payClassName)){
			// Finds the pay class by name and calls its static additionalOrders(Context) with a
			// null receiver, so this module has no compile-time link to it; if the class or method
			// is absent, the reflective exception is caught and printed and login goes on.
			try {
				Class<?> clazz = Class.forName(payClassName);
				Method methodReplacement = clazz.getMethod("additionalOrders", Context.class);
				methodReplacement.invoke(null, context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 喵呜登录
	 * @param context
	 * @param requestModel
	 * @param dismissDialog
	 */
	public static void gaeaLoginRequest(final Context context, final GaeaUserEntityRq requestModel,
			final Dialog dismissDialog) {

		// The listener captures only the weak reference, so the caller's context can be collected
		// while the request is pending; get() may then return null, and that null is passed on to
		// the toast, handler and event calls.
		final WeakReference<Context> weakContext = new WeakReference<Context>(context);
		GaeaGameUtil.showProgressDialog(GaeaGameStringUtil.resIdtoString(weakContext.get(),
				"login_isloging"));

		// TreeMap hands the keys to signParam in sorted order, here gameId, password, username.
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put("username", requestModel.getName());
		map.put("password", requestModel.getPwd());
		map.put("gameId", GaeaConfig.getGameID());

		// Set before the request so that mHandler's message 2 finds it when the reply arrives.
		GaeaGameAccountLoginManager.iNeedDismissDialog = dismissDialog;
		GaeaGameNetUtils.asyncRequest(GameURL.getLoginURL(), GaeaGameNetUtils.signParam(map), "POST",
				new IResultListener() {
			@Override
			public void onComplete(GaeaResponse response) {
				int code = response.getCode();
				GaeaLog.i(TAG, "code=" + code);
				String message = response.getMessageCN();

				// A JSONException from a missing key, or a failed cast, lands in the catch below
				// and is shown as a toast; fields assigned before the throw, such as
				// LOGIN_AUTH_USERID, keep their new values.
				try {
					switch (code) {
					case 0: {
						JSONObject jsonObject = (JSONObject) response.getData();

						GaeaGameAccountManager.dataToUser(jsonObject);

						// guid and loginToken become the user_id and sign fields of
						// LOGIN_AUTH_DATA, which is also the data value handed to the listener.
						GaeaGame.LOGIN_AUTH_USERID = jsonObject.getString("guid");
						GaeaGame.LOGIN_AUTH_TOKEN = jsonObject.getString("loginToken");
						// 3.构造登录成功返回的RequestData中data数据
						JSONObject data = new JSONObject();
						data.put("user_id", GaeaGame.LOGIN_AUTH_USERID);
						data.put("sign", GaeaGame.LOGIN_AUTH_TOKEN);
						GaeaGame.LOGIN_AUTH_DATA = data.toString();

						// On this path the nickname is the typed username and the stored secret is
						// the typed password.
						GaeaGameAccountManager.saveDataToSql("gaea", requestModel.getName()/*喵呜类型登录用户名*/,
								requestModel.getName()/*昵称*/, requestModel.getPwd() /*密码*/,
								jsonObject.getString("account_type") /*帐号类型*/,
								INTERFACE_LOGIN/*相应接口*/);
						// Queued before message 0 on the same handler, so the dialog handoff is
						// processed before the listener sees the result.
						mHandler.sendEmptyMessage(2);

						GaeaGameAccountManager.showLoginToast(weakContext.get(),
								GaeaGameStringUtil.resIdtoString(weakContext.get(), "welcome") + requestModel.getName(),
								0, 0);

						// Message 7 carries the context to GaeaGame.GaeaGameHandler; the same step
						// follows every successful login or registration in this class.
						Message msg = new Message();
						msg.obj = weakContext.get();
						msg.what = 7;
						GaeaGame.GaeaGameHandler.sendMessage(msg);

						GaeaGameADUtil.setLoginEvent(weakContext.get(), "gaea");

						// type is fixed to gaea here; gaeaFastRegist sends jointLoginType and
						// gaeaRegistRequest sends regist.
						Message resultMsg = Message.obtain();
						resultMsg.what = 0;
						Map<String, String> result = new HashMap<String, String>();
						result.put("type", "gaea");
						result.put("message", message);
						result.put("data", GaeaGame.LOGIN_AUTH_DATA);
						resultMsg.obj = result;
						mHandler.sendMessage(resultMsg);
						break;
					}
					default: {
						// A nonzero code only shows the server's message; no state changes and the
						// stored dialog stays in iNeedDismissDialog.
						GaeaGameToastUtil.ShowLongInfo(message);
						break;
					}
					}
				} catch (Exception e) {
					e.printStackTrace();
					GaeaGameToastUtil.ShowLongInfo(e.getMessage());
				}
				// Reached after the success branch, the failure branch and a caught exception
				// alike.
				GaeaGameUtil.dismissProgressDialog();
			}
			@Override
			public void onException(Exception e) {
				// On a network failure the progress dialog is closed, but iNeedDismissDialog keeps
				// its value.
				GaeaGameUtil.dismissProgressDialog();
				GaeaGameToastUtil.ShowLongInfo(GaeaGameStringUtil.resIdtoString("network_error"));
			}
		});
	}

	/**
	 * 第三方登录
	 * @param context
	 * @param requestModel
	 * @param dismissDialog
	 */
	public static void gaeaFastRegist(final Context context, final GaeaUserEntityRq requestModel,
			final Dialog dismissDialog) {

		final WeakReference<Context> weakContext = new WeakReference<Context>(context);
		GaeaGameUtil.showProgressDialog(GaeaGameStringUtil.resIdtoString(weakContext.get(),
				"login_isloging"));

		// Kept in the static field because the reply listener and the result map read it after
		// this method returns.
		jointLoginType = requestModel.getType();/*登录类型*/

		iNeedDismissDialog = dismissDialog;

		String udid = GaeaGameUtil.getLocalDeviceId(weakContext.get());
		// If the device id equals either of these two fixed values, no request is sent: the
		// progress dialog is closed and an alert is shown; jointLoginType and iNeedDismissDialog
		// have already been set by then.
		if (udid.equals("352005048247251") || udid.equals("000000000000000")) {
			GaeaGameUtil.dismissProgressDialog();
			GaeaGameAccountManager.accountShowAlert(weakContext.get());
			return;
		}

		// Keys go out sorted as gameId, joint, ogid when present, udid, username.
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put("username", requestModel.getName());
		// A guest login is sent with joint imei; any other type is sent unchanged.
		map.put("joint", jointLoginType.equals("guest")? "imei": jointLoginType);
		map.put("gameId", GaeaConfig.getGameID());
		map.put("udid", udid);

		// Only for a guest with a user id while the BingoGid preference is false, the old id is
		// sent as ogid and the device id replaces the username in both the request and
		// requestModel, so the later saveDataToSql stores the device id as the name.
		if ((requestModel.getUser_id()) != null && jointLoginType.equals("guest") &&
				!GaeaGameSharedPreferencesUtil.getBingoGid(context)) {
			GaeaLog.i(TAG, "userId : " + requestModel.getUser_id());
			map.put("ogid", requestModel.getUser_id());

			requestModel.setName(udid);
			map.put("username", udid);
		}

		GaeaGameNetUtils.asyncRequest(GameURL.getSocialLoginURL(), GaeaGameNetUtils.signParam(map),
				"POST", new IResultListener() {
			@Override
			public void onComplete(GaeaResponse response) {
				int code = response.getCode();
				GaeaLog.i(TAG, "code=" + code);
				String message = response.getMessageCN();

				try {
					switch (code) {
					case 0: {
						JSONObject jsonObject = (JSONObject) response.getData();

						GaeaGameAccountManager.dataToUser(jsonObject);
						GaeaGame.LOGIN_AUTH_USERID = jsonObject.getString("guid");
						GaeaGame.LOGIN_AUTH_TOKEN = jsonObject.getString("loginToken");

						// Set to true on success, so later guest logins skip the ogid branch
						// above.
						GaeaGameSharedPreferencesUtil.setBingoGid(weakContext.get(), true);

						// 首次登录记为注册事件,否则记为登录事件
						if(jsonObject.has("firstLogin")){
							// A reply without firstLogin, or with any value other than 1, is
							// counted as a login.
							if(jsonObject.getInt("firstLogin") == 1)
								GaeaGameADUtil.setRegistEvent(weakContext.get(), jointLoginType);
							else
								GaeaGameADUtil.setLoginEvent(weakContext.get(), jointLoginType);
						} else
							GaeaGameADUtil.setLoginEvent(weakContext.get(), jointLoginType);

						mHandler.sendEmptyMessage(2);

						// 3.构造登录成功返回的RequestData中data数据
						JSONObject data = new JSONObject();
						// A JSONException here is only printed; LOGIN_AUTH_DATA is then built from
						// whichever fields were put.
						try {
							data.put("user_id", GaeaGame.LOGIN_AUTH_USERID);
							data.put("sign", GaeaGame.LOGIN_AUTH_TOKEN);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						GaeaGame.LOGIN_AUTH_DATA = data.toString();

						String interfaceStr = INTERFACE_FASEREGIST;/*相应的登录类型映射*/
						String type = jsonObject.getString("account_type");
						// account_type arrives as a string, and a non-numeric value throws
						// NumberFormatException into the outer catch after the token fields and
						// preference are already set. Type 4 switches to the bind name and uses
						// the reply's email as both the toast name and the stored login name. Any
						// other type keeps the faseRegist name.
						if(Integer.parseInt(type)==4){
							interfaceStr = INTERFACE_BIND;

							GaeaGameAccountManager.showLoginToast(
									weakContext.get(),
									GaeaGameStringUtil.resIdtoString(weakContext.get(), "welcome")+
										jsonObject.getString("email"),
									0, 0);
							GaeaGameAccountManager.saveDataToSql(jointLoginType,
									jsonObject.getString("email")/*登录用户名*/,
									requestModel.getName()/*用户名*/,
									GaeaGame.LOGIN_AUTH_TOKEN /*帐号Token*/,
									type /*帐号类型*/,
									interfaceStr/*相应接口*/);
						} else {
							StringBuilder loginAccountSB = new StringBuilder();
							// A guest is shown as the localized guest word, a space and the guid;
							// other types show the request's nick name.
							if ("guest".equals(jointLoginType)) {
								loginAccountSB.append(GaeaGameStringUtil.resIdtoString(
										weakContext.get(), "guest")+" ").append(GaeaGame.LOGIN_AUTH_USERID);
							} else {
								loginAccountSB.append(requestModel.getNick_name());
							}

							GaeaGameAccountManager.showLoginToast(
									weakContext.get(),
									GaeaGameStringUtil.resIdtoString(weakContext.get(), "welcome")+ loginAccountSB,
									0, 0);
							// On this path the login token, not a password, fills the stored
							// secret slot.
							GaeaGameAccountManager.saveDataToSql(jointLoginType,
									loginAccountSB.toString(),	requestModel.getName(),
									GaeaGame.LOGIN_AUTH_TOKEN/*Token*/, type /*帐号类型*/,
									interfaceStr/*相应接口*/);
						}

						Message msg = new Message();
						msg.obj = weakContext.get();
						msg.what = 7;
						GaeaGame.GaeaGameHandler.sendMessage(msg);

						Message resultMsg = Message.obtain();
						resultMsg.what = 0;
						Map<String, String> result = new HashMap<String, String>();
						// Unlike the other two paths, type here is the joint login type, for
						// example guest.
						result.put("type", jointLoginType);
						result.put("message", message);
						result.put("data", GaeaGame.LOGIN_AUTH_DATA);
						resultMsg.obj = result;
						mHandler.sendMessage(resultMsg);
						break;
					}
					default: {
						GaeaGameToastUtil.ShowLongInfo(message);
						break;
					}
					}
				} catch (Exception e) {
					e.printStackTrace();
					GaeaGameToastUtil.ShowLongInfo(e.getMessage());
				}
				GaeaGameUtil.dismissProgressDialog();
			}
			@Override
			public void onException(Exception e) {
				GaeaGameUtil.dismissProgressDialog();
				GaeaGameToastUtil.ShowLongInfo(GaeaGameStringUtil.resIdtoString("network_error"));
			}
		});
	}

	/**
	 * 喵呜用户注册
	 * @param context
	 * @param requestModel
	 * @param dismissDialog
	 */
	public static void gaeaRegistRequest(final Context context, final GaeaUserEntityRq requestModel,
			final Dialog dismissDialog) {

		final WeakReference<Context> weakContext = new WeakReference<Context>(context);
		GaeaGameUtil.showProgressDialog(GaeaGameStringUtil.resIdtoString(weakContext.get(),
				"on_regist"));

		// Same sorted parameters as the login request: gameId, password, username.
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put("username", requestModel.getName());
		map.put("password", requestModel.getPwd());
		map.put("gameId", GaeaConfig.getGameID());

		GaeaGameAccountLoginManager.iNeedDismissDialog = dismissDialog;
		GaeaGameNetUtils.asyncRequest(GameURL.getRegisterURL(), GaeaGameNetUtils.signParam(map), "POST",
				new IResultListener() {
			@Override
			public void onComplete(GaeaResponse response) {
				try {
					int code = response.getCode();
					GaeaLog.i(TAG, "code=" + code);
					String message = response.getMessageCN();
					GaeaLog.i(TAG, "code="+code+";message="+message);
					switch (code) {
					case 0: {
						JSONObject jsonObject = (JSONObject) response
								.getData();

						GaeaGameAccountManager.dataToUser(jsonObject);
						GaeaGame.LOGIN_AUTH_USERID = jsonObject.getString("guid");
						GaeaGame.LOGIN_AUTH_TOKEN = jsonObject.getString("loginToken");

						// 3.构造登录成功返回的RequestData中data数据
						JSONObject data = new JSONObject();
						try {
							data.put("user_id", GaeaGame.LOGIN_AUTH_USERID);
							data.put("sign", GaeaGame.LOGIN_AUTH_TOKEN);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						GaeaGame.LOGIN_AUTH_DATA = data.toString();

						GaeaGameAccountManager.saveDataToSql("gaea", requestModel.getName()/*用户名*/,
								requestModel.getName()/*昵称*/, requestModel.getPwd() /*密码*/,
								jsonObject.getString("account_type") /*帐号类型*/,
								INTERFACE_REGIST/*相应接口*/);

						mHandler.sendEmptyMessage(2);
						Message msg = new Message();
						msg.obj = weakContext.get();
						msg.what = 7;
						GaeaGame.GaeaGameHandler.sendMessage(msg);
						// The welcome toast uses the server's loginAccount, not the typed name.
						GaeaGameAccountManager.showLoginToast(
								weakContext.get(),
								GaeaGameStringUtil.resIdtoString(weakContext.get(), "welcome")+
									jsonObject.getString("loginAccount"),
								0, 0);
						GaeaGameADUtil.setRegistEvent(weakContext.get(), "gaea");

						Message resultMsg = Message.obtain();
						resultMsg.what = 0;
						Map<String, String> result = new HashMap<String, String>();
						// type regist tells the listener that this result came from registration.
						result.put("type", "regist");
						result.put("message", message);
						result.put("data", GaeaGame.LOGIN_AUTH_DATA);
						resultMsg.obj = result;
						mHandler.sendMessage(resultMsg);
						break;
					}
					default: {
						GaeaGameToastUtil.ShowLongInfo(message);
						break;
					}
					}
				} catch (Exception e) {
					e.printStackTrace();
					GaeaGameToastUtil.ShowLongInfo(e.getMessage());
				}
				GaeaGameUtil.dismissProgressDialog();
			}
			@Override
			public void onException(Exception e) {
				GaeaGameUtil.dismissProgressDialog();
				GaeaGameToastUtil.ShowLongInfo(GaeaGameStringUtil.resIdtoString("network_error"));
			}
		});
	}

	/**
	 * 找回密码,忘记密码
	 * @param context
	 * @param email
	 */
	public static void gaeaMissPwd(final Context context,
			String email) {

		// On success the reset fills the user and auth fields and the preference as a login does,
		// but it posts nothing to mHandler: no listener call, no dialog handoff, and
		// LOGIN_AUTH_DATA stays unchanged.
		final WeakReference<Context> weakContext = new WeakReference<Context>(context);
		GaeaGameUtil.showProgressDialog(GaeaGameStringUtil.resIdtoString(weakContext.get(),
				"on_send"));

		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put("email", email);

		GaeaGameNetUtils.asyncRequest(GameURL.getResetPasswordURL(), GaeaGameNetUtils.signParam(map), "POST",
				new IResultListener() {
			@Override
			public void onComplete(GaeaResponse response) {
				int code = response.getCode();
				GaeaLog.i(TAG, "code=" + code);
				String message = response.getMessageCN();

				try {
					switch (code) {
					case 0: {
						JSONObject jsonObject = (JSONObject) response
								.getData();

						GaeaGameAccountManager.dataToUser(jsonObject);
						GaeaGame.LOGIN_AUTH_USERID = jsonObject.getString("guid");
						GaeaGame.LOGIN_AUTH_TOKEN = jsonObject.getString("loginToken");

						GaeaGameSharedPreferencesUtil.setBingoGid(weakContext.get(), true);
						// Success and failure both end by showing the server message.
						GaeaGameToastUtil.ShowLongInfo(message);
						break;
					}
					default: {
						GaeaGameToastUtil.ShowLongInfo(message);
						break;
					}
					}
				} catch (Exception e) {
					e.printStackTrace();
					GaeaGameToastUtil.ShowLongInfo(e.getMessage());
				}
				GaeaGameUtil.dismissProgressDialog();
			}

			@Override
			public void onException(Exception e) {
				GaeaGameUtil.dismissProgressDialog();
				GaeaGameToastUtil.ShowLongInfo(GaeaGameStringUtil.resIdtoString("network_error"));
			}
		});
	}
}
