/*
 * Tests each SDK call through the dialogs it shows and the results it reports. The codes checked
 * are init (1 or 2), login (4 or 5), account change (12 or 13), logout (8) and anti-addiction (29
 * or 30). It also covers the role dialogs, the saved role flag, the back key and the stream
 * reader. After a failed init, every call is expected to show only a toast.
 */
package com.beldaza.example;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SdkJobsTest extends SdkTestBase {

	@Test
	public void initSuccessReportsOne() {
		start(BUTTON_POSITIVE);
		assertEquals(Arrays.asList("1 init success"), activity.results);
	}

	@Test
	public void afterInitFailureEveryCallOnlyToasts() {
		start(BUTTON_NEGATIVE);
		int dialogs = ShadowDialog.getShownDialogs().size();
		sdk.login();
		sdk.logout();
		assertEquals(INIT_REQUIRED, ShadowToast.getTextOfLatestToast());
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		assertEquals(Arrays.asList("2 init fail"), activity.results);
	}

	@Test
	public void loginGivesBackTheExactSessionId() throws Exception {
		start(BUTTON_POSITIVE);
		sdk.login();
		account("ann_1", BUTTON_POSITIVE);
		assertTrue(lastResult().startsWith("4 "));
		// substring(2) cuts "4 " off, leaving only the JSON data.
		JSONObject data = new JSONObject(lastResult().substring(2));
		assertEquals("ann_1", data.getString("userId"));
		// The expected session id has non-ASCII and URL-reserved characters, so any encoding
		// change along the way would fail here.
		assertEquals("session_ann_1_\u4e2d\u6587_/=%&", data.getString("sessionId"));
		// A plain login sets no ex map, so no ex key is expected.
		assertFalse(data.has("ex"));
		assertEquals("ann_1,\u767b\u5f55\u6210\u529f", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginWithModeCarriesIt() throws Exception {
		start(BUTTON_POSITIVE);
		sdk.login(3);
		account("ann", BUTTON_POSITIVE);
		assertEquals("3", new JSONObject(lastResult().substring(2)).getJSONObject("ex").getString("login_mode"));
	}

	@Test
	public void blankAccountOnlyToasts() {
		start(BUTTON_POSITIVE);
		sdk.login();
		account("   ", BUTTON_POSITIVE);
		sdk.login();
		account("", BUTTON_NEGATIVE);
		assertEquals("\u8d26\u53f7\u4e0d\u80fd\u4e3a\u7a7a", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("1 init success"), activity.results);
	}

	@Test
	public void loginFailureGivesEmptyData() {
		start(BUTTON_POSITIVE);
		sdk.login();
		account("ann", BUTTON_NEGATIVE);
		assertEquals("5 {}", lastResult());
	}

	@Test
	public void changeAccountGivesTwelveOrThirteen() throws Exception {
		start(BUTTON_POSITIVE);
		sdk.changeAccount();
		account("bob", BUTTON_POSITIVE);
		assertTrue(lastResult().startsWith("12 "));
		// Code 12 has two digits, so the JSON starts at index 3.
		assertEquals("bob", new JSONObject(lastResult().substring(3)).getString("userId"));
		sdk.changeAccount();
		account("bob", BUTTON_NEGATIVE);
		assertEquals("13 {}", lastResult());
	}

	@Test
	public void logoutGivesEight() {
		start(BUTTON_POSITIVE);
		sdk.logout();
		assertEquals("8 ", lastResult());
	}

	@Test
	public void antiAddictionAnswersByTheLastAccount() {
		start(BUTTON_POSITIVE);
		// Each pair is an account and the result expected for it: age15 gives "29 15", age0 gives
		// "30 -1" and carl gives "29 19".
		String[][] cases = { { "age15", "29 15" }, { "age17", "29 17" }, { "age0", "30 -1" }, { "carl", "29 19" } };
		for (String[] c : cases) {
			sdk.login();
			account(c[0], BUTTON_POSITIVE);
			sdk.getIsAntiAddiction();
			assertEquals(c[0], c[1], lastResult());
		}
	}

	@Test
	public void createRoleShowsTheRoleAndSavesTheFlag() {
		start(BUTTON_POSITIVE);
		sdk.createRole(player(1234, "unused", 1));
		idle();
		// The message lists the player's fields in this order, with roleCTime taken from the ex
		// map that player() fills.
		assertEquals("serverNo:s7\nserverName:East\nroleId:1234\nroleName:Mira\nlevel:1\nroleCTime:1765000000", message());
		assertTrue(activity.getSharedPreferences("sampleInfo", Activity.MODE_PRIVATE).getBoolean("isCreateRole", false));
	}

	@Test
	public void createRoleAfterInitFailureStillSavesTheFlag() {
		start(BUTTON_NEGATIVE);
		sdk.createRole(player(1234, "unused", 1));
		idle();
		assertTrue(message().contains("roleId:1234\n"));
		assertTrue(activity.getSharedPreferences("sampleInfo", Activity.MODE_PRIVATE).getBoolean("isCreateRole", false));
	}

	@Test
	public void enterGameShowsTheStringRoleIdWhenTheNumberIsZero() {
		start(BUTTON_POSITIVE);
		sdk.enterGame(player(0, "r-9", 5));
		idle();
		assertTrue(message(), message().contains("roleId:r-9\n"));
	}

	@Test
	public void levelUpShowsADialogOnlyAtPowersOfTwo() {
		start(BUTTON_POSITIVE);
		// Level 4 is a power of two and shows a dialog; level 3 is not, so the dialog count must
		// stay the same.
		sdk.userUpLevel(player(1, null, 4));
		idle();
		int dialogs = ShadowDialog.getShownDialogs().size();
		assertTrue(message().contains("level:4"));
		sdk.userUpLevel(player(1, null, 3));
		idle();
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void backKeyFinishesTheGame() {
		start(BUTTON_POSITIVE);
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void readStringKeepsACharacterSplitAcrossReads() {
		start(BUTTON_POSITIVE);
		// The 1023 ASCII bytes place the following three-byte UTF-8 character across the 1024-byte
		// mark. A reader that decoded each block on its own would garble it.
		char[] pad = new char[1023];
		Arrays.fill(pad, 'a');
		String text = new String(pad) + "\u4e2d\u6587";
		assertEquals(text, sdk.readString(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))));
	}
}
