/*
 * Exposes an HtmlDocument to Rhino scripts as the document object: Rhino maps the jsGet_, jsSet_
 * and jsFunction_ members to script properties and functions. setDocument must run first, since it
 * stores the document that every title and lookup call reads through getPage(), and it builds the
 * cache object bound to that page. getElementById, getElementsByName and getElementsByTagName each
 * pass every View they find through getJSControlByView. That method picks a script class by tag
 * type and binds the view to a freshly created instance. release drops the cache when the document
 * object is discarded.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.customview.Option;
import com.welmerex.gaea.client.html.customview.Photo;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.html.model.HtmlDocument;
import com.welmerex.gaea.client.html.view.AutoCompleteTextView;
import com.welmerex.gaea.client.html.view.ButtonView;
import com.welmerex.gaea.client.html.view.CameraView;
import com.welmerex.gaea.client.html.view.CheckBoxView;
import com.welmerex.gaea.client.html.view.DateView;
import com.welmerex.gaea.client.html.view.DecodeView;
import com.welmerex.gaea.client.html.view.HiddenView;
import com.welmerex.gaea.client.html.view.InputFileView;
import com.welmerex.gaea.client.html.view.InputTextView;
import com.welmerex.gaea.client.html.view.RadioButtonView;
import com.welmerex.gaea.client.html.view.TimeView;
import com.welmerex.gaea.client.html.view.View;

import java.util.ArrayList;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class JSDocumentValue extends ScriptableObject {

	private static final long serialVersionUID = -8107877883973272840L;
	private String body;
	private String cookie;
	private String url;
	/**
	 * Cache object created by setDocument for the current page; null before the first non-null
	 * setDocument and again after release.
	 */
	private JSCacheValue cache_;
	private HtmlDocument document_;

	public String jsGet_body() {
		return body;
	}

	public String jsGet_cookie() {
		return cookie;
	}

	/**
	 * The title is not stored here: reading and writing document.title goes through the page's
	 * name, so a script that sets the title renames the HtmlPage itself.
	 */
	public String jsGet_title() {
		return document_.getPage().getName();
	}

	public void jsSet_title(String titleName) {
		document_.getPage().setName(titleName);
	}

	public String jsGet_url() {
		return url;
	}

	public Object jsGet_cache() {
		return cache_;
	}

	public String jsGet_objName() {
		return "document";
	}

	/**
	 * A null document is ignored, leaving any earlier document and cache in place. Otherwise the
	 * cache is built through the current Rhino context in the parent scope, so JSCacheValue must
	 * already be defined there, and the calling thread must have entered a context.
	 */
	public void setDocument(HtmlDocument document_, Scriptable parent) {
		if (null != document_) {
			this.document_ = document_;
			cache_ = (JSCacheValue) Context.getCurrentContext().newObject(
					parent, "JSCacheValue");
			cache_.setValue(this.document_.getPage());

		}

	}

	// js获取控件
	public Object jsFunction_getElementById(String id) {
		// Returns null to the script when the page is missing, no view has the id, or the view's
		// tag type has no wrapper. Each call builds a new wrapper, so two lookups of the same id
		// give two distinct script objects bound to the same view.
		HtmlPage page = document_.getPage();
		Scriptable cnv = null;

		if (null == page) {
			cnv = null;
		} else {
			View view = page.getElementById(id);
			cnv = getJSControlByView(page, view);
		}

		return cnv;
	}

	// Wraps a view in the script object matching its tag type
	private Scriptable getJSControlByView(HtmlPage page, View view) {
		// A null view yields null at once. Each case creates the wrapper through the page's script
		// context in its global scope, so every class name used below must be registered there,
		// then calls setView so the script object works on this view. A tag type with no case, or
		// an input or object tag whose view class matches none of the tests, leaves the switch and
		// returns null.
		Scriptable jsControl = null;
		if (view == null) {
			return jsControl;
		}
		int tagId = view.getTagType();
		switch (tagId) {
		case HtmlConst.TAG_BODY:
			// The body wrapper receives the view twice: as a constructor argument and again
			// through setView.
			JSCtrlValue bodyObj = (JSCtrlValue) page.js_.getContext()
					.newObject(page.js_.getGlobalObj(), "JSBodyValue",
							new Object[] { view });
			bodyObj.setView(view);
			jsControl = bodyObj;
			return jsControl;
		case HtmlConst.TAG_TD:
			if (view instanceof View) {
				JSTableCellValue tableCellObj = (JSTableCellValue) page.js_
						.getContext().newObject(page.js_.getGlobalObj(),
								"TableCell");
				tableCellObj.setView(view);
				jsControl = tableCellObj;
				return jsControl;
			}
			break;
		case HtmlConst.TAG_TR:
			if (view instanceof View) {
				JSTableRowValue tableRowObj = (JSTableRowValue) page.js_
						.getContext().newObject(page.js_.getGlobalObj(),
								"TableRow");
				tableRowObj.setView(view);
				jsControl = tableRowObj;
				return jsControl;
			}
			break;
		case HtmlConst.TAG_INPUT:
			// Input tags are split by the view's Java class, tested in this order; the first
			// instanceof that matches wins, so a view class that extends two listed types gets the
			// earlier wrapper. A ButtonView here yields the same JSButtonValue as TAG_BUTTON
			// below.
			if (view instanceof InputTextView) {
				JSCtrlValue inputTextObj = (JSCtrlValue) page.js_.getContext()
						.newObject(page.js_.getGlobalObj(), "JSInputTextValue");// JSInputTextValue
				inputTextObj.setView(view);
				jsControl = inputTextObj;
				return jsControl;
			} else if (view instanceof ButtonView) {
				JSCtrlValue value = (JSCtrlValue) page.js_.getContext()
						.newObject(page.js_.getGlobalObj(), "JSButtonValue");
				jsControl = value;
				value.setView(view);
				return jsControl;
			} else if (view instanceof RadioButtonView) {
				JSCtrlValue radioButtonObj = (JSCtrlValue) page.js_
						.getContext().newObject(page.js_.getGlobalObj(),
								"JSRadioButtonValue");// JSRadioButtonValue
				radioButtonObj.setView(view);
				jsControl = radioButtonObj;
				return jsControl;
			} else if (view instanceof CheckBoxView) {
				JSCtrlValue checkBoxObj = (JSCtrlValue) page.js_.getContext()
						.newObject(page.js_.getGlobalObj(), "JSCheckBoxValue");
				checkBoxObj.setView(view);
				jsControl = checkBoxObj;
				return jsControl;
			} else if (view instanceof HiddenView) {
				JSCtrlValue hiddenObj = (JSCtrlValue) page.js_.getContext()
						.newObject(page.js_.getGlobalObj(), "JSHiddenValue");
				hiddenObj.setView(view);
				jsControl = hiddenObj;
				return jsControl;
			} else if (view instanceof CameraView) {
				JSCtrlValue cameraObj = (JSCtrlValue) page.js_.getContext()
						.newObject(page.js_.getGlobalObj(), "JSCameraValue");
				cameraObj.setView(view);
				jsControl = cameraObj;
				return jsControl;
			} else if (view instanceof InputFileView) {
				JSCtrlValue fileObj = (JSCtrlValue) page.js_.getContext()
						.newObject(page.js_.getGlobalObj(), "JSInputFileValue");
				fileObj.setView(view);
				jsControl = fileObj;
				return jsControl;
			} else if (view instanceof AutoCompleteTextView) {
				JSCtrlValue autoCompleteTextObj = (JSCtrlValue) page.js_
						.getContext().newObject(page.js_.getGlobalObj(),
								"JSAutocompleteTextValue");
				autoCompleteTextObj.setView(view);
				jsControl = autoCompleteTextObj;
				return jsControl;
			}else if (view instanceof DecodeView) {
				JSCtrlValue browserObj = (JSCtrlValue) page.js_.getContext()
						.newObject(page.js_.getGlobalObj(), "Decode");
				browserObj.setView(view);
				jsControl = browserObj;
				return jsControl;
			}
			break;
		case HtmlConst.TAG_OBJECT:
			// Object tags map only date and time views; any other view under this tag returns
			// null.
			if (view instanceof DateView) {
				JSCtrlValue dateObj = (JSCtrlValue) page.js_.getContext()
						.newObject(page.js_.getGlobalObj(), "JSDateViewValue");
				dateObj.setView(view);
				jsControl = dateObj;
				return jsControl;
			} else if (view instanceof TimeView) {
				JSCtrlValue timeObj = (JSCtrlValue) page.js_.getContext()
						.newObject(page.js_.getGlobalObj(), "JSTimeValue");
				timeObj.setView(view);
				jsControl = timeObj;
				return jsControl;
			}
			break;
		case HtmlConst.TAG_SELECT:
			JSCtrlValue selectObj = (JSCtrlValue) page.js_.getContext()
					.newObject(page.js_.getGlobalObj(), "JSSelectValue");
			selectObj.setView(view);
			jsControl = selectObj;
			return jsControl;
		case HtmlConst.TAG_TEXTAREA:
			JSCtrlValue textAreaObj = (JSCtrlValue) page.js_.getContext()
					.newObject(page.js_.getGlobalObj(), "JSTextAreaValue");
			textAreaObj.setView(view);
			jsControl = textAreaObj;
			return jsControl;
		case HtmlConst.TAG_TEXT:
			JSCtrlValue txtObj = (JSCtrlValue) page.js_.getContext()
					.newObject(page.js_.getGlobalObj(), "JSAnchorValue");
			txtObj.setView(view);
			jsControl = txtObj;
			return jsControl;
		case HtmlConst.TAG_FORM:
			JSCtrlValue formObj = (JSCtrlValue) page.js_.getContext()
					.newObject(page.js_.getGlobalObj(), "JSFormValue");
			formObj.setView(view);
			jsControl = formObj;
			return jsControl;
		case HtmlConst.TAG_BUTTON:
			JSCtrlValue buttonObj = (JSCtrlValue) page.js_.getContext().newObject(
					page.js_.getGlobalObj(), "JSButtonValue");
			buttonObj.setView(view);
			jsControl = buttonObj;
			return jsControl;
		case HtmlConst.TAG_LISTITEM:
			JSCtrlValue listItemObj = (JSCtrlValue) page.js_.getContext()
					.newObject(page.js_.getGlobalObj(), "JSListItemValue");
			listItemObj.setView(view);
			jsControl = listItemObj;
			return jsControl;
		case HtmlConst.TAG_CANVAS:
			JSCtrlValue canvasObj = (JSCtrlValue) page.js_.getContext()
					.newObject(page.js_.getGlobalObj(), "JSCanvasValue");
			canvasObj.setView(view);
			jsControl = canvasObj;
			return jsControl;
		case HtmlConst.TAG_IMAGE:
			JSCtrlValue imgObj = (JSCtrlValue) page.js_.getContext()
					.newObject(page.js_.getGlobalObj(), "JSImgValue");
			imgObj.setView(view);
			jsControl = imgObj;
			return jsControl;
		case HtmlConst.TAG_DIV:
			JSCtrlValue divObj = (JSCtrlValue) page.js_.getContext()
					.newObject(page.js_.getGlobalObj(), "JSDivValue");
			divObj.setView(view);
			// Div, hdiv and the sliding container and item wrappers are also handed the page
			// through setValue, in addition to the view.
			divObj.setValue(page);
			jsControl = divObj;
			return jsControl;
		case HtmlConst.TAG_HDIV:
			JSCtrlValue hdivObj = (JSCtrlValue) page.js_.getContext()
					.newObject(page.js_.getGlobalObj(), "JSHdivValue");
			hdivObj.setView(view);
			hdivObj.setValue(page);
			jsControl = hdivObj;
			return jsControl;
		case HtmlConst.TAG_MARQUEE:
			JSCtrlValue marqueeObj = (JSCtrlValue) page.js_.getContext()
					.newObject(page.js_.getGlobalObj(), "JSMarqueeValue");
			marqueeObj.setView(view);
			jsControl = marqueeObj;
			return jsControl;
		case HtmlConst.TAG_TABLE:
			JSTableValue tableObj = (JSTableValue) page.js_.getContext()
					.newObject(page.js_.getGlobalObj(), "JSTableValue");
			tableObj.setView(view);
			jsControl = tableObj;
			return jsControl;
		case HtmlConst.TAG_GPS:
			// The Gps object is created without setView, so it is not bound to the view that was
			// found.
			jsControl = page.js_.getContext().newObject(
					page.js_.getGlobalObj(), "Gps");
			return jsControl;
		case HtmlConst.TAG_COLLAPSE:
			JSCtrlValue collapseObj = (JSCtrlValue) page.js_.getContext()
					.newObject(page.js_.getGlobalObj(), "JSCollapseValue");
			collapseObj.setView(view);
			jsControl = collapseObj;
			return jsControl;
		case HtmlConst.TAG_FILESET:
			JSCtrlValue fileSetObj = (JSCtrlValue) page.js_.getContext()
					.newObject(page.js_.getGlobalObj(), "JSFileSetValue");
			fileSetObj.setView(view);
			jsControl = fileSetObj;
			return jsControl;
		case HtmlConst.TAG_TREE:
			JSCtrlValue treeObj = (JSCtrlValue) page.js_.getContext()
					.newObject(page.js_.getGlobalObj(), "JSTreeValue");
			treeObj.setView(view);
			jsControl = treeObj;
			return jsControl;
		case HtmlConst.TAG_TABHOST:
			JSCtrlValue tabObj = (JSCtrlValue) page.js_.getContext()
					.newObject(page.js_.getGlobalObj(), "JSTabValue");
			tabObj.setView(view);
			jsControl = tabObj;
			return jsControl;
		case HtmlConst.TAG_TREEMENU:
			JSCtrlValue treeMenuObj = (JSCtrlValue) page.js_.getContext()
					.newObject(page.js_.getGlobalObj(), "JSTreeMenuValue");
			treeMenuObj.setView(view);
			jsControl = treeMenuObj;
			return jsControl;
		case HtmlConst.TAG_HANDSIGN:
			JSCtrlValue handSignObj = (JSCtrlValue) page.js_.getContext()
					.newObject(page.js_.getGlobalObj(), "JSHandSignValue");
			handSignObj.setView(view);
			jsControl = handSignObj;
			return jsControl;
		case HtmlConst.TAG_LIST:
			JSListViewValue jsListView = (JSListViewValue) page.js_
					.getContext().newObject(page.js_.getGlobalObj(),
							"JSListViewValue");
			JSListDataProviderValue jsListDataProvider = (JSListDataProviderValue) page.js_
					.getContext().newObject(page.js_.getGlobalObj(),
							"JSListDataProviderValue");
			// A list view gets its own newly created data provider on every lookup, so two
			// wrappers of the same list do not share a provider.
			jsListView.setView(view);
			jsListView.setDataProviderValue(jsListDataProvider);
			jsControl = jsListView;
			return jsControl;
		case HtmlConst.TAG_CONTEXTMENU:
			JSCtrlValue jsContextMenuView = (JSCtrlValue) page.js_.getContext()
					.newObject(page.js_.getGlobalObj(), "JSContextmenuValue");
			jsContextMenuView.setView(view);
			jsControl = jsContextMenuView;
			return jsControl;
		case HtmlConst.TAG_PHOTOUPLOAD:
			JSPhotoUploadValue jsPhotoUploadView = (JSPhotoUploadValue) page.js_
					.getContext().newObject(page.js_.getGlobalObj(),
							"JSPhotoUploadValue");
			jsPhotoUploadView.setView(view);
			jsControl = jsPhotoUploadView;
			return jsControl;
		case HtmlConst.TAG_EMBEDUPLOAD:
			JSEmbedUploadValue jsEmbedUploadView = (JSEmbedUploadValue) page.js_
					.getContext().newObject(page.js_.getGlobalObj(),
							"JSEmbedUploadValue");
			jsEmbedUploadView.setView(view);
			jsControl = jsEmbedUploadView;
			return jsControl;
		case HtmlConst.TAG_BROWSER:
			JSBrowserValue browserObj = (JSBrowserValue) page.js_.getContext()
					.newObject(page.js_.getGlobalObj(), "JSBrowserValue");
			browserObj.setView(view);
			// The browser wrapper also keeps the page, through setHtmlpage.
			browserObj.setHtmlpage(page);
			jsControl = browserObj;
			return jsControl;
		case HtmlConst.TAG_ALBUM:
			JSAlbumValue albumObj = (JSAlbumValue) page.js_.getContext()
					.newObject(page.js_.getGlobalObj(), "JSAlbumValue");
			albumObj.setView(view);
			jsControl = albumObj;
			return jsControl;
		case HtmlConst.TAG_GMAP:
			JSCtrlValue jsGmapView = (JSCtrlValue) page.js_.getContext()
					.newObject(page.js_.getGlobalObj(), "JSGmapValue");
			jsGmapView.setView(view);
			jsControl = jsGmapView;
			return jsControl;
		case HtmlConst.TAG_SLIDINGCONTAINER:
			JSCtrlValue slidingContainerObj = (JSCtrlValue) page.js_
					.getContext().newObject(page.js_.getGlobalObj(),
							"JSSlidingContainerValue");// JSSlidingContainerValue
			slidingContainerObj.setView(view);
			slidingContainerObj.setValue(page);
			jsControl = slidingContainerObj;
			return jsControl;

		case HtmlConst.TAG_SLIDINGITEM:
			JSCtrlValue slidingItemObj = (JSCtrlValue) page.js_.getContext()
					.newObject(page.js_.getGlobalObj(),
							"JSSlidingItemValue");
			slidingItemObj.setView(view);
			slidingItemObj.setValue(page);
			jsControl = slidingItemObj;
			return jsControl;
		}
		return jsControl;
	}

	public Object jsFunction_getElementsByName(String name) {
		// Both branches return a script array, which is empty when nothing matches. Views whose
		// tag has no wrapper are skipped, so the array can be shorter than the match list: three
		// named views, one of them an object tag holding neither a date nor a time view, give a
		// length of two.
		HtmlPage page = document_.getPage();
		ArrayList<View> list = page.getElementsByName(name);
		ArrayList<Scriptable> results = new ArrayList<Scriptable>(0);
		Scriptable cnv = null;

		if (null == list || list.size() == 0) {
			cnv = page.js_.getContext().newArray(
					page.js_.getGlobalObj(), results.toArray());

		} else {
			int size = list.size();
			for (int i = 0; i < size; i++) {
				View view = list.get(i);
				Scriptable obj = getJSControlByView(page, view);
				if (null != obj) {
					results.add(obj);
				}
			}
			cnv = page.js_.getContext().newArray(
					page.js_.getGlobalObj(), results.toArray());

		}
		return cnv;
	}

	public Object jsFunction_getElementsByTagName(String tagName) {
		HtmlPage page = document_.getPage();
		// The tag name is passed to the page unchanged; matching and case handling are left to
		// HtmlPage.getElmentsByTagName. The result is built as in getElementsByName: an empty
		// array when nothing matches, and unmapped views are dropped.
		ArrayList<View> list = page.getElmentsByTagName(tagName);

		ArrayList<Scriptable> results = new ArrayList<Scriptable>(0);
		Scriptable cnv = null;
		if (null == list || list.size() <= 0) {
			cnv = page.js_.getContext().newArray(page.js_.getGlobalObj(),
					results.toArray());

		} else {
			int size = list.size();
			for (int i = 0; i < size; i++) {
				View view = list.get(i);
				Scriptable obj = getJSControlByView(page, view);
				if (null != obj) {
					results.add(obj);
				}
			}
			cnv = page.js_.getContext().newArray(page.js_.getGlobalObj(),
					results.toArray());

		}
		return cnv;
	}

	public Object jsFunction_createElement(String tagName) {
		HtmlPage page = document_.getPage();

		Object obj = null;

		// Lowercasing makes the match case-insensitive, so "Option" and "OPTION" both create an
		// option.
		tagName = tagName.toLowerCase();
		// Only option and photo produce an object; each pairs a new Java model with a script
		// wrapper created through the shared JScript context in the page's scope. For every other
		// name obj stays null and the script receives null.
		if (tagName.equals("option")) {
			Option optObj = new Option();
			JSOptionValue optionObj = (JSOptionValue) JScript.js_context_
					.newObject(page.js_.glob_, "Option");
			optionObj.setOption(optObj);
			obj = optionObj;
		} else if (tagName.equals("photo")) {
			Photo photoObj = new Photo();
			JSPhotoValue jsPhoto = (JSPhotoValue) JScript.js_context_
					.newObject(page.js_.glob_, "Photo");
			jsPhoto.setOption(photoObj);
			obj = jsPhoto;
		} else if (tagName.equals("button")) {

		} else if (tagName.equals("input")) {

		} else if (tagName.equals("select")) {

		} else if (tagName.equals("form")) {

		} else if (tagName.equals("textarea")) {

		} else if (tagName.equals("canvas")) {

		} else if (tagName.equals("image")) {

		} else if (tagName.equals("label")) {

		} else {

		}

		return obj;

	}

	/**
	 * Java-side accessor; it is null until setDocument receives a non-null document.
	 */
	public HtmlDocument getDocument() {
		return document_;
	}

	/**
	 * Rhino needs this no-argument constructor to build the object; the document is bound later
	 * through setDocument.
	 */
	public JSDocumentValue() {
	}

	@Override
	public String getClassName() {
		return "JSDocumentValue";
	}

	@Override
	public String toString() {
		return "document";
	}
	
	// 归放对象，释放控件
	public void release(){
		 // A second call finds cache_ null and does nothing; afterwards jsGet_cache returns null
		 // until setDocument runs again with a document.
		 if(cache_ !=null){
			 cache_.release();
		 }
		 cache_ = null;
	}
	
	
}
