/*
 * Static helpers that read device and app facts: the first non-loopback IPv4 address, the wlan0
 * hardware address, a manifest meta-data value, the build serial, the Android ID setting, a UUID
 * built from build fields and the serial, whether an active network is available, and the current
 * time in whole seconds. The methods hold no state and do not call one another, so each one reads
 * the platform again on every call.
 */
package app.core.com;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Date;
import java.util.Enumeration;
import java.util.UUID;

public class DeviceUtils {
    /**
     * Walks the interfaces and their addresses in the order the platform lists them and returns
     * the first IPv4 address that is not loopback. On a device with more than one network, that
     * order decides which address wins. Any exception, or no match, gives an empty string.
     */
    public static String getLocalIp() {
        try {
            Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (Exception ex) {
        }
        return "";
    }

    /**
     * Formats the hardware address of every interface but keeps only the one named wlan0. The
     * result is null if there is no such interface, if its address is empty, or if listing the
     * interfaces throws SocketException.
     */
    public static String getMacAddress(Context context) {
        String wlanMac = null;
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaces.hasMoreElements()) {
                NetworkInterface nif = networkInterfaces.nextElement();
                byte[] hardwareAddress = nif.getHardwareAddress();
                if (hardwareAddress != null && hardwareAddress.length != 0) {
                    StringBuilder buf = new StringBuilder();
                    for (byte aHardwareAddress : hardwareAddress) {
                        // Each byte becomes two uppercase hex digits and a colon. For example,
                        // bytes 0x0A and 0x1B give "0A:1B:", and the trailing colon is removed
                        // below.
                        buf.append(String.format("%02X:", aHardwareAddress));
                    }
                    if (buf.length() > 0) {
                        buf.deleteCharAt(buf.length() - 1);
                    }
                    String mac = buf.toString();
                    if (nif.getName().equals("wlan0")) {
                        wlanMac = mac;
                    }
                }
            }

        } catch (SocketException e) {
            e.printStackTrace();
        }

        return wlanMac;
    }

    /**
     * Returns the manifest meta-data value for name as text. An absent key yields the four-letter
     * string "null" through String.valueOf. An empty string comes back only when the package
     * lookup throws NameNotFoundException.
     */
    public static String getMetaData(Context context, String name) {
        String result = "";
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            result = String.valueOf(info.metaData.get(name));
        } catch (PackageManager.NameNotFoundException e) {
        }
        return result;
    }

    public static String getSerial() {
        return Build.SERIAL;
    }

    public static String getAndroidId(Context context) {
        return Settings.System.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Builds a nine-character string: "35" followed by the last digit of the length of each of
     * seven Build fields, so a BOARD of length 12 contributes 2. That string's hashCode fills the
     * high 64 bits of a UUID and the serial's hashCode fills the low 64 bits, each int
     * sign-extended to a long. The same build fields and serial therefore always give the same
     * 36-character UUID string.
     */
    public static String getDeviceId() {
        String m_szDevIDShort = "35" +
                (Build.BOARD.length() % 10) +
                (Build.BRAND.length() % 10) +
                (Build.CPU_ABI.length() % 10) +
                (Build.DEVICE.length() % 10) +
                (Build.MANUFACTURER.length() % 10) +
                (Build.MODEL.length() % 10) +
                (Build.PRODUCT.length() % 10);

        String serial = null;
        String m_szDevIDShort2 = null;
        // The serial is read by reflection on the static field. If that step fails for any reason,
        // the hash of the literal word "serial" takes its place, so an ID is still returned.
        try {
            serial = Build.class.getField("SERIAL").get(null).toString();
            m_szDevIDShort2 = new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        } catch (Exception e) {
            m_szDevIDShort2 = new UUID(m_szDevIDShort.hashCode(), "serial".hashCode()).toString();
        }

        return m_szDevIDShort2;
    }

    /**
     * Returns false for a null context or when there is no active network; otherwise it returns
     * what isAvailable reports for the active network.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    public static long currentTimeSeconds() {
        Date date = new Date();
        // Integer division drops the milliseconds, so 12345 ms becomes 12 s.
        return (date.getTime() / 1000L);
    }
}
