/*
 * Checks that an IDAdapter made with auto-sort shows its items in compare order and keeps an added
 * item in that order, while the caller's list keeps its original order and receives the add at its
 * end.
 */
package valdalia.views;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import testsupport.AppRunner;

@RunWith(AppRunner.class)
public class IDAdapterTest {

	@Test
	public void autoSortOrdersItemsAndKeepsTheList() {
		ArrayList<String> list = new ArrayList<>(Arrays.asList("c", "a", "d", "b"));
		IDAdapter<String> adapter = new IDAdapter<String>(RuntimeEnvironment.getApplication(),
				android.R.layout.simple_list_item_1, list, true) {
			@Override
			public int compare(String first, String second) {
				return first.compareTo(second);
			}

			@Override
			public View getView(View row, String item) {
				return row;
			}
		};
		assertEquals("abcd", adapter.getItem(0) + adapter.getItem(1) + adapter.getItem(2) + adapter.getItem(3));

		adapter.add("0");
		assertEquals("0", adapter.getItem(0));
		assertEquals("d", adapter.getItem(4));
		// The backing list is never reordered; "0" is only appended.
		assertEquals(Arrays.asList("c", "a", "d", "b", "0"), list);
	}
}
