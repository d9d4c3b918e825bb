/*
 * Records the package name in a static field and starts crash reporting once per process. Built-in
 * defaults for the app id and debug flag are set first. The application's manifest meta-data may
 * replace either value. initCrashReport then runs last with whatever values are left.
 */
package app.yx3x.com.sdk;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.tencent.bugly.yx3x.crashreport.CrashReport;

public class Yx3xApplication  extends Application{

    public static String packageName = "";

    @Override
    public void onCreate() {
        super.onCreate();
        packageName = getPackageName();
        CrashReport.setSdkExtraData(this.getApplicationContext(), "YOUR_BUGLY_APP_ID", "v4.0.0");
        String appId = "YOUR_BUGLY_APP_ID" ;
        boolean isDebug = true ;
        try {
            ApplicationInfo appInfo = this.getPackageManager()
                    .getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);

            // meta-data may override the default app id and debug flag
            Object appidObject  = appInfo.metaData.get("BUGLY_APPID") ;
            appId =  appidObject == null ? appId : String.valueOf(appidObject) ;

            Object isDebugob =  appInfo.metaData.get("BUGLY_ENABLE_DEBUG") ;
            // A missing key keeps debug on. A value that is not a Boolean throws
            // ClassCastException, which the generic catch takes, so debug stays true while any app
            // id already read is kept.
            isDebug  = isDebugob ==  null?true:(Boolean)isDebugob ;

        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();

        }catch (Exception e){
            // This also catches the NullPointerException thrown when the application has no
            // meta-data bundle, so both defaults are used unchanged.
            e.printStackTrace();
        }

        CrashReport.initCrashReport(getApplicationContext(), appId, isDebug);

    }
}
