/*
 * Lists each group as two rows, a summary row and a bar with the thermostat count and an expand
 * arrow, and for the one expanded group inserts a third row that holds a grid of its thermostats.
 * The adapter works out each row's type and group from its position, groups and expandedIndex.
 * expanded holds a group id, and resetExpandedIndex turns it into a row position whenever the
 * groups or the expanded group change, before the adapter is notified. Holders are passed to
 * addUpdateHandler while attached and to removeUpdateHandler when detached, and their updateGroup
 * or updateThermostat rebinds the row. Taps open the mode screen of a group or of an online
 * thermostat, and an initial setup overlay offers adding thermostats or leaving that mode.
 */
package com.obdero.owd5.fragment.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obdero.owd5.Config;
import com.obdero.owd5.R;
import com.obdero.owd5.ThermostatHelper;
import com.obdero.owd5.activity.ActSettings;
import com.obdero.owd5.activity.ActStart;
import com.obdero.owd5.fragment.BaseFragment;
import com.obdero.owd5.helpers.ViewHelper;

import java.util.ArrayList;
import java.util.List;

import json.groups.OWDGroupContent;
import json.groups.OWDThermostat;

import valdalia.ui.IDHolder;
import valdalia.ui.Layout;
import valdalia.ui.RecyclerAdapter;

@Layout.InitAllViews
public class FrgGroups extends BaseFragment {

    RecyclerView list;

    /**
     * Group list as last loaded from ThermostatHelper, here and in updateGroups.
     */
    ArrayList<OWDGroupContent> groups;

    /**
     * -1 when no group is expanded; holding one id means at most one group is expanded at a time.
     */
    int expanded = -1; // group id
    /**
     * Adapter position of the thermostat grid row, or -1; derived from expanded by
     * resetExpandedIndex.
     */
    int expandedIndex = -1;
    /**
     * Arrow of the bar that now shows the expanded group, turned back when another group is
     * expanded or this one collapses.
     */
    private View expandedArrow;

    public FrgGroups () {
        groups = ThermostatHelper.getGroups();
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The overlay shows while the activity's intent carries INITIAL; leaving in bgClick
        // removes that extra.
        if(getActivity().getIntent().hasExtra("INITIAL")){
            getView().findViewById(R.id.initial_setup).setVisibility(View.VISIBLE);
        }

        list.setAdapter(new RecyclerView.Adapter<GroupHolder>() {

            {
                // Stable ids let RecyclerView keep each row's view across notifyDataSetChanged;
                // getItemId supplies them.
                setHasStableIds(true);
            }

            @Override
            public GroupHolder onCreateViewHolder (ViewGroup parent, int viewType) {
                // The bar is inflated against the parent so it gets the list's layout parameters;
                // the other rows are inflated without a parent.
                switch(viewType){
                    case 0:{
                        return new GroupShowHolder(View.inflate(parent.getContext(), R.layout.item_groups_groupshow, null));
                    }
                    case 1:{
                        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_groups_groupbar, parent, false);
                        return new GroupBarHolder(v);
                    }
                    case 2:{
                        return new GroupListHolder(View.inflate(parent.getContext(), R.layout.item_groups_grouplist, null));
                    }
                }
                return new GroupBarHolder(View.inflate(parent.getContext(), R.layout.item_groups_grouplist, null));
            }

            @Override
            public void onBindViewHolder (GroupHolder holder, int position) {
                holder.bindObject(getObject(position));
            }

            // 0 = group, 1 = group bar, 2 = expanded thermostat list
            @Override
            public int getItemViewType (int position) {
                // With no expanded row, or before it, rows alternate between summary and bar;
                // after it the parity shifts by one. With the first of several groups expanded,
                // expandedIndex is 1, so positions 0 to 3 are summary, grid, bar and summary.
                if(position < expandedIndex || expandedIndex == -1){
                    return position % 2;
                }else if(position == expandedIndex){
                    return 2;
                }else{
                    return (position+1) % 2;
                }
            }

            // Finds the group by skipping the grid row and halving: with expandedIndex 1,
            // positions 1 and 2 both give index 0 and position 3 gives 1. A position past the list
            // gives null instead of throwing.
            public OWDGroupContent getObject(int position){
                try {
                    if (expandedIndex == -1) {
                        position = position / 2;
                        return groups.get(position);
                    }
                    position = position >= expandedIndex ? position -1 : position;
                    position = position / 2;
                    return groups.get(position);
                }catch (Exception e){
                    return null;
                }
            }

            @Override
            public int getItemCount () {
                // Two rows per group, plus one grid row while expandedIndex is set.
                if(expandedIndex != -1){
                    return groups.size()*2+1;
                }
                return groups.size() * 2;
            }

            @Override
            public void onViewAttachedToWindow (GroupHolder holder) {
                super.onViewAttachedToWindow(holder);
                // Attached holders receive updates; detached ones are removed, so recycled views
                // do not get them.
                addUpdateHandler(holder);
            }

            @Override
            public void onViewDetachedFromWindow (GroupHolder holder) {
                removeUpdateHandler(holder);
                super.onViewDetachedFromWindow(holder);
            }

            @Override
            public long getItemId (int position) {
                try {
                    // A group has at most three row types, so id times 3 plus the type differs for
                    // every row: group 5 gives 15, 16 and 17. If no group is found, the position
                    // is used.
                    return getObject(position).getGroupId()*3L + getItemViewType(position);
                }catch (Exception e){
                    return position;
                }
            }

        });

        list.setLayoutManager(new LinearLayoutManager(getContext()));
    }


    @Layout.OnClick(R.id.add)
    private void addClick(){
        // Opens the start flow for adding thermostats and passes on this activity's GROUP_ID, or 0
        // when it has none.
        startActivity(new Intent(getContext(), ActStart.class)
                .putExtra("MODE", 1)
                .putExtra("INITIAL", true)
                .putExtra("GROUP_ID", getActivity().getIntent().getIntExtra("GROUP_ID", 0)));
    }

    @Layout.OnClick(R.id.bg)
    private void bgClick(){
        // Asks before leaving the adding mode; leave removes INITIAL and hides the overlay, and
        // cancel only closes the dialog.
        AlertDialog ad = new AlertDialog.Builder(getContext(), R.style.Dialog).
                setTitle(getResources().getString(R.string.leave_mode)).
                setMessage(getResources().getString(R.string.stop_adding_thermostats_message)).
                setNegativeButton(R.string.leave, new DialogInterface.OnClickListener() {
                    @Override public void onClick (DialogInterface dialog, int which) {
                        getActivity().getIntent().removeExtra("INITIAL");
                        getView().findViewById(R.id.initial_setup).setVisibility(View.GONE);
                    }
                }).
                setNeutralButton(R.string.cancel, null).
                create();

        // The button colors are set in the show listener because the dialog's buttons exist only
        // once it is shown.
        ad.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override public void onShow (DialogInterface dialog) {
                ad.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(ad.getContext(), R.color.red));
                ad.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(ContextCompat.getColor(ad.getContext(), R.color.black));
            }
        });
        ViewHelper.dim(ad);
        ad.show();
    }

    @Override
    public void onStart() {
        super.onStart();
        ThermostatHelper.checkGroups();
    }

    @Layout.OnClick(R.id.menu)
    private void menuClick(){
        startActivity(new Intent(getContext(), ActSettings.class));
    }

    @Override
    protected void updateGroups () {
        // The grid row position is recomputed from the new list before the adapter is notified,
        // because row types, groups and the count depend on it.
        groups = ThermostatHelper.getGroups();
        resetExpandedIndex();
        list.getAdapter().notifyDataSetChanged();
    }

    /**
     * Counts rows up to the expanded group: each earlier group adds 2 and the match adds 1, so the
     * third group gives 5, the row right after its summary. If that group is gone, -1 is stored
     * while expanded keeps its id.
     */
    private void resetExpandedIndex () {
        if(expanded == -1) {
            expandedIndex = -1;
            return;
        }
        expandedIndex = 0;
        for(OWDGroupContent group: groups){
            expandedIndex++;
            if(group.getGroupId() == expanded){
                return;
            }
            expandedIndex++;
        }
        expandedIndex = -1;
    }

    public abstract class GroupHolder extends IDHolder<OWDGroupContent> implements GroupUpdate {
        protected OWDGroupContent group;

        public GroupHolder (View itemView) {
            super(itemView);
        }

        abstract void updateView (OWDGroupContent group);

        @Override
        public void bindObject (OWDGroupContent object) {
            this.group = object;
            // A row past the list binds null; its view keeps its old content, and groupId returns
            // -1.
            if(this.group!= null) {
                updateView(this.group);
            }
        }

        @Override
        public int groupId () {
            return group == null ? -1 : group.getGroupId();
        }

        @Override
        public void updateGroup (OWDGroupContent group) {
            bindObject(group);
        }
    }

    @Layout.InitAllViews
    private class GroupShowHolder extends GroupHolder {

        TextView name;
        TextView degrees_primary;
        TextView degrees_secondary;
        ImageView state_image;
        TextView description;
        TextView vacation;

        public GroupShowHolder (View itemView) {
            super(itemView);
        }

        @Layout.OnClick(R.id.item_zone)
        private void zoneClick(){
            // Opens the group's mode screen with its id.
            go(new FrgModeGroup().addArg("ID", groupId()));
        }

        @Override
        public void updateView (OWDGroupContent group) {
            name.setText(group.getGroupName());
            state_image.setImageResource(ThermostatHelper.imageRes(group));
            ThermostatHelper.setDegrees(degrees_primary,degrees_secondary,ThermostatHelper.getSetPoint(group));
            description.setText(ThermostatHelper.ModeString.text(group, false));
            // Vacation line with a holiday icon, shown only when ThermostatHelper.futureVacation
            // is true for the group.
            Drawable climatedrawable = AppCompatResources.getDrawable(getContext(), R.drawable.icon_holiday_mode_small);
            vacation.setCompoundDrawablesWithIntrinsicBounds(climatedrawable, null, null, null);
            vacation.setVisibility(ThermostatHelper.futureVacation(group) ? View.VISIBLE : View.GONE);
            vacation.setText(ThermostatHelper.ModeString.textVacation(group.getVacationBeginDay()));
        }
    }

    @Layout.InitAllViews
    private class GroupBarHolder extends GroupHolder {

        int lastGroupId;

        TextView count;
        View arrow;

        public GroupBarHolder (View itemView) {
            super(itemView);
        }

        @Layout.OnClick(R.id.expand_click)
        private void expandClick(){
            // Turns the previously expanded arrow back to -1, which also turns this bar's arrow
            // when this group was the expanded one.
            if(expanded != -1 && expandedArrow != null) {
                expandedArrow.animate().scaleY(-1).setDuration(500).start();
            }
            // Expands this group and turns its arrow to scale 1; clicking the expanded group again
            // collapses it.
            if(expanded != groupId()) {
                expanded = groupId();
                expandedArrow = arrow;
                arrow.animate().scaleY(1).setDuration(500).start();
            }else {expanded = -1;}
            // Row positions change either way, so the grid row is recomputed and the whole list is
            // rebound.
            resetExpandedIndex();
            list.getAdapter().notifyDataSetChanged();
        }

        @Override
        public void updateView (OWDGroupContent group) {
            // The arrow is set without animation only when the holder now shows another group, so
            // rebinding the same group leaves a running arrow animation alone.
            if(group.getGroupId() != lastGroupId) {
                arrow.setScaleY(expanded == groupId() ? 1 : -1);
                lastGroupId = group.getGroupId();
            }
            // Holders are recycled, so the reference follows whichever view now shows the expanded
            // group.
            if(expanded == groupId()){
                expandedArrow = arrow;
            }

            int size = group.getThermostats().size();
            // The plural text is used above one thermostat; one and zero use the single form.
            String sizeString = size > 1 ? getString(R.string.thermostat_count, "" + size) : getString(R.string.thermostat_count_single, "" + size);
            count.setText(sizeString);
        }
    }

    @Layout.InitAllViews
    private class GroupListHolder extends GroupHolder {

        RecyclerView list;

        public GroupListHolder (View itemView) {
            super(itemView);
        }

        @Override
        public void updateView (OWDGroupContent group) {
            // Each bind builds a new grid with Config.MAX_SPAN columns and a new adapter.
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), Config.MAX_SPAN);
            list.setLayoutManager(layoutManager);
            list.setAdapter(new RecyclerAdapter<ThermostatHolder, OWDThermostat>() {

                @Override
                public ThermostatHolder onCreateViewHolder (ViewGroup parent, int viewType) {
                    return new ThermostatHolder(View.inflate(parent.getContext(), R.layout.item_groups_thermostat, null));
                }

                @Override
                protected List<OWDThermostat> getList () {
                    // Reads the field at call time, so the grid follows the group last bound to
                    // this holder.
                    return GroupListHolder.this.group.getThermostats();
                }

                @Override
                public void onViewAttachedToWindow (ThermostatHolder holder) {
                    super.onViewAttachedToWindow(holder);
                    // Thermostat cells are registered for updates the same way as the group rows.
                    addUpdateHandler(holder);
                }

                @Override
                public void onViewDetachedFromWindow (ThermostatHolder holder) {
                    removeUpdateHandler(holder);
                    super.onViewDetachedFromWindow(holder);
                }
            });

        }
    }


    @Layout.InitAllViews
    private class ThermostatHolder extends IDHolder<OWDThermostat> implements ThermostatUpdate {

        TextView name;
        ImageView state_image;
        ImageView state_offline;

        View temperature;
        TextView degrees_primary;
        TextView degrees_secondary;

        OWDThermostat thermostat;

        public ThermostatHolder (View itemView) {
            super(itemView);
        }

        @Layout.OnClick(R.id.item_thermostat)
        private void thermostatClick(){
            // Offline thermostats cannot be opened.
            if(!thermostat.getOnline()){ return; }
            go(new FrgModeThermostat().addArg("ID",thermostatId()));
        }


        @Override
        public void bindObject (OWDThermostat object) {
            this.thermostat = object;
            if(this.thermostat == null){return;}
            // A thermostat whose mode differs from its group's shows its own mode icon instead of
            // the temperature; an offline one shows only the offline icon.
            boolean overwrite = ThermostatHelper.getGroup(thermostat.getGroupId()).getRegulationMode() != this.thermostat.getRegulationMode();
            state_image.setVisibility(overwrite && this.thermostat.getOnline() ? View.VISIBLE : View.GONE);
            state_image.setImageResource(ThermostatHelper.imageRes(thermostat));
            state_offline.setVisibility(this.thermostat.getOnline() ? View.GONE : View.VISIBLE);
            temperature.setVisibility(!overwrite && this.thermostat.getOnline() ? View.VISIBLE : View.GONE);
            name.setText(thermostat.getThermostatName());
            ThermostatHelper.setDegrees(degrees_primary,degrees_secondary,ThermostatHelper.getTemperature(thermostat));
        }

        @Override
        public int thermostatId () {
            // -1 stands for no bound thermostat.
            return thermostat == null ? -1 : thermostat.getId();
        }

        @Override
        public void updateThermostat (OWDThermostat thermostat) {
            bindObject(thermostat);
        }
    }
}
