/*
 * Tests the floating button that the SDK adds to the game's window after login. A drag should snap
 * it to a screen edge, a tap should open the user centre, a quick second tap should be ignored,
 * and destroying the activity should remove it. Buttons are found among the views held by
 * Robolectric's window manager shadow. The main looper is run after every touch.
 */
package com.beldaza.example;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class FloatingButtonTest extends SdkTestBase {

	private static final String USER_CENTRE = "\u4e2a\u4eba\u4e2d\u5fc3";

	private void login() {
		start(BUTTON_POSITIVE);
		sdk.login();
		account("ann", BUTTON_POSITIVE);
	}

	/** The floating buttons attached to the game's window manager. */
	private List<ImageView> buttons() {
		List<ImageView> buttons = new ArrayList<ImageView>();
		// Only ImageViews are kept, so other views added to the window are not counted as buttons.
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
			if (view instanceof ImageView) {
				buttons.add((ImageView) view);
			}
		}
		return buttons;
	}

	private static void touch(View button, int action, long downTime, long eventTime, float x) {
		// The y coordinate is fixed at 100; only x changes between events.
		button.dispatchTouchEvent(MotionEvent.obtain(downTime, eventTime, action, x, 100, 0));
		idle();
	}

	/** A short tap, more than 800 ms (real time, as the double-click guard counts it) after any earlier one. */
	private static void tap(View button) throws InterruptedException {
		// Every tap uses the same event times, so only this sleep separates one tap from the next.
		Thread.sleep(801);
		touch(button, MotionEvent.ACTION_DOWN, 1000, 1000, 10);
		touch(button, MotionEvent.ACTION_UP, 1000, 1100, 10);
	}

	@Test
	public void aDragReleasedOnTheRightHalfSnapsToTheRightEdge() {
		login();
		ImageView button = buttons().get(0);
		int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
		touch(button, MotionEvent.ACTION_DOWN, 1000, 1000, 10);
		// Moving to three quarters of the width ends the drag on the right half. For example, on a
		// 480 px wide screen x is 360, and the button should land at 480 minus its width.
		touch(button, MotionEvent.ACTION_MOVE, 1000, 1300, screenWidth * 3 / 4);
		touch(button, MotionEvent.ACTION_UP, 1000, 1600, screenWidth * 3 / 4);
		assertEquals(screenWidth - button.getWidth(), ((WindowManager.LayoutParams) button.getLayoutParams()).x);
	}

	@Test
	public void aTapOpensTheUserCentre() throws Exception {
		login();
		ImageView button = buttons().get(0);
		tap(button);
		assertEquals(USER_CENTRE, message());
		press(BUTTON_POSITIVE);
		account("bob", BUTTON_POSITIVE);
		// The positive button in the user centre leads to the account dialog, and choosing bob
		// reports an account change with code 12.
		assertTrue(lastResult().startsWith("12 {\"userId\":\"bob\""));
		tap(button);
		press(BUTTON_NEGATIVE);
		// The second tap opens the user centre again; its negative button logs out, which reports
		// 8 with empty data.
		assertEquals("8 ", lastResult());
	}

	@Test
	public void aSecondTapWithin800msOpensNothing() throws Exception {
		login();
		ImageView button = buttons().get(0);
		tap(button);
		int dialogs = ShadowDialog.getShownDialogs().size();
		// No sleep comes first here, so this tap falls within 800 ms of the previous one.
		touch(button, MotionEvent.ACTION_DOWN, 2000, 2000, 10);
		touch(button, MotionEvent.ACTION_UP, 2000, 2100, 10);
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void showUserCenterOpensTheUserCentre() {
		start(BUTTON_POSITIVE);
		sdk.showUserCenter();
		assertEquals(USER_CENTRE, message());
	}

	@Test
	public void onDestroyRemovesTheButtonAndALaterShowAddsAFreshOne() {
		login();
		ImageView first = buttons().get(0);
		controller.pause().stop().destroy();
		assertTrue(buttons().isEmpty());
		start(BUTTON_POSITIVE);
		sdk.showToolBar();
		idle();
		assertEquals(1, buttons().size());
		assertNotSame(first, buttons().get(0));
	}
}
