/*
 * One entry of a profile's games list, read from game_code.
 */
package com.galvano.platform.account.model

data class JoypleGame(val gameCode: Int)
