// Stand-in for the Baidu Frontia SDK (sign-in and share: never authorised): callbacks of a share.
package com.baidu.frontia.api;

public interface FrontiaSocialShareListener {
	void onFailure(int errorCode, String errorMessage);
}
