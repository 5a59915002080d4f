/*
 * Holds one school-wide scene list in memory and answers which scene covers a given time; each
 * update replaces the whole list.
 */
package com.zalnerex.service.control.core

import com.zalnerex.service.control.SceneInfo

/**
 * Keeps the scene infos that came with the last control data.
 */
object SceneInfoControler {

    /**
     * Volatile so that a list assigned on one thread is seen by readers on others; the field is
     * only reassigned, so a reader gets either the old list or the new one.
     */
    @Volatile
    private var sceneInfos: List<SceneInfo> = emptyList()

    fun updateSceneInfos(infos: List<SceneInfo>?) {
        sceneInfos = infos ?: emptyList()
    }

    /**
     * The kept scene in force at [timeMillis], else null. Scenes are per school, the same for every
     * package.
     */
    fun checkSceneControl(packageName: String, timeMillis: Long): SceneInfo? =
        sceneInfos.firstOrNull { it.startAt <= timeMillis && timeMillis <= it.endAt }

    /**
     * Empties the list, the same as updateSceneInfos(null).
     */
    fun refreshSceneInfosCache() {
        sceneInfos = emptyList()
    }
}
