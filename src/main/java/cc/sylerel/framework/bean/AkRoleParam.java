/*
 * Mutable role record that starts with empty strings and level zero. The two time fields have
 * setters but no getters here, so values written into them cannot be read back through this class.
 */
package cc.sylerel.framework.bean;

/**
 * 角色信息
 */
public class AkRoleParam {
    private String serverId = "";
    private String serverName = "";
    private String roleId = "";
    private String roleName = "";
    /**
     * Plain int with no range check; an unset role reads as level 0.
     */
    private int roleLevel;
    private String roleCreateTime = "";
    private String roleLevelTime = "";

    public String getServerId() { return serverId; }
    public void setServerId(String serverId) { this.serverId = serverId; }
    public String getServerName() { return serverName; }
    public void setServerName(String serverName) { this.serverName = serverName; }
    public String getRoleId() { return roleId; }
    public void setRoleId(String roleId) { this.roleId = roleId; }
    public String getRoleName() { return roleName; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public int getRoleLevel() { return roleLevel; }
    public void setRoleLevel(int roleLevel) { this.roleLevel = roleLevel; }
    public void setRoleCreateTime(String roleCreateTime) { this.roleCreateTime = roleCreateTime; }
    public void setRoleLevelTime(String roleLevelTime) { this.roleLevelTime = roleLevelTime; }
}
