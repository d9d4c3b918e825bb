/*
 * Public-field carrier of ids, device details and timestamp; all fields are null until set.
 */
package app.yx3x.com.sdk.service.help;

public class TimeReport {

    public String gameid;
    public String uuid;
    public String mac ;
    public String ip ;
    public String serial;
    public String timestamp;
    public String id ;
    public String uid ;
    public  String promotion_data ;

    public  String vsg_sdk_gs_info ;

}
