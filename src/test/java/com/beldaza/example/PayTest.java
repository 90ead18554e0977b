/*
 * Tests the pay flow against a local delivery server that is started fresh for each test. Paying
 * before login, role creation and entering the game should list the missing steps. Bad orders
 * should report 11 without a dialog, a confirmed payment should report 10 and reach the server,
 * and a declined one should report 11. Results are checked as "code data" strings from the
 * activity's list.
 */
package com.beldaza.example;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.beldaza.models.PayData;

import delivery.DeliveryServer;

import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PayTest extends SdkTestBase {

	/**
	 * These are the texts the pay dialog is expected to contain for each step not yet done.
	 */
	private static final String LOGIN_STEP = "\u8bf7\u68c0\u67e5\u767b\u5f55\u63a5\u53e3\u662f\u5426\u6709\u8c03\u7528";
	private static final String ROLE_STEP = "\u8bf7\u68c0\u67e5\u89d2\u8272\u521b\u5efa\u63a5\u53e3\u662f\u5426\u6709\u8c03\u7528";
	private static final String ENTER_STEP = "\u8bf7\u68c0\u67e5\u89d2\u8272\u8fdb\u5165\u6e38\u620f\u63a5\u53e3\u662f\u5426\u6709\u8c03\u7528";

	private DeliveryServer deliveryServer;

	@Before
	public void startDeliveryServer() throws Exception {
		// Port 0 lets the system pick any free port; noticeUrl gives the address it got.
		deliveryServer = new DeliveryServer(0);
	}

	@After
	public void stopDeliveryServer() {
		deliveryServer.stop();
	}

	private PayData order(String myOrderId, int price) {
		PayData order = new PayData();
		order.setMyOrderId(myOrderId);
		order.setProductId("gem60");
		order.setProductName("60 gems");
		order.setProductRealPrice(price);
		order.setProductCount(1);
		// The ex values are Strings, as PayData asks, so the pay check can cast NoticeUrl.
		order.getEx().put("NoticeUrl", deliveryServer.noticeUrl());
		order.getEx().put("UserRoleName", "Mira");
		return order;
	}

	/** Init, login, create role and enter game; the activity is already started and resumed. */
	private void ready() {
		start(BUTTON_POSITIVE);
		sdk.login();
		account("ann", BUTTON_POSITIVE);
		sdk.createRole(player(1, null, 1));
		sdk.enterGame(player(1, null, 1));
		idle();
	}

	@Test
	public void payBeforeTheGameIsReadyListsTheMissingSteps() {
		start(BUTTON_POSITIVE);
		sdk.pay(order("o-1", 600));
		assertTrue(message().contains(LOGIN_STEP) && message().contains(ROLE_STEP) && message().contains(ENTER_STEP));
		assertFalse(message().contains("onStart"));
		assertEquals(Arrays.asList("1 init success"), activity.results);
	}

	@Test
	public void roleFlagFromAnEarlierRunIsReadAtInit() {
		// The flag is written before the activity starts, so only a read during init can explain
		// why the role step is missing.
		RuntimeEnvironment.getApplication().getSharedPreferences("sampleInfo", Activity.MODE_PRIVATE).edit().putBoolean("isCreateRole", true).commit();
		start(BUTTON_POSITIVE);
		sdk.pay(order("o-1", 600));
		assertFalse(message().contains(ROLE_STEP));
		assertTrue(message().contains(ENTER_STEP));
	}

	@Test
	public void badOrdersGiveElevenAndNoDialog() {
		ready();
		int dialogs = ShadowDialog.getShownDialogs().size();
		PayData withoutNoticeUrl = order("o-2", 600);
		withoutNoticeUrl.getEx().remove("NoticeUrl");
		sdk.pay(order("", 600));
		sdk.pay(order("o-3", 0));
		sdk.pay(withoutNoticeUrl);
		idle();
		// Entries 0 and 1 are init and login. Each bad order then adds "11" plus its order id, so
		// the empty id gives "11 ".
		assertEquals(Arrays.asList("11 ", "11 o-3", "11 o-2"), activity.results.subList(2, 5));
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void paySuccessGivesTenAndDeliversTheOrder() throws Exception {
		ready();
		sdk.pay(order("o-1", 600));
		idle();
		assertTrue(message().startsWith("myOrderId:o-1\nproductId:gem60\n"));
		assertTrue(message().contains("UserRoleName:Mira\n"));
		press(BUTTON_POSITIVE);
		assertEquals("10 o-1", lastResult());
		// Delivery finishes some time after the button press. This loop polls up to 100 times, 50
		// ms apart, for about 5 seconds in all, until the success toast appears.
		for (int i = 0; i < 100 && !"\u53d1\u8d27\u6210\u529f".equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(50);
			idle();
		}
		assertEquals("\u53d1\u8d27\u6210\u529f", ShadowToast.getTextOfLatestToast());
		Map<String, String> notice = deliveryServer.received().get(0);
		// The notice form carries the order id as game_order and the price as amount.
		assertEquals("o-1", notice.get("game_order"));
		assertEquals("600", notice.get("amount"));
	}

	@Test
	public void payFailureGivesElevenAndPostsNothing() {
		ready();
		sdk.pay(order("o-1", 600));
		idle();
		press(BUTTON_NEGATIVE);
		assertEquals("11 o-1", lastResult());
		assertTrue(deliveryServer.received().isEmpty());
	}

	@Test
	public void postJSONDataGivesNullWhenNoServerAnswers() {
		start(BUTTON_POSITIVE);
		String url = deliveryServer.noticeUrl();
		deliveryServer.stop();
		// The server is stopped first, so the post finds nothing listening, and the test expects
		// null.
		assertNull(sdk.postJSONData(url, "o-1", "600"));
	}
}
