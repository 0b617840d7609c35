/*
 * Holds the current role and server identity as mutable static strings, which start out empty.
 */
package com.welbetec.gaeagame.base.android.constant;

public class NetConstant {
    public static String roleId = "";
    public static String roleName = "";
    public static String serverId = "";
    public static String serverName = "";
}
