/*
 * Drives the app's start-up path under Robolectric: the agreement shown by ConfirmEULA, the splash
 * activities main and main2 with their exit dialog and delayed starts, and the menu2 screen with
 * its averages, profile prompt and grid of screens. All tests but the refusal one begin with
 * Support.acceptEula, which swaps the AsyncTask executor for one that runs nothing, so splash
 * timers fire only when a test runs a queued task itself. Started screens are read through
 * Support.startedClass, which consumes each started Intent in turn.
 */
package com.norvefen.android.bpm;

import static com.norvefen.android.bpm.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.galvevo.android.tools.EULA;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/** Starting the app: agreement, splash screens, main menu with its averages and profile prompt. */
	@Test
	public void startsFromTheAgreementToTheMenu() {
		// acceptEula has already clicked the positive button, so the latest dialog is still the
		// agreement, and the activity finishes once it is accepted.
		ConfirmEULA eula = acceptEula();
		assertEquals(text(R.string.eula_title), shadowOf(latestDialog()).getTitle().toString());
		assertTrue(eula.isFinishing());

		// The splash timer never runs, so clicking the layout is the only thing that starts main2
		// here; the Intent it starts is reused to build main2 so its extras arrive.
		main splash = Robolectric.buildActivity(main.class).setup().get();
		splash.findViewById(R.id.linearlayout1).performClick();
		Intent toMain2 = shadowOf(splash).getNextStartedActivity();
		assertEquals(main2.class.getName(), toMain2.getComponent().getClassName());
		main2 splash2 = Robolectric.buildActivity(main2.class, toMain2).setup().get();
		splash2.findViewById(R.id.linearlayout1).performClick();
		Intent toMenu = shadowOf(splash2).getNextStartedActivity();
		assertEquals(menu2.class.getName(), toMenu.getComponent().getClassName());
		// Back on main2 must ask before leaving; the positive answer finishes the activity and
		// dismisses the dialog.
		splash2.onBackPressed();
		assertEquals(text(R.string.dialog_exit), message(latestDialog()));
		click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(splash2.isFinishing());
		assertFalse(latestDialog().isShowing());

		// Readings are inserted before menu2 is built so its averages see them; (120 + 140) / 2
		// gives the 130 expected in data4, while data2 and data3 hold only today's 120.
		reading(daysAgo(0), "08:00", 120, 80, 70);
		reading(daysAgo(30), "08:00", 140, 90, 80);
		menu2 menu = Robolectric.buildActivity(menu2.class, toMenu).setup().get();
		// Item 1 of the list is a map of column keys to strings, compared exactly, so the two
		// trailing spaces in data3 are required.
		Map<?, ?> sys = (Map<?, ?>) ((ListView) menu.findViewById(R.id.menu_listview)).getAdapter().getItem(1);
		assertEquals("120", sys.get("menu_listitem_data2"));
		assertEquals("120  ", sys.get("menu_listitem_data3"));
		assertEquals("130", sys.get("menu_listitem_data4"));

		// Building the menu also shows the profile prompt; accepting it opens FunViewRecord.
		AlertDialog prompt = latestDialog();
		assertEquals(text(R.string.dialog_setup_profile), message(prompt));
		click(prompt, AlertDialog.BUTTON_POSITIVE);
		assertEquals(FunViewRecord.class.getName(), startedClass(menu));
	}

	@Test
	public void closedSplashStartsNothingLater() throws Exception {
		acceptEula();
		setting("FIRSTTIME_FLAG", "1");
		// This override comes after acceptEula, so it replaces the one that runs nothing; queued
		// tasks are then run by hand.
		List<Runnable> tasks = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		main splash = Robolectric.buildActivity(main.class).setup().get();
		// The splash is closed before its queued task runs; remove(0) throws if nothing was
		// queued, so the test also proves a task was scheduled.
		splash.onBackPressed();
		tasks.remove(0).run();
		assertNull(startedClass(splash));

		// local_first is static, so it is set with a null target; setAccessible lets the test
		// write it whatever its access.
		Field first = main2.class.getDeclaredField("local_first");
		first.setAccessible(true);
		first.set(null, true);
		main2 splash2 = Robolectric.buildActivity(main2.class, new Intent().putExtra("TEXT", "")).setup().get();
		splash2.findViewById(R.id.button1).performClick();
		// The first task was removed above, so index 0 is now the task queued after button1 is
		// clicked.
		tasks.remove(0).run();
		assertNull(startedClass(splash2));
	}

	@Test
	public void secondLaunchSkipsTheAgreement() {
		acceptEula();
		AlertDialog agreement = latestDialog();
		// A second launch after acceptance shows no new dialog, so the latest dialog is still the
		// first one, and goes straight to main.
		ConfirmEULA again = Robolectric.buildActivity(ConfirmEULA.class).setup().get();
		assertSame(agreement, latestDialog());
		assertEquals(main.class.getName(), startedClass(again));
	}

	@Test
	public void refusingTheAgreementStartsNothing() {
		// acceptEula is not used here, so the executor is silenced by hand.
		ShadowPausedAsyncTask.overrideExecutor(runnable -> { });
		ConfirmEULA eula = Robolectric.buildActivity(ConfirmEULA.class).setup().get();
		click(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(eula.isFinishing());
		assertNull(startedClass(eula));
		assertFalse(EULA.checkpass(eula));
	}

	@Test
	public void eachMenuCellOpensItsScreen() {
		acceptEula();
		menu2 menu = Robolectric.buildActivity(menu2.class, new Intent()).setup().get();
		GridView grid = (GridView) menu.findViewById(R.id.gridview);
		Class<?>[] screens = { FunAdd.class, FunView.class, FunViewChart.class, FunKnowledge.class, FunViewRecord.class, FunReport.class };
		// The count check makes sure the grid has no cell beyond the six listed.
		assertEquals(screens.length, grid.getAdapter().getCount());
		for (int i = 0; i < screens.length; i++) {
			// startedClass consumes each Intent, so every pass reads only the screen its own click
			// started.
			grid.performItemClick(null, i, i);
			assertEquals(screens[i].getName(), startedClass(menu));
		}
	}
}
