/*
 * Holds app-wide values: the socket port and server host, read once from JVM system properties
 * with built-in defaults when the object is first used, plus fixed string keys and request codes.
 */
package com.lorsalin.takingtaxi.utils

object Constants {

    /**
     * toInt throws NumberFormatException if taxi.port is set to a non-number.
     */
    val PORT = System.getProperty("taxi.port", "9008").toInt()

    /**
     * 服务器ip (the setting "taxi.host", host[:port] of the backend's HTTP side)
     */
    val HOST = System.getProperty("taxi.host", "203.0.113.10")
    val ETHERNET_NETWORK_SWITCH = "ethernet_network_switch"
    val ETHERNET_NETWORK_AUTO = "ethernet_network_auto"
    val WIFI_NETWORK_SWITCH = "wifi_network_switch"
    val NET_IP = "net_ip"
    val NET_DNS = "net_dns"
    val NET_MASK = "net_mask"
    val NET_GATEWAY = "net_gateway"
    val APP_CONFIG = "tv_setting_config"
    val APP_AUTO_CHECK_UPGRADE = "APP_auto_check_upgrade"

    val TV_NAME = "tv_name"
    val TV_WAIT_TIME = "tv_wait_time"

    val APP_DIRECTION = "setting"
    val CODE_CHANGE_TVNAME = 101
    val CODE_WAIT_TIME = 102

    val APP_LOG = "log.txt"


}
