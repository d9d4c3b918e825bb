/*
 * Plain holder for role and server data that a game fills in and passes to achievement reporting.
 * It overrides every getter and setter of Yx3xAchievementModel with its own private fields, so
 * code reading through the base type sees the values set here. Setters store values as given with
 * no checks, so a null set into a text field comes back as null.
 */
package app.vsg3.com.talralor.model;

import app.yx3x.com.sdk.model.Yx3xAchievementModel;

public class VsgAchievementModel extends Yx3xAchievementModel{
    /**
     * These defaults apply when a setter is never called. roleId, serverID, serverName, roleCTime
     * and roleLevelMTime start as "0", roleName and openUID start as empty strings, and level and
     * dataType start as 0.
     */
    private  String roleId = "0";
    private  String roleName = "";
    private  String serverID = "0";
    private  String serverName = "0";
    private  String roleCTime = "0";
    private  int level = 0;
    private  String openUID = "";
    private  String roleLevelMTime = "0";
    private  int dataType = 0;

    @Override
    public int getDataType() {
        return dataType;
    }
    @Override
    public  int getLevel() {
        return level;
    }
    @Override
    public  String getOpenUID() {
        return openUID;
    }
    @Override
    public  String getRoleCTime() {
        return roleCTime;
    }
    @Override
    public  String getRoleId() {
        return roleId;
    }
    @Override
    public  String getRoleLevelMTime() {
        return roleLevelMTime;
    }
    @Override
    public  String getRoleName() {
        return roleName;
    }
    @Override
    public  String getServerID() {
        return serverID;
    }
    @Override
    public  String getServerName() {
        return serverName;
    }
    @Override
    public  void setDataType(int dataType) {
        this.dataType = dataType;
    }
    @Override
    public  void setLevel(int level) {
        this.level = level;
    }
    @Override
    public  void setOpenUID(String openUID) {
        this.openUID = openUID;
    }
    @Override
    public  void setRoleCTime(String roleCTime) {
        this.roleCTime = roleCTime;
    }
    @Override
    public  void setRoleId(String roleId) {
        this.roleId = roleId;
    }
    @Override
    public  void setRoleLevelMTime(String roleLevelMTime) {
        this.roleLevelMTime = roleLevelMTime;
    }
    @Override
    public  void setRoleName(String roleName) {
        this.roleName = roleName;
    }
    @Override
    public  void setServerID(String serverID) {
        this.serverID = serverID;
    }
    @Override
    public  void setServerName(String serverName) {
        this.serverName = serverName;
    }
}
