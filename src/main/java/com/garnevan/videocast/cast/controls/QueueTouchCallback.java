/*
 * Turns RecyclerView touch gestures on the queue into calls on a SwipeMoveListener. Long-press
 * drags report moves between adapter positions, and swipes toward the end report a removal. Rows
 * that implement QueueAdapter.ItemTouchHolder are told when a drag or swipe starts on them and
 * when their view is cleared. During a swipe, a QueueItemViewHolder's container is shifted by hand
 * instead of the default drawing.
 */
package com.garnevan.videocast.cast.controls;

import android.graphics.Canvas;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * A simple callback that handles swipe and move events for the drag-n-drop sortable list.
 */
public class QueueTouchCallback extends ItemTouchHelper.Callback {

	private final SwipeMoveListener listener;

	public QueueTouchCallback(SwipeMoveListener listener) {
		// The listener receives every move and swipe. QueueAdapter plays this role.
		this.listener = listener;
	}

	@Override
	public boolean isLongPressDragEnabled() {
		return true;
	}

	@Override
	public boolean isItemViewSwipeEnabled() {
		return true;
	}

	@Override
	public int getMovementFlags(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder) {
		// Items are dragged up and down and swiped towards the end
		final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
		final int swipeFlags = ItemTouchHelper.END;

		// Drags are limited to vertical movement, and swipes are allowed in the end direction
		// only.
		return makeMovementFlags(dragFlags, swipeFlags);
	}

	@Override
	public boolean onMove(RecyclerView recyclerView,
						  RecyclerView.ViewHolder fromViewHolder, RecyclerView.ViewHolder toViewHolder) {
		// Rows of different view types never trade places. Returning false leaves both where they
		// are.
		if (fromViewHolder.getItemViewType() != toViewHolder.getItemViewType()) {
			return false;
		}
		// The listener's result is ignored, and true is returned even when both positions are
		// equal.
		listener.onItemMoved(fromViewHolder.getAdapterPosition(), toViewHolder.getAdapterPosition());
		return true;
	}

	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
		// Direction is not passed on, since END is the only swipe direction allowed.
		this.listener.onItemSwiped(viewHolder.getAdapterPosition());
	}

	@Override
	public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
		// Nothing is selected while idle.
		if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
			// ItemTouchHelper gives no selected holder in the idle state, so no hook is called
			// here.
			super.onSelectedChanged(viewHolder, actionState);
			return;
		}
		if (viewHolder instanceof QueueAdapter.ItemTouchHolder) {
			final QueueAdapter.ItemTouchHolder itemViewHolder = (QueueAdapter.ItemTouchHolder) viewHolder;
			itemViewHolder.onItemSelected();
		}
		super.onSelectedChanged(viewHolder, actionState);
	}

	@Override
	public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		// The default cleanup runs first, then the row's own release hook.
		super.clearView(recyclerView, viewHolder);
		if (viewHolder instanceof QueueAdapter.ItemTouchHolder) {
			final QueueAdapter.ItemTouchHolder itemViewHolder = (QueueAdapter.ItemTouchHolder) viewHolder;
			itemViewHolder.onItemReleased();
		}
	}

	interface SwipeMoveListener {
		void onItemSwiped(int position);

		boolean onItemMoved(int fromPosition, int toPosition);
	}

	@Override
	public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
							float dX, float dY, int actionState, boolean isCurrentlyActive) {
		// Only swipes are drawn here. Drags and other states fall through to the default drawing.
		if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
			if (viewHolder instanceof QueueAdapter.QueueItemViewHolder) {
				QueueAdapter.QueueItemViewHolder myViewHolder =
						(QueueAdapter.QueueItemViewHolder) viewHolder;
				// Only the container moves by dX, and super is skipped. A holder that is not a
				// QueueItemViewHolder is not moved at all while swiping.
				ViewCompat.setTranslationX(myViewHolder.mContainer, dX);
			}
		} else {
			super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
		}
	}
}
