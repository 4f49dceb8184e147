// Stand-in for the Baidu Frontia SDK (sign-in and share: never authorised): callbacks of a sign-in.
package com.baidu.frontia.api;

public interface FrontiaAuthorizationListener {

	interface AuthorizationListener {
		void onFailure(int errorCode, String errorMessage);
	}
}
