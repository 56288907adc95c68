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

	public static class Page extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
			return new TextView(inflater.getContext());
		}
	}

	@Test
	public void pushPopCommitAndRestore() {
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
		assertFalse(nav.hasBackstack());

		UUID second = nav.push(container.getId(), b).commit();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isDetached());
		assertTrue(b.isAdded());
		assertEquals(1, container.getChildCount());
		assertTrue(nav.hasBackstack());

		Bundle state = new Bundle();
		nav.onSaveInstanceState(state);
		Parcel parcel = Parcel.obtain();
		state.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		IDFragmentManager restored = new IDFragmentManager();
		restored.instantiateFragments(Bundle.CREATOR.createFromParcel(parcel));
		assertTrue(restored.hasBackstack());
		assertEquals(second, restored.current.id);

		assertEquals(first, nav.pop().commit());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isAdded());
		assertFalse(b.isAdded());
		assertNull(activity.getSupportFragmentManager().findFragmentByTag(second.toString()));
		assertFalse(nav.hasBackstack());
	}
}
