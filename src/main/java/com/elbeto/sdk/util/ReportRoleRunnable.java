package com.elbeto.sdk.util;

import com.elbeto.sdk.remote.RoleReportApi;
import com.elbeto.sdk.union.api.RoleInfo;
import com.elbeto.sdk.union.bridge.UserInfo;

public class ReportRoleRunnable implements Runnable {
    final UserInfo userInfo;
    final RoleInfo roleInfo;

    public ReportRoleRunnable(UserInfo userInfo, RoleInfo roleInfo) {
        this.userInfo = userInfo;
        this.roleInfo = roleInfo;
    }

    @Override
    public void run() {
        // All values are read when run() executes, not at construction, so changes made after
        // scheduling are the ones reported.
        String userId = userInfo.getUserId();
        String userName = userInfo.getUserName();
        String roleId = roleInfo.getRoleId();
        String roleName = roleInfo.getRoleName();
        String serverId = roleInfo.getServerId();
        String serverName = roleInfo.getServerName();
        String roleLevel = roleInfo.getRoleLevel();
        String roleLevelExt = roleInfo.getRoleLevelExt();
        String rolePower = roleInfo.getRolePower();
        int type = roleInfo.getType();

        RoleReportApi roleReportApi = new RoleReportApi();
        roleReportApi.reportRole(userId, userName, roleId, roleName, roleLevel,
                serverId, serverName, roleLevelExt, rolePower, type);
        // This is logged only if reportRole returns without throwing.
        SdkLog.logDebug("--reportRoleInfo(type=" + type + ")");
    }
}
