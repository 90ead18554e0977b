/*
 * Gives every SDK test the same start and helpers. start builds the activity through its full
 * setup and answers the init dialog. press, account and message act on whichever AlertDialog was
 * shown last, and the main looper runs after each click so results are in before the next check.
 */
package com.beldaza.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;

import com.beldaza.models.PlayerData;
import com.beldaza.sdk.GameSdkObject;

import java.util.List;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Starts the game's activity as the README's start does, and answers the SDK's dialogs. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

	static final String INIT_REQUIRED = "\u8bf7\u5148\u521d\u59cb\u5316";

	ActivityController<GameActivity> controller;
	GameActivity activity;
	GameSdkObject sdk;

	/** Starts the game's activity and answers the init dialog with the given button. */
	void start(int initButton) {
		// setup() runs create, start and resume, so the init dialog is up by the time press is
		// called.
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		activity = controller.get();
		sdk = activity.sdk;
		press(initButton);
	}

	static AlertDialog latestDialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String message() {
		return shadowOf(latestDialog()).getMessage().toString();
	}

	static void press(int button) {
		latestDialog().getButton(button).performClick();
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types the account into the open account dialog and presses the button. */
	static void account(String account, int button) {
		((EditText) shadowOf(latestDialog()).getView()).setText(account);
		press(button);
	}

	String lastResult() {
		List<String> results = activity.results;
		// Throws if nothing has been reported yet, since the index would be -1.
		return results.get(results.size() - 1);
	}

	static PlayerData player(int roleId, String roleIdStr, int level) {
		PlayerData player = new PlayerData();
		player.setServerNo("s7");
		player.setServerName("East");
		player.setRoleId(roleId);
		player.setRoleIdStr(roleIdStr);
		player.setRoleName("Mira");
		player.setLevel(level);
		// roleCTime is put in as a String, and SdkJobsTest expects it to be shown in the role
		// dialog.
		player.getEx().put("roleCTime", "1765000000");
		return player;
	}
}
