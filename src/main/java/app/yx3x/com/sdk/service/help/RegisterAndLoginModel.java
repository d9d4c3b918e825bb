/*
 * Public-field carrier for register and login requests with username, password, token and device
 * details; fields start null.
 */
package app.yx3x.com.sdk.service.help;

public class RegisterAndLoginModel {

    public String username;
    public String pwd;
    public String token;
    public String serial;
    public String timestamp ;
    public String gameid ;
    public String uuid ;
    public String mac ;
    public String ip ;

    public  String promotion_data ;

    public  String vsg_sdk_gs_info ;

}
