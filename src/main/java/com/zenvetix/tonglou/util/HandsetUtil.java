/*
 * Answers questions about the device's connectivity and storage: whether any network is active,
 * whether the active connection goes through a WAP-style APN, whether Wi-Fi is connected, and
 * which HTTP proxy to use. getCurrentProxy ties these together. It calls isWapConnection, which
 * reads the preferred APN id and then that APN's row, and it excludes Wi-Fi. It then picks a
 * host:port string from the SIM operator code, splits it and builds a Proxy. The lookup methods
 * swallow exceptions and fall back to false or null, so on failure callers see "not connected" or
 * "no proxy" rather than an error.
 */
package com.zenvetix.tonglou.util;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.net.InetSocketAddress;
import java.net.Proxy;

/**
 * 手机设备工具类
 */
public final class HandsetUtil {
    /**
     * 所有APN列表URI
     */
    protected static final Uri URI_APN_TABLE = Uri.parse("content://telephony/carriers");
    /**
     * 当前正在使用的APN接入点
     */
    protected static final Uri URI_APN_PREFER = Uri.parse("content://telephony/carriers/preferapn");

    /**
     * 检测当的网络（WIFI、2G、3G）是否可用
     * 
     * @param context
     *            上下文信息
     * @return
     */
    public static boolean isNetworkAvailable(Context context) {
        // Only the presence of active network info is checked, not whether it reports itself
        // connected.
        boolean available = false;
        try {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info != null) {
                available = true;
            }

        } catch (Exception e) {
            // Any failure, such as the system service being unavailable, leaves the result false.
            e.printStackTrace();
        }

        return available;
    }

    /**
     * 当前网络是WAP接入
     * 
     * @param context
     *            上下文信息
     * @return
     * <li>WIFI接入不受影响</li>
     * <li>2G \ 3G 接入，并且接入方式为wap的为true</li>
     */
    public static boolean isWapConnection(Context context) {
        try {
            ConnectivityManager conn = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = conn.getActiveNetworkInfo();// 获取活动网络连接信息
            // Requires an active network that is available and connected and whose type is 0; any
            // other type, Wi-Fi included, returns false without touching the APN tables.
            if (info != null && info.isAvailable() && info.isConnected() && info.getType() == 0) {
                // 当前为2G、3G网络
                return isPreferredApnWap(context, info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 判断当前网络是否为WIFI
     * 
     * @param context
     * @return
     */
    public static boolean isWiFiConnected(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // Asks for the Wi-Fi network's info directly, so this reports Wi-Fi connected even
            // when another network is the active one.
            if ((networkInfo != null) && (networkInfo.isConnected()))
                return true;
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 判断当前是否是WAP接入
     * 
     * @return
     *         <li>true彩信接入
     *         <li>false非彩信接入
     */
    private static boolean isPreferredApnWap(Context context, NetworkInfo currentInfo) {
        // Without a preferred APN id there is no row to look up, so the connection is not treated
        // as WAP.
        String id = getSelectedApnId(context);
        if (id == null) {
            return false;
        }
        String selection = "_id=?";
        String[] selectionArgs = new String[] { id };
        Cursor cr = null;
        try {
            // Looks up the APN row whose _id matches, reading its proxy and apn columns.
            cr = context.getContentResolver().query(URI_APN_TABLE, null, selection, selectionArgs,
                    null);
            if (cr.moveToFirst()) {
                int index = cr.getColumnIndex("proxy");
                String prxoyHost = cr.getString(index);

                index = cr.getColumnIndex("apn");
                String type = cr.getString(index);

                // If the active network's extra info names an APN other than the stored apn value,
                // the answer is whether that name contains "WAP" in any case, e.g. "mywap" gives
                // true and "mynet" false. If the name is blank or equals the stored value, a
                // non-blank proxy column marks the APN as WAP.
                String currentType = currentInfo.getExtraInfo();
                if (currentType != null && !"".equals(currentType.trim())
                        && !currentType.equalsIgnoreCase(type)) {
                    return currentType.toUpperCase().contains("WAP");
                }

                if (prxoyHost != null && !"".equals(prxoyHost.trim())) {
                    return true;
                }
            }
        } catch (Exception e) {

        } finally {
            // The cursor is closed on every path, including the early returns inside the try.
            if (cr != null) {
                cr.close();
            }
        }
        return false;
    }

    /**
     * 获得用户当的APN
     * 
     * @param context
     *            上下文
     * @return 当的APN
     */
    public static String getSelectedApnId(Context context) {
        Cursor c = null;
        // 获取APN
        try {
            // Reads the first row of the preferred-APN view; a null cursor, an empty result or a
            // missing column all end in the catch and give null.
            c = context.getContentResolver().query(URI_APN_PREFER, null, null, null, null);
            c.moveToFirst();
            int i = c.getColumnIndex("_id");
            return c.getString(i);
        } catch (Throwable e) {

        } finally {
            if (c != null) {
                c.close();
            }
        }

        return null;
    }

    /**
     * 根据用户的当前接入点，返回用户可用的代理服务器
     * 
     * @param c
     * @return
     */
    public static String getWapProxy(Context c) {
        // The proxy is chosen from the SIM operator code alone, not from the APN's proxy column;
        // an unlisted code or a missing SIM leaves it null.
        String proxyStr = null;
        try {
            // getSimOperator throws for an absent or short code, and the empty catch turns that
            // into a null result.
            String simOperator = getSimOperator(c);
            if ("46000".equals(simOperator) || "46002".equals(simOperator)) {
                proxyStr = "10.0.0.172:80";
            } else if ("46001".equals(simOperator)) {
                proxyStr = "10.0.0.172:80";
            } else if ("46003".equals(simOperator)) {
                proxyStr = "10.0.0.200:80";
            }

        } catch (Exception e) {

        }

        return proxyStr;
    }

    /**
     * 获取currentProxy
     * 
     * @param context
     * @return 返回为空时则不要设置代理
     */
    public static final Proxy getCurrentProxy(Context context) {
        // A proxy is built only for a WAP connection while Wi-Fi is not connected; null tells the
        // caller to connect directly.
        if (isWapConnection(context) && !isWiFiConnected(context)) {
            String proxyHostAndPort = getWapProxy(context);
            String[] proxyinfos = parseHostAndPort(proxyHostAndPort);
            if (proxyinfos != null && proxyinfos.length == 2) {
                Proxy proxy = new Proxy(Proxy.Type.HTTP,
                        new InetSocketAddress(proxyinfos[0], Integer.parseInt(proxyinfos[1])));
                return proxy;
            }
        }
        return null;
    }

    /**
     * 解析代理的地址和端口
     * 
     * @param hostAndPort
     * @return 返回为空时则不设置代理
     */
    public static final String[] parseHostAndPort(String hostAndPort) {
        // A null input gives null.
        if (hostAndPort == null) {
            return null;
        }

        // Splits at the first colon, e.g. "host:8080" gives ["host", "8080"]; with no colon, or a
        // colon as the last character, both slots stay null but the array is still returned.
        String[] addressAndPort = new String[2];
        int i = hostAndPort.indexOf(":");
        if ((i != -1) && (i != -1 + hostAndPort.length())) {
            addressAndPort[0] = hostAndPort.substring(0, i);
            addressAndPort[1] = hostAndPort.substring(i + 1);
        }
        return addressAndPort;
    }

    /**
     * 获取SIM卡运营商代码，SIM卡不存在时抛出异常
     */
    private static String getSimOperator(Context context) throws Exception {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        // sim是否存在
        String simop = tm.getSimOperator();
        // A null code or one shorter than 4 characters is treated as no SIM, and callers must
        // catch the exception.
        if ((simop == null) || (simop.length() < 4))
            throw new Exception("SimNotExist");

        return simop;
    }

    /**
     * 判断SDCard是否存在 [当没有外挂SD卡时，内置ROM也被识别为存在sd卡]
     * 
     * @return
     */
    public static boolean isSDCardExist() {
        // Only the MEDIA_MOUNTED state counts, so a read-only mount reports no card.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
}
