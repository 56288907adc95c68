/*
 * Shared view helpers: setupRecyclerList gives a RecyclerView a vertical linear layout and a
 * divider from a drawable resource, and the two dim overloads show a dim view while an AlertDialog
 * is up and hide it on cancel or dismiss. The dim view lives in a static field that setupDim fills
 * from an activity, so setupDim must run before any dim call or setVisibility is called on null.
 */
package com.obdero.owd5.helpers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obdero.owd5.R;

public class ViewHelper {
    /**
     * Static, so it points at the view of whichever activity last called setupDim.
     */
    static View dim;

    public static void setupRecyclerList(RecyclerView view) {
        view.setLayoutManager(new LinearLayoutManager(view.getContext()));
        final DividerItemDecoration dot = new DividerItemDecoration(view.getContext(), DividerItemDecoration.VERTICAL);
        dot.setDrawable(ResourcesCompat.getDrawable(view.getResources(), R.drawable.divider, null));
        view.addItemDecoration(dot);
    }

    /**
     * Shows the overlay at once; setting the listeners replaces any cancel or dismiss listener the
     * dialog already had.
     */
    public static void dim(AlertDialog dialog) {
        dim.setVisibility(View.VISIBLE);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dim.setVisibility(View.GONE);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dim.setVisibility(View.GONE);
            }
        });
    }
    /**
     * Same as the overload above, for the AppCompat AlertDialog, which is a separate type.
     */
    public static void dim(androidx.appcompat.app.AlertDialog dialog) {
        dim.setVisibility(View.VISIBLE);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dim.setVisibility(View.GONE);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dim.setVisibility(View.GONE);
            }
        });
    }

    public static void setupDim(AppCompatActivity activity) {
        // findViewById returns null when the current layout has no such id, so this must run after
        // the activity's content view is set.
        dim = activity.findViewById(R.id.dim);
    }
}
