/*
 * Maps a tapped login icon's type code to its login flow. Google, Facebook, Twitter and guest show
 * a progress dialog, then start the provider's sign-in or a guest registration; Gaea closes the
 * login center and opens account login/register with the listener. An unknown code does nothing,
 * and the switch unboxes type, so null throws NullPointerException.
 */
package com.welbetec.gaeagame.login;

import android.content.Context;

import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.IGaeaLoginCenterListener;
import com.welbetec.gaeagame.base.gaeagameaccount.dao.GaeaUserEntityRq;
import com.welbetec.gaeagame.login.authorization.GaeaBtn.GaeaGameBtnFacebook;
import com.welbetec.gaeagame.login.authorization.GaeaBtn.GaeaGameBtnGooglePlus;
import com.welbetec.gaeagame.login.authorization.GaeaBtn.GaeaGameBtnTwitter;

public class GaeaGameLoginCenterFirst  {

	public static void gaeaLoginCenterFirst(Context context,Integer type, IGaeaLoginCenterListener listener) {
		switch (type) {
		case GaeaGameLoginCenter.GOOGLELOGO:
			googleLogin(context);
			break;
		case GaeaGameLoginCenter.FACEBOOKLOGO:
			facebookLogin(context);
			break;
		case GaeaGameLoginCenter.TWITTERLOGO:
			twitterLogin(context);
			break;
		case GaeaGameLoginCenter.GUESTLOGO:
			guestLogin(context);
			break;
		case GaeaGameLoginCenter.GAEALOGO:
			gaeaLogin(context, listener);
			break;
		default:
			break;
		}
	}

	private static void facebookLogin(Context context) {
		GaeaGameUtil.showProgressDialog(null);
		GaeaGameBtnFacebook.GaeaGameGaeabtnfacebook(context);

	}

	private static void gaeaLogin(Context context,
								  IGaeaLoginCenterListener listener) {
		// Needs the login center dialog to exist, since it is dismissed directly; true is passed
		// here where the no-back path of gaeaLoginCenter passes false.
		GaeaGameLoginCenter.dialogLoginCenter.dismiss();
		GaeaGameLoginRegist.getInstance().gaeaLoginOrRegist(context, listener, true);
	}

	private static void googleLogin(Context context) {
		GaeaGameUtil.showProgressDialog(null);
		GaeaGameBtnGooglePlus.googleAuthLogin(context);
	}

	private static void guestLogin(Context context) {
		GaeaGameUtil.showProgressDialog(null);
		gaeaFastRegist(context);
	}


	private static void twitterLogin(Context context) {
		GaeaGameUtil.showProgressDialog(null);
		GaeaGameBtnTwitter.gaeaGameGaeabtntwitter(context);
	}

	private static void gaeaFastRegist(Context context) {
		// 快速游客登录
		String deviceId = GaeaGameUtil.getLocalDeviceId(context);
		// Falls back to the MAC address when no device id is available; the chosen value becomes
		// the guest account name, sent with type "guest" together with the login center dialog.
		if (deviceId == null) {
			deviceId = GaeaGameUtil.getLocalMacAddress(context);
		}
		GaeaUserEntityRq entity = new GaeaUserEntityRq();
		entity.setName(deviceId);
		entity.setType("guest");
		GaeaGameAccountLoginManager.gaeaFastRegist(context, entity, GaeaGameLoginCenter.dialogLoginCenter);
	}
}
