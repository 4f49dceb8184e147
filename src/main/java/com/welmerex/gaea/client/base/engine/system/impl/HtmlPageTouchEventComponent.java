/*
 * Handles touches on the adapter's HTML page. On a press, when the page's keyboard type is
 * "avoid", each edit field is made focusable only if the press lands inside it. Every event goes
 * to a GestureDetector whose onFling turns horizontal flings into JavaScript calls. Move and
 * release events drive a pull-down header div (upHdiv) and a pull-up footer div (downHdiv): the
 * press records downY, moves past a threshold show a div, and the release hides it and fires its
 * onSrcoll if the view is still at that edge.
 */
package com.welmerex.gaea.client.base.engine.system.impl;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ScrollView;

import com.welmerex.gaea.client.base.engine.EngineUtils;
import com.welmerex.gaea.client.base.engine.system.TouchEventComponent;
import com.welmerex.gaea.client.base.engine.view.HtmlPageViewAdapter;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.ParamStack;

public class HtmlPageTouchEventComponent implements TouchEventComponent,
		GestureDetector.OnGestureListener {

	/**
	 * Y of the last press in view coordinates; ACTION_MOVE compares moveY against it to find the
	 * pull direction.
	 */
	protected int downY = 0;
	protected int moveY = 0;

	/**
	 * Supplies the page, the scroll view and the header/body/footer hit tests; the subclass casts
	 * it to its own adapter type.
	 */
	protected HtmlPageViewAdapter adapter;

	public HtmlPageTouchEventComponent(HtmlPageViewAdapter htmlpageViewAdapter) {
		this.adapter = htmlpageViewAdapter;
		// This object is the listener, so onFling and the other callbacks run from inside the
		// mDetecotor.onTouchEvent call in dispatchTouchEvent.
		mDetecotor = new GestureDetector(this);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		HtmlPage page = adapter.getPage();
		ScrollView sv = adapter.getScrollView();
		// Runs only for a press on a page whose keyBoardType equals "avoid", ignoring case.
		if (page != null && page.editViewList_ != null
				&& ev.getAction() == MotionEvent.ACTION_DOWN
				&& page.keyBoardType.equalsIgnoreCase("avoid")){
				int size = page.editViewList_.size();
				if (size > 0) {
					for (int i = 0; i < size; i++) {
						EditText eidtTextView = page.editViewList_.get(i);
						if (eidtTextView != null) {

							int[] textLocation = new int[2];
							eidtTextView.getLocationOnScreen(textLocation);

							int eHeight = eidtTextView.getHeight();
							int eWidth = eidtTextView.getWidth();

							// Raw coordinates are screen-absolute, like getLocationOnScreen, so
							// the two can be compared directly.
							int x = (int) ev.getRawX();
							int y = (int) ev.getRawY();

							// Bounds are inclusive: a field at (100,200) sized 300x50 covers x
							// 100..400 and y 200..250, so a press at (410,220) makes it
							// unfocusable.
							if (x < textLocation[0] || y < textLocation[1]
									|| (x - textLocation[0]) > eWidth
									|| (y - textLocation[1]) > eHeight) {
								EditText obj = eidtTextView;
								if (null != obj) {
									obj.setFocusable(false);
								}
							} else {
								EditText obj = eidtTextView;
								if (null != obj) {
									obj.setFocusable(true);
								}
							}
						}
					}
				}
			}
			
			// If onFling returns true on ACTION_UP, the release handling below still runs, so
			// the header and footer flags are reset for that gesture.
			boolean consumed = false;
			if (mDetecotor != null) {
				consumed = mDetecotor.onTouchEvent(ev);
				// In this class only onFling can report handling, because the other callbacks
				// return false; any consumed event other than a release returns here and skips the
				// div tracking.
				if (consumed && ev.getAction() != MotionEvent.ACTION_UP) {
					return true;
				}
			}
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// ParamStack gets view-relative coordinates here, whereas the pop-page subclass
				// pushes raw screen coordinates.
				downY = (int) ev.getY();

				int pWindowX = (int) ev.getX();
				int pWindowY = (int) ev.getY();

				ParamStack.pushXy(pWindowX, pWindowY);
				break;
			case MotionEvent.ACTION_UP:
				if (sv != null) {

					int scrollY = sv.getScrollY() ;
					int scrollH = sv.getHeight() ;
					if (page != null && page.upHdiv != null) {
						if(page.upHdiv.isCSSDisplay()){
							try{
								// Exceptions are only logged, so the rest of the release handling
								// still runs.
								page.upHdiv.setCSSDisplay("none");
							}catch (Exception e) {
								Log.e("upHdiv error number2 because of page is refreshing");
							}
						}
						// Fires only if the latest pull chose the header, the header is shown, and
						// the view is at or above the top.
						if (page.isLoadUpHdiv && page.isUpHDivShow && scrollY <= 0)
							page.upHdiv.onSrcoll();
						if (sv.getScrollY() != 0 && page.isUpHDivShow) {
							// Undoes the offset applied when the header was revealed during the
							// move.
							sv.scrollTo(0, 0);
						}
						page.isUpHDivShow = false;
					}
					if (page != null && page.downHdiv != null) {
						if (page.isLoadDownHdiv && page.isDownHDivShow
								&& scrollY + scrollH >= page.WholeBodyH) {
							page.downHdiv.onSrcoll();
						}
						if(page.downHdiv.isCSSDisplay()){
							try{
								page.downHdiv.setCSSDisplay("none");
							}catch (Exception e) {
								Log.e("dowHdiv error number2 because of page is refreshing");
							}
						}
						page.isDownHDivShow = false;
					}
						
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (sv != null) {
					// A finger pressed at 100 and now at 112 gives moveY - downY = 12, which
					// exceeds 10 and counts as a pull down.
					moveY = (int) ev.getY();

					int scrollY = sv.getScrollY();
					int scrollH = sv.getHeight();
					if (page != null && page.upHdiv != null && scrollY == 0
							&& ((moveY - downY) > 10)) {
						// Setting one load flag clears the other, so the latest pull decides which
						// div a release may fire.
						page.isLoadUpHdiv = true;
						page.isLoadDownHdiv = false;
						try{
							page.upHdiv.setCSSDisplay("block");
						}catch (Exception e) {
							Log.e("upHdiv number1 error because of page is refreshing");
						}
						if (!page.isUpHDivShow) {
							// Scrolls by the header's layout height only once per reveal, because
							// isUpHDivShow is set right after.
							sv.scrollTo(0, page.upHdiv.getLayoutParam().height);
						}
						page.isUpHDivShow = true;
					}
					if (page != null && page.downHdiv != null
							&& scrollY != 0
							&& scrollY + scrollH == page.WholeBodyH
							&& ((downY - moveY) > 20)) {
						page.isLoadUpHdiv = false;
						page.isLoadDownHdiv = true;
						try{
							page.downHdiv.setCSSDisplay("block");
						}catch (Exception e) {
							Log.e("dowHdiv number1 error because of page is refreshing");
						}
						page.isDownHDivShow = true;
					}
				}
			// ACTION_MOVE falls through to default, which only breaks.
			default:
				break;
			}
			// Returns the detector's result, so an event handled only by the div logic is reported
			// as not consumed.
			return consumed;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * Turns a mostly horizontal fling into a JavaScript callback named by its direction and page
	 * region, and returns true only when a callback was made.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		HtmlPage page = adapter.getPage();
		if ((page != null && page.js_ != null)) {
			boolean isScrolled = false;
			float x1 = e1.getX();
			float x2 = e2.getX();
			float y1 = e1.getY();
			float y2 = e2.getY();

			// Both limits come from screenHeight_: with 800, vertical travel above 200 rejects the
			// fling, and horizontal travel must exceed a third of it, about 266.
			if (!(Math.abs(y2 - y1) > (Global.screenHeight_ / 4))) {
				boolean l2rscroll = false;
				boolean r2lscroll = false;
				if ((x2 - x1) > (Global.screenHeight_ / 3))
					l2rscroll = true;
				else if ((x1 - x2) > (Global.screenHeight_ / 3))
					r2lscroll = true;
				else
					return isScrolled;

				// Start and end must lie in the same region, checked in header, body, footer
				// order; a fling that crosses regions makes no call and returns false.
				if (adapter.isInHeader(y1) && adapter.isInHeader(y2)) {
					if (l2rscroll) {
						EngineUtils.CallJavaScriptParam(
								page.js_, this.adapter, "onl2rscroll_header");
						isScrolled = true;
					} else if (r2lscroll) {
						EngineUtils.CallJavaScriptParam(
								page.js_, this.adapter, "onr2lscroll_header");
						isScrolled = true;
					} else
						return isScrolled;

				} else if (adapter.isInBody(y1) && adapter.isInBody(y2)) {
					if (l2rscroll) {
						EngineUtils.CallJavaScriptParam(
								page.js_, this.adapter, "onl2rscroll_body");
						isScrolled = true;
					} else if (r2lscroll) {
						EngineUtils.CallJavaScriptParam(
								page.js_, this.adapter, "onr2lscroll_body");
						isScrolled = true;
					} else
						return isScrolled;

				} else if (adapter.isInFooter(y1) && adapter.isInFooter(y2)) {
					if (l2rscroll) {
						EngineUtils.CallJavaScriptParam(
								page.js_, this.adapter, "onl2rscroll_footer");
						isScrolled = true;
					} else if (r2lscroll) {
						EngineUtils.CallJavaScriptParam(
								page.js_, this.adapter, "onr2lscroll_footer");
						isScrolled = true;
					} else
						return isScrolled;
				}
			}
			return isScrolled;
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	/**
	 * Taps are not consumed here; the pop-page subclass overrides this to close the popup.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	

	/**
	 * Receives every event from dispatchTouchEvent, including those in the subclass, which uses it
	 * directly.
	 */
	protected GestureDetector mDetecotor;
}
