/*
 * Serializable id, name and count, where only the name may be null.
 */
package com.lorsalin.takingtaxi.vo

import java.io.Serializable

class Impression(val id:Int ,val name:String? ,
                 val num:Int ) :Serializable
