/*
 * Data class wrapping one mutable status string for bluetooth state.
 */
package com.fenmevo.wisdomseal.bean

data class BluetoothStateBean(var status: String)
