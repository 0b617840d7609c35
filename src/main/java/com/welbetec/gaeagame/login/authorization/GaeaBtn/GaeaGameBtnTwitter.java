package com.welbetec.gaeagame.login.authorization.GaeaBtn;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.welbetec.gaeagame.login.GaeaGameLogin;
import com.welbetec.gaeagame.login.authorization.twitter.GaeaGameTwitterHttpAuthorizationObject;
import com.welbetec.gaeagame.login.authorization.twitter.GaeaGameTwitterHttpRequest;

/**
 * Starts Twitter login by requesting a token and then shows the PIN authorization dialog when the
 * handler receives the token.
 */
public class GaeaGameBtnTwitter {
	private final static String TAG = "GaeaGameGaeaBtnTwitter" ;

	public static Handler gaeaTwitterHandler ;
	/** The Activity of the latest login, which the handler builds its dialog on. */
	static Context twitterContext ;
	
	/**
	 * 初始方法：gaeaGameGaeabtntwitter(Context context)
	 * @param context 使用了资源包的活动上下文
	 */	
	public static void gaeaGameGaeabtntwitter(Context context){
		// Creates the handler before the request so it exists when the token message arrives. The
		// serverCode and bitmap arguments are not used.
		gaeaHandleTwitterHandler(context, "", null) ;
		GaeaGameTwitterHttpRequest.twitterRequestForToken(context, GaeaGameTwitterHttpRequest.TWITTERAUTHORIZE,GaeaGameLogin.getInstance().iGaeaLoginCenterListener) ;
	}

	public static void gaeaHandleTwitterHandler(final Context context,String serverCode,Bitmap bitmap){
		// Created only once; each call hands it its own context to build the dialog on.
		twitterContext = context ;
		if (gaeaTwitterHandler == null) {
			gaeaTwitterHandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// The what value TWITTERAUTHORIZE carries the authorize URL in obj. The context
					// must be an Activity.
					if (msg.what == GaeaGameTwitterHttpRequest.TWITTERAUTHORIZE) {
						String authorizeUrl = (String)msg.obj ;
						GaeaGameTwitterHttpAuthorizationObject twitterHttpAuthorizationObject = new GaeaGameTwitterHttpAuthorizationObject((Activity)twitterContext, authorizeUrl,GaeaGameLogin.getInstance().iGaeaLoginCenterListener);
						twitterHttpAuthorizationObject.show();
					}
				}
			} ; 
		}

	}
}
