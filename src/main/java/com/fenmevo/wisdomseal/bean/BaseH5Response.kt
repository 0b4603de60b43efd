/*
 * Generic response envelope: code, message, typed data and deviceType, each nullable and
 * defaulting to null.
 */
package com.fenmevo.wisdomseal.bean

data class BaseH5Response<T>(
    var code: String? = null,
    var message: String? = null,
    var data: T? = null,
    var deviceType: String? = null,
)
