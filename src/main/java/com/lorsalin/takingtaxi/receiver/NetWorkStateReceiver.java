/*
 * Reacts to connectivity broadcasts by showing which networks are connected. On API 21 or later it
 * scans every network, toasts a summary, and calls MainActivity2's getNetworkLocation when it
 * finds a connected network while that activity's socketManager is still null. Below API 21 it
 * checks only Wi-Fi and mobile and shows one of four fixed messages.
 */
package com.lorsalin.takingtaxi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.lorsalin.takingtaxi.activity.MainActivity2;
import com.lorsalin.takingtaxi.utils.T;

/**
 * 监听联网状态
 * 获取网络状态
 * 1.移动网络 2.WIFI网络
 */
public class NetWorkStateReceiver extends BroadcastReceiver {

    private static final String TAG = "NetWorkStateReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        System.out.println("网络状态发生变化");
        //判断API level是否不低于21
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            System.out.println("API level 大于23");
            //获得ConnectivityManager对象
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            //API level不低于21时使用getAllNetworks获取Network数组
            Network[] networks = connMgr.getAllNetworks();

            //用于后续打印所有网络类型以及连接情况
            StringBuilder sb = new StringBuilder();

            //通过循环将网络信息逐个取出来
            for (int i = 0; i < networks.length; ++i) {
                NetworkInfo networkInfo = connMgr.getNetworkInfo(networks[i]);
                // Networks with no info are skipped and left out of the summary.
                if (networkInfo == null) continue;
                sb.append(networkInfo.getTypeName() + " connect is " + networkInfo.isConnected());
                // Requires MainActivity2's instance to exist. The break allows at most one lookup
                // per broadcast and leaves later networks out of the toast.
                if (MainActivity2.Companion.getInstance().socketManager == null && networkInfo.isConnected()) {
                    MainActivity2.Companion.getInstance().getNetworkLocation();
                    break;
                }
            }
            Toast.makeText(context, sb.toString(), Toast.LENGTH_SHORT).show();
        } else {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifi_info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobile_info = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // 设备可能没有对应的网络类型，此时视为未连接
            boolean isWifi = wifi_info != null && wifi_info.isConnected();
            boolean isMobile = mobile_info != null && mobile_info.isConnected();
            String msg = "";
            // The two flags select one of four messages; for example, isWifi true and isMobile
            // false selects the second.
            if (isWifi && isMobile) {
                msg = "WIFI已连接,移动数据已连接";
            } else if (isWifi && !isMobile) {
                msg = "WIFI已连接,移动数据已断开";
            } else if (!isWifi && isMobile) {
                msg = "WIFI已断开,移动数据已连接";
            } else {
                msg = "WIFI已断开,移动数据已断开";
            }
            // The message is both shown to the user and logged at error level.
            T.show(msg);
            Log.e(TAG, "onReceive: "+msg);
        }
    }
}
