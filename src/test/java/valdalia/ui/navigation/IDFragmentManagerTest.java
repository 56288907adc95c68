/*
 * Runs IDFragmentManager's navigation tree on a Robolectric FragmentActivity: push adds a fragment
 * under a UUID, a second push into the same container detaches the one below, and pop, popTo and
 * switchTo return the UUID that becomes current. Commits execute as queued main-looper work, so
 * each test idles the looper before checking fragment state. Saved state goes through a Bundle and
 * a Parcel and is rebuilt with instantiateFragments to show that the tree and current id survive.
 * Instances are kept per FragmentManager in singletons, and the entry for a destroyed one is
 * dropped.
 */
package valdalia.ui.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.UUID;

import testsupport.AppRunner;

@RunWith(AppRunner.class)
public class IDFragmentManagerTest {
	/**
	 * JUnit makes a new instance per test, so each test gets a fresh activity and manager from
	 * these field initialisers.
	 */
	FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
	IDFragmentManager nav = IDFragmentManager.getInstance(activity.getSupportFragmentManager());
	int content = android.R.id.content;

	/**
	 * Runs queued main-looper tasks so pending fragment transactions take effect.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static class Page extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
			return new TextView(inflater.getContext());
		}
	}

	@Test
	public void pushPopCommitAndRestore() {
		// Uses its own activity with a container of known id instead of the fields.
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FrameLayout container = new FrameLayout(activity);
		container.setId(View.generateViewId());
		activity.setContentView(container);
		IDFragmentManager nav = IDFragmentManager.getInstance(activity.getSupportFragmentManager());
		Page a = new Page();
		Page b = new Page();

		UUID first = nav.push(container.getId(), a).commit();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isAdded());
		// A single page has nothing to go back to.
		assertFalse(nav.hasBackstack());

		UUID second = nav.push(container.getId(), b).commit();
		shadowOf(Looper.getMainLooper()).idle();
		// The page below is detached rather than removed, so the container holds just one child
		// view.
		assertTrue(a.isDetached());
		assertTrue(b.isAdded());
		assertEquals(1, container.getChildCount());
		assertTrue(nav.hasBackstack());

		Bundle state = new Bundle();
		nav.onSaveInstanceState(state);
		// Writing to a Parcel and reading it back shows the saved state is parcelable, not just
		// held in memory.
		Parcel parcel = Parcel.obtain();
		state.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		IDFragmentManager restored = new IDFragmentManager();
		restored.instantiateFragments(Bundle.CREATOR.createFromParcel(parcel));
		assertTrue(restored.hasBackstack());
		// The restored current node is the last one pushed.
		assertEquals(second, restored.current.id);

		assertEquals(first, nav.pop().commit());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isAdded());
		assertFalse(b.isAdded());
		// Popping removes b's fragment, looked up by its UUID string as tag.
		assertNull(activity.getSupportFragmentManager().findFragmentByTag(second.toString()));
		assertFalse(nav.hasBackstack());
	}

	@Test
	public void switchingBackToAParentRemovesItsChildren() {
		Page a = new Page();
		Page b = new Page();
		UUID first = nav.push(content, a).commit();
		nav.push(content, b).commit();
		idle();
		// Switching to the parent returns its id, reattaches it and removes the child b.
		assertEquals(first, nav.switchTo(first, false).commit());
		idle();
		assertTrue(a.isAdded() && !a.isDetached());
		assertFalse(b.isAdded());
	}

	@Test
	public void poppingFromASecondContainerKeepsTheParentShown() {
		LinearLayout root = new LinearLayout(activity);
		FrameLayout second = new FrameLayout(activity);
		second.setId(View.generateViewId());
		root.addView(second);
		activity.setContentView(root);
		Page a = new Page();
		nav.push(content, a).commit();
		// This page goes into another container, so a stays attached below it.
		nav.push(second.getId(), new Page()).commit();
		idle();
		nav.pop().commit();
		idle();
		assertTrue(a.isAdded() && !a.isDetached());
		// Popping the page in the second container removes its view.
		assertEquals(0, second.getChildCount());
	}

	@Test
	public void popToTakesAnEqualId() {
		UUID first = nav.push(content, new Page()).commit();
		nav.push(content, new Page()).commit();
		idle();
		// A distinct UUID object equal to first is accepted, so the lookup matches by equality.
		assertEquals(first, nav.popTo(UUID.fromString(first.toString())).commit());
		assertFalse(nav.hasBackstack());
	}

	@Test
	public void restoredTreePopsToItsRoot() {
		Page root = new Page();
		UUID first = nav.push(content, root).commit();
		nav.push(content, new Page()).commit();
		nav.push(content, new Page()).commit();
		idle();
		Bundle state = new Bundle();
		nav.onSaveInstanceState(state);
		Parcel parcel = Parcel.obtain();
		state.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		// Rebuilds the same manager from its own saved state before popping.
		nav.instantiateFragments(Bundle.CREATOR.createFromParcel(parcel));
		nav.pop().commit();
		idle();
		assertEquals(first, nav.popTo(first).commit());
		idle();
		assertTrue(root.isAdded() && !root.isDetached());
		// After popping back to the root, only the root fragment remains in the FragmentManager.
		assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
	}

	@Test
	public void aDestroyedFragmentManagerIsLetGo() {
		org.robolectric.android.controller.ActivityController<FragmentActivity> old = Robolectric.buildActivity(FragmentActivity.class).setup();
		IDFragmentManager.getInstance(old.get().getSupportFragmentManager());
		old.destroy();
		IDFragmentManager.getInstance(activity.getSupportFragmentManager());
		// The getInstance call for another manager has dropped the entry of the destroyed one.
		assertFalse(IDFragmentManager.singletons.containsKey(old.get().getSupportFragmentManager()));
	}
}
