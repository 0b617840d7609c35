/*
 * Singleton that fills the quick re-login panel inside a caller's dialog from the first saved
 * account and handles clicks on it. gaeaLoginCenterTwice must run before any click, because
 * onClick reads the context, dialog, listener and account it stores. The login button rebuilds a
 * request from the saved account and sends it as a password login or a fast registration. "Other"
 * closes the dialog and opens the login center, and any other click opens the forgot-password
 * view. onDestroy drops the stored references.
 */
package com.welbetec.gaeagame.login;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welbetec.gaeagame.base.android.IGaeaLoginCenterListener;
import com.welbetec.gaeagame.base.android.bean.GaeaGameGaeaAccount;
import com.welbetec.gaeagame.base.android.dao.GaeaGameDBDao;
import com.welbetec.gaeagame.base.android.utils.GaeaGameRhelperUtil;
import com.welbetec.gaeagame.base.android.view.MainDialog;
import com.welbetec.gaeagame.base.gaeagameaccount.dao.GaeaUserEntityRq;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import java.util.List;

/**
 * 二次登录面板 (GaeaGameLoginRegist 的 vs_logintwice): 显示本机最近登录的帐号, 用它保存的类型和密钥再次登录,
 * 也可换其他方式登录 (带返回键的登录中心) 或找回密码 (仅 Gaea 帐号)
 */
public class GaeaGameLoginCenterTwice implements View.OnClickListener {
    private static final String TAG = "GaeaGameLoginCenterTwice";
    private static GaeaGameLoginCenterTwice instance;
    /** 本机帐号全是游客 (或没有) 时为 true, 登录中心这时才列出游客登录 */
    public boolean isOnlyGuest = true;
    /** 找回密码由本面板打开时为 true, 找回页用 userName 预填 */
    public boolean isTwiceForget = false;
    public TextView userName;
    /** 面板所在的对话框 (GaeaGameLoginRegist 的), 登录中心的返回键回到它 */
    public MainDialog dialog;
    private Context mContext;
    private IGaeaLoginCenterListener listener;
    private GaeaGameGaeaAccount account;

    /**
     * Created lazily under synchronization; the one instance lives for the whole process, and its
     * fields are overwritten by each new panel.
     */
    public static synchronized GaeaGameLoginCenterTwice getInstance() {
        if (instance == null) instance = new GaeaGameLoginCenterTwice();
        return instance;
    }

    public void gaeaLoginCenterTwice(Context context, MainDialog dialog, IGaeaLoginCenterListener listener) {
        this.mContext = context;
        this.dialog = dialog;
        this.listener = listener;
        List<GaeaGameGaeaAccount> accounts = GaeaGameDBDao.getInstance(context).selectGaeaAccounts();
        // Expects at least one saved account; an empty list makes get(0) throw
        // IndexOutOfBoundsException.
        account = accounts.get(0);
        GaeaLog.i(TAG, "last account " + account.getType() + " " + account.getAccount());
        userName = (TextView) find("tv_twice_username");
        userName.setText(account.getAccount());
        // Only "gaea" accounts show the forgot-password link; other types get GONE, so the link
        // takes no space.
        find("tv_twice_forgotpsw").setVisibility("gaea".equals(account.getType()) ? View.VISIBLE : View.GONE);
        find("tv_twice_forgotpsw").setOnClickListener(this);
        find("btn_twice_login").setOnClickListener(this);
        find("tv_twice_other").setOnClickListener(this);
    }

    private View find(String id) {
        // Resolves the view id by name each time and looks it up inside the stored dialog, so both
        // dialog and mContext must already be set.
        return dialog.findViewById(GaeaGameRhelperUtil.getIdResIDByName(mContext, id));
    }

    @Override
    public void onClick(View view) {
        // Resource ids are resolved by name when the click arrives and compared with the clicked
        // view's id.
        if (view.getId() == GaeaGameRhelperUtil.getIdResIDByName(mContext, "btn_twice_login")) {
            // Gaea 帐号用保存的密码登录, 其他类型用保存的第三方 id (游客为设备 id) 快速登录
            GaeaUserEntityRq entity = new GaeaUserEntityRq();
            entity.setType(account.getType());
            entity.setName(account.getName());
            entity.setNick_name(account.getAccount());
            if ("gaea".equals(account.getType())) {
                entity.setPwd(account.getPwd());
                GaeaGameAccountLoginManager.gaeaLoginRequest(mContext, entity, dialog);
            } else {
                GaeaGameAccountLoginManager.gaeaFastRegist(mContext, entity, dialog);
            }
        } else if (view.getId() == GaeaGameRhelperUtil.getIdResIDByName(mContext, "tv_twice_other")) {
            dialog.dismiss();
            // Passes true here, while GaeaGameLoginHandler passes false, to select the
            // login-center variant reached from this panel.
            GaeaGameLoginCenter.gaeaLoginCenter(mContext, listener, true);
        } else {
            // gaeaLoginCenterTwice registers this listener on only one other view, the
            // forgot-password link. The flag is set before the forgot view is built, so that view
            // can prefill from userName.
            isTwiceForget = true;
            GaeaGameLoginRegist.getInstance().initGaeaForgetPswView();
        }
    }

    /**
     * Clears references so the singleton no longer holds the dialog or context; isOnlyGuest and
     * isTwiceForget keep their values.
     */
    public void onDestroy() {
        dialog = null;
        userName = null;
        mContext = null;
        listener = null;
        account = null;
    }
}
