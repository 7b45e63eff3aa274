package com.lorsalin.takingtaxi.activity;

import android.support.v7.app.AppCompatActivity;

import com.lorsalin.takingtaxi.socket.MinaSocketManager;
import com.lorsalin.takingtaxi.utils.Constants;

/**
 * The main screen: owns the socket to the backend and hosts the tabs.
 */
public class MainActivity2 extends AppCompatActivity {
    public static MainActivity2 instance;
    public static final Companion Companion = new Companion();

    public MinaSocketManager socketManager;
    /** The socket host that /route answered. */
    public String IP = Constants.INSTANCE.getHOST();

    public static MainActivity2 getInstance() {
        return instance;
    }

    public MinaSocketManager getSocketManager() {
        return socketManager;
    }

    public String getIP() {
        return IP;
    }

    public static final class Companion {
        public MainActivity2 getInstance() {
            return instance;
        }
    }
}
