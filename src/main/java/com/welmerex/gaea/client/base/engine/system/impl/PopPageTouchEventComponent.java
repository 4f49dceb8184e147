/*
 * Touch handling for a pop-up page. A tap or release outside the adapter's size closes the page by
 * opening a "script:close" link. Header and footer div tracking mirrors the parent's, but with
 * exact edge checks and no exception handling. The adapter is cast to PoppageViewAdapter on every
 * tap and dispatch.
 */
package com.welmerex.gaea.client.base.engine.system.impl;

import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ScrollView;

import com.welmerex.gaea.client.base.engine.view.HtmlPageViewAdapter;
import com.welmerex.gaea.client.base.engine.view.PoppageViewAdapter;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.util.ParamStack;

public class PopPageTouchEventComponent extends HtmlPageTouchEventComponent {

	/**
	 * The adapter must really be a PoppageViewAdapter, or the casts in onSingleTapUp and
	 * dispatchTouchEvent throw ClassCastException.
	 */
	public PopPageTouchEventComponent(HtmlPageViewAdapter htmlPageViewAdapter) {
		super(htmlPageViewAdapter);
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		PoppageViewAdapter poppageViewAdapter = (PoppageViewAdapter) this.adapter;
		int upX = (int) e.getX();
		int upY = (int) e.getY();
		// Coordinates are view-relative with inclusive edges: in a 300x200 popup, taps at (310,50)
		// or (-5,50) are outside, while (300,200) is inside.
		if (upX > poppageViewAdapter.getSize().width_
				|| upY > poppageViewAdapter.getSize().height_ || upX < 0
				|| upY < 0) {
			AttributeLink link = new AttributeLink("script:close", AttributeLink.TARGET_BLANK);
			adapter.getPage().handleLinkOpen(link, null, false,
					adapter.getActivity());
			// Returning true makes the detector report the event as handled, so dispatchTouchEvent
			// returns before its own ACTION_UP branch.
			return true;
		}
		return false;
	}
	

	
	public boolean dispatchTouchEvent(MotionEvent ev) {
		HtmlPage page = this.adapter.getPage();
		ScrollView sv = this.adapter.getScrollView();
		PoppageViewAdapter poppageViewAdapter = (PoppageViewAdapter) this.adapter;
		// Unlike the parent, every edit field loses focusability on any press, wherever it lands
		// and whatever the keyboard type.
		if (page != null && page.editViewList_ != null
				&& ev.getAction() == MotionEvent.ACTION_DOWN) {
			int size = page.editViewList_.size();
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					EditText eidtTextView = page.editViewList_.get(i);
					if (ev != null) {
						eidtTextView.setFocusable(false);
					}
				}
			}
		}

		if (mDetecotor != null) {
			// Any handled event returns at once, including a fling on release, so the div reset
			// below is skipped for it.
			if (mDetecotor.onTouchEvent(ev)) {
				return true;
			}
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = (int) ev.getY();

			// Raw screen coordinates are pushed here, unlike the parent's view coordinates.
			int pWindowX = (int) ev.getRawX();
			int pWindowY = (int) ev.getRawY();

			ParamStack.pushXy(pWindowX, pWindowY);
			break;
		case MotionEvent.ACTION_UP:
			int upX = (int) ev.getX();
			int upY = (int) ev.getY();
			// Catches releases outside the popup that the detector did not report as taps, such as
			// the end of a drag.
			if (upX > poppageViewAdapter.getSize().width_
					|| upY > poppageViewAdapter.getSize().height_ || upX < 0
					|| upY < 0) {
				AttributeLink link = new AttributeLink("script:close", AttributeLink.TARGET_BLANK);
				page.handleLinkOpen(link, null, false,
						adapter.getActivity());

				return true;
			}

			if (sv != null) {

				int scrollY = sv.getScrollY();
				int scrollH = sv.getHeight();
				// From here on the page is used without a null check.
				if (page.upHdiv != null) {
					if (page.upHdiv.isCSSDisplay()) {
						page.upHdiv.setCSSDisplay("none");
					}
					// The header fires only at exactly scrollY 0, while the parent also accepts
					// negative offsets.
					if (page.isLoadUpHdiv && page.isUpHDivShow && scrollY == 0)
						page.upHdiv.onSrcoll();
					if (sv.getScrollY() != 0 && page.isUpHDivShow) {
						sv.scrollTo(0, 0);
					}
					page.isUpHDivShow = false;
				}
				if (page.downHdiv != null) {
					if (page.isLoadDownHdiv && page.isDownHDivShow
							&& scrollY + scrollH == page.WholeBodyH) {
						page.downHdiv.onSrcoll();
					}
					if (page.downHdiv.isCSSDisplay())
						page.downHdiv.setCSSDisplay("none");
					page.isDownHDivShow = false;
				}

			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (sv != null) {
				moveY = (int) ev.getY();

				int scrollY = sv.getScrollY();
				int scrollH = sv.getHeight();
				if (page.upHdiv != null && scrollY == 0
						&& ((moveY - downY) > 10)) {
					page.isLoadUpHdiv = true;
					page.isLoadDownHdiv = false;
					// With no try/catch here, exceptions from setCSSDisplay reach the caller.
					page.upHdiv.setCSSDisplay("block");
					if (!page.isUpHDivShow) {
						sv.scrollTo(0, page.upHdiv.getLayoutParam().height);
					}
					page.isUpHDivShow = true;
				}
				if (page.downHdiv != null
						&& scrollY != 0
						&& scrollY + scrollH == page.WholeBodyH
						&& ((downY - moveY) > 20)) {
					page.isLoadUpHdiv = false;
					page.isLoadDownHdiv = true;
					page.downHdiv.setCSSDisplay("block");
					page.isDownHDivShow = true;
				}
			}
		default:
			break;
		}
		// Every event that gets this far returns false, even ones this method acted on.
		return false;
	}

}
