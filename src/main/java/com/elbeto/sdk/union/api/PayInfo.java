/*
 * A mutable bean for one purchase. The game fills the order fields, and SdkCore.pay sends some of
 * them to the server when creating an order. On success, pay writes the server's pay data, ext and
 * flag back into this same object. The flag then decides which pay plug-in handles the order. The
 * same instance is later handed to the chosen pay path.
 */
package com.elbeto.sdk.union.api;

/**
 * 游戏传入的支付信息，创建订单后补充服务器返回的支付数据、ext与flag
 */
public class PayInfo {
    /**
     * Passed unchanged to createPayOrder; no range check is made here.
     */
    private int price;
    private String orderId;
    private String productName;
    private String serverId;
    /**
     * serverName and roleLevel are kept here but are not among the arguments SdkCore.pay sends to
     * createPayOrder.
     */
    private String serverName;
    private String roleId;
    private String roleName;
    private String roleLevel;
    /**
     * The game's value is sent with the order and then replaced by the ext the server returns.
     */
    private String ext;
    /**
     * Null until the server has created the order.
     */
    private String serverPayData;
    /**
     * Null or empty means native pay; otherwise it must be a fully qualified class name with a
     * no-argument constructor.
     */
    private String flagMsg;

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getServerPayData() {
        return serverPayData;
    }

    public void setServerPayData(String serverPayData) {
        this.serverPayData = serverPayData;
    }

    public String getFlagMsg() {
        return flagMsg;
    }

    public void setFlagMsg(String flagMsg) {
        this.flagMsg = flagMsg;
    }
}
