package com.lorsalin.takingtaxi.vo

/**
 * One entry of the side menu: its text and icon resource.
 */
class Nav {
    var text: String = ""
    var rid: Int = 0
}
