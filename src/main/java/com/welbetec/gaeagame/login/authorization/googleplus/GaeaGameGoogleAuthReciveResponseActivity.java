/*
 * Runs a Google sign-in on an otherwise empty activity and hands the resulting account to the
 * game's account login. onCreate builds sign-in options that ask for email and profile, plus an ID
 * token when a client id is configured, and starts the sign-in intent at once. onActivityResult
 * sends the RC_SIGN_IN result to handleSignInResult, which registers the account and then finishes
 * the activity whether sign-in succeeded or not. onDestroy then closes the progress dialog and
 * revokes the Google access that was granted.
 */
package com.welbetec.gaeagame.login.authorization.googleplus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.gaeagameaccount.dao.GaeaUserEntityRq;
import com.welbetec.gaeagame.lib.log.GaeaLog;
import com.welbetec.gaeagame.login.GaeaGameAccountLoginManager;
import com.welbetec.gaeagame.login.GaeaGameLoginCenter;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Google授权 登录代理 reciveresponse
 */
public class GaeaGameGoogleAuthReciveResponseActivity extends Activity {

	private static final String TAG = GaeaGameGoogleAuthReciveResponseActivity.class
			.getSimpleName();
	private GoogleSignInClient mGoogleSignInClient;
	/**
	 * Request code that onActivityResult checks to pick out the sign-in result from any other
	 * activity result.
	 */
	private static final int RC_SIGN_IN = 9001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// An empty vertical layout gives the activity a content view while the sign-in screen is
		// in front of it.
		LinearLayout layout = new LinearLayout(GaeaGameGoogleAuthReciveResponseActivity.this);
		layout.setOrientation(LinearLayout.VERTICAL);
		setContentView(layout);

		GoogleSignInOptions.Builder gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestEmail()
				.requestProfile();
		// The ID token is only requested when a client id is set; without one, sign-in still goes
		// ahead with email and profile only.
		if (!TextUtils.isEmpty(GaeaConfig.google_client_id)) {
			gso.requestIdToken(GaeaConfig.google_client_id);
		}
		mGoogleSignInClient = GoogleSignIn.getClient(this, gso.build());
		signIn();
	}

	private void signIn() {
		// The outcome comes back through onActivityResult under RC_SIGN_IN.
		startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
	}

	private void revokeAccess() {
		// Revokes the app's granted access rather than only signing out; the result is only
		// logged.
		mGoogleSignInClient.revokeAccess().addOnCompleteListener(this,
				// 注销用户
				new OnCompleteListener<Void>() {
					@Override
					public void onComplete(Task<Void> task) {
						GaeaLog.i(TAG, "onComplete");
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == RC_SIGN_IN) {
			// The intent may carry a failure, in which case getResult in handleSignInResult throws
			// ApiException.
			Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
			handleSignInResult(task);
		}
	}

	private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
		try {
			// Throws ApiException when sign-in failed or was cancelled, which skips registration
			// and only logs.
			GoogleSignInAccount account = completedTask.getResult(ApiException.class);

			//登录账号
			GaeaUserEntityRq gaeaEntityRq = new GaeaUserEntityRq();
			gaeaEntityRq.setType("google");
			gaeaEntityRq.setNick_name(account.getDisplayName());
			// The Google account id becomes the account name and the display name the nickname,
			// with type "google" marking the source.
			gaeaEntityRq.setName(account.getId());
			GaeaGameAccountLoginManager.gaeaFastRegist(GaeaGame.CONTEXT, gaeaEntityRq, GaeaGameLoginCenter.dialogLoginCenter);

		} catch (ApiException e) {
			// The ApiException status code indicates the detailed failure reason.
			// Please refer to the GoogleSignInStatusCodes class reference for more information.
			GaeaLog.e(TAG, "handleSignInResult: " + e.getMessage());
		}

		// Reached on both success and failure, so the activity closes after one attempt and
		// onDestroy follows.
		finish();
	}

	@Override
	protected void onStart() {
		GaeaLog.i(TAG, "onStart");
		super.onStart();
	}

	@Override
	protected void onResume() {
		GaeaLog.i(TAG, "onResume");
		super.onResume();

	}

	@Override
	protected void onPause() {
		GaeaLog.i(TAG, "onPause");
		super.onPause();
	}

	@Override
	protected void onStop() {
		GaeaLog.i(TAG, "onStop");
		super.onStop();
	}

	@Override
	protected void onRestart() {
		GaeaLog.i(TAG, "onRestart");
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		GaeaLog.i(TAG, "onDestroy");
		super.onDestroy();
		// Revoking on destroy keeps the Google grant from outlasting this activity.
		GaeaGameUtil.dismissProgressDialog();
		//注销google账号
		revokeAccess();
	}

}
