/*
 * Bridges a game engine layer, reached through AFSDK, to a login and payment platform, reached
 * through SuperHelper.geApi(). androidOnCreate and globalInit register function names against
 * static methods of this class. androidOnCreate also creates the Volley queue that every HTTP call
 * here needs, so it must run first. Login goes from SDK_Login to the platform, then through the
 * main-thread handler to a /check_token POST, and the result is reported back as a SHOW_FLOAT or
 * HIDE_FLOAT message. Payment and role reporting share a cached role id that a signed POST fetches
 * once and that is reused until entering the game clears it.
 */
package com.zenvenor.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.zenvenor.library.AFSDK;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.supersdk.common.bean.GameInfor;
import com.supersdk.common.bean.SupersdkPay;
import com.supersdk.common.listen.CanEnterListen;
import com.supersdk.common.listen.GameInforListen;
import com.supersdk.common.listen.LoginListen;
import com.supersdk.common.listen.LogoutGameListen;
import com.supersdk.common.listen.LogoutListen;
import com.supersdk.common.listen.PayListen;
import com.supersdk.presenter.SuperHelper;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SDK {
	
	/**
	 * Message codes: only TRY_ENTER_GAME has a case in the handler below, while SHOW_FLOAT and
	 * HIDE_FLOAT are passed to AFSDK.sendEmptyMessage to report the outcome of login checks and
	 * requests.
	 */
	private static final int		LOGIN					= 1000;

	private static final int		TRY_ENTER_GAME			= 1001;

	private static final int		SHOW_FLOAT				= 1002;

	private static final int		HIDE_FLOAT				= 1003;

	/**
	 * Set in androidOnCreate; until then mContext and mHttpQueue are null, so a request or the
	 * quit dialog run before it throws a NullPointerException.
	 */
	private static Context mContext = null;
	private static Bundle  mBundle  = null;
	private static RequestQueue mHttpQueue = null;
	/**
	 * Filled from the platform's login JSON and read by getParams when the check_token request is
	 * sent; both stay empty strings until the first successful login.
	 */
	private static String mUid		= "";
	private static String mToken	= "";

	/**
	 * Set by the logout listener registered in androidOnCreate when the platform itself logs out;
	 * SDK_SwitchAccount reads it to skip its own logout call.
	 */
	private static boolean loggedOutByPlatform = false;
	/**
	 * 游戏是否登陆了sdk的登陆接口
	 */
	private static boolean mLogined = false;
	/**
	 * Cached role id; null means getroleId must fetch it before charging or uploading game info.
	 * Entering the game clears it, and setRoleId or a successful lookup sets it.
	 */
	private static String  mRoleId  = null;
	private static String  mRoleName  = null;

	/**
	 * Stores the AFSDK context and builds the Volley queue used by doTryEnterGame and getroleId,
	 * so it must run before any of those requests.
	 */
	public static void androidOnCreate() {
		Log.d("Unity", "!!! androidOnCreate");
		mContext = AFSDK.getInstance().getContext();
		mHttpQueue = Volley.newRequestQueue(mContext);
		doInit();
		
		
		SuperHelper.geApi().register_logoutListen(new LogoutListen() {

            @Override
            public void logout_success(String logout_success) {
                // 切换账号成功回调
                try {
                    // Raising the flag first means the game's follow-up switch does not call the
                    // platform logout a second time; message 1008 then goes to AFSDK.
                    loggedOutByPlatform=true;
                    AFSDK.getInstance().sendEmptyMessage(1008);
                    
                } catch (Exception e) {
                	Log.e("SDK","!!!切换账号报错了");
                    e.printStackTrace();
                }

            }

            @Override
            public void logout_defeat(String logout_defeat) {
                // 切换账号失败回调
            	Log.e("SDK","!!!切换账号失败1");
            }

			@Override
			public void defeat(String defeat) {
				Log.e("SDK","!!!切换账号失败2");
			}
        });
		
		
		// Each call binds a function name to the name of a static method in this class; these are
		// the lifecycle and server-choice hooks, and globalInit binds the account and payment
		// ones.
		AFSDK.getInstance().registerFunction("Fun_Android_Get_Focus", "androidGetFocus");
		AFSDK.getInstance().registerFunction("Fun_Android_On_Start", "androidOnStart");
		AFSDK.getInstance().registerFunction("Fun_Android_On_Pause", "androidOnPause");
		AFSDK.getInstance().registerFunction("Fun_Android_On_Destroy", "androidOnDestroy");
		AFSDK.getInstance().registerFunction("Fun_OnChooseServer", "UserOnChooseServer");
	}
	
	public static void androidGetFocus() {
	}
		
	/**
	 * Reads the chosen server from AFSDK values and asks the platform whether it may be entered;
	 * the answer is relayed as message 1009 for true or 1010 for false.
	 */
	public static void UserOnChooseServer()
	{
		Log.e("SDK","!!!>>chooseServer");
		GameInfor gameInfor = new GameInfor();
		gameInfor.setService_name(AFSDK.getInstance().getValue("Game_Server_Name"));
		gameInfor.setService_id(AFSDK.getInstance().getValue("Game_Server_Id"));
		Log.e("SDK","!!!serverid:"+gameInfor.getService_id());
		Log.e("SDK","!!!sername:"+gameInfor.getService_name());
		SuperHelper.geApi().canEnter(gameInfor, new CanEnterListen() {

	        @Override
	        public void canEnterListen(boolean b) {
	            // success 表示是否可以进入，如果返回true，可以进入游戏，如果返回false，跳转到选区界面，用户重新选择服务器
	            if(b){
	        		Log.e("SDK","!!!b :"+b);
	                AFSDK.getInstance().sendEmptyMessage(1009);
	            }else{
	            	AFSDK.getInstance().sendEmptyMessage(1010);
	            }
	        }
	    });
	}
	public static void androidOnStart() {
	}

	public static void androidOnPause() {
	}

	public static void androidOnDestroy() {
	}

	/**
	 * Only registers names, so unlike the request paths it does not need the context or queue from
	 * androidOnCreate.
	 */
	public static void globalInit() {
		Log.d("Unity", "!!! globalInit");
		AFSDK.getInstance().registerFunction("Fun_Login", "SDK_Login");
		AFSDK.getInstance().registerFunction("Fun_CheckSession", "SDK_CheckSession");
		AFSDK.getInstance().registerFunction("Fun_SwitchAccount", "SDK_SwitchAccount");
		AFSDK.getInstance().registerFunction("Fun_QuitDialog", "SDK_QuitDialog");
		AFSDK.getInstance().registerFunction("Fun_EnterUserCenter", "SDK_EnterUserCenter");
		AFSDK.getInstance().registerFunction("Fun_Charge", "SDK_ChargeCoin");

		AFSDK.getInstance().registerFunction("Fun_OnRoleCreate", "SDK_OnRoleCreate");
		AFSDK.getInstance().registerFunction("Fun_OnRoleLevelUp", "SDK_OnRoleLevelUp");
		AFSDK.getInstance().registerFunction("Fun_OnEnterGame", "SDK_OnEnterGame");
	}

	/**
	 * Falls back to the literal package string when mContext is still null or the lookup throws.
	 */
	private static String getPackageName() {
		String str = "com.zenvenor.quanminsifu44755";
		try {
			str = mContext.getPackageName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	private static void doInit() {
	}

	// 通用接口
	public static void SDK_Login() {

		// On success the token and super_user_id are stored first, because getParams in
		// doTryEnterGame reads them; the handler then runs doTryEnterGame on the main looper. A
		// JSON parse failure keeps the old values and sends nothing.
		SuperHelper.geApi().login(new LoginListen() {

            @Override
            public void login_success(String json) {
                 try
                 {
                     System.out.println("!!!!!!!json received");
                     JSONObject jsonObj=new JSONObject(json);
                     mToken= jsonObj.getString("token");
                     mUid=jsonObj.getString("super_user_id");
                     handler.sendEmptyMessage(TRY_ENTER_GAME);
                 }catch(JSONException e)
                 {
                     e.printStackTrace();
                 }
            }

            @Override
            public void login_defeat(String string) {
                //登陆失败
                System.out.println("!!!!!!!222登录失败== "+string);
            }

            @Override
            public void defeat(String string) {
                //登陆失败，不能进入游戏
                System.out.println("!!!!!!!登录失败== "+string);
            }
        });
	}
	
	/**
	 * Built on the main looper, so messages posted from any thread are handled there; codes
	 * without a case are ignored.
	 */
	private static Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case TRY_ENTER_GAME:
				doTryEnterGame();
				break;
			}
		};
	};
	
	/**
	 * Posts uid and token as form fields to Client_Url + "/check_token"; getParams runs when
	 * Volley sends the request, so it uses the values current at that moment.
	 */
	private static void doTryEnterGame() {
		System.out.println("!!!! tryEnterGame");
		String url = AFSDK.getInstance().getValue("Client_Url") + "/check_token";
		System.out.println("!!!! tryEnterGame url："+url);
		StringRequest mPostRequest = new StringRequest(Request.Method.POST,url , new Response.Listener<String>() {
			@Override
			public void onResponse(String str) {
				System.out.println("!!!! tryEnterGame onResponse："+str);
				// Only a valid field whose string form is exactly "true" passes; a missing field
				// or a body that cannot be parsed leaves isOK false and is treated like a rejected
				// token.
				boolean isOK = false;
				try {
					JSONObject json = new JSONObject(str);
					String validStr = json.getString("valid");
					System.out.println("!!!! 成功"+str);
					if (validStr.equals("true")) {
						isOK = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (!isOK) {
					AFSDK.getInstance().sendEmptyMessage(HIDE_FLOAT);
				} else {
					// Marks login done and stores the uid in Game_Sdk_Uid, then sends SHOW_FLOAT
					// to AFSDK.
					mLogined = true;
					handler.sendEmptyMessage(SHOW_FLOAT);
					AFSDK.getInstance().setValue("Game_Sdk_Uid", mUid); // 创号用
					AFSDK.getInstance().sendEmptyMessage(SHOW_FLOAT);
				}
			}

		},new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				System.out.println("!!!! 失败");
				// A network failure is reported the same way as an invalid token.
				AFSDK.getInstance().sendEmptyMessage(HIDE_FLOAT);
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("uid", mUid);
				map.put("token", mToken);
				return map;
			}
		};
		mHttpQueue.add(mPostRequest);
	}

	public static void SDK_CheckSession() {
		System.out.println("!!!! SDK_CheckSession");
	}

	public static void SDK_OnRoleCreate() {
		uploadGameInfo("createrole");
	}

	public static void SDK_OnRoleLevelUp() {
		uploadGameInfo("levelup");
	}

	public static void SDK_OnEnterGame() {
		Log.e("SDK","!!!into Game");
		// Clearing the cache makes uploadGameInfo fetch the id again for the role just entered, so
		// the id of a role used earlier is not reused.
		mRoleId=null;
		uploadGameInfo("enterserver");		
	}

	/**
	 * Logs out through the platform unless the platform already did, then resets local login
	 * state, clears Game_Sdk_Uid and restarts SDK_Login; the reset runs whether or not the logout
	 * call succeeds.
	 */
	public static void SDK_SwitchAccount() {
		//sdk切换账号方法
		Log.e("SDK","!!!切换账号"+loggedOutByPlatform);
		if(!loggedOutByPlatform)
		{
			Log.e("SDK","!!!>>切换账号");
			SuperHelper.geApi().logout(new LogoutListen(){
		            @Override
		            public void logout_success(String json) {
		                // 切换账号成功回调
		                Log.e("SDK",json);
		            }
		            @Override
		            public void logout_defeat(String logout_success) {
		                // 切换账号失败回调
		            }
		            @Override
		            public void defeat(String defeat) {
		                // 调用失败回调
		            	Log.e("SDK",defeat);
		            }
		        });
		}
		// The platform's logout spares only this switch; the next one logs out again.
		loggedOutByPlatform=false;
		// Login is marked undone and the uid cleared before the new SDK_Login, so a fresh
		// check_token must pass again.
		mLogined = false;
		AFSDK.getInstance().sendEmptyMessage(HIDE_FLOAT);
		AFSDK.getInstance().setValue("Game_Sdk_Uid", "");
		SDK_Login();
	}

	/**
	 * Confirming finishes the activity and then ends the process; mContext must be an Activity or
	 * the cast throws ClassCastException.
	 */
	public static void SDK_QuitDialog() {
		//接入退出方法,结束游戏
        SuperHelper.geApi().EndGame(new LogoutGameListen() {

            @Override
            public void confirm() {
                ((Activity)mContext).finish();
                System.exit(0);//推出游戏
            }

            @Override
            public void cancel() {
            }

        });
	}

	public static void SDK_EnterUserCenter() {

		//直接打开sdk界面（暂时不用）
		AFSDK.getInstance().ToastMessage("请通过浮标进行操作");
	}
	/**
	 * Charging needs a role id; without a cached one it fetches the id first and charges only
	 * inside the callback, which runs only when the lookup returns code 1.
	 */
	public static void SDK_ChargeCoin() {
		String roleName = AFSDK.getInstance().getValue("Game_Role_Name");
		if(mRoleId == null){
			getroleId(roleName ,new IRoleCallback(){
				public void roleCallback(){
					charge();
				}
			});
		}else{
			charge();
		}
		
	}
	
	public static void charge(){
		Log.e("SDK","!!!incharge");
		String cpid = AFSDK.getInstance().getValue("Game_Charge_Cpid");
		String count = AFSDK.getInstance().getValue("Game_Charge_CoinNum");
		String MoneyName = AFSDK.getInstance().getValue("Game_Money_Name");
		String rate_str = AFSDK.getInstance().getValue("Rate");
		
		// Both values must be decimal integers or parseInt throws NumberFormatException; a Rate of
		// zero makes the division throw ArithmeticException.
		int rate = Integer.parseInt(rate_str);
		
    	int chargeCount = Integer.parseInt(count);
		// Integer division drops the remainder: with Game_Charge_CoinNum 655 and Rate 10, money is
		// 65, and the product name is "655" followed by Game_Money_Name.
		int money = chargeCount/rate;
		Log.e("SDK","!!!money:"+money);
		String productName = count + MoneyName;
		String coin_type =AFSDK.getInstance().getValue("Game_Charge_Type"); 
		
		SupersdkPay supersdkPay = new SupersdkPay();
        // One unit per order; the cpid value serves as the game order number and Game_Charge_Type
        // as the good id.
        supersdkPay.setCount(1);
        supersdkPay.setGame_order_sn(cpid);
        Log.e("SDK","!!!cpid:"+cpid);
        supersdkPay.setGood_id(coin_type);
        supersdkPay.setGood_name(productName);
        supersdkPay.setMoney(money);
        supersdkPay.setPay_time(System.currentTimeMillis()+"");
        supersdkPay.setRemark("");
        supersdkPay.setRole_id(mRoleId);
        supersdkPay.setRole_name(AFSDK.getInstance().getValue("Game_Role_Name"));
        supersdkPay.setRole_level(AFSDK.getInstance().getValue("Game_Role_Level"));
        supersdkPay.setService_id(AFSDK.getInstance().getValue("Game_Server_Id"));
        supersdkPay.setService_name(AFSDK.getInstance().getValue("Game_Server_Name"));
        
        
        SuperHelper.geApi().pay(supersdkPay, new PayListen() {
            @Override
            public void pay_success(final String pay_success) {
            	// Success is reported as message 1004; both failure callbacks send 1005.
            	AFSDK.getInstance().sendEmptyMessage(1004);
            	System.out.println("!!!!!!!! 支付上报成功");
            }

            @Override
            public void pay_defeat(final String pay_defeat) {
            	AFSDK.getInstance().sendEmptyMessage(1005);
            	System.out.println("!!!!!!!!222 支付上报失败");
            }

            @Override
            public void defeat(final String defeat) {
            	AFSDK.getInstance().sendEmptyMessage(1005);
            	System.out.println("!!!!!!!! 支付上报失败");
            }
            });
	}
	
	
	
	/**
	 * Same lazy lookup as SDK_ChargeCoin: the upload waits for getroleId and is dropped if the
	 * lookup does not return code 1. The callback reads mRoleId only after the lookup has set it.
	 */
	public static void uploadGameInfo(String type){
		String roleName = AFSDK.getInstance().getValue("Game_Role_Name");
		if(mRoleId == null){
			getroleId(roleName,new IRoleCallback(){
				public void roleCallback(){
					uploadGameInfoToSDK(type,mRoleId);
				}
			});
		}else{
			uploadGameInfoToSDK(type,mRoleId);
		}
		
	}
	/**
	 * Builds a GameInfor snapshot from the AFSDK values current at call time, so the game must set
	 * role and server values before it triggers the event. Platform results arrive but are not
	 * acted on.
	 */
	public static void uploadGameInfoToSDK(String type,String roleId){
		System.out.println("!!!roleID:"+roleId);
		GameInfor gameInfor=new GameInfor();
		gameInfor.setRole_type(type);//角色类型：enterserver、levelup、createrole
        gameInfor.setService_name(AFSDK.getInstance().getValue("Game_Server_Name"));
        gameInfor.setService_id(AFSDK.getInstance().getValue("Game_Server_Id"));
        gameInfor.setRole_id(roleId);
        gameInfor.setRole_name(AFSDK.getInstance().getValue("Game_Role_Name"));
        gameInfor.setRole_level(AFSDK.getInstance().getValue("Game_Role_Level"));
        gameInfor.setDescribe(AFSDK.getInstance().getValue("Game_Role_Job"));
        gameInfor.setMoney(AFSDK.getInstance().getValue("Game_Charge_CoinNum"));
        gameInfor.setExperience(AFSDK.getInstance().getValue("Game_Role_Level"));
        gameInfor.setVip(AFSDK.getInstance().getValue("Game_Role_Vip_Level"));
        gameInfor.setPartyName(AFSDK.getInstance().getValue("Game_Role_Guild_Name"));
        gameInfor.setRole_time(AFSDK.getInstance().getValue("Game_Role_Create_Time"));
		SuperHelper.geApi().setData(gameInfor, new GameInforListen() {

            @Override
            public void game_info_success(String info) {
                //游戏信息设置成功

            }

            @Override
            public void game_info_defeat(String info) {
                //游戏信息设置失败

            }

            @Override
            public void defeat(String info) {
                //游戏信息设置失败

            }

        });
	}
	
	/**
	 * Posts chrname, time and sign to getRoleId_Url. On code 1 the msg field becomes mRoleId. Any
	 * other code or bad JSON leaves mRoleId unchanged and skips the callback, and a network error
	 * sends HIDE_FLOAT.
	 */
	private static void getroleId(final String roleName,final IRoleCallback callback){
		//获取roleId
    	String key=(AFSDK.getInstance().getValue("getRoleId_key")).trim();
    	String time=String.valueOf(System.currentTimeMillis());
    	// The sign is the MD5 hex of roleName + time + trimmed key; the same millisecond time
    	// string is also sent in the params, so the signed string can be rebuilt from the request.
    	final String sign=encrypt(roleName+time+key);
    	
    	
		String url = AFSDK.getInstance().getValue("getRoleId_Url");
		System.out.println("!!!! tryEnterGame url："+url);
		StringRequest mPostRequest = new StringRequest(Request.Method.POST,url , new Response.Listener<String>() {
			@Override
			public void onResponse(String str) {
				System.out.println("!!!! getroleId response url："+str);
				try {
					JSONObject json = new JSONObject(str);
					
					int code=json.getInt("code");
					
					System.out.println("!!!! 成功"+str);
					if (code==1) {
						// Stored before the callback runs, because charge and uploadGameInfoToSDK
						// read mRoleId rather than taking the id from the response.
						mRoleId=json.getString("msg");
						
						callback.roleCallback();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

		},new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				System.out.println("!!!! 失败");
				AFSDK.getInstance().sendEmptyMessage(HIDE_FLOAT);
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				
				map.put("chrname", roleName);
				map.put("time", time);
				map.put("sign", sign);
				return map;
			}
		};
		mHttpQueue.add(mPostRequest); 
	}
	
	/**
	 * Lets the game supply the id directly, so charge and uploadGameInfo skip the lookup until
	 * SDK_OnEnterGame clears it.
	 */
	public static void setRoleId(String roleId)
	{
		mRoleId=roleId;
	}
	
	/**
	 * Returns the lowercase hex MD5 of the UTF-8 bytes, 32 characters long, or an empty string if
	 * hashing fails.
	 */
	public   static String encrypt(String dataStr) {
		try {
			MessageDigest m = MessageDigest.getInstance("MD5");
			m.update(dataStr.getBytes("UTF8"));
			byte s[] = m.digest();
			String result = "";
			for (int i = 0; i < s.length; i++) {
				// The OR with 0xFFFFFF00 forces eight hex digits, so substring(6) keeps exactly
				// two: byte 0x0A becomes ffffff0a and then 0a, which keeps the leading zero that
				// toHexString alone drops.
				result += Integer.toHexString((0x000000FF & s[i]) | 0xFFFFFF00)
						.substring(6);
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Non-static inner class, so an instance needs an enclosing SDK instance; eat has an empty
	 * body.
	 */
	public class RoleCallback
	{
		
		public void eat(){
			
		}
		
	}
}
