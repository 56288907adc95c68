/*
 * Adds vertical padding above the first item and below the last item of a RecyclerView, using a
 * dimension read once at construction; the RecyclerView asks for these offsets as it lays out each
 * child.
 */
package com.obdero.owd5.helpers;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obdero.owd5.R;

public class FirstLastItemSpaceDecoration extends RecyclerView.ItemDecoration {
    private final int directSpace;
    private final int reverseSpace;

    public FirstLastItemSpaceDecoration(Context context) {
        // The cast drops any fractional pixel.
        directSpace = (int) context.getResources().getDimension(R.dimen.padding_top_bottom);
        reverseSpace = 0;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // With a single item both checks match and the first-item branch runs last, so that item
        // gets top space and a bottom of 0.
        if (parent.getChildAdapterPosition(view) == state.getItemCount() -1) {
            outRect.bottom = directSpace;
            outRect.top = reverseSpace;
        }

        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.bottom = reverseSpace;
            outRect.top = directSpace;
        }
    }
}
