package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.model.Element;

/**
 * Block view for a p element (tag 21), including the one added to a page that has no menubar.
 * Its children are laid out in rows like those of any other block.
 */
public class ParagraphView extends BlockView {

	public ParagraphView(Element pElem) {
		super(pElem);
	}
}
