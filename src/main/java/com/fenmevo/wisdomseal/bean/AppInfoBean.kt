/*
 * Holds eight required string fields that identify the device, its operating system and the app.
 */
package com.fenmevo.wisdomseal.bean

data class AppInfoBean(
    var deviceType: String,
    var osVersion: String,
    var appName: String,
    var deviceName: String,
    var appVersion: String,
    var appBundId: String,
    var deviceId: String,
    var deviceModelName: String
)
