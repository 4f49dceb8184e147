package com.welmerex.gaea.client.core.event;

/**
 * The reply to an application update query, as handed to LogicManagerModule.parseAppUpdateRsp.
 */
public class AppUpdateRsp {
}
