package valdalia.ui.navigation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;

/**
 * One fragment in IDFragmentManager's tree: its container view id, its parent (prev), the child it
 * last moved to (next), its children, and whether it is shown.
 */
public class FChild implements Serializable {
	UUID id = UUID.randomUUID();
	int container;
	UUID prev;
	UUID next;
	ArrayList<FChild> children = new ArrayList<FChild>();
	boolean visible = false;
}
