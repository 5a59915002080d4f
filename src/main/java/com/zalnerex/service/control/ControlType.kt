/*
 * Holds four string constants, one per named control kind.
 */
package com.zalnerex.service.control

/**
 * 管控类型
 */

object ControlType{

    const val NIGHT_CONTROL = "NightControl"

    const val LONG_TIME_CONTROL = "LongTimeControl"

    const val SCENE_CONTROL = "SceneControl"

    const val MODULE_CONTROL = "ModuleControl"
}
