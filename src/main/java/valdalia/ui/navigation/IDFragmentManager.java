package valdalia.ui.navigation;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.valdalia.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

/**
 * Keeps fragments as a tree of FChild holders keyed by UUID. Each fragment is tagged in the
 * FragmentManager with its holder's id string, and commit and recurRemove look it up again by that
 * tag.
 */
public class IDFragmentManager {
	final static String LIST = "_LIST";
	final static String CURRENT = "_CURRENT";
	final static String OLD = "_OLD";
	final static String PREF = "ID_FRAGMENT_MANAGER";
	/**
	 * One instance is kept per FragmentManager. getInstance drops the entries of destroyed ones.
	 */
	static HashMap<FragmentManager, IDFragmentManager> singletons = new HashMap<>();
	FragmentManager manager;
	HashMap<UUID, FChild> list = new HashMap<UUID, FChild>();
	FChild current;
	FChild old;
	
	public static IDFragmentManager getInstance(FragmentManager instance) {
		singletons.keySet().removeIf(FragmentManager::isDestroyed);
		if (!singletons.containsKey(instance)) {
			singletons.put(instance, new IDFragmentManager());
			singletons.get(instance).manager = instance;
		}
		
		return singletons.get(instance);
	}
	
	/**
	 * State is restored only when the list key is present, otherwise the fields are left as they
	 * are. The keys match the ones written by onSaveInstanceState.
	 */
	public void instantiateFragments(Bundle savedInstances) {
		if (savedInstances != null) {
			if (savedInstances.containsKey(PREF + LIST)) {
				list = (HashMap<UUID, FChild>) savedInstances.getSerializable(PREF + LIST);
				current = (FChild) savedInstances.getSerializable(PREF + CURRENT);
				old = (FChild) savedInstances.getSerializable(PREF + OLD);
				//the parcel gives separate copies: point the children, current and old at the holders in list
				for (FChild holder : list.values()) {
					for (int i = 0; i < holder.children.size(); i++) {
						holder.children.set(i, list.get(holder.children.get(i).id));
					}
				}
				if (current != null) current = list.get(current.id);
				if (old != null && list.containsKey(old.id)) old = list.get(old.id);
			}
		}
	}
	
	public void onSaveInstanceState(Bundle outState) {
		//save fragments
		if (list != null) {
			try {
				outState.putSerializable(PREF + LIST, list);
				outState.putSerializable(PREF + CURRENT, current);
				outState.putSerializable(PREF + OLD, old);
			} catch (Exception e) {
				
			}
		}
	}
	
	private void recurList(FChild parent) {
		if (parent != null) {
			list.put(parent.id, parent);
			for (FChild c : parent.children) {
				recurList(c);
			}
		}
	}
	
	/**
	 * The fragment is added and detached in one transaction, so it exists under its tag but shows
	 * nothing until commit attaches it. commitNow makes the tag findable at once. The holder gets
	 * no prev here.
	 */
	public java.util.UUID init(int id, Fragment fragment) {
		//make holder
		FChild holder = new FChild();
		holder.container = id;
		
		//add fragment
		manager.beginTransaction().add(id, fragment, holder.id.toString()).detach(fragment).commitNow();
		list.put(holder.id, holder);
		
		//just return the id for use
		return holder.id;
	}
	
	/**
	 * The new holder becomes current's next and child, then becomes current itself. Nothing is
	 * shown until commit.
	 */
	public IDFragmentManager push(int id, Fragment fragment) {
		//grab the id
		final UUID child = init(id, fragment);
		
		//add it to current's children
		if (current != null) {
			current.next = child;
			current.children.add(list.get(child));
			list.get(child).prev = current.id;
		}
		
		//set new value of current
		return switchTo(child, false);
	}
	
	/**
	 * An unknown id leaves the state unchanged. With forward set, next links are followed to the
	 * newest node. Every descendant of the resulting current is then removed.
	 */
	public IDFragmentManager switchTo(UUID id, boolean forward) {
		if (list.containsKey(id)) {
			
			current = list.get(id);
			
			//if forward was set to true,
			//then move forward until we hit the latest possible fragment
			if (forward) {
				while (current != null && current.next != null) {
					current = list.get(current.next);
				}
			}
			
			if (current != null) {
				//remove all nodes in children
				for (FChild child : new java.util.ArrayList<FChild>(current.children)) {
					recurRemove(child);
				}
				
				//point each ancestor's next at the path leading to current
				FChild parent = current;
				// Re-pointing each ancestor's next makes a later forward switch from any ancestor
				// follow the path to this node.
				while (parent.prev != null) {
					list.get(parent.prev).next = parent.id;
					parent = list.get(parent.prev);
				}
			}
		}
		return this;
	}
	
	/**
	 * Removes current with its subtree and moves to its parent. Returns null when there is no
	 * current or current had no parent.
	 */
	public IDFragmentManager pop() {
		if (current == null) {
			return null;
		}
		
		//remove current
		recurRemove(current);
		
		//move to older version of current
		if (current.prev == null) {
			current = null;
			return null;
		} else {
			current = list.get(current.prev);
			return this;
		}
	}
	
	/**
	 * Pops until current is the node with this id. A null id pops everything. If the id is never
	 * reached, the loop ends once current is null.
	 */
	public IDFragmentManager popTo(UUID id) {
		//go through all ancestors until we hit the node
		while (true) {
			if (id == null && current == null) {
				break;
			}
			
			if (id != null && (current == null || id.equals(current.id))) {
				break;
			}
			
			//remove fragment
			recurRemove(current);
			
			//move to older version of current
			if (current.prev == null) {
				current = null;
			} else {
				current = list.get(current.prev);
			}
		}
		return this;
	}
	
	/**
	 * current must not be null when it differs from old. Returns null when nothing changed,
	 * otherwise the id now shown.
	 */
	public UUID commit() {
		if (old == current) {
			return null;
		}
		
		//check if old container is same as current
		//if its not then replace with an appropriate fragment for that old container
		if (old != null && old.container != current.container) {
			for (FChild holder : list.values()) {
				if (holder.visible) {
					if (holder.container == current.container && holder != current) {
						old = holder;
						break;
					}
				}
			}
		}
		
		current.visible = true;	
		//attach and detach the required fragments
		if (old != null && old.container == current.container) {
			old.visible = false;
			// Moving from a child back to its parent slides from the left; moving to old's next
			// slides from the right.
			if (current.id.equals(old.prev)) {
				//slide in from left and attach
				manager.beginTransaction().
						setCustomAnimations(R.anim.slide_in_from_left, R.anim.slide_out_to_right).
						attach(manager.findFragmentByTag(current.id.toString())).
						detach(manager.findFragmentByTag(old.id.toString())).
						commit();
			} else if (current.id.equals(old.next)) {
				//slide in from right and attach
				manager.beginTransaction().
						setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left).
						attach(manager.findFragmentByTag(current.id.toString())).
						detach(manager.findFragmentByTag(old.id.toString())).
						commit();
			} else {
				manager.beginTransaction().
						attach(manager.findFragmentByTag(current.id.toString())).
						detach(manager.findFragmentByTag(old.id.toString())).
						commit();
			}
		} else if (old == null) {
			manager.beginTransaction().
					attach(manager.findFragmentByTag(current.id.toString())).
					commit();
		} else {
			// Nothing visible shares current's container, so current fades in without detaching
			// anything.
			manager.beginTransaction().
					setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).
					attach(manager.findFragmentByTag(current.id.toString())).
					commit();
		}
		
		old = current;
		
		return old.id;
	}

	public boolean hasBackstack() {
		// True only when current has a parent to pop to.
		return (current != null && current.prev != null);
	}

	private void recurRemove(FChild child) {
		if (child != null) {
			//remove from list
			list.remove(child.id);

			//delete from framework
			manager.beginTransaction().remove(manager.findFragmentByTag(child.id.toString())).commit();

			//remove prev / next relation ship
			if (child.prev != null) {
				// For descendants the parent was already taken out of list above, so this lookup
				// is null and only the top node is unlinked from its parent.
				if (list.get(child.prev) != null) {
					list.get(child.prev).children.remove(child);
					if (child.id.equals(list.get(child.prev).next)) {
						list.get(child.prev).next = null;
					}
				}
			}

			//remove children
			for (FChild c : child.children) {
				recurRemove(c);
			}
			child.children.clear();
		}
	}
}
