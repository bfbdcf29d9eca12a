/*
 * Acts on the parsed privacy agreement. Inline content is shown as HTML; otherwise, when service
 * content is flagged, the PDF at ProUrl is downloaded; otherwise an alert is shown.
 */
package com.melvitix.mobilebank;

import com.melvitix.util.ProtocolMapCallback;

import java.util.Map;

class PrivacyParseCallback implements ProtocolMapCallback {
	
	final PrivacyFetchCallback parent;
	
	PrivacyParseCallback(PrivacyFetchCallback parent) {
		this.parent = parent;
	}

	@Override
	public void onEmpty() {
		parent.parent.activity.showAlertDialog("未获取到相关协议信息，请稍后再试");
	}

	@Override
	public void onParsed(boolean hasTip, boolean hasTitle, boolean hasSerTipTitle, boolean hasServContent, boolean hasContent, Map<String, String> nodeMap) {
		// Content is checked first, so a reply that has both content and service content opens the
		// HTML page and never downloads the PDF.
		if (hasContent) {
			parent.parent.activity.firstHtmlText = nodeMap.get("ProContent");
			parent.parent.activity.firstTitle = nodeMap.get("ProTitle");
			parent.parent.activity.openFirstHtml();

		} else if (hasServContent) {
			parent.parent.activity.pdfUrl = nodeMap.get("ProUrl");
			parent.parent.activity.startDownPdf();
		} else {
			parent.parent.activity.showAlertDialog("未获取到相关协议信息，请稍后再试");
		}

	}

}
