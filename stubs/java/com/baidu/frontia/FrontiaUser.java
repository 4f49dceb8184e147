// Stand-in for the Baidu Frontia SDK (sign-in and share: never authorised): a signed-in account.
// Since no sign-in succeeds, none is ever made by the stand-in.
package com.baidu.frontia;

public class FrontiaUser {

	private FrontiaUser() {
	}
}
