/*
 * Adapts ItemTouchHelper to the post list. Swipes go to a listener together with the row's adapter
 * position. While a row is dragged or swiped, only its foreground layout is moved and drawn, which
 * leaves the background layout visible behind it. Every view holder it handles is cast to
 * PostAdapter.PostViewHolder, so it must only be attached to a RecyclerView using that adapter.
 */
package com.jalrazo.gerrix.spika;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.widget.RelativeLayout;

public class SwipeCallback extends ItemTouchHelper.SimpleCallback {

    private SwipeActionListener listener;

    public interface SwipeActionListener
    {
        void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position);
    }

    public SwipeCallback(int dragDirs, int swipeDirs, SwipeActionListener listener) {
        super(dragDirs, swipeDirs);
        this.listener = listener;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Accepts every move without changing the adapter's data; whether drags happen at all
        // depends on the drag directions passed to the constructor.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The position is read here, when the swipe completes, so the listener can remove or
        // restore the right row.
        listener.onSwiped(viewHolder, direction, viewHolder.getAdapterPosition());
    }


    @Override
    public int convertToAbsoluteDirection(int dragFlags, int swipeFlags) {
        return super.convertToAbsoluteDirection(dragFlags, swipeFlags);
    }


    @Override
    public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        final RelativeLayout foregroundView = ((PostAdapter.PostViewHolder) viewHolder).foregroundView;
        getDefaultUIUtil().onDraw(canvas, recyclerView, foregroundView, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void onChildDrawOver(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        final RelativeLayout foregroundView = ((PostAdapter.PostViewHolder) viewHolder).foregroundView;
        getDefaultUIUtil().onDrawOver(canvas, recyclerView, foregroundView, dX, dY, actionState, isCurrentlyActive);

    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        final RelativeLayout foregroundView = ((PostAdapter.PostViewHolder)viewHolder).foregroundView;
        getDefaultUIUtil().clearView(foregroundView);

    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // ItemTouchHelper passes null when the selection ends, so there is no holder to cast.
        if (viewHolder != null) {
            final RelativeLayout foregroundView = ((PostAdapter.PostViewHolder) viewHolder).foregroundView;
            getDefaultUIUtil().onSelected(foregroundView);
        }
    }
}
