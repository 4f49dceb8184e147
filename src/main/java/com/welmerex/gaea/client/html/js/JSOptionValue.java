/*
 * Wraps one option for scripts; the option belongs either to a context menu or to a select
 * control. setContextMenuView and setView switch between those modes through isContextMenu, and
 * whichever ran last decides. Setters write the Option first and then update the owner. The
 * context menu is refreshed after disabled, target, onclick, text and value changes, while a
 * select is updated only for disabled, selected and text. With no owner set, values are only
 * stored in the Option.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.customview.Option;
import com.welmerex.gaea.client.html.view.ContextMenuView;
import com.welmerex.gaea.client.html.view.SelectView;
import com.welmerex.gaea.client.html.view.View;

public class JSOptionValue extends JSCtrlValue {
	private static final long serialVersionUID = 6029788070560729604L;
	/**
	 * Set to true by setContextMenuView and reset to false by setView.
	 */
	public boolean isContextMenu = false;
	/**
	 * Starts as a fresh Option, so the getters have an object to read before setOption is called.
	 */
	private Option option_ = new Option();
	private ContextMenuView contextMenuView;
	private SelectView select_;

	public JSOptionValue() {

	}

	public void setOption(Option option) {
		option_ = option;
	}

	public void setContextMenuView(ContextMenuView cmv) {
		isContextMenu = true;
		contextMenuView = cmv;
	}

	@Override
	public void setView(View view) {
		super.setView(view);
		isContextMenu = false;
		select_ = (SelectView) view;
	}

	public boolean jsGet_disabled() {
		return option_.optionDisabled;
	}

	public void jsSet_disabled(boolean disabled) {
		option_.optionDisabled = disabled;
		if (isContextMenu) {
			// isSetDisabled records which owner applied the flag: true for the context menu, false
			// for a select.
			option_.isSetDisabled = true;
			contextMenuView.refreash(option_);
		} else {
			if (select_ != null) {
				option_.isSetDisabled = false;
				// Only a list-style select (lineSize above 1) or a multiple select redraws; a
				// single-line dropdown is not refreshed.
				if (select_.lineSize > 1 || select_.isMultiple) {
					select_.refreshView();
				}
			}
		}
	}

	public String jsGet_target() {
		// The getter compares without regard to case, so a stored "_SELF" is returned as is; any
		// other value, such as "frame1", reads as "_blank".
		if (option_.optionTarget.equalsIgnoreCase("_blank")
				|| option_.optionTarget.equalsIgnoreCase("_self")
				|| option_.optionTarget.equalsIgnoreCase("_parent")
				|| option_.optionTarget.equalsIgnoreCase("_top")) {
			return option_.optionTarget;
		}
		return "_blank";
	}

	public void jsSet_target(String target) {
		if (!"_self".equals(target) && !"_parent".equals(target)
				&& !"_top".equals(target)) {
			target = "_blank";
		}
		option_.optionTarget = target;
		if (isContextMenu) {
			contextMenuView.refreash(option_);
		}
	}

	public String jsGet_id() {
		return option_.optionId;
	}

	public void jsSet_id(String id) {
		option_.optionId = id;
	}

	/**
	 * Asks the current owner for the option's position, and falls back to the stored index when
	 * neither owner is set.
	 */
	public int jsGet_index() {
		if (isContextMenu) {
			return contextMenuView.getIndex(option_);
		} else if (select_ != null) {
			return select_.getIndex(option_);
		}
		return option_.index;
	}

	public boolean jsGet_selected() {
		return option_.optionSelected;
	}

	public void jsSet_selected(boolean selected) {
		if (!isContextMenu) {
			// On a single-line select only selecting has an effect: true sets the selected index,
			// and false is ignored, so the option stays selected. For a list or multiple select,
			// or with no select, the flag is stored and, if a select is set, passed on with its
			// value. Context-menu options ignore this setter.
			if (select_ != null && select_.lineSize <= 1) {
				if (selected) {
					option_.optionSelected = selected;
					select_.setSelectedIndex(select_.getIndex(option_));
				}
			} else {
				option_.optionSelected = selected;
				if (select_ != null) {
					select_.setSelectedIndex(select_.getIndex(option_),
							selected);
				}
			}
		}
	}

	public String jsGet_onclick() {
		return option_.optionOnClick;
	}

	public void jsSet_onclick(String onclick) {
		option_.optionOnClick = onclick;
		if (isContextMenu) {
			contextMenuView.refreash(option_);
		}
	}

	public String jsGet_text() {
		return option_.optionText;
	}

	public void jsSet_text(String text) {
		option_.optionText = text;
		if (isContextMenu) {
			contextMenuView.refreash(option_);
		} else {
			if (select_ != null) {
				// Hands only the new text to the select, not the Option itself.
				select_.setOption(option_.optionText);
			}
		}
	}

	public String jsGet_value() {
		return option_.optionValue;
	}

	public void jsSet_value(String value) {
		option_.optionValue = value;
		if (isContextMenu) {
			contextMenuView.refreash(option_);
		}
	}

	public String jsGet_objName() {
		return "option";
	}

	@Override
	public String getClassName() {
		return "Option";
	}

	public Option getView() {
		return option_;

	}

	@Override
	public Object jsGet_style() {
		return super.jsGet_style();

	}
}
