/*
 * Mutable role record that Yx3xSDK.achievement passes to the controller. Every field starts with a
 * default, so a field the caller never sets is never null. roleId, serverID, serverName, roleCTime
 * and roleLevelMTime default to "0", roleName and openUID to empty, and level and dataType to 0.
 * Setters store what they are given without checks, null included, which overrides those defaults.
 */
package app.yx3x.com.sdk.model;

public class Yx3xAchievementModel {

    private String roleId = "0";

    private String roleName = "";

    private String serverID = "0";

    private String serverName = "0";

    private String roleCTime = "0";

    private int level = 0;

    private String openUID = "";

    private String roleLevelMTime = "0";

    /**
     * A plain int with no range check anywhere in this class.
     */
    private int dataType = 0;

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getOpenUID() {
        return openUID;
    }

    public void setOpenUID(String openUID) {
        this.openUID = openUID;
    }

    public String getRoleCTime() {
        return roleCTime;
    }

    public void setRoleCTime(String roleCTime) {
        this.roleCTime = roleCTime;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleLevelMTime() {
        return roleLevelMTime;
    }

    public void setRoleLevelMTime(String roleLevelMTime) {
        this.roleLevelMTime = roleLevelMTime;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }
}
