/*
 * Carries control-change notifications between apps as broadcasts and passes them to in-process
 * observers. The companion's notify functions send the broadcasts. On the receiving side,
 * onReceive matches the action and either calls every registered ControlDataObserver or asks
 * SceneInfoControler to refresh its scene cache. The observer list is static and shared, and both
 * registration and dispatch lock on it.
 */
package com.zalnerex.service.control

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.zalnerex.service.control.core.SceneInfoControler
import com.zalnerex.service.control.permission.AppModulePermission
import com.zalnerex.service.log.ServiceLog

/**
 * 接收管控信息改变广播
 */

class ControlBroadcastReceiver : BroadcastReceiver(){

    companion object {
        const val ACTION_CONTROL_CHANGED = "com.zalnerex.control.action_control_changed"
        const val ACTION_APP_PERMISSION_CHANGED = "com.zalnerex.control.action_app_permission_changed"
        const val ACTION_CLEAR_SCENE_CACHE = "com.zalnerex.control.action_clear_scene_cache"
        const val CONTROL_TYPE = "control_type"

        private const val TAG = "ControlBroadcastReceiver"
        /**
         * The list is guarded by its own monitor. Callbacks run inside that lock while the list is
         * being iterated, so an observer must not add or remove observers from within a callback.
         */
        private val controlDataObservers = ArrayList<ControlDataObserver>()

        fun addObserve(observer: ControlDataObserver){
            synchronized(controlDataObservers){
                controlDataObservers.add(observer)
            }
        }

        fun removeObserver(observer: ControlDataObserver){
            synchronized(controlDataObservers){
                controlDataObservers.remove(observer)
            }
        }

        internal fun notifyControlDataChanged(context: Context, controlType: String, packageName: String?) {
            val intent = Intent(ACTION_CONTROL_CHANGED)
            // With no package the broadcast stays implicit and reaches every matching receiver.
            if (!packageName.isNullOrEmpty()) {
                //限制接收广播的包名范围
                intent.`package` = packageName
            }
            intent.putExtra(CONTROL_TYPE, controlType)
            context.sendBroadcast(intent)
        }

        internal fun notifyPermissionDataChanged(context: Context, packageName: String){
            val intent = Intent(ACTION_APP_PERMISSION_CHANGED)
            intent.`package` = packageName
            context.sendBroadcast(intent)
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // A missing context or action ends handling before the lock is taken.
        if (context == null || intent?.action == null){
            return
        }
        val action = intent.action
        synchronized(controlDataObservers){
            when (action){
                ACTION_CONTROL_CHANGED -> {
                    val controlType = intent.getStringExtra(CONTROL_TYPE)
                    // Returning here leaves onReceive entirely, so no observer hears about a
                    // change that has no type.
                    if (controlType.isNullOrEmpty()) return
                    for (controlDataObserver in controlDataObservers) {
                        controlDataObserver.onControlChanged(controlType)
                    }
                }
                ACTION_CLEAR_SCENE_CACHE ->{
                    ServiceLog.d(TAG, "收到刷新情景管控广播")
                    SceneInfoControler.refreshSceneInfosCache()
                }
                ACTION_APP_PERMISSION_CHANGED ->{
                    for (controlDataObserver in controlDataObservers) {
                        // Permissions are looked up for the receiving app's own package, not for
                        // any package carried in the intent.
                        val packageName = context.packageName
                        val appPermissions = AppModulePermission.getAppPermissions(context, packageName)
                        controlDataObserver.onPermissionChanged(appPermissions)
                    }
                }
                else ->{}
            }
        }
    }
}
