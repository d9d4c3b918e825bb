/*
 * Public-field carrier for a login request with account type, password, SMS code, device and
 * promotion details; every field is null until assigned.
 */
package app.yx3x.com.sdk.service.help;

public class PhoneLogin {
    public String account_type; //登录方式
    public String gameid;
    public String username;
    public String npwd;//用户密码
    public String vcode;//短信验证码
    public String serial;
    public String timestamp;
    public String uuid ;
    public String mac ;
    public String ip ;

    public  String promotion_data ;

    public  String vsg_sdk_gs_info ;

}
