/*
 * Mutable holder for one purchase request that callers fill through setters and pass to the
 * payment screens. Strings start empty rather than null and the two ints start at zero, but the
 * setters copy values straight in with no checks, so a caller can still store null. toString
 * prints only a subset of the fields, for log lines.
 */
package cc.sylerel.framework.bean;

/**
 * 支付参数，价格单位：元
 */
public class AkPayParam {
    /**
     * wapPaymentActivity registers the order for later status checks under this value, so it
     * should be set before the object is handed over.
     */
    private String orderID = "";
    private String cpBill = "";
    private String productId = "";
    private String productName = "";
    private String productDesc = "";
    private String serverId = "";
    private String serverName = "";
    private int roleLevel;
    private String roleId = "";
    private String roleName = "";
    /**
     * Held as a whole number; the class doc gives the unit as yuan, so a price such as 6.5 cannot
     * be represented in this field.
     */
    private int price;
    private String extension = "";

    public String getOrderID() { return orderID; }
    public void setOrderID(String orderID) { this.orderID = orderID; }
    public String getCpBill() { return cpBill; }
    public void setCpBill(String cpBill) { this.cpBill = cpBill; }
    public String getProductId() { return productId; }
    public void setProductId(String productId) { this.productId = productId; }
    public String getProductName() { return productName; }
    public void setProductName(String productName) { this.productName = productName; }
    public String getProductDesc() { return productDesc; }
    public void setProductDesc(String productDesc) { this.productDesc = productDesc; }
    public String getServerId() { return serverId; }
    public void setServerId(String serverId) { this.serverId = serverId; }
    public String getServerName() { return serverName; }
    public void setServerName(String serverName) { this.serverName = serverName; }
    public int getRoleLevel() { return roleLevel; }
    public void setRoleLevel(int roleLevel) { this.roleLevel = roleLevel; }
    public String getRoleId() { return roleId; }
    public void setRoleId(String roleId) { this.roleId = roleId; }
    public String getRoleName() { return roleName; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public int getPrice() { return price; }
    public void setPrice(int price) { this.price = price; }
    public String getExtension() { return extension; }
    public void setExtension(String extension) { this.extension = extension; }

    @Override
    public String toString() {
        // productDesc, serverName, roleLevel and extension are left out, so a logged line shows
        // only the order, product, server, role and price fields.
        return "AkPayParam{orderID=" + orderID + ", cpBill=" + cpBill + ", productId=" + productId
                + ", productName=" + productName + ", serverId=" + serverId + ", roleId=" + roleId
                + ", roleName=" + roleName + ", price=" + price + "}";
    }
}
