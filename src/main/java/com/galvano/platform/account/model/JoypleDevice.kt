/*
 * One entry of a profile's devices list, read from device_id.
 */
package com.galvano.platform.account.model

data class JoypleDevice(val deviceId: String)
