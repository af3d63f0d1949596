/*
 * Starts a resource-loaded animation on grid item views, delaying each one by an offset that grows
 * with its row plus column so items appear in a staggered wave. Binding position 0 resets a shared
 * timestamp. Only views bound within 500 ms of that reset are animated, so later scrolling does
 * not replay it. Plain grids assume three columns. Sticky-header grids first turn the flat
 * position into a row and column by walking each header's item count.
 */
package com.syvizo.clean.common.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;

public class AnimUtils {
	
	private Context context;
	/**
	 * Time in milliseconds when position 0 was last bound; both startAnimation overloads read and
	 * reset it.
	 */
	private long time = 0;
	private int animRes;
	
	public AnimUtils(Context context, int animRes) {
        this.context = context;
		this.animRes = animRes;
	}
	
	public void startAnimation(View v, int position, StickyGridHeadersBaseAdapter adapter) {
		if(position == 0) {
			time = System.currentTimeMillis();
		}
		if(500 > (System.currentTimeMillis() - time)) {
			v.startAnimation(getGridAnimItem(position,adapter));
		}
	}
	
	public void startAnimation(View v, int position) {
		if(position == 0) {
			time = System.currentTimeMillis();
		}
		if(500 > (System.currentTimeMillis() - time)) {
			v.startAnimation(getGridAnimItem(position));
		}
	}
	
	private Animation getGridAnimItem(int position) {
		// Three columns: position 7 gives row 2, col 1, so the offset is (2+1)*100+100 = 400 ms.
		return getGridAnimItem(position/3, position%3);
	}
	
	private Animation getGridAnimItem(int position,StickyGridHeadersBaseAdapter adapter) {
		if (adapter.getNumHeaders() == 0) {
			return getGridAnimItem(0, 0);
		} else {
			int pos = position;
			int section = 0;
			int cnt = adapter.getCountForHeader(section);
			// Starts at -1 so that adding a section's row count lands on that section's last row
			// index.
			int row = -1;
			
			// Counts 4 and 5, position 6: the first pass gives row 1, pos 2. The exit then gives
			// row 2, col 2, for an offset of 500 ms.
			while (pos >= cnt) {
				row = row + cnt / 3 + 1;
				pos = pos - cnt;
				section += 1;
				cnt = adapter.getCountForHeader(section);
			}
			
			row = row + pos / 3 + 1;
			int col = pos % 3;
			
			return getGridAnimItem(row, col);
		}
	}
	
	private Animation getGridAnimItem(int row, int col) {
		return getGridAnimItem(row, col, 100);
	}
	
	private Animation getGridAnimItem(int row, int col, int holdOff) {
		Animation anim = AnimationUtils.loadAnimation(context, animRes);
		// The base 100 ms delays even the first cell.
		anim.setStartOffset((row + col) * holdOff + 100);
		return anim;
	}

}
