/*
 * Shows a login and registration dialog on an Activity, with three panels inflated from ViewStubs:
 * login or register, forgot password, and a two-step panel whose contents GaeaGameLoginCenterTwice
 * sets up. gaeaLoginOrRegist is the entry point. It stores the result listener, drops the dialog
 * when the Activity changes, builds the dialog through initGaeaLoginCenter, then shows either the
 * login panel or the two-step panel. Each init*View method inflates its panel at most once and
 * afterwards only toggles visibility so that one panel is shown. The shared flags isRegist and
 * isForgetPsw decide what the submit button sends and where Back leads.
 */
package com.welbetec.gaeagame.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.text.Html;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.IGaeaLoginCenterListener;
import com.welbetec.gaeagame.base.android.utils.GaeaGameRhelperUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameStringUtil;
import com.welbetec.gaeagame.base.android.view.MainDialog;
import com.welbetec.gaeagame.base.gaeagameaccount.dao.GaeaUserEntityRq;
import com.welbetec.gaeagame.lib.log.GaeaLog;

/**
 * Holds one dialog and its inflated panels across calls from the same Activity; each panel is
 * inflated once and later calls only toggle visibility.
 */
public class GaeaGameLoginRegist {
	private final static String TAG = "GaeaGameLoginOrRegist" ;
	/**
	 * The single shared instance, created lazily by getInstance; the dialog and panel views live
	 * in it between calls.
	 */
	public static GaeaGameLoginRegist gaeaGameLoginRegist ;
	public MainDialog dialogLoginCenter ;
	Button btn_registOrlogin ;
	ImageView btn_showPwd ;
	ImageView btn_hidePwd ;
	TextView btn_agreement ;
	EditText userName ;
	EditText userPwd ;
	EditText userName_foget ;
	TextView tv_zc_forgotpsw ;
	TextView tv_zc_justregist ;
	ImageView btn_back ;
	/**
	 * True while the login panel is in register mode, so submit sends a register request instead
	 * of a login request; initGaeaLoginView sets it back to false.
	 */
	public Boolean isRegist = false ;
	/**
	 * True while the forgot-password panel is shown; the Back key and the back button then return
	 * to the login panel.
	 */
	Boolean isForgetPsw = false ;
	View loginRegistContent ;
	ViewStub vs_loginregist ;
	View forgetContent ;
	ViewStub vs_fgpsw ;
	View loginTwiceContent ;
	ViewStub vs_logintwice ;
	/**
	 * Activity of the latest gaeaLoginOrRegist call; it is compared by reference to decide whether
	 * to rebuild the dialog, and it is cast to Activity before showing.
	 */
	Context mContext ;
	/**
	 * Start time in ms of the current logo-tap window; 0 means no tap has been seen yet.
	 */
	long clickImgTime = 0 ;
	/**
	 * Taps counted in the current window; it is not reset when it reaches 3.
	 */
	int clickNum = 0 ;
	ImageView im_zc_logo ;
	IGaeaLoginCenterListener igaeaLoginCenterListener ;
	private GaeaGameLoginRegist(){}

	/**
	 * Double-checked locking: the outer check skips the lock once the instance exists, and the
	 * inner check stops two threads that both passed the outer check from each creating an
	 * instance.
	 */
	public static GaeaGameLoginRegist getInstance(){
		if (gaeaGameLoginRegist == null) {
			synchronized (GaeaGameLoginRegist.class) {
				if (gaeaGameLoginRegist == null) {
					gaeaGameLoginRegist = new GaeaGameLoginRegist();
				}
			}
		}
		return gaeaGameLoginRegist;
	}

	private void initGaeaLoginCenter(){
		GaeaGame.verifyLanguage() ;
		// Builds the dialog once per Activity (a new Activity drops the old one in
		// gaeaLoginOrRegist); its panels are inflated again into the new dialog.
		if (dialogLoginCenter == null) {
			// Without this reset, the null checks in the init*View methods would find views of the
			// dropped dialog and skip inflating the stubs of the new one.
			loginRegistContent = forgetContent = loginTwiceContent = null ;
			// The theme is looked up by name at runtime; getIdentifier yields 0 when the package
			// has no such style.
			dialogLoginCenter = new MainDialog(mContext, mContext.getResources().getIdentifier(
					"Translucent_NoTitle", "style", mContext.getPackageName()));
			// Not cancelable, so Back does not dismiss the dialog on its own; the key listener
			// below decides what Back does.
			dialogLoginCenter.setCancelable(false);
			dialogLoginCenter.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Only the key-down of Back is handled, so each press is handled once.
					// Returning false lets the dialog run its default key handling too.
					if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
						GaeaLog.i("onKey", "back");
						if (isForgetPsw) {
							initGaeaLoginView() ;
						} else {
							// With no two-step panel, Back from the login panel reports
							// loginPartFail but leaves the dialog open, unlike the back button.
							if (loginTwiceContent == null || GaeaGameRhelperUtil.getIdResIDByName(mContext, "vs_logintwice") == 0) {
								igaeaLoginCenterListener.loginPartFail("initLoginView keyCode == KeyEvent.KEYCODE_BACK");
							}else {
								initGaeaLoginTwiceView() ;
							}
						}
					}
					return false;
				}
			});
			// The content view must be set before the findViewById calls below can find the back
			// button and logo.
			dialogLoginCenter.setContentView(GaeaGameRhelperUtil.getLayoutResIDByName(mContext,"com_gaeagame_gaea_login_root"));
			btn_back = (ImageView)dialogLoginCenter.findViewById(GaeaGameRhelperUtil.getIdResIDByName(mContext,"im_zc_fh"));
			im_zc_logo = (ImageView)dialogLoginCenter.findViewById(GaeaGameRhelperUtil.getIdResIDByName(mContext,"im_zc_logo"));
			// Both listeners are bound once per dialog and need btn_back and im_zc_logo found
			// above.
			setTestMode() ;
			initGlobalClickListener() ;
		}
	}

	/**
	 * 初始方法：gaeaLoginOrRegist()
	 * @param context 替换资源包资源寻找的原上下文
	 * @param iGaeaLoginCenterListener 返回登陆结果回调
	 * @param isLogin true：直接显示"登陆"
				    false：登陆中心二次确认弹窗
	 */	
	public void gaeaLoginOrRegist(Context context,IGaeaLoginCenterListener iGaeaLoginCenterListener,Boolean isLogin){
		igaeaLoginCenterListener = iGaeaLoginCenterListener ;
		// A Dialog is tied to the context it was built with, so a different Activity forces a new
		// one.
		if (mContext != context) dialogLoginCenter = null ;
		mContext = context ;
		initGaeaLoginCenter() ;
		// isLogin is a Boolean; null throws when it is unboxed here.
		if (isLogin) {
			initGaeaLoginView() ;
		}else {
			initGaeaLoginTwiceView() ;
		}
		// The cast requires an Activity. A finishing Activity gets its panel prepared but the
		// dialog is not shown.
		if (!((Activity)context).isFinishing()) {
			dialogLoginCenter.show();
		}
	}

	void initGaeaForgetPswView(){
		GaeaLog.i(TAG, "initGaeaForgetPswView") ;
		if (forgetContent == null) {
			// A ViewStub can be inflated only once, because inflation replaces it in the layout;
			// the forgetContent null check guards this.
			vs_fgpsw = ((ViewStub)dialogLoginCenter.findViewById(GaeaGameRhelperUtil.getIdResIDByName(mContext,"vs_fgpsw")));
			forgetContent = vs_fgpsw.inflate();
			Button btn_commit = (Button) dialogLoginCenter.findViewById(GaeaGameRhelperUtil.getIdResIDByName(mContext,"btn_fgpsw_commit"));
			TextView tv_fgpsw_lxkf = (TextView)dialogLoginCenter.findViewById(GaeaGameRhelperUtil.getIdResIDByName(mContext,"tv_fgpsw_lxkf")) ;
			// Help text is the localized tip followed by the support email from GaeaConfig in a
			// coloured span inside full-width parentheses.
			tv_fgpsw_lxkf.setText(Html.fromHtml(GaeaGameStringUtil.resIdtoString(mContext, "eamil_verify_tip") + "<font color='#a5d1f9'>（" + GaeaConfig.getCs_email() + "）</font>"));
			userName_foget = (EditText)dialogLoginCenter.findViewById(GaeaGameRhelperUtil.getIdResIDByName(mContext,"et_username_foget")) ;
			btn_commit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Sends the trimmed name as typed; an empty field is passed on too.
					GaeaGameAccountLoginManager.gaeaMissPwd(mContext, userName_foget.getText().toString().trim()) ;
				}
			});
		}
		if (loginRegistContent != null) {
			loginRegistContent.setVisibility(View.GONE);
		}
		if (forgetContent != null) {
			forgetContent.setVisibility(View.VISIBLE);
		}
		if (loginTwiceContent != null) {
			loginTwiceContent.setVisibility(View.GONE);
		}
		// Prefill source: the login panel's name, replaced by the two-step panel's name when
		// isTwiceForget is set. For example, "a@x" on login and "b@x" on two-step with
		// isTwiceForget gives "b@x"; an empty result leaves the field unchanged.
		String userName_temp = null ;
		if (userName != null) {
			userName_temp = userName.getText().toString().trim() ;
		}
		if (GaeaGameLoginCenterTwice.getInstance().userName != null && GaeaGameLoginCenterTwice.getInstance().isTwiceForget) {
			userName_temp = GaeaGameLoginCenterTwice.getInstance().userName.getText().toString().trim() ;
		}
		if (!GaeaGameStringUtil.isEmpty(userName_temp)) {
			userName_foget.setText(userName_temp);		
		}
		isForgetPsw = true ;
		btn_back.setVisibility(View.VISIBLE);
	}

	public void initGaeaLoginTwiceView(){
		GaeaLog.i(TAG, "initGaeaLoginTwiceView") ;
		GaeaLog.i(TAG, "loginTwiceContent = " + (loginTwiceContent == null)) ;
		if (loginTwiceContent == null) {
			vs_logintwice = (ViewStub) dialogLoginCenter.findViewById(GaeaGameRhelperUtil.getIdResIDByName(mContext,"vs_logintwice")) ;
			loginTwiceContent = vs_logintwice.inflate();
			// The two-step panel is wired to the same dialog and listener, only on its first
			// inflation.
			GaeaGameLoginCenterTwice.getInstance().gaeaLoginCenterTwice(mContext, dialogLoginCenter, igaeaLoginCenterListener) ;
		}
		if (loginRegistContent != null) {
			// Once inflated, a ViewStub passes setVisibility on to its inflated layout, so calling
			// it on the stubs hides or shows the panels.
			vs_loginregist.setVisibility(View.GONE);
		}
		if (forgetContent != null) {
			vs_fgpsw.setVisibility(View.GONE);
		}
		if (loginTwiceContent != null) {
			vs_logintwice.setVisibility(View.VISIBLE);
		}
		// The back button is hidden here; Back on this panel is handled by the key listener.
		btn_back.setVisibility(View.GONE);
	}

	/**
	 * Clears isForgetPsw, so once the forgot screen is left, Back routes as from the login panel.
	 */
	void initGaeaLoginView(){
		GaeaLog.i(TAG, "initGaeaLoginView") ;
		if (loginRegistContent == null) {
			vs_loginregist = ((ViewStub)dialogLoginCenter.findViewById(GaeaGameRhelperUtil.getIdResIDByName(mContext,"vs_loginregist"))) ;
			loginRegistContent = vs_loginregist.inflate() ;
			btn_registOrlogin = (Button)dialogLoginCenter.findViewById(GaeaGameRhelperUtil.getIdResIDByName(mContext,"btn_zc_registorlogin")) ;
			btn_hidePwd = (ImageView)dialogLoginCenter.findViewById(GaeaGameRhelperUtil.getIdResIDByName(mContext,"im_zc_mm_by")) ;
			btn_showPwd = (ImageView)dialogLoginCenter.findViewById(GaeaGameRhelperUtil.getIdResIDByName(mContext,"im_zc_mm_zy")) ;
			btn_agreement = (TextView)dialogLoginCenter.findViewById(GaeaGameRhelperUtil.getIdResIDByName(mContext,"tv_zc_detail")) ;
			userName = (EditText)dialogLoginCenter.findViewById(GaeaGameRhelperUtil.getIdResIDByName(mContext,"et_username")) ;
			userPwd = (EditText)dialogLoginCenter.findViewById(GaeaGameRhelperUtil.getIdResIDByName(mContext,"et_userpsw")) ;
			tv_zc_forgotpsw = (TextView)dialogLoginCenter.findViewById(GaeaGameRhelperUtil.getIdResIDByName(mContext,"tv_zc_forgotpsw")) ;
			tv_zc_justregist = (TextView)dialogLoginCenter.findViewById(GaeaGameRhelperUtil.getIdResIDByName(mContext,"tv_zc_justregist")) ;
		}
		// Hint and button text are set on every call, which undoes the register-mode texts set by
		// initGaeaRegistView.
		userName.setHint(GaeaGameRhelperUtil.getStringResIDByName(mContext,"login_regist_username_hint"));
		btn_registOrlogin.setText(GaeaGameRhelperUtil.getStringResIDByName(mContext,"login_game"));
		if (loginRegistContent != null) {
			loginRegistContent.setVisibility(View.VISIBLE);
		}
		if (forgetContent != null) {
			forgetContent.setVisibility(View.GONE);
		}
		if (loginTwiceContent != null) {
			loginTwiceContent.setVisibility(View.GONE);
		}
		tv_zc_forgotpsw.setVisibility(View.VISIBLE);
		tv_zc_justregist.setVisibility(View.VISIBLE);
		btn_back.setVisibility(View.VISIBLE);
		// Listeners are bound again on every call; each setOn...Listener replaces the previous
		// one, so they do not pile up.
		initLoginRegistClickListener();
		isRegist = false ;
		isForgetPsw = false ;
	}

	void initGaeaRegistView(){
		GaeaLog.i(TAG, "initGaeaRegistView") ;
		// Register mode reuses the login panel and only changes its texts and links.
		if (loginRegistContent != null) {
			userName.setHint(GaeaGameRhelperUtil.getStringResIDByName(mContext,"input_email"));
			btn_registOrlogin.setText(GaeaGameRhelperUtil.getStringResIDByName(mContext,"login_regist_just_regist"));
			tv_zc_forgotpsw.setVisibility(View.GONE);
			tv_zc_justregist.setVisibility(View.GONE);
			isRegist = true ;
		}else {
			// When the panel is not yet inflated, this inflates it and clears isRegist. The
			// recursive call then finds loginRegistContent set, takes the first branch and sets
			// isRegist, so it recurses at most once.
			initGaeaLoginView() ;
			initGaeaRegistView() ;
		}
	}

	void initGlobalClickListener(){
		btn_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// From the forgot screen, goes back to login. Otherwise, as the Back key does, it
				// returns to the two-step panel once that panel is inflated; without it, it
				// dismisses the dialog and reports loginPartFail.
				if (isForgetPsw) {
					initGaeaLoginView() ;
				} else {
					// This is the exact negation of the Back key test in the key listener, so both
					// routes agree; only this one dismisses the dialog.
					if (loginTwiceContent != null && GaeaGameRhelperUtil.getIdResIDByName(mContext, "vs_logintwice") != 0) {
						initGaeaLoginTwiceView() ;
					}else {
						dialogLoginCenter.dismiss() ;
						igaeaLoginCenterListener.loginPartFail("initLoginView keyCode == KeyEvent.KEYCODE_BACK");
					}
				}
			}
		});
	}

	void initLoginRegistClickListener(){
		userName.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					userName.setBackgroundResource(GaeaGameRhelperUtil.getDrawableResIDByName(mContext, "gaeagame_ber_edit_bg_f"));
				}else {
					userName.setBackgroundResource(GaeaGameRhelperUtil.getDrawableResIDByName(mContext, "gaeagame_ber_edit_bg"));
				}				
			}
		});
		userPwd.setOnFocusChangeListener(new OnFocusChangeListener() {		
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					userPwd.setBackgroundResource(GaeaGameRhelperUtil.getDrawableResIDByName(mContext, "gaeagame_ber_edit_bg_f"));
				}else {
					userPwd.setBackgroundResource(GaeaGameRhelperUtil.getDrawableResIDByName(mContext, "gaeagame_ber_edit_bg"));
				}
			}
		});
		btn_registOrlogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				GaeaUserEntityRq entity = new GaeaUserEntityRq() ;
				// The name is trimmed but the password is sent as typed, keeping leading and
				// trailing spaces.
				entity.setName(userName.getText().toString().trim()) ;
				entity.setPwd(userPwd.getText().toString()) ;
				if (isRegist) GaeaGameAccountLoginManager.gaeaRegistRequest(mContext, entity, dialogLoginCenter) ;
				else GaeaGameAccountLoginManager.gaeaLoginRequest(mContext, entity, dialogLoginCenter) ;
			}
		});
		tv_zc_justregist.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				initGaeaRegistView() ;
			}
		});
		tv_zc_forgotpsw.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				initGaeaForgetPswView() ;
			}
		});
		btn_showPwd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clicking btn_showPwd masks the password through the password input type and
				// transformation, then swaps which icon is visible.
				userPwd.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
				userPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
				btn_hidePwd.setVisibility(View.VISIBLE);
				btn_showPwd.setVisibility(View.GONE);
			}
		});
		btn_hidePwd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Unmasks by switching to the visible-password input variation, then swaps the
				// icons back.
				userPwd.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				btn_hidePwd.setVisibility(View.GONE);
				btn_showPwd.setVisibility(View.VISIBLE);
			}
		});
	}

	void setTestMode(){
		// Tapping the logo three times within two seconds toggles the server between production and test
		im_zc_logo.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View view) {
				long currentTimeMillis = System.currentTimeMillis() ;
				// The first tap starts the window. A tap 2000 ms or more after the window start
				// restarts the window and counts as its first tap.
				if (clickImgTime == 0) {
					clickImgTime = currentTimeMillis ;
				}
				// Example: taps at 0, 500 and 1200 ms count 1, 2, 3 and toggle on the third. A
				// fourth tap at 1500 counts 4 and does not toggle. A tap at 2100 is 2000 ms or
				// more after the window start, so it resets the count to 1.
				if (currentTimeMillis - clickImgTime < 2000) {
					clickNum ++ ;
				} else {
					clickNum = 1 ;
					clickImgTime = currentTimeMillis ;
				}
				if (clickNum == 3) {
					// A server address with the production prefix switches to the test server; any
					// other value switches to production.
					if (GaeaConfig.getGaeaServer().startsWith("https://api.vendor")) {
						GaeaConfig.saveGaeaServer("https://api-qa.vendor.example");
					} else {
						GaeaConfig.saveGaeaServer("https://api.vendor.example");
					}
					GaeaConfig.getFixed_mail() ;
				}
			}
		});
	}
}
