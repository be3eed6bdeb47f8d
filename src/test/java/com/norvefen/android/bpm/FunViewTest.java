/*
 * Covers the record list screen, whose type spinner switches between blood pressure (0) and weight
 * (1). The adapter's rows are maps keyed by view names of the row layout. Each day gets a header
 * row followed by its readings, newest day first. Memo edits and deletes go through the
 * context-menu handler, called directly with a fake menu item, and a row click opens the
 * single-record screen FunView3.
 */
package com.norvefen.android.bpm;

import static com.norvefen.android.bpm.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FunViewTest {
	private static FunView list(int type) {
		FunView screen = Robolectric.buildActivity(FunView.class).setup().get();
		((Spinner) screen.findViewById(R.id.fun_view_type_spinner)).setSelection(type);
		idle();
		return screen;
	}

	private static ListView listView(FunView screen) {
		return (ListView) screen.findViewById(R.id.fun_view_listview);
	}

	private static Object cell(FunView screen, int row, String key) {
		return ((Map<?, ?>) listView(screen).getAdapter().getItem(row)).get(key);
	}

	/** A long press on a row, then the context menu's item (0 edits the memo, 1 deletes). */
	private static void contextMenu(FunView screen, int item, final int row) {
		// The handler is called directly; the menu info carries the row as both position and id
		// and has no target view, so no real long press is needed.
		screen.onContextItemSelected(new RoboMenuItem(item) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, row, row);
			}
		});
		idle();
	}

	private static void editMemo(FunView screen, int row, String memo) {
		contextMenu(screen, 0, row);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editText1)).setText(memo);
		dialog.findViewById(R.id.button1).performClick();
	}

	private static String day(int daysAgo) {
		String date = daysAgo(daysAgo);
		// Adds hyphens after the fourth and sixth characters of the yyyyMMdd date, the form blood
		// pressure headers show.
		return date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6);
	}

	@Test
	public void bloodPressureListUnderDateHeaders() {
		acceptEula();
		reading(daysAgo(1), "08:00", 130, 85, 72);
		reading(daysAgo(0), "07:30", 118, 76, 65);
		FunView screen = list(0);
		ListAdapter adapter = listView(screen).getAdapter();
		// Two readings on two days make four rows: today's header and reading, then yesterday's
		// header and reading.
		assertEquals(4, adapter.getCount());
		assertEquals(day(0), cell(screen, 0, "view_data2_date"));
		assertEquals("07:30", cell(screen, 1, "view_data2_date"));
		assertEquals("118", cell(screen, 1, "view_data2_syslotic"));
		assertEquals(day(1), cell(screen, 2, "view_data2_date"));
		TextView header = (TextView) adapter.getView(0, null, listView(screen)).findViewById(R.id.view_data2_date);
		assertEquals(Color.WHITE, header.getCurrentTextColor());
		assertManagedCursorsOpen(screen);
		// A memo on a header row of a fresh list only has to run without throwing; nothing is
		// checked for it.
		editMemo(list(0), 0, "on the date");

		// Row 3 is yesterday's 08:00 reading, and index 9 of its stored record holds the memo.
		editMemo(screen, 3, "after coffee");
		assertEquals("after coffee", BPMValue.getValue(screen, daysAgo(1) + " 08:00")[9]);

		screen = list(0);
		contextMenu(screen, 1, 1);
		assertNull(BPMValue.getValue(screen, daysAgo(0) + " 07:30")[0]);
		// Deleting today's only reading also drops its header, leaving yesterday's two rows.
		assertEquals(2, listView(screen).getAdapter().getCount());

		// After the delete, row 1 is yesterday's reading, so its "yyyyMMdd HH:mm" key goes in the
		// TEXT extra.
		listView(screen).performItemClick(null, 1, 1);
		Intent one = shadowOf(screen).getNextStartedActivity();
		assertEquals(daysAgo(1) + " 08:00", one.getStringExtra("TEXT"));
		FunView3 record = Robolectric.buildActivity(FunView3.class, one).setup().get();
		assertEquals("130", ((TextView) record.findViewById(R.id.textView1)).getText().toString());
		assertEquals("85", ((TextView) record.findViewById(R.id.textView2)).getText().toString());
		ImageView who = (ImageView) record.findViewById(R.id.imageView2);
		assertEquals(R.drawable.who3, shadowOf(who.getDrawable()).getCreatedFromResId());

		reading(daysAgo(5), "09:00", 120, 90, 70);
		// Only the TEXT extra is given, so that key alone selects the record FunView3 shows.
		record = Robolectric.buildActivity(FunView3.class, new Intent().putExtra("TEXT", daysAgo(5) + " 09:00")).setup().get();
		who = (ImageView) record.findViewById(R.id.imageView2);
		assertEquals(R.drawable.who4, shadowOf(who.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void weightListWithBmiCategories() {
		acceptEula();
		setting("NORMAIL_HEIGHT", "175");
		weight(daysAgo(1), "07:00", 70);
		weight(daysAgo(0), "06:45", 90);
		FunView screen = list(1);
		assertEquals(4, listView(screen).getAdapter().getCount());
		// Weight headers drop the first two characters of the date, so the year shows in two
		// digits.
		assertEquals(day(0).substring(2), cell(screen, 0, "view_data2_date"));
		assertEquals("90.0kg", cell(screen, 1, "view_data2_weight"));
		// 90 / 1.75² = 29.39, held as the Float 29.4; the 70 kg row, at 22.86, is normal weight.
		assertEquals(29.4f, cell(screen, 1, "view_data2_bmi"));
		assertEquals(text(R.string.funview_text_overweight), cell(screen, 1, "view_data2_result"));
		assertEquals(text(R.string.funview_text_normalweight), cell(screen, 3, "view_data2_result"));

		editMemo(list(1), 0, "on the date");
		editMemo(screen, 3, "before breakfast");
		assertEquals("before breakfast", WeightValue.getValue(screen, daysAgo(1) + " 07:00", null)[7]);

		screen = list(1);
		contextMenu(screen, 1, 1);
		// Unlike the blood pressure lookup, a deleted weight key makes getValue return null
		// outright rather than an array with a null first entry.
		assertNull(WeightValue.getValue(screen, daysAgo(0) + " 06:45", null));
		assertEquals(2, listView(screen).getAdapter().getCount());
	}
}
