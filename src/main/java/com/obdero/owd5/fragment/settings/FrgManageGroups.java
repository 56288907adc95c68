/*
 * Lets the user arrange thermostats into zones (groups) in a grid RecyclerView, and rename, create
 * and delete them. updateGroups flattens ThermostatHelper's groups into listArray: a new-zone
 * header, a global add tile, then each group's header, its thermostats and its own add tile.
 * Holders start an ItemTouchHelper drag after a 200 ms hold. onMove reorders listArray live and
 * tracks the target group. On release, onSelectedChanged uses where the item was dropped to choose
 * between creating a zone, deleting, or regrouping, applying each change locally and, outside demo
 * mode, also on the server through DataFetcherOWD. The shared dragging flag stops updateGroups
 * from rebuilding the list while a drag is in progress.
 */
package com.obdero.owd5.fragment.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.obdero.owd5.Config;
import com.obdero.owd5.OWDResponseListener;
import com.obdero.owd5.Prefs;
import com.obdero.owd5.R;
import com.obdero.owd5.ThermostatHelper;
import com.obdero.owd5.activity.ActStart;
import com.obdero.owd5.fragment.BaseFragment;
import com.obdero.owd5.helpers.NameValidatorHelper;
import com.obdero.owd5.helpers.ViewHelper;

import java.util.ArrayList;
import java.util.List;

import json.DataFetcherOWD;
import json.fetch.DeleteOWDDeleteGroup;
import json.fetch.DeleteOWDDeleteThermostat;
import json.fetch.PostOWDCreateRegroup;
import json.fetch.PostOWDRegroup;
import json.fetch.PostOWDRenameGroup;
import json.fetch.PostOWDUpdateGroup;
import json.fetch.PostOWDUpdateThermostat;
import json.groups.OWDBase;
import json.groups.OWDGroupContent;
import json.groups.OWDThermostat;
import json.shared.OWDStatus;

import valdalia.ui.IDHolder;
import valdalia.ui.Layout;
import valdalia.ui.RecyclerAdapter;

@Layout.InitAllViews
public class FrgManageGroups extends BaseFragment {
	/**
	 * onMove refuses to move a thermostat among items whose group already holds 32 or more
	 * thermostats.
	 */
	final int MAX_GROUP_SIZE = 32;

	/**
	 * Pseudo header shown at position 0 and labelled with the new_zone string. HeaderHolder
	 * compares against it by identity and ignores touches on it. Hovering a thermostat over
	 * positions 0 or 1 sets addGroup instead of moving it.
	 */
	OWDGroupContent		newGroup	= new OWDGroupContent();
 	/**
 	 * Flattened list the adapter shows. updateGroups replaces it whole, while onMove edits it in
 	 * place during a drag.
 	 */
 	ArrayList<OWDBase>	listArray;
	/**
	 * Snapshot taken by updateGroups. Demo mode scans it to choose an id for a newly created
	 * group.
	 */
	ArrayList<OWDGroupContent>	groups;

	RecyclerView			list;
	ItemTouchHelper			dragHelper;
	/**
	 * Pixel sizes derived from the display density in onActivityCreated, so the touch slop and the
	 * bar geometry scale with the screen.
	 */
	int DRAG_PIXELS, iconHalfSize, padding, colorPrimary, colorLightGrey;
	float menuHeight;
	/**
	 * True from drag start to release. While it is set, updateGroups returns early and
	 * ItemHolder.bindObject leaves the 1.15 drag scale alone.
	 */
	boolean	dragging	= false;

	/**
	 * getItemViewType picks one of these from the runtime class of each listArray entry.
	 */
	static final int VIEWTYPE_HEADER = 0, VIEWTYPE_ITEM = 1, VIEWTYPE_ADD = 2;

	@Override public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Touch slop of 10 dp. At density 3 this is 30 px, so a finger moving more than 30 px
		// before the 200 ms hold ends cancels the drag.
		DRAG_PIXELS = (int) (10 * getResources().getDisplayMetrics().density);
		newGroup.setGroupName(getString(R.string.new_zone));

		// Height of the trash bar along the bottom edge. The same value sizes the drawn bar, clips
		// the duplicate drawing of a dragged item, and decides whether a drop counts as a delete.
		menuHeight = 61 * getResources().getDisplayMetrics().density;
		iconHalfSize = (int) (17 * getResources().getDisplayMetrics().density);
		padding = (int) (14 * getResources().getDisplayMetrics().density);
		colorPrimary = getResources().getColor(R.color.primary);
		colorLightGrey = getResources().getColor(R.color.light_grey);

		// Stable ids let RecyclerView match rows across notifyDataSetChanged and the
		// notifyItemMoved calls made during a drag.
		list.setAdapter(new RecyclerAdapter<IDHolder<OWDBase>, OWDBase>() {
			{setHasStableIds(true);}

			@NonNull @Override
			public IDHolder<OWDBase> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
				switch(viewType) {
					case VIEWTYPE_HEADER:	return new HeaderHolder(View.inflate(parent.getContext(), R.layout.manage_zones_group, null));
					case VIEWTYPE_ADD:		return new AddHolder(View.inflate(parent.getContext(), R.layout.manage_zones_add, null));
					default:				return new ItemHolder(View.inflate(parent.getContext(), R.layout.manage_zones_item, null));
				}
			}

			// Headers and add items are offset so their ids don't collide with thermostat ids
			@Override public long getItemId(int position) {
				switch(getItemViewType(position)) {
					// Example: group 3 gives header id 3 + 4294967294 = 4294967297 and add id 3 +
					// 2147483647 = 2147483650. Both lie above the int range that a thermostat id
					// returned by getId can occupy.
					case VIEWTYPE_HEADER:	return listArray.get(position).getGroupId() + 0xfffffffeL;
					case VIEWTYPE_ADD:		return listArray.get(position).getGroupId() + 0x7fffffffL;
				}
				return ((OWDThermostat) listArray.get(position)).getId();
			}

			// Holders are registered for live updates only while attached. The detach override
			// removes them again, so off-screen holders get no updates.
			@Override public void onViewAttachedToWindow(@NonNull IDHolder<OWDBase> holder) {
				super.onViewAttachedToWindow(holder);
				if(holder instanceof ThermostatUpdate)
					addUpdateHandler((ThermostatUpdate) holder);
				else if(holder instanceof GroupUpdate)
					addUpdateHandler((GroupUpdate) holder);
			}
			@Override public void onViewDetachedFromWindow(@NonNull IDHolder<OWDBase> holder) {
				if(holder instanceof ThermostatUpdate)
					removeUpdateHandler((ThermostatUpdate) holder);
				else if(holder instanceof GroupUpdate)
					removeUpdateHandler((GroupUpdate) holder);
				super.onViewDetachedFromWindow(holder);
			}

			// newGroup is an OWDGroupContent, so it renders as a header. Anything that is neither
			// a thermostat nor a group, which here is an AddItem, renders as an add tile.
			@Override public int getItemViewType(int position) {
				if(listArray.get(position) instanceof OWDThermostat)
					return VIEWTYPE_ITEM;
				return listArray.get(position) instanceof OWDGroupContent ? VIEWTYPE_HEADER : VIEWTYPE_ADD;
			}

			@Override protected List<OWDBase> getList() {return listArray;}
		});

		// Draws the trash bar over the list. A light grey strip menuHeight tall sits at the
		// bottom, with the trash icon centred and tinted with the primary colour. At density 2 the
		// strip is 122 px tall and the icon's centre sits 34 + 28 = 62 px above the bottom edge.
		list.addItemDecoration(new RecyclerView.ItemDecoration() {
			Drawable trash = AppCompatResources.getDrawable(getContext(), R.drawable.icon_trash);
			Paint paint = new Paint();
			{paint.setColor(colorLightGrey);}

			@Override public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {}

			@Override public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
				int w = c.getWidth(), h = c.getHeight();
				c.drawRect(0, h - menuHeight, w, h, paint);
				int icony = h - iconHalfSize - padding;
				trash.setBounds(w / 2 - iconHalfSize, icony - iconHalfSize, w / 2 + iconHalfSize, icony + iconHalfSize);
				trash.setColorFilter(colorPrimary, PorterDuff.Mode.SRC_ATOP);
				trash.draw(c);
			}
		});

		// Positions 0 to 2 and every header take a full row. Thermostats and add tiles take one
		// cell each, so they share rows up to Config.MAX_SPAN across.
		final GridLayoutManager manage = new GridLayoutManager(getContext(), Config.MAX_SPAN);
		manage.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override public int getSpanSize(int position) {
				return (position <= 2 || list.getAdapter().getItemViewType(position) == VIEWTYPE_HEADER) ? Config.MAX_SPAN : 1;
			}
		});

		list.setLayoutManager(manage);
		// Swipe and long-press dragging are off. Drags only begin when a holder calls
		// dragHelper.startDrag after its own 200 ms hold.
		dragHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
			@Override public boolean isItemViewSwipeEnabled() {return false;}
			@Override public boolean isLongPressDragEnabled() {return false;}

			@Override public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
				// Positions 0 and 1 (the new-zone header and the global add tile) cannot move.
				// Headers move only vertically, thermostats in all four directions, and add tiles
				// not at all.
				if(viewHolder.getAdapterPosition() < 2)
					return 0;
				if(viewHolder.getItemViewType() == VIEWTYPE_HEADER)
					return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
				return viewHolder.getItemViewType() == VIEWTYPE_ITEM ?
					makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0) : 0;
			}

			// State for the current drag, set in onSelectedChanged. id and groupId describe a
			// dragged thermostat and its current target group. moveGroup holds the id of a dragged
			// header, or -1 when a thermostat is dragged. deleteThermostat is updated by
			// onChildDrawOver and addGroup by onMove.
			int id, groupId, lastGroup, moveGroup = -1;
			boolean deleteThermostat, addGroup;
			RecyclerView.ViewHolder vh;

			@Override public boolean onMove(RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
											RecyclerView.ViewHolder target) {
				// Dragging a header never reorders the list; it only matters whether it is
				// released over the trash bar.
				if(moveGroup != -1)
					return false;
				if(listArray.get(target.getAdapterPosition()) instanceof OWDGroupContent)
					return false;
				// Hovering over the new-zone row or the global add tile marks the drag as "create
				// a zone" without moving anything.
				if(target.getAdapterPosition() < 2) {
					addGroup = true;
					return false;
				}
				addGroup = false;
				// The size limit is checked against the group of the item under the finger, so a
				// full group takes no more thermostats.
				if(ThermostatHelper.getGroup(listArray.get(target.getAdapterPosition()).getGroupId()).getThermostats().size() >= MAX_GROUP_SIZE)
					return false;

				int targetPosition = target.getAdapterPosition();
				// Moving onto the add tile of the group the thermostat already sits in is ignored.
				if(listArray.get(targetPosition) instanceof AddItem &&
					listArray.get(targetPosition).getGroupId() == groupId)
					return false;
				// Removing the dragged entry first shifts later entries one place left. Example:
				// moving from 5 onto target 8 removes at 5 and then inserts at 7. In both
				// directions the item ends up directly before the target.
				if(target.getAdapterPosition() > viewHolder.getAdapterPosition())
					targetPosition --;
				listArray.add(targetPosition, listArray.remove(viewHolder.getAdapterPosition()));
				// The new group is read from the entry just before the new slot, which is that
				// group's header or one of its thermostats. Dropping before an add tile therefore
				// joins the group above the tile.
				groupId = listArray.get(targetPosition - 1).getGroupId();
				list.getAdapter().notifyItemMoved(viewHolder.getAdapterPosition(), targetPosition);
				return true;
			}

			@Override public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {}

			@Override
			public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
				switch(actionState) {
					case ItemTouchHelper.ACTION_STATE_IDLE:
						// Release of a thermostat drag. thermo is fetched by id from
						// ThermostatHelper instead of from listArray.
						if(moveGroup == -1) {
							vh.itemView.animate().scaleX(1).scaleY(1).setDuration(300).start();
							vh = null;
							final OWDThermostat thermo = ThermostatHelper.getThermostat(id);
							dragging = false;
							if(addGroup) {
								// When the list drag left thermo outside its model group, that
								// original group goes to updateGroup with UPDATE before the dialog
								// opens.
								if(thermo.getGroupId() != groupId)
									ThermostatHelper.updateGroup(ThermostatHelper.getGroup(thermo.getGroupId()), ThermostatHelper.UPDATE);
								// Zone names are limited to 25 characters, with each word
								// capitalised.
								final AppCompatEditText editText = new AppCompatEditText(getContext());
								editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(25)});
								editText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_CAP_WORDS);
								ViewHelper.dim(new AlertDialog.Builder(getContext(), R.style.Dialog)
										.setTitle(getResources().getString(R.string.add_heating_zone))
										.setView(editText)
										.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialogInterface, int i) {
											if (editText.getText().length() > 0 && (NameValidatorHelper.isZoneOrThermostatNameValid(editText.getText().toString(), true))){
												if(Prefs.isDemoMode()) {
													OWDGroupContent group = new OWDGroupContent();
													// The new id is one more than the highest existing
													// group id, and at least 1. For example, groups 1
													// and 4 give 5.
													int newGroupId = 1;
													for(OWDGroupContent owdGroupContent : groups)
														if(owdGroupContent.getGroupId() >= newGroupId)
															newGroupId = owdGroupContent.getGroupId() + 1;
													group.setGroupId(newGroupId);
													group.setThermostats(new ArrayList<OWDThermostat>());
													group.setGroupName(editText.getText().toString());
													ThermostatHelper.copySettings(group, thermo);
													ThermostatHelper.updateGroup(group, ThermostatHelper.INSERT);
													// The thermostat is removed while it still carries
													// its old group id, then reinserted under the new
													// one.
													ThermostatHelper.updateThermostat(thermo, ThermostatHelper.REMOVE);
													thermo.setGroupId(group.getGroupId());
													ThermostatHelper.updateThermostat(thermo, ThermostatHelper.INSERT);
												}else
													DataFetcherOWD.postCreateRegroup(Config.SESSION_ID,
															new PostOWDCreateRegroup(DataFetcherOWD.APIKEY,
																	editText.getText().toString(), thermo.getSerialNumber()), new OWDResponseListener<OWDStatus>() {
																@Override
																public void onResponse(OWDStatus owdStatus) {
																}
															});
											}
										}
									})
										.setNegativeButton(R.string.cancel, null)
										.show());
							}else if(deleteThermostat) {
								// If the drag moved the thermostat out of its group in the list,
								// the old group is refreshed with UPDATE before the confirmation
								// dialog opens.
								if(thermo.getGroupId() != groupId)
									ThermostatHelper.updateGroup(ThermostatHelper.getGroup(thermo.getGroupId()), ThermostatHelper.UPDATE);
								ViewHelper.dim(new AlertDialog.Builder(getContext(), R.style.Dialog)
										.setTitle(getString(R.string.delete_thermostat, thermo.getThermostatName()))
										.setMessage(R.string.are_you_sure)
										.setNegativeButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
											@Override public void onClick(DialogInterface dialogInterface, int i) {
												// The thermostat is removed locally first. The
												// server delete follows only outside demo mode, and
												// its response is ignored.
												ThermostatHelper.updateThermostat(thermo, ThermostatHelper.REMOVE);
												if(!Prefs.isDemoMode())
													DataFetcherOWD.deleteDeleteThermostat(Config.SESSION_ID,
														new DeleteOWDDeleteThermostat(DataFetcherOWD.APIKEY, DataFetcherOWD.CUSTOMERID,
															thermo.getSerialNumber()), new OWDResponseListener<OWDStatus>() {
															@Override public void onErrorResponse(VolleyError volleyError) {}
															@Override public void onResponse(OWDStatus owdStatus) {}
														});
											}
										}).setNeutralButton(R.string.cancel, null)
										.show());
							}else {
								// Nothing happens when the thermostat was dropped back into its
								// own group.
								if(thermo.getGroupId() != groupId) {
									OWDGroupContent newGroup = ThermostatHelper.getGroup(groupId);
									// Only the first member of the target group is compared. An
									// empty group accepts any time zone. On a mismatch the old
									// group is refreshed with UPDATE, an error dialog appears, and
									// the local model stays unchanged.
									if(newGroup.getThermostats().size() > 0 && newGroup.getThermostats().get(0).getTimeZone() != thermo.getTimeZone()) {
										ThermostatHelper.updateGroup(ThermostatHelper.getGroup(thermo.getGroupId()), ThermostatHelper.UPDATE);
										ViewHelper.dim(new AlertDialog.Builder(getContext(), R.style.Dialog)
												.setTitle(R.string.manage_timezone_error_title)
												.setMessage(R.string.manage_timezone_error_text)
												.setPositiveButton(R.string.ok, null).show());
										return;
									}
									// The same thermostat object moves from the old group's list
									// to the new group's list, with its group id changed in
									// between.
									ThermostatHelper.getGroup(thermo.getGroupId()).getThermostats().remove(thermo);
									thermo.setGroupId(groupId);
									ThermostatHelper.getGroup(thermo.getGroupId()).getThermostats().add(thermo);
									// True when the thermostat is now the only member, i.e. the
									// target group was empty. In that case copySettings is called
									// with the group first and a group update is sent. Otherwise
									// it is called with the thermostat first and a thermostat
									// update is sent.
									final boolean updateGroup = ThermostatHelper.getGroup(thermo.getGroupId()).getThermostats().size() <= 1;
									ThermostatHelper.updateThermostat(thermo, ThermostatHelper.UPDATE);
									if(!Prefs.isDemoMode())
										DataFetcherOWD.postRegroup(Config.SESSION_ID,
											new PostOWDRegroup(DataFetcherOWD.APIKEY, thermo.getGroupId(), thermo.getSerialNumber()),
											new OWDResponseListener<OWDStatus>() {
												public void onResponse(OWDStatus response) {
													if(updateGroup) {
														final OWDGroupContent group = ThermostatHelper.getGroup(groupId);
														ThermostatHelper.copySettings(group, thermo);
														DataFetcherOWD.postUpdateGroup(Config.SESSION_ID,
															new PostOWDUpdateGroup(DataFetcherOWD.APIKEY, new ThermostatHelper.SetGroup(group, null, false)),
															new OWDResponseListener<OWDStatus>() {
																@Override public void onErrorResponse(VolleyError volleyError) {}
																@Override public void onResponse(OWDStatus owdStatus) {}
															});
													}else{
														// The thermostat is looked up again by id when the
														// regroup response arrives, so the settings copy and
														// the update use the helper's current instance.
														OWDThermostat newThermo = ThermostatHelper.getThermostat(thermo.getId());
														ThermostatHelper.copySettings(newThermo, ThermostatHelper.getGroup(groupId));
														DataFetcherOWD.postUpdateThermostat(Config.SESSION_ID,
															new PostOWDUpdateThermostat(DataFetcherOWD.APIKEY, new ThermostatHelper.SetThermostat(newThermo, true), newThermo.getSerialNumber()),
															new OWDResponseListener<OWDStatus>() {
																@Override public void onErrorResponse(VolleyError volleyError) {}
																@Override public void onResponse(OWDStatus response) {}
															});
													}
												}
												@Override public void onErrorResponse(VolleyError volleyError) {}
											});
									else{
										// Demo mode makes the same copySettings choice as the
										// server path, with no requests sent.
										if(updateGroup)
											ThermostatHelper.copySettings(ThermostatHelper.getGroup(groupId), thermo);
										else
											ThermostatHelper.copySettings(thermo, ThermostatHelper.getGroup(groupId));
									}
								}
							}
						}else {
							// Release of a header drag; deleteThermostat here means the header was
							// dropped on the trash bar.
							dragging = false;
							vh.itemView.animate().scaleX(1).scaleY(1).setDuration(300).start();
							// Header drop on the bar: only an empty group can be deleted. A group
							// with thermostats gets an explanation instead.
							if(deleteThermostat) {
								final OWDGroupContent group = ThermostatHelper.getGroup(moveGroup);
								if(group.getThermostats().isEmpty())
									ViewHelper.dim(new AlertDialog.Builder(getContext(), R.style.Dialog)
										.setTitle(getString(R.string.delete_thermostat, group.getGroupName()))
										.setMessage(R.string.are_you_sure)
										.setNeutralButton(R.string.cancel, null)
										.setNegativeButton(R.string.delete, new DialogInterface.OnClickListener() {
											@Override public void onClick(DialogInterface dialogInterface, int i) {
												if(vh != null)
													vh.itemView.setVisibility(View.GONE);
												ThermostatHelper.updateGroup(group, ThermostatHelper.REMOVE);
												if(!Prefs.isDemoMode())
													DataFetcherOWD.deleteDeleteGroup(Config.SESSION_ID,
														new DeleteOWDDeleteGroup(DataFetcherOWD.APIKEY, group.getGroupId()),
														new OWDResponseListener<OWDStatus>() {
															@Override public void onResponse(OWDStatus owdStatus) {}
														});
											}
										}).show());
									else{
										vh.itemView.animate().scaleX(1).scaleY(1).setDuration(300).start();
											ViewHelper.dim(new AlertDialog.Builder(getContext(), R.style.Dialog)
											.setMessage(getString(R.string.delete_zone_unable1) + "\n\n" + getString(R.string.delete_zone_unable2))
											.setPositiveButton(R.string.ok, null).show());

									}
							}
							// Resetting moveGroup to -1 makes the next release be read as a
							// thermostat drag unless a header drag sets it again.
							moveGroup = -1;
							vh = null;
						}
						break;
					case ItemTouchHelper.ACTION_STATE_DRAG:
						// Drag start: the flags are cleared and the item grows to 1.15, which the
						// release path animates back to 1.
						vh = viewHolder;
						deleteThermostat = addGroup = false;
						vh.itemView.animate().scaleX(1.15f).scaleY(1.15f).setDuration(300).start();
						// A thermostat drag records its id and starting group. A header drag
						// records only the group id in moveGroup.
						if(vh.getItemViewType() == VIEWTYPE_ITEM) {
							id = ((OWDThermostat) listArray.get(viewHolder.getAdapterPosition())).getId();
							groupId = lastGroup = listArray.get(viewHolder.getAdapterPosition()).getGroupId();
							moveGroup = -1;
						}else
							moveGroup = listArray.get(viewHolder.getAdapterPosition()).getGroupId();
						dragging = true;
						break;
				}
			}

			// Draw the dragged item again, clipped to the trash bar, and check whether it is dropped there
			@Override public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dx, float dy, int actionState, boolean isCurrentlyActive) {
				// The copy is clipped to the bar region, so the item stays visible on top of the
				// bar that the decoration paints in onDrawOver.
				super.onChildDrawOver(c, recyclerView, viewHolder, dx, dy, actionState, isCurrentlyActive);
				c.save();
				int w = c.getWidth(), h = c.getHeight();
				c.clipRect(0, h - menuHeight, w, h);
				c.translate(viewHolder.itemView.getLeft() + dx,
					viewHolder.itemView.getTop() + dy);
				c.scale(viewHolder.itemView.getScaleX(), viewHolder.itemView.getScaleY(),
					viewHolder.itemView.getPivotX(), viewHolder.itemView.getPivotY());
				viewHolder.itemView.draw(c);
				c.restore();
				// A drop counts as a delete when the item's vertical centre is below the top of
				// the bar. Example: top 500, dy 300 and height 200 put the centre at 900; with h
				// 1000 and menuHeight 122, 900 > 878 is true.
				deleteThermostat = viewHolder.itemView.getTop() + dy + viewHolder.itemView.getHeight() / 2 > h - menuHeight;
			}
		});
		dragHelper.attachToRecyclerView(list);

		updateGroups();
	}

	/**
	 * Skipped while dragging, so a refresh does not undo the live reordering done by onMove.
	 * Example: group 1 with two thermostats and an empty group 3 produce [newGroup, Add 0, group
	 * 1, t, t, Add 1, group 3, Add 3].
	 */
	@Override protected void updateGroups() {
		if(dragging)
			return;
		groups = ThermostatHelper.getGroups();

		ArrayList<OWDBase> newList = new ArrayList<>();
		newList.add(newGroup);
		newList.add(new AddItem(0));
		for(OWDGroupContent group : groups) {
			newList.add(group);
			for(OWDBase thermostat : group.getThermostats())
				newList.add(thermostat);
			newList.add(new AddItem(group.getGroupId()));
		}
		listArray = newList;

		this.list.getAdapter().notifyDataSetChanged();
	}

	/**
	 * List-only placeholder that carries just a group id. Id 0 is the global "add thermostat" tile
	 * at position 1.
	 */
	class AddItem extends OWDBase {
		public AddItem(int groupId) {
			setGroupId(groupId);
		}
	}

	/**
	 * Header row for a group. A 200 ms hold without moving past DRAG_PIXELS starts a drag, and
	 * lifting the finger opens the rename dialog. Touches on the new-zone header are ignored.
	 */
	@Layout.InitAllViews
	class HeaderHolder extends IDHolder<OWDBase> implements View.OnTouchListener, View.OnClickListener {
		OWDGroupContent object;
		/**
		 * Time of the last ACTION_DOWN. 0 means no drag is pending; it is cleared by ACTION_UP, by
		 * moving too far, or when the delayed runnable starts the drag.
		 */
		long pressed;
		float x, y;

		TextView group;

		public HeaderHolder(View itemView) {
			super(itemView);
			itemView.setOnTouchListener(this);
		}

		@Override public void bindObject(OWDBase item) {
			this.object = (OWDGroupContent) item;
			itemView.setVisibility(View.VISIBLE);
			group.setText(item.getGroupName());
		}

		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			if(object == newGroup)
				return false;

			switch(motionEvent.getAction()) {
				case MotionEvent.ACTION_DOWN:
					x = motionEvent.getX();
					y = motionEvent.getY();
					pressed = System.currentTimeMillis();
					// The runnable starts the drag only if nothing cleared pressed during the 200
					// ms.
					view.postDelayed(new Runnable() {
						public void run() {
							if(pressed != 0) {
								pressed = 0;
								dragHelper.startDrag(HeaderHolder.this);
							}
						}
					}, 200);
					return true;
				case MotionEvent.ACTION_MOVE:
					// d is the squared distance, compared with DRAG_PIXELS squared. At density 2
					// the limit is 20, so moving more than 20 px cancels the pending drag.
					double d = Math.pow(x - motionEvent.getX(), 2) + Math.pow(y - motionEvent.getY(), 2);
					// Once the pending drag is cleared, move events are no longer consumed here.
					if(pressed == 0)
						return false;
					if (d > DRAG_PIXELS * DRAG_PIXELS) {
						pressed = 0;
						return false;
					}else return true;
				case MotionEvent.ACTION_UP:
					pressed = 0;
					onClick(view);
					return true;
			}
			return false;
		}

		@Override public void onClick(View v) {
			if(object == newGroup)
				return;
			final OWDGroupContent group = this.object;
			final AppCompatEditText editText = new AppCompatEditText(getContext());
			editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(25)});
			editText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_CAP_WORDS);
			editText.setText(group.getGroupName());
			ViewHelper.dim(new AlertDialog.Builder(getContext(), R.style.Dialog)
					.setTitle(getResources().getString(R.string.rename_heating_zone))
					.setView(editText)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							// The group is looked up again by id so that the helper's stored
							// instance is renamed. The validator's second argument is true here
							// and false for thermostat names.
							final OWDGroupContent stored = ThermostatHelper.getGroup(group.getGroupId());
							if (NameValidatorHelper.isZoneOrThermostatNameValid(editText.getText().toString(), true)){
								stored.setGroupName(editText.getText().toString());
								ThermostatHelper.updateGroup(stored, ThermostatHelper.UPDATE);
								if(!Prefs.isDemoMode())
									DataFetcherOWD.postRenameGroup(Config.SESSION_ID,
										new PostOWDRenameGroup(DataFetcherOWD.APIKEY, stored.getGroupId(), stored.getGroupName()),
										new OWDResponseListener<OWDStatus>() {
											@Override public void onErrorResponse(VolleyError volleyError) {}
											@Override public void onResponse(OWDStatus status) {}
										});
							}
						}
					})
					.setNegativeButton(R.string.cancel, null)
					.show());
		}
	}

	@Layout.InitAllViews
	class AddHolder extends IDHolder<OWDBase> implements View.OnClickListener {
		OWDBase object;
		TextView name;

		public AddHolder(View itemView) {
			super(itemView);
			itemView.setOnClickListener(this);
		}

		@Override public void bindObject(OWDBase item) {
			object = item;
			// Id 0 marks the global tile, labelled add_thermostat. Group tiles show add_new.
			name.setText(getResources().getString(item.getGroupId() == 0 ? R.string.add_thermostat : R.string.add_new));
		}

		@Override public void onClick(View v) {
			if(object.getGroupId() == 0)
				startActivity(new Intent(getContext(), ActStart.class).putExtra("MODE", 1)
					.putExtra("FINISH", true));
			else
				startActivity(new Intent(getContext(), ActStart.class).putExtra("MODE", 1)
					.putExtra("GROUP_ID", object.getGroupId()).putExtra("FINISH", true));
		}
	}

	/**
	 * Thermostat tile showing its temperature and name. It uses the same hold-to-drag and
	 * lift-to-rename touch handling as HeaderHolder, and it is rebound through ThermostatUpdate
	 * while attached.
	 */
	@Layout.InitAllViews
	class ItemHolder extends IDHolder<OWDBase> implements View.OnTouchListener, View.OnClickListener, ThermostatUpdate {
		OWDThermostat object;
		long pressed;
		float x, y;

		TextView degrees_primary, degrees_secondary, name;

		public ItemHolder(View itemView) {
			super(itemView);
			itemView.setOnTouchListener(this);
		}

		@Override public void bindObject(OWDBase item) {
			this.object = (OWDThermostat) item;
			// A null item leaves object null and the views unchanged; thermostatId then reports 0.
			if (item == null)
				return;
			ThermostatHelper.setDegrees(degrees_primary, degrees_secondary, ThermostatHelper.getTemperature(object));
			// A recycled view may keep the 1.15 drag scale, so its scale is reset to 1 at bind
			// time, except during a drag.
			if(!dragging)
				itemView.animate().scaleX(1).scaleY(1).setDuration(0).start();
			name.setText(object.getThermostatName());
		}

		@Override public boolean onTouch(View view, MotionEvent motionEvent) {
			switch(motionEvent.getAction()) {
				case MotionEvent.ACTION_DOWN:
					x = motionEvent.getX();
					y = motionEvent.getY();
					pressed = System.currentTimeMillis();
					view.postDelayed(new Runnable() {
						public void run() {
							if(pressed != 0) {
								pressed = 0;
								dragHelper.startDrag(ItemHolder.this);
							}
						}
					}, 200);
					return true;
				case MotionEvent.ACTION_MOVE:
					double d = Math.pow(x - motionEvent.getX(), 2) + Math.pow(y - motionEvent.getY(), 2);
					if(pressed == 0)
						return false;
					if (d > DRAG_PIXELS * DRAG_PIXELS) {
						pressed = 0;
						return false;
					}else return true;
				case MotionEvent.ACTION_UP:
					pressed = 0;
					onClick(view);
					return true;
			}
			return false;
		}

		@Override public void onClick(View v) {
			final OWDThermostat thermo = object;
			final AppCompatEditText editText = new AppCompatEditText(getContext());
			editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(25)});
			editText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_CAP_WORDS);
			editText.setText(thermo.getThermostatName());
			ViewHelper.dim(new AlertDialog.Builder(getContext(), R.style.Dialog)
				.setTitle(getResources().getString(R.string.rename_thermostat))
				.setView(editText)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// Renames the helper's instance found by id, not the possibly stale bound
						// object, before the local UPDATE and the server call.
						final OWDThermostat owdThermostat = ThermostatHelper.getThermostat(thermo.getId());
						if (NameValidatorHelper.isZoneOrThermostatNameValid(editText.getText().toString(), false)){
							owdThermostat.setThermostatName(editText.getText().toString());
							ThermostatHelper.updateThermostat(owdThermostat, ThermostatHelper.UPDATE);
							if(!Prefs.isDemoMode())
								DataFetcherOWD.postUpdateThermostat(Config.SESSION_ID,
									new PostOWDUpdateThermostat(DataFetcherOWD.APIKEY,
										new ThermostatHelper.SetThermostat(owdThermostat), owdThermostat.getSerialNumber()),
									new OWDResponseListener<OWDStatus>() {
										@Override public void onErrorResponse(VolleyError volleyError) {}
										@Override public void onResponse(OWDStatus status) {}
									});
						}
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show());
		}

		/**
		 * 0 stands for "no thermostat bound".
		 */
		@Override public int thermostatId() {return object != null ? object.getId() : 0;}
		/**
		 * A live update simply rebinds the holder with the fresh thermostat.
		 */
		@Override public void updateThermostat(OWDThermostat thermo) {bindObject(thermo);}
	}
}
