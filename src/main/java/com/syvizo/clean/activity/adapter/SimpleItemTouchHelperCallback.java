/*
 * ItemTouchHelper callback that lets classify rows be reordered by vertical drag only. The adapter
 * starts each drag itself, and long press and swipe are turned off. A move onto a row that is not
 * a ClassifyViewHolder is refused, and each allowed move goes to the adapter's onItemMove. The
 * row's view holder is told when a drag begins and when it ends.
 */
package com.syvizo.clean.activity.adapter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * 分类列表拖动排序: 只从拖动把手开始(ClassifyListAdapter 调用 startDrag), 不支持滑动删除
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {
	private final ClassifyListAdapter adapter;

	public SimpleItemTouchHelperCallback(ClassifyListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public boolean isLongPressDragEnabled() {
		return false;
	}

	@Override
	public boolean isItemViewSwipeEnabled() {
		return false;
	}

	@Override
	public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		// Rows that are not ClassifyViewHolder get no flags, so they can never be dragged.
		int dragFlags = viewHolder instanceof ClassifyListAdapter.ClassifyViewHolder
				? ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0;
		return makeMovementFlags(dragFlags, 0);
	}

	@Override
	public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
		// 不能与"新增分类"行交换
		if (!(target instanceof ClassifyListAdapter.ClassifyViewHolder)) {
			return false;
		}
		// The adapter's answer tells ItemTouchHelper whether the swap happened; false keeps the
		// dragged row where it was.
		return adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
	}

	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
		// 没有滑动方向, 不会调用
	}

	@Override
	public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
		if (actionState == ItemTouchHelper.ACTION_STATE_DRAG
				&& viewHolder instanceof ClassifyListAdapter.ClassifyViewHolder) {
			((ClassifyListAdapter.ClassifyViewHolder) viewHolder).onItemSelected();
		}
		super.onSelectedChanged(viewHolder, actionState);
	}

	@Override
	public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		super.clearView(recyclerView, viewHolder);
		if (viewHolder instanceof ClassifyListAdapter.ClassifyViewHolder) {
			((ClassifyListAdapter.ClassifyViewHolder) viewHolder).onItemClear();
		}
	}
}
