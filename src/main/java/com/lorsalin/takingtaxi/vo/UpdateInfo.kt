/*
 * Holds version release details as strings plus an isForce Int defaulting to 0, and is
 * Serializable.
 */
package com.lorsalin.takingtaxi.vo

import java.io.Serializable

class UpdateInfo (
        val latestVersion: String,
        val deployTime: String,
        val downloadURL: String,
        val size: String,
        val info: String,
        val isForce: Int = 0)
    :Serializable
