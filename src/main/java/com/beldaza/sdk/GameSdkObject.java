/*
 * Simulates a game SDK channel on top of SdkCommonObject. Initialization, login, account
 * switching, payment and logout each open a dialog, and its buttons decide success or failure; the
 * outcome goes back through the inherited onInitComplete and on...Request callbacks with numeric
 * codes. Most entry points first require initialized, which only the success button of the init
 * dialog sets. A successful login adds a draggable floating menu button to the window manager and
 * tracks it per Activity in floatViews; tapping the button opens a user center for switching
 * account or logging out. Lifecycle and game-event methods set flags that pay checks through
 * isAllReady before it shows the payment dialog, and a successful payment posts a delivery notice
 * on a background thread.
 */
package com.beldaza.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.beldaza.MainApplication;
import com.beldaza.SdkBase;
import com.beldaza.SdkCommonObject;
import com.beldaza.models.LoginData;
import com.beldaza.models.PayData;
import com.beldaza.models.PlayerData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 游戏管理类
 */
public class GameSdkObject extends SdkCommonObject {
	
	private static final String logTag = GameSdkObject.class.getSimpleName();
	private GameSdkObject sdkInstance = null;
	/**
	 * Set only by the success button of the init dialog. While it is false, login, changeAccount,
	 * the toolbar methods, showUserCenter, logout and pay show a toast and return.
	 */
	private boolean initialized;
	private boolean loggedIn;
	/**
	 * Restored from SharedPreferences at init and persisted by createRole, so a role created in an
	 * earlier run still counts toward isAllReady.
	 */
	private boolean roleCreated;
	private boolean enteredGame;
	private boolean levelUpped;
	/**
	 * started and resumed are set by the lifecycle overrides below and checked by isAllReady;
	 * nothing here resets them to false.
	 */
	private boolean started;
	private boolean resumed;
	private boolean paused;
	private boolean stopped;
	private boolean restarted;
	private boolean destroyed;
	private boolean newIntentReceived;
	private boolean activityResultReceived = false;
	
	/**
	 * Holds one floating view per Activity, so destroyToolBar removes only the view registered for
	 * the current parent activity.
	 */
	private HashMap<Activity, FloatViewInfo> floatViews = new HashMap<Activity, FloatViewInfo>();
	private WindowManager windowManager;
	//屏幕分辨率密度
	private DisplayMetrics displayMetrics;
	//屏幕的密度dpi
	private int screenDensityDpi;
	//屏幕的密度
	private float screenDensity;
	//设备屏幕宽度
	protected int screenWidth;
	//设备屏幕高度
	protected int screenHeight;
	//具体需要添加的View(菜单按钮)
	private ImageView menuButton;
	// 定义浮动窗口布局
	private LayoutParams menuLayoutParams;
	// 定义按下浮动窗口
	protected boolean touchDown;
	// 定义浮动窗口大小
	protected int menuBtnWidth;
	/**
	 * menuBtnWidth and menuBtnHeight stay 0 until the first global layout of the button reports
	 * its size; the drag and snap math depends on them.
	 */
	protected int menuBtnHeight;

	/**
	 * Stops showToolBar from adding a second button; destroyToolBar clears it.
	 */
	private boolean toolBarShown = false;
	private SharedPreferences sharedPreferences;
	
	private String userAccount;
	/**
	 * -1 means no login mode was given, and buildLoginData adds login_mode to the extras only for
	 * other values.
	 */
	private int loginMode = -1;
	
	@Override
	public void onActivityCreate(final Activity activity) {
		super.onActivityCreate(activity);
		// 模拟init接口返回的结果
		getParentActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Initialization is simulated. The positive button marks the SDK initialized,
				// reloads the role flag and reports code 1; the negative button reports code 2 and
				// leaves initialized false.
				Dialog dialog = new AlertDialog.Builder(getParentActivity()).setTitle("\u6a21\u62df\u521d\u59cb\u5316").setCancelable(false).setMessage("\u521d\u59cb\u5316\u6210\u529f?").setPositiveButton("\u6210\u529f",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								initialized = true;
								//用于判断是否创建过角色，使用SharedPreferences保存
								sharedPreferences = activity.getSharedPreferences("sampleInfo", Activity.MODE_PRIVATE);
								//true:创建成功,false:未成功
								roleCreated = sharedPreferences.getBoolean("isCreateRole", false);
								
								onInitComplete(1, "init success");
								dialog.dismiss();
							}
						}).setNegativeButton("\u5931\u8d25", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onInitComplete(2, "init fail");
						dialog.dismiss();
					}
				}).create();
				dialog.show();
			}
		});

	}

	public void onGameFade() {

	}

	public void onGameResume() {

	}

	public SdkBase.LoginCode getLoginCode() {
		return null;
	}

	public void onKeyBack() {
		defaultOnkeyBack();
	}

	public void onApplicationStart(Application application) {

	}

	public void getIsAntiAddiction() {
		// The anti-addiction result comes from the logged-in account name. age15 and age17 report
		// code 29 with that age, age0 reports code 30 with -1, and any other account, including
		// null before login, reports 29 with 19.
		if ("age15".equals(userAccount)) {
			MainApplication.getInstance().onResult(29,"15");
		} else if ("age17".equals(userAccount)) {
			MainApplication.getInstance().onResult(29,"17");
		} else if ("age0".equals(userAccount)){
			MainApplication.getInstance().onResult(30,"-1");
		} else {
			MainApplication.getInstance().onResult(29,"19");
		}
	}

	public void onApplicationTerminate() {

	}

	/**
	 * Stores the mode so buildLoginData can attach it, then opens the login dialog in login mode
	 * (1).
	 */
	public void login(int loginMode) {
		if (!initialized) {
			toastMessage("\u8bf7\u5148\u521d\u59cb\u5316");
			return;
		}
		this.loginMode = loginMode;
		showLoginDialog(1);
	}

	public void login() {
		if (!initialized) {
			toastMessage("\u8bf7\u5148\u521d\u59cb\u5316");
			return;
		}
		showLoginDialog(1);
	}

	/**
	 * loginType为1时登录，否则切换账号
	 */
	private void showLoginDialog(final int loginType) {
		getParentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The key listener limits input to these characters: digits, ASCII letters, '@'
				// and '_'.
				String stringChars = "0123456789" + "abcdefghijklmnopqrstuvwxyz" + "ABCDEFGHIJKLMNOPQRSTUVWXYZ@_";
				final EditText text = new EditText(getParentActivity());
				text.setSingleLine(true);
                text.setKeyListener(DigitsKeyListener.getInstance(stringChars)); 
                text.setHint("\u8bf7\u8f93\u5165\u8d26\u53f7");
				Dialog dialog = new AlertDialog.Builder(getParentActivity())
						.setTitle("\u6a21\u62df\u767b\u5f55")
						.setCancelable(false)
						.setView(text)
						.setPositiveButton("\u6210\u529f",
						new DialogInterface.OnClickListener() {
						@Override
							public void onClick(DialogInterface dialog,int which) {
								// The trimmed input becomes the account that getIsAntiAddiction
								// reads later; blank input only shows a toast.
								userAccount = text.getText().toString().trim();
								if (TextUtils.isEmpty(userAccount)) {
									toastMessage("\u8d26\u53f7\u4e0d\u80fd\u4e3a\u7a7a");
									return;
								}
								// Type 1 reports a login success with code 4, marks the user
								// logged in and shows the floating menu. This runs on the UI
								// thread, which WindowManager.addView in showToolBar needs. Any
								// other type reports an account switch with code 12.
								if (loginType == 1) {
									onLoginedRequest(buildLoginData(userAccount), 4);
									loggedIn = true;
									showToolBar();
								} else {
									onChangeAccountRequest(buildLoginData(userAccount), 12);
								}
								dialog.dismiss();
							}
						})
						.setNegativeButton("\u5931\u8d25",
						new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										if (TextUtils.isEmpty(text.getText().toString().trim())) {
											toastMessage("\u8d26\u53f7\u4e0d\u80fd\u4e3a\u7a7a");
											return;
										}
										// A failure reports an empty LoginData with code 5 for a
										// login or 13 for an account switch.
										if (loginType == 1) {
											onLoginedRequest(new LoginData(), 5);
										} else {
											onChangeAccountRequest(new LoginData(), 13);
										}
										dialog.dismiss();
									}
								}).create();
				dialog.show();
			}
		});
		
		

	}

	/**
	 * Builds the success payload: the user id is the account, the session id is session_ plus the
	 * account plus a fixed suffix, and the extras carry login_mode when one was set. It also shows
	 * a toast as a side effect.
	 */
	private LoginData buildLoginData(String userAccount) {
		LoginData loginData = new LoginData();
		loginData.setUserId(userAccount);
		toastMessage(userAccount + ",\u767b\u5f55\u6210\u529f");
		loginData.setSessionId("session_" + userAccount + "_\u4e2d\u6587_/=%&");
		if (loginMode != -1) {
			HashMap<String, String> ex = new HashMap<String, String>();
			ex.put("login_mode", loginMode + "");
			loginData.setEx(ex);
		}
		return loginData;
	}
	
	/**
	 * Posts to the UI thread, so any thread can call it, including the delivery thread in
	 * postDeliveryResult.
	 */
	public void toastMessage(final String s) {
		getParentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getParentActivity(), s, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Reuses the login dialog in switch mode (2), whose results go through onChangeAccountRequest.
	 */
	public void changeAccount() {
		if (!initialized) {
			toastMessage("\u8bf7\u5148\u521d\u59cb\u5316");
			return;
		}
		showLoginDialog(2);
	}

	@Override
	public void createRole(PlayerData playerData) {
		super.createRole(playerData);
		roleCreated = true;
		Log.d(logTag, "createRole:" + playerData.toString());

		final String serverNo = playerData.getServerNo();
		final String serverName = playerData.getServerName();
		// A nonzero numeric role id wins: roleId 42 gives "42", while roleId 0 with roleIdStr "r1"
		// gives "r1".
		final String roleId = playerData.getRoleId() == 0 ? playerData.getRoleIdStr() : (playerData.getRoleId() + "");
		final String roleName = playerData.getRoleName();
		final int level = playerData.getLevel();
		// getEx() must return a map, and the cast needs roleCTime to be a String or absent.
		final String roleCreateTime = (String) playerData.getEx().get("roleCTime");
		StringBuilder builder = new StringBuilder();
		builder.append("serverNo:").append(serverNo).append("\n").append("serverName:").append(serverName).append("\n").append("roleId:").append(roleId).append("\n").append("roleName:")
				.append(roleName).append("\n").append("level:").append(level).append("\n").append("roleCTime:").append(roleCreateTime);
		Log.d(logTag, "createRole message:" + builder.toString());
		// showAlertDialog only posts to the UI thread, so the flag below is written before the
		// dialog appears. commit writes it synchronously, so the next init reads it back.
		showAlertDialog("\u521b\u5efa\u89d2\u8272", builder.toString());
		//角色创建成功后保存到本地
		getParentActivity().getSharedPreferences("sampleInfo", Activity.MODE_PRIVATE).edit().putBoolean("isCreateRole", roleCreated).commit();
	}
	
	@Override
	public void enterGame(PlayerData playerData) {
		super.enterGame(playerData);
		// enteredGame is one of the flags that isAllReady requires before pay goes ahead.
		enteredGame = true;
		Log.d(logTag, "enterGame:" + playerData.toString());

		final String serverNo = playerData.getServerNo();
		final String serverName = playerData.getServerName();
		final String roleId = playerData.getRoleId() == 0 ? playerData.getRoleIdStr() : playerData.getRoleId() + "";
		final String roleName = playerData.getRoleName();
		final int level = playerData.getLevel();
		final String roleCreateTime = (String) playerData.getEx().get("roleCTime");
		StringBuilder builder = new StringBuilder();
		builder.append("serverNo:").append(serverNo).append("\n").append("serverName:").append(serverName).append("\n").append("roleId:").append(roleId).append("\n").append("roleName:")
				.append(roleName).append("\n").append("level:").append(level).append("\n").append("roleCTime:").append(roleCreateTime);

		Log.d(logTag, "enterGame message:" + builder.toString());
		showAlertDialog("\u8fdb\u5165\u6e38\u620f", builder.toString());
	}

	/**
	 * Sends a blocking form POST of game_order and amount, encoded as UTF-8; it must run off the
	 * UI thread, as it does from postDeliveryResult. It returns the body only for status 200 and
	 * returns null otherwise, including after any I/O failure.
	 */
	public String postJSONData(String url, String myOrderId, String productRealPrice) {
		String result = null;

		HttpPost postRequest = new HttpPost(url);
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();

		parameters.add(new BasicNameValuePair("game_order", myOrderId));
		parameters.add(new BasicNameValuePair("amount", productRealPrice));

		DefaultHttpClient client = new DefaultHttpClient();
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(parameters, HTTP.UTF_8);
			postRequest.setEntity(entity);

			HttpResponse response = client.execute(postRequest);
			Log.d(logTag, "c:" + response.getStatusLine().getStatusCode());
			if (response.getStatusLine().getStatusCode() == 200) {
				// 服务器响应200
				result = EntityUtils.toString(response.getEntity());
				Log.d(logTag, "result:" + result);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();

		} catch (IOException e) {

			e.printStackTrace();

		} finally {
			// Each call creates its own client, so its connection manager is shut down on every
			// path.
			client.getConnectionManager().shutdown();
		}

		return result;

	}

	/**
	 * Reads the stream to its end in 1 KB chunks and decodes the bytes as UTF-8; any failure is
	 * rethrown unchanged. The stream is not closed here.
	 */
	public String readString(InputStream inputStream) {
		int len = 0;

		try {
			byte buf[] = new byte[1024];
			ByteArrayOutputStream bos = new ByteArrayOutputStream();

			while ((len = inputStream.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}

			return new String(bos.toByteArray(), "UTF-8");
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	/** 不声明受检异常地重新抛出 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased, so the original Throwable is thrown as it is. The
		// RuntimeException return type only lets callers write throw rethrow(...).
		throw (T) thrown;
	}

	public void setRestartWhenSwitchAccount(boolean restart) {
	}

	/**
	 * Clears the shown flag first, so a later showToolBar can add the button again. It then
	 * removes and forgets the view registered for the current activity; if there is no entry,
	 * nothing is removed.
	 */
	public void destroyToolBar() {
		if (!initialized) {
			toastMessage("\u8bf7\u5148\u521d\u59cb\u5316");
			return;
		}
		toolBarShown = false;
		
		FloatViewInfo info = floatViews.get(getParentActivity());
		if (info != null) {
			info.removeFloatView();
			floatViews.remove(getParentActivity());
		}
	}
	
	public void showToolBar() {
		if (!initialized) {
			toastMessage("\u8bf7\u5148\u521d\u59cb\u5316");
			return;
		}
		// Only one button exists at a time: repeated calls return here until destroyToolBar clears
		// the flag.
		if (toolBarShown) {
			return;
		}
		toolBarShown = true;
		
		// A missing or undecodable logo asset ends the call here without adding a view.
		Bitmap bitmap = loadLogoBitmap(getParentActivity());
		if (bitmap == null) {
			return;
		}

		menuButton = new ImageView(getParentActivity());
		menuButton.setImageBitmap(bitmap);
		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		// 获取WindowManager
		windowManager = (WindowManager) getParentActivity().getSystemService(Context.WINDOW_SERVICE);
		// The metrics must be read before screenMonitor, which copies width and height from
		// displayMetrics.
		displayMetrics = new DisplayMetrics();
		getParentActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		screenDensityDpi = displayMetrics.densityDpi;
		screenDensity = displayMetrics.density;

		screenMonitor(getParentActivity());
		menuLayoutParams = new LayoutParams();
		menuLayoutParams.format = PixelFormat.RGBA_8888;
		// Not focusable, so key input still goes to the game window. The no-limits flag lets the
		// button be placed outside the usual window bounds.
		menuLayoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
		menuLayoutParams.flags |= LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
		menuLayoutParams.flags |= LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		menuLayoutParams.flags |= LayoutParams.FLAG_FULLSCREEN;
		menuLayoutParams.alpha = 1;
		// With top-left gravity, x and y are offsets from the screen's top-left corner, and the
		// touch code below relies on that.
		menuLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		menuLayoutParams.width = LayoutParams.WRAP_CONTENT;
		menuLayoutParams.height = LayoutParams.WRAP_CONTENT;

		windowManager.addView(menuButton, menuLayoutParams);

		// Get bounded information of Floatmenu
		ViewTreeObserver vto = menuButton.getViewTreeObserver();
		// Layout happens after addView, so the button's size is captured here rather than right
		// after adding it. The listener stays attached and refreshes the size on every layout.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				menuBtnWidth = menuButton.getWidth();
				menuBtnHeight = menuButton.getHeight();
			}
		});
		menuButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					touchDown = true;
					break;
				case MotionEvent.ACTION_UP:
					// Press duration in milliseconds; a press under 200 counts as a tap.
					long clickTime = event.getEventTime() - event.getDownTime();

					Log.d("======param_menu.x111", menuLayoutParams.x + "");
					Log.d("======param_menu.y111", menuLayoutParams.y + "");
					Log.d("======screenWidth111", screenWidth + "");
					Log.d("======menuBtnWidth111", menuBtnWidth + "");
					Log.d("======screenHeight111", screenHeight + "");
					Log.d("======menuBtnHeigh111", menuBtnHeight + "");

					// 小于半屏向左走，大于半屏向右
					menuLayoutParams.x = (menuLayoutParams.x < (screenWidth >> 1)) ? 0 : (screenWidth - menuBtnWidth);

					// Clamps the vertical position into the screen. Above the top, the button is
					// pinned at -2; past the bottom, it is placed so its lower edge meets the
					// screen's bottom.
					if (menuLayoutParams.y < 0) {
						menuLayoutParams.y = -2;
					} else if (menuLayoutParams.y > (screenHeight - menuBtnHeight)) {
						menuLayoutParams.y = screenHeight - menuBtnHeight;
					}
					Log.d("======param_menu.x2222", menuLayoutParams.x + "");
					Log.d("======param_menu.y2222", menuLayoutParams.y + "");
					// Because of &&, the double-click check runs, and records a time, only for
					// short presses.
					if (clickTime < 200 && !MyUtils.isFastDoubleClick()) { // 点击事件
						// 添加用户中心菜单项
						 showUserCenterDialog(getParentActivity());
					}
					// The snapped position is applied whether or not the press was a tap.
					windowManager.updateViewLayout(menuButton, menuLayoutParams);
					break;
				case MotionEvent.ACTION_MOVE:
					// For top-left gravity, x centers the button under the finger. It is pinned at
					// 0 when the finger is within half a button width of the left edge.
					if (menuLayoutParams.gravity == (Gravity.LEFT | Gravity.TOP)) { // 判断按钮位置
						if (event.getRawX() < menuBtnWidth / 2) {
							menuLayoutParams.x = 0;
						} else {
							menuLayoutParams.x = (int) (event.getRawX()) - menuBtnWidth / 2;
						}
					} else {
						if (event.getRawX() < menuBtnWidth / 2) {
							menuLayoutParams.x = screenWidth;
						} else {
							menuLayoutParams.x = screenWidth - ((int) (event.getRawX()) + menuBtnWidth / 2);
						}
					}
					Log.d("Move param_menu.x", menuLayoutParams.x + "");
					// y also centers the button on the finger; it is not clamped until the finger
					// lifts.
					menuLayoutParams.y = (int) (event.getRawY()) - menuBtnHeight / 2;
					windowManager.updateViewLayout(menuButton, menuLayoutParams);
					break;
				}
				return false;
			}
		});
		// Storing the WindowManager with the view lets destroyToolBar remove the view through the
		// same manager later.
		FloatViewInfo floatViewInfo = new FloatViewInfo(windowManager, menuButton);
		floatViews.put(getParentActivity(), floatViewInfo);
	}
	
	/**
	 * 根据屏幕方向记录屏幕宽高
	 */
	public void screenMonitor(Context context) {
		// Both orientations copy the same metrics; with an undefined orientation, the previous
		// width and height are kept.
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.d("======orientation", "now the screen orient is landscape");
			screenWidth = displayMetrics.widthPixels;
			screenHeight = displayMetrics.heightPixels;
			Log.d("======orientation", "screenWidth:" + screenWidth + ",screenHeight:" + screenHeight);

		} else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.d("======orientation", "now the screen orient is portrait");
			screenWidth = displayMetrics.widthPixels;
			screenHeight = displayMetrics.heightPixels;

			Log.d("======orientation", "screenWidth:" + screenWidth + ",screenHeight:" + screenHeight);
		}
	}
	
	/**
	 * Decodes the logo from the app's assets; any failure to open or decode it is printed and
	 * yields null.
	 */
	private Bitmap loadLogoBitmap(Activity activity) {
		Bitmap bitmap = null;

		try (InputStream logoStream = activity.getApplication().getAssets().open("zq_logo.png")) {
			bitmap = BitmapFactory.decodeStream(logoStream);
		} catch (Exception e) {

			e.printStackTrace();
		}
		if (bitmap != null) {
			bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
		}

		return bitmap;
	}
	
	private void showUserCenterDialog(final Activity activity) {
		getParentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The switch button reopens the login dialog in switch mode. The other button logs
				// out the same way logout() does: it clears loggedIn, removes the menu button and
				// reports code 8.
				Dialog dialog = new AlertDialog.Builder(activity).setCancelable(false).setMessage("\u4e2a\u4eba\u4e2d\u5fc3").setPositiveButton("\u5207\u6362\u5e10\u53f7",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// 在这里调用切换账号接口
								showLoginDialog(2);
							}
						}).setNegativeButton("\u6ce8\u9500", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 在这里调用注销帐号接口
						loggedIn = false;
						destroyToolBar();
						onLogoutRequest(8);
					}
				}).setCancelable(true).create();
				dialog.show();
			}
		});

	}
	
	public void showUserCenter() {
		if (!initialized) {
			toastMessage("\u8bf7\u5148\u521d\u59cb\u5316");
			return;
		}
		showUserCenterDialog(getParentActivity());
	}

	/**
	 * Reports logout with code 8 after removing the floating button for the current activity.
	 */
	public void logout() {
		if (!initialized) {
			toastMessage("\u8bf7\u5148\u521d\u59cb\u5316");
			return;
		}
		loggedIn = false;
		destroyToolBar();
		onLogoutRequest(8);
	}
	
	@Override
	public void userUpLevel(final PlayerData playerData) {
		super.userUpLevel(playerData);
		levelUpped = true;
		getParentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d(logTag, "userUpLevel:" + playerData.toString());
				final String roleId = (playerData.getRoleId() == 0) ? playerData.getRoleIdStr() : (playerData.getRoleId() + "");
				final String serverNo = playerData.getServerNo();
				final String serverName = playerData.getServerName();
				final String roleName = playerData.getRoleName();
				final int level = playerData.getLevel();
				final String roleCreateTime = (String) playerData.getEx().get("roleCTime");
				StringBuilder builder = new StringBuilder();
				builder.append("serverNo:").append(serverNo).append("\n").append("serverName:").append(serverName).append("\n").append("roleId:").append(roleId).append("\n")
						.append("roleName:").append(roleName).append("\n").append("level:").append(level).append("\n").append("roleCTime:").append(roleCreateTime);
				Log.d(logTag, "userUpLevel message:" + builder.toString());
				Dialog dialog = new AlertDialog.Builder(getParentActivity()).setTitle("\u89d2\u8272\u5347\u7ea7").setCancelable(false).setMessage(builder.toString()).setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
				
				// The dialog appears only for power-of-two levels: level 8 is shown, level 6 is
				// not.
				if (isPowerOfTwo(level)) {
					dialog.show();
				}
			}
		});
	}

	
	private static boolean isPowerOfTwo(int num) 
	{
	    // num & -num keeps only the lowest set bit, so it equals num only when a single bit is
	    // set: 8 & -8 is 8, while 12 & -12 is 4. For 0 both sides are 0, so 0 also returns true.
	    return ( num & -num)==num;
	} 

	/**
	 * Posts a one-button, non-cancelable info dialog to the UI thread, so callers need not be on
	 * that thread.
	 */
	private void showAlertDialog(final String title, final String message) {
		getParentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Dialog dialog = new AlertDialog.Builder(getParentActivity()).setTitle(title).setCancelable(false).setMessage(message).setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
				dialog.show();
			}
		});
		
	}
	/** 防止按钮重复点击类 */
	public static class MyUtils {
		/**
		 * Static, so the 800 ms window is shared by all callers in the process.
		 */
		private static long lastClickTime = 0;

		public static boolean isFastDoubleClick() {
			long time = System.currentTimeMillis();
			long timeD = time - lastClickTime;
			// Within 800 ms of the last recorded click, it returns true without updating the time.
			// Clicks at 1000, 1500 and 1900 ms give false, true and false, because 1900 is
			// measured from 1000. A non-positive gap counts as a normal click.
			if (0 < timeD && timeD < 800) {
				return true;
			}
			lastClickTime = time;
			return false;
		}
	}
	
	@Override
	public void pay(final PayData payData) {
		// Pay passes through gates in order. First comes init, then lifecycle readiness, which
		// shows a diagnostic dialog when it fails. Next is order-creation mode; without it, the
		// base class pay handles the payment. Last is the payload check, which returns silently
		// when it fails.
		if (!initialized) {
			toastMessage("\u8bf7\u5148\u521d\u59cb\u5316");
			return;
		}
		if (!isAllReady()) {
			showLifecycleCheckDialog();
			return;
		}
		if (!isCreateOrder()) {
			super.pay(payData);
			return;
		}
		
		if (!isCreated(payData)) {
			// 参数错误
			return;
		}
		getParentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Every extra is read as a String, so getEx() must be non-null and each present
				// value must be a String, or the cast fails.
				final String outOrderId = (String) payData.getEx().get("OutOrderID");
				final String noticeUrl = (String) payData.getEx().get("NoticeUrl");
				final String productId = payData.getProductId();
				final String productName = payData.getProductName();
				final int productRealPrice = payData.getProductRealPrice();
				final int productCount = payData.getProductCount();
				final String description = payData.getDescription();
				final String submitTime = payData.getSubmitTime();
				final String myOrderId = payData.getMyOrderId();
				final String UserBalance = (String) payData.getEx().get("UserBalance");
				final String UserGamerVip = (String) payData.getEx().get("UserGamerVip");
				final String UserLevel = (String) payData.getEx().get("UserLevel");
				final String UserPartyName = (String) payData.getEx().get("UserPartyName");
				final String UserRoleName = (String) payData.getEx().get("UserRoleName");
				final String UserRoleId = (String) payData.getEx().get("UserRoleId");
				final String UserServerName = (String) payData.getEx().get("UserServerName");
				final String UserServerId = (String) payData.getEx().get("UserServerId");
				final String GameMoneyAmount = (String) payData.getEx().get("GameMoneyAmount");
				final String GameMoneyName = (String) payData.getEx().get("GameMoneyName");
				final String userId = (String) payData.getEx().get("UserId");
				final String LoginAccount = (String) payData.getEx().get("LoginAccount");
				final String LoginDataEx = (String) payData.getEx().get("LoginDataEx");
				final String LoginSession = (String) payData.getEx().get("LoginSession");
				final String AccessKey = (String) payData.getEx().get("AccessKey");
				StringBuilder builder = new StringBuilder();
				builder.append("myOrderId:").append(myOrderId).append("\n")
						.append("productId:").append(productId).append("\n")
						.append("productName:").append(productName).append("\n")
						.append("productRealPrice:").append(productRealPrice).append("\n")
						.append("productCount:").append(productCount).append("\n")
						.append("description:").append(description).append("\n")
						.append("submitTime:").append(submitTime).append("\n")
						.append("UserBalance:").append(UserBalance).append("\n")
						.append("UserGamerVip:").append(UserGamerVip).append("\n")
						.append("UserLevel:").append(UserLevel).append("\n")
						.append("UserPartyName:").append(UserPartyName).append("\n")
						.append("UserRoleName:").append(UserRoleName).append("\n")
						.append("UserRoleId:").append(UserRoleId).append("\n")
						.append("UserServerName:").append(UserServerName).append("\n")
						.append("UserServerId:").append(UserServerId).append("\n")
						.append("GameMoneyAmount:").append(GameMoneyAmount).append("\n")
						.append("GameMoneyName:").append(GameMoneyName).append("\n")
						.append("UserId:").append(userId).append("\n")
						.append("LoginAccount:").append(LoginAccount).append("\n")
						.append("LoginDataEx:").append(LoginDataEx).append("\n")
						.append("LoginSession:").append(LoginSession).append("\n")
						.append("AccessKey:").append(AccessKey).append("\n")
						.append("OutOrderID:").append(outOrderId).append("\n")
						.append("NoticeUrl:").append(noticeUrl);
				
				Dialog dialog = new AlertDialog.Builder(getParentActivity()).setTitle("\u6a21\u62df\u652f\u4ed8").setCancelable(false).setMessage(builder.toString())
						.setPositiveButton("\u6210\u529f", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Success reports code 10 and then posts the delivery notice to
								// NoticeUrl with the order id and real price; failure reports code
								// 11 only.
								onPaidRequest(payData, 10);
								postDeliveryResult(myOrderId, productRealPrice + "", noticeUrl);
								dialog.dismiss();
							}
						}).setNegativeButton("\u5931\u8d25", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								onPaidRequest(payData, 11);
								dialog.dismiss();
							}
						}).create();
				dialog.show();
			}
		});
	}
	
	/**
	 * Lists one line for each missing step among login, onStart, onResume, role creation and game
	 * entry. It builds the Dialog directly rather than posting it, so it must be called on the UI
	 * thread.
	 */
	private void showLifecycleCheckDialog() {
		StringBuilder stringBuilder = new StringBuilder();
		if (!loggedIn) {
			stringBuilder.append("\u8bf7\u68c0\u67e5\u767b\u5f55\u63a5\u53e3\u662f\u5426\u6709\u8c03\u7528\n");
		}
		if (!started) {
			stringBuilder.append("\u8bf7\u68c0\u67e5\u751f\u547d\u5468\u671fonStart\u662f\u5426\u6709\u8c03\u7528\n");
		}
		if (!resumed) {
			stringBuilder.append("\u8bf7\u68c0\u67e5\u751f\u547d\u5468\u671fonResume\u662f\u5426\u6709\u8c03\u7528\n");
		}
		
		if (!roleCreated) {
			stringBuilder.append("\u8bf7\u68c0\u67e5\u89d2\u8272\u521b\u5efa\u63a5\u53e3\u662f\u5426\u6709\u8c03\u7528\n");
		}
		
		if (!enteredGame) {
			stringBuilder.append("\u8bf7\u68c0\u67e5\u89d2\u8272\u8fdb\u5165\u6e38\u620f\u63a5\u53e3\u662f\u5426\u6709\u8c03\u7528\n");
		}
		
		Log.d(logTag, stringBuilder.toString());
		
		Dialog dialog = new AlertDialog.Builder(getParentActivity()).setTitle("\u63a5\u53e3\u68c0\u6d4b").setCancelable(false).setMessage(stringBuilder.toString()).setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create();
		dialog.show();
	}

	/**
	 * The network call runs on a new thread because postJSONData blocks. A toast confirms delivery
	 * only when the response body is exactly success.
	 */
	private void postDeliveryResult(final String myOrderId, final String productRealPrice, final String noticeUrl) {
		Log.d(logTag, "psuc:" + myOrderId + "  " + productRealPrice);
		// 模拟发货返回
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String deliveryResult = postJSONData(noticeUrl, myOrderId, productRealPrice);
				Log.d(logTag, "p:" + deliveryResult);
				if ("success".equals(deliveryResult)) {
					toastMessage("\u53d1\u8d27\u6210\u529f");
				}
			}
		}).start();
	}

	@Override
	public void onDestroy() {
		// Removes the floating button when the activity is destroyed; if init never succeeded,
		// destroyToolBar only shows a toast.
		super.onDestroy();
		destroyed = true;
		destroyToolBar();
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		activityResultReceived = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		paused = true;
	}

	@Override
	public void onRestart() {
		super.onRestart();
		restarted = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		resumed = true;
	}

	@Override
	public void onStart() {
		super.onStart();
		started = true;
	}

	@Override
	public void onStop() {
		super.onStop();
		stopped = true;
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		newIntentReceived = true;
	}

	public void onActivityDestroy() {

	}

	/**
	 * Pairs a floating view with the WindowManager it was added to.
	 */
	class FloatViewInfo{
		private WindowManager windowManager;
		
		private ImageView floatView;

		public FloatViewInfo(WindowManager wm, ImageView view) {
			this.windowManager = wm;
			this.floatView = view;
		}
		
		public void removeFloatView() {
			windowManager.removeView(floatView);
		}
	}

	/**
	 * True only after init, login, role creation, game entry, onStart and onResume have all been
	 * seen. Pause and stop do not reset started or resumed here.
	 */
	private boolean isAllReady() {

		return initialized && loggedIn && roleCreated && enteredGame && started && resumed;
	}
	
}
