/*
 * Builds the loading dialog that GaeaGameUtil.showProgressDialog shows: a vertical, centred
 * spinner above one line of text.
 */
package com.welbetec.gaeagame.base.android;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbetec.gaeagame.base.android.utils.GaeaGameStringUtil;

public class GameUtils {
    /**
     * 加载框: 转圈和一行文字 (message 为空时用 "loading"), 不可取消
     */
    public static Dialog createLoadingDialog(Context context, String message) {
        // The theme is looked up by name at run time. If the package has no Translucent_NoTitle
        // style, the id is 0 and Dialog falls back to its default theme.
        Dialog dialog = new Dialog(context, context.getResources().getIdentifier("Translucent_NoTitle", "style", context.getPackageName()));
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        // When the "loading" resource is missing as well, the text is "".
        text.setText(GaeaGameStringUtil.isEmpty(message) ? GaeaGameStringUtil.resIdtoString(context, "loading") : message);
        layout.addView(text);
        dialog.setContentView(layout);
        // Back does not close it; only an explicit dismiss does, such as
        // GaeaGameUtil.dismissProgressDialog.
        dialog.setCancelable(false);
        return dialog;
    }
}
