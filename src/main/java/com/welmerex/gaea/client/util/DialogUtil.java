/*
 * Declares an empty utility class with no members.
 */
package com.welmerex.gaea.client.util;

public class DialogUtil {
}
