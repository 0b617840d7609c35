/*
 * Builds and shows the first login screen, a non-cancelable dialog with a grid of one icon per
 * enabled sign-in method, and routes taps on those icons to GaeaGameLoginCenterFirst.
 * gaeaLoginCenter checks the payment keys, then either shows the grid directly (back mode) or
 * shows it only when the local database has no Gaea account, otherwise passing straight to
 * GaeaGameLoginRegist. The dialog, grid, back button, icon list and adapter live in public static
 * fields that GaeaGameLogin clears on destroy. initData must run before initGaeaLoginCenter
 * because the adapter and column count read the icon list it fills.
 */
package com.welbetec.gaeagame.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.IGaeaDialogListener;
import com.welbetec.gaeagame.base.android.IGaeaLoginCenterListener;
import com.welbetec.gaeagame.base.android.bean.GaeaGameGaeaAccount;
import com.welbetec.gaeagame.base.android.dao.GaeaGameDBDao;
import com.welbetec.gaeagame.base.android.model.GaeaLogoImage;
import com.welbetec.gaeagame.base.android.utils.GaeaGameExceptionUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameRhelperUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameStringUtil;
import com.welbetec.gaeagame.base.android.view.MainDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("UseSparseArrays")
public class GaeaGameLoginCenter {
    private static final String TAG = "GaeaGameGaeaLoginCenter";
    public static RelativeLayout rl_root;
    public static GridView gv_logincenter;
    public static MainDialog dialogLoginCenter;
    public static ImageView btnBack;
    public static ArrayList<GaeaLogoImage> icon;
    public static LoginIconGvAdapter loginIconGvAdapter;
    public static Cursor c;
    public static final int GOOGLELOGO = 1;
    public static final int FACEBOOKLOGO = 2;
    public static final int TWITTERLOGO = 3;
    public static final int GUESTLOGO = 4;
    public static final int GAEALOGO = 5;
    public static boolean SHOWBACK = false;


    /**
     * With isDialogBack true the grid is always built and the back button is wired; with false the
     * user sees the grid only when no Gaea account is stored. context must be an Activity because
     * of the cast before show, and the dialog is not shown if that Activity is finishing.
     */
    public static void gaeaLoginCenter(Context context, IGaeaLoginCenterListener listener, boolean isDialogBack) {
        // If a required payment key is missing, nothing is shown and the listener is never called.
        if(!isValidInit()) return;

        SHOWBACK = isDialogBack;
        GaeaGame.verifyLanguage();
        if (isDialogBack) {
            initData(context);
            initGaeaLoginCenter(context, listener, isDialogBack);
            if (null != context&&!((Activity)context).isFinishing()) {
                dialogLoginCenter.show();
            }
        } else {
            try {
                GaeaGameDBDao dao = GaeaGameDBDao.getInstance(context);
                if (dao.isNoGaeaAccount()) {
                    initData(context);
                    initGaeaLoginCenter(context, listener, false);
                    if (null != context&&!((Activity)context).isFinishing()) {
                        dialogLoginCenter.show();
                    }
                } else {
                    // A stored account skips the grid and goes straight to account login/register,
                    // with false passed where gaeaLogin passes true.
                    GaeaGameLoginRegist.getInstance().gaeaLoginOrRegist(context, listener, false);

                }
            } catch (Exception e) {
                // Exceptions from the database lookup or dialog setup are handed to
                // GaeaGameExceptionUtil instead of reaching the caller.
                GaeaGameExceptionUtil.handle(e);
            } finally {
                if (null != c) {
                    c.close();
                    c = null;
                }
            }
        }

    }

    /**
     * Fills the static icon list from the login type option bits, in the fixed order Google,
     * Facebook, Twitter, guest, Gaea. For example, options 0x13 (bits 1, 2 and 0x10) with Facebook
     * configured give three icons, Google, Facebook and Gaea, and so a three-column grid; with the
     * Facebook config missing there are two.
     */
    private static void initData(final Context context) {
        // Starts true and turns false on the first non-null stored account whose type is not
        // "guest"; a null or empty account list leaves it true, so the guest icon can still
        // appear.
        GaeaGameLoginCenterTwice.getInstance().isOnlyGuest = true;
        GaeaGameDBDao dao = GaeaGameDBDao.getInstance(context);
        List<GaeaGameGaeaAccount> accounts = dao.selectGaeaAccounts();
        if (accounts != null) {
            for (int i = 0; i < accounts.size(); i++) {
                GaeaGameGaeaAccount account = accounts.get(i);
                if (account != null && !"guest".equals(account.getType())) {
                    GaeaGameLoginCenterTwice.getInstance().isOnlyGuest = false;
                    break;
                }
            }
        }


        icon = new ArrayList<GaeaLogoImage>();

        if ((GaeaConfig.getLoginTypeOptions() & 1) > 0) {
            icon.add(new GaeaLogoImage(GOOGLELOGO, GaeaGameRhelperUtil.getDrawableResIDByName(context, "com_gaeagame_googlelogo_selector"),
                    GaeaGameRhelperUtil.getStringResIDByName(context, "google_signin_button_text")));
        }

        if ((GaeaConfig.getLoginTypeOptions() & 2) > 0 && isValidFbInit()) {
            icon.add(new GaeaLogoImage(FACEBOOKLOGO, GaeaGameRhelperUtil.getDrawableResIDByName(context, "com_gaeagame_facebooklogo_selector"),
                    GaeaGameRhelperUtil.getStringResIDByName(context, "facebook_signin_button_text")));
        }


        if ((GaeaConfig.getLoginTypeOptions() & 4) > 0) {
            icon.add(new GaeaLogoImage(TWITTERLOGO, GaeaGameRhelperUtil.getDrawableResIDByName(context, "com_gaeagame_twitterlogo_selector"),
                    GaeaGameRhelperUtil.getStringResIDByName(context, "twitter_signin_button_text")));
        }

        // The guest option is offered only while every non-null stored account is a guest one, so
        // a user who has signed in another way does not see it.
        if ((GaeaConfig.getLoginTypeOptions() & 8) > 0 && GaeaGameLoginCenterTwice.getInstance().isOnlyGuest) {
            icon.add(new GaeaLogoImage(GUESTLOGO, GaeaGameRhelperUtil.getDrawableResIDByName(context, "com_gaeagame_guestlogo_selector"),
                    GaeaGameRhelperUtil.getStringResIDByName(context, "guest_signin_button_text")));
        }

        if ((GaeaConfig.getLoginTypeOptions() & 0x10) > 0) {
            icon.add(new GaeaLogoImage(GAEALOGO, GaeaGameRhelperUtil.getDrawableResIDByName(context, "com_gaeagame_gaealogo_selector"),
                    GaeaGameRhelperUtil.getStringResIDByName(context, "gaea_signin_button_text")));
        }

    }

    /**
     * Facebook is offered only when its app id, secret and callback URL are all non-empty;
     * TextUtils.isEmpty also treats null as empty.
     */
    private static boolean isValidFbInit() {
        if (TextUtils.isEmpty(GaeaConfig.AppId_fb) ||
                TextUtils.isEmpty(GaeaConfig.APPSecret_fb) ||
                TextUtils.isEmpty(GaeaConfig.callbackurl_fb)) {
            return false;
        }
        return true;
    }

    /**
     * Each enabled payment channel bit needs its key: bit 1 needs google_play_key, bit 8
     * onestore_pay_key, bit 0x10 bluepay_key. For example, PAY_CHANNEL 9 with an empty
     * onestore_pay_key fails; other bits are not checked.
     */
    private static boolean isValidInit() {
        if ((GaeaConfig.PAY_CHANNEL & 1) > 0
                && TextUtils.isEmpty(GaeaConfig.google_play_key)){
            return false;
        }
        if ((GaeaConfig.PAY_CHANNEL & 8) > 0
                && TextUtils.isEmpty(GaeaConfig.onestore_pay_key)){
            return false;
        }
        if ((GaeaConfig.PAY_CHANNEL & 0x10) > 0
                && TextUtils.isEmpty(GaeaConfig.bluepay_key)){
            return false;
        }

        return true;
    }

    /**
     * Builds a fresh dialog and view set on every call and stores them in the static fields that
     * the click handlers and GaeaGameLogin's teardown read.
     */
    private static void initGaeaLoginCenter(final Context context, final IGaeaLoginCenterListener listener, final boolean isDialogBack) {
        // The theme is looked up by name at runtime; getIdentifier returns 0 if no such style
        // exists.
        dialogLoginCenter = new MainDialog(context, context.getResources().getIdentifier("Translucent_NoTitle", "style", context.getPackageName()));
        // Not cancelable, so back or an outside touch does not close it; the key listener below
        // handles back instead.
        dialogLoginCenter.setCancelable(false);
        dialogLoginCenter.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Reacts to the press rather than the release and asks for confirmation; agreeing
                // ends the whole process with System.exit(0), and declining does nothing.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() != KeyEvent.ACTION_UP) {
                    GaeaGameUtil.getInstance().showTipsDialog(context, GaeaGameStringUtil.resIdtoString(context, "dialog_message_1"),
                            new IGaeaDialogListener() {
                                @Override
                                public void clickPositiveCallback() {
                                    System.exit(0);
                                }
                                @Override
                                public void clickNegativeCallback() {

                                }
                            });
                }
                // Returning false leaves the event unconsumed, but the dialog stays open because
                // it is not cancelable.
                return false;
            }
        });

        dialogLoginCenter.setContentView(GaeaGameRhelperUtil.getLayoutResIDByName(context, "com_gaeagame_skinlayout_root"));


        rl_root = (RelativeLayout) dialogLoginCenter.findViewById(GaeaGameRhelperUtil.getIdResIDByName(context, "rl_root2"));
        btnBack = (ImageView) dialogLoginCenter.findViewById(GaeaGameRhelperUtil.getIdResIDByName(context, "im_lg_back"));
        gv_logincenter = (GridView) dialogLoginCenter.findViewById(GaeaGameRhelperUtil.getIdResIDByName(context, "gv_logincenter"));

        // The adapter keeps the same list object initData built, so initData must have run first.
        loginIconGvAdapter = new LoginIconGvAdapter(context, icon);
        gv_logincenter.setAdapter(loginIconGvAdapter);
        if (isDialogBack) {
            // Back returns to whichever earlier screen still has a dialog: the second login
            // screen, whose forget flag is reset, or account login/register. If both exist, both
            // paths run.
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (GaeaGameLoginCenterTwice.getInstance().dialog != null) {
                        GaeaGameLoginCenter.dialogLoginCenter.dismiss();
                        GaeaGameLoginCenterTwice.getInstance().dialog.show();
                        GaeaGameLoginCenterTwice.getInstance().isTwiceForget = false;
                    }

                    if (GaeaGameLoginRegist.getInstance().dialogLoginCenter != null) {
                        GaeaGameLoginCenter.dialogLoginCenter.dismiss();
                        GaeaGameLoginRegist.getInstance().gaeaLoginOrRegist(context, listener, false);
                    }


                }
            });
        } else {
            btnBack.setVisibility(View.GONE);
        }


        // One column per icon lays every option out in a single row; three icons give three
        // columns.
        gv_logincenter.setNumColumns(icon.size());
        loginIconGvAdapter.notifyDataSetChanged();
    }

    static class ViewHolderLoginList {
        ImageView iv_icon;
        TextView tv_icon;
        ImageView iv_tuijian;
        TextView tv_tuijian;
    }

    /**
     * Holds the context weakly so the static adapter does not keep the Activity alive; clicks pass
     * weakContext.get(), which is null once the context has been collected.
     */
    static class LoginIconGvAdapter extends BaseAdapter {
        public ArrayList<GaeaLogoImage> list;
        WeakReference<Context> weakContext;

        public LoginIconGvAdapter(Context context, ArrayList<GaeaLogoImage> icons) {
            weakContext = new WeakReference<Context>(context);
            list = icons;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int i, View contentView, ViewGroup parent) {

            // Recycled views carry their ViewHolderLoginList in the tag, so the findViewById
            // lookups run only when a row is first inflated.
            ViewHolderLoginList holder;
            if (contentView == null) {
                holder = new ViewHolderLoginList();
                if (weakContext.get() !=null){
                    LayoutInflater inflater = (LayoutInflater) weakContext.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    contentView = inflater.inflate(GaeaGameRhelperUtil.getLayoutResIDByName(weakContext.get(), "com_gaeagame_logincenter_gvitem"), null);
                    holder.iv_icon = (ImageView) contentView.findViewById(GaeaGameRhelperUtil.getIdResIDByName(weakContext.get(), "iv_icon"));
                    holder.tv_icon = (TextView) contentView.findViewById(GaeaGameRhelperUtil.getIdResIDByName(weakContext.get(), "tv_icon"));
                    holder.iv_tuijian = (ImageView) contentView.findViewById(GaeaGameRhelperUtil.getIdResIDByName(weakContext.get(), "iv_tuijian"));
                    holder.tv_tuijian = (TextView) contentView.findViewById(GaeaGameRhelperUtil.getIdResIDByName(weakContext.get(), "tv_tuijian"));
                    contentView.setTag(holder);
                }
            } else {
                holder = (ViewHolderLoginList) contentView.getTag();
            }

            // Only the Gaea icon gets a marker: a text label for the four listed languages, the
            // image marker for any other.
            if (list.get(i).getLogoName() == GAEALOGO) {
                if(GaeaConfig.getLanguage().equals("zh-Hant-TW") || GaeaConfig.getLanguage().equals("zh-CN") ||
                        GaeaConfig.getLanguage().equals("ko-KR") || GaeaConfig.getLanguage().equals("ja-JP"))
                    holder.tv_tuijian.setVisibility(View.VISIBLE);
                else
                    holder.iv_tuijian.setVisibility(View.VISIBLE);

            }

            holder.iv_icon.setImageResource(list.get(i).getResourceId());

            // Icon and label both start the chosen login with the type code and the listener
            // stored in GaeaGameLogin, read at click time, not the listener passed to
            // gaeaLoginCenter.
            holder.iv_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GaeaGameLoginCenterFirst.gaeaLoginCenterFirst(weakContext.get(), list.get(i).getLogoName(), GaeaGameLogin.getInstance().iGaeaLoginCenterListener);
                }
            });

            holder.tv_icon.setText(list.get(i).getTextResId());
            holder.tv_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GaeaGameLoginCenterFirst.gaeaLoginCenterFirst(weakContext.get(), list.get(i).getLogoName(), GaeaGameLogin.getInstance().iGaeaLoginCenterListener);
                }
            });
            // Label padding in pixels per type; Facebook gets none here, and the Gaea padding
            // depends on platform_source, with other sources left unchanged.
            if (list.get(i).getLogoName() == GOOGLELOGO)
                holder.tv_icon.setPadding(8, 8, 0, 0);
            else if(list.get(i).getLogoName() == TWITTERLOGO)
                holder.tv_icon.setPadding(14, 0, 0, 0);
            else if(list.get(i).getLogoName() == GUESTLOGO)
                holder.tv_icon.setPadding(22, 0, 0, 0);
            else if(list.get(i).getLogoName() == GAEALOGO)
                if(GaeaConfig.platform_source.equals("overseas"))
                    holder.tv_icon.setPadding(26, 0, 0, 0);
                else if(GaeaConfig.platform_source.equals("norravex"))
                    holder.tv_icon.setPadding(9, 0, 0, 0);

            return contentView;
        }

    }



}
