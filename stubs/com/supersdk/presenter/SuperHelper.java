/*
 * Stand-in for the sign-in and payment platform's SDK (com.supersdk), which no registry serves.
 * The platform is not rebuilt: it signs in one player with a new token each time, remembers the
 * pair that is signed in (the game server's stand-in checks tokens against it), answers billing
 * unpaid unless a test's own call says otherwise, and keeps the last order and role report.
 */
package com.supersdk.presenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.supersdk.common.bean.GameInfor;
import com.supersdk.common.bean.SupersdkPay;
import com.supersdk.common.listen.CanEnterListen;
import com.supersdk.common.listen.GameInforListen;
import com.supersdk.common.listen.LoginListen;
import com.supersdk.common.listen.LogoutGameListen;
import com.supersdk.common.listen.LogoutListen;
import com.supersdk.common.listen.PayListen;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SuperHelper {
	private static final SuperHelper api = new SuperHelper();
	private static final String PLAYER = "10001";

	private Activity activity;
	private LogoutListen logoutListen;
	private String signedInToken;
	private boolean pays;
	public SupersdkPay lastPay;
	public GameInfor lastGameInfor;

	public static SuperHelper geApi() {
		return api;
	}

	public void activity_creat(Activity activity, Bundle savedInstanceState) {
		this.activity = activity;
		Log.d("SuperHelper", "platform SDK started on " + activity);
	}

	public void activity_start() {
	}

	public void activity_resume() {
	}

	public void activity_pause() {
	}

	public void activity_stop() {
	}

	public void activity_restart() {
	}

	public void activity_destroy() {
	}

	public void activity_save_instance_state(Bundle outState) {
	}

	public void activity_restore_instance_state(Bundle savedInstanceState) {
	}

	public void login(LoginListen listen) {
		String token = UUID.randomUUID().toString();
		synchronized (this) {
			signedInToken = token;
		}
		try {
			listen.login_success(new JSONObject().put("token", token).put("super_user_id", PLAYER).toString());
		} catch (JSONException e) {
			listen.defeat(e.toString());
		}
	}

	/** Whether this uid and token are the pair signed in now. */
	public synchronized boolean isSignedIn(String uid, String token) {
		return PLAYER.equals(uid) && token != null && token.equals(signedInToken);
	}

	public void logout(LogoutListen listen) {
		synchronized (this) {
			signedInToken = null;
		}
		listen.logout_success("logout");
	}

	public void register_logoutListen(LogoutListen listen) {
		logoutListen = listen;
	}

	/** The player logs out from the platform's own floating menu. */
	public void logoutFromPlatform() {
		logout(logoutListen);
	}

	public void EndGame(final LogoutGameListen listen) {
		new AlertDialog.Builder(activity)
				.setMessage("Exit the game?")
				.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listen.confirm();
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listen.cancel();
					}
				})
				.show();
	}

	/** Billing answers unpaid unless a test's own call sets it to pay. */
	public void setPays(boolean pays) {
		this.pays = pays;
	}

	public void pay(SupersdkPay pay, PayListen listen) {
		lastPay = pay;
		if (pays) {
			listen.pay_success(pay.getGame_order_sn());
		} else {
			listen.pay_defeat("unpaid");
		}
	}

	public void setData(GameInfor gameInfor, GameInforListen listen) {
		lastGameInfor = gameInfor;
		listen.game_info_success(gameInfor.getRole_type());
	}

	public void canEnter(GameInfor gameInfor, CanEnterListen listen) {
		listen.canEnterListen(!TextUtils.isEmpty(gameInfor.getService_id()));
	}
}
