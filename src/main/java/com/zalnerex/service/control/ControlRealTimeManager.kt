/*
 * Watches the foreground activity and repeatedly fetches its time-control data, showing a control
 * dialog when control is active or about to begin. Activity lifecycle callbacks drive it. A resume
 * of a non-skipped activity clears stopFlag, increments resumeCount, cancels any pending delay and
 * calls startWork, and a pause stops everything. startWork fetches on the IO thread, then either
 * shows a dialog or reschedules itself after a delay chosen by the DelayModel. init must run first
 * to set the config and register the callbacks, and the singleton's flags and pending handle are
 * shared by main-thread and IO work.
 */
package com.zalnerex.service.control

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.xh.xhcore.common.http.strategy.LogUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.ExecutorService

/**
 * 实时管控
 */
class ControlRealTimeManager : Application.ActivityLifecycleCallbacks {


    companion object {
        private const val TAG = "ControlRealTimeManager"

        /**
         * Default lead time in minutes that is passed to isInForward to decide whether a reminder
         * is due.
         */
        private const val FORWARD_TIP_MINUTE = 2

        /**
         * Default cap of 60 seconds on the delay between polls.
         */
        private const val DELAY_TIME_MAX = 60 * 1000L

        /**
         * Default retry delay of 60 seconds when no data is fetched or the fetch throws.
         */
        private const val DELAY_TIME_ERROR = 60 * 1000L

        /**
         * Kotlin's default lazy mode is synchronized, so concurrent first calls to get share one
         * instance.
         */
        private val instance: ControlRealTimeManager by lazy { ControlRealTimeManager() }

        @JvmStatic
        fun get(): ControlRealTimeManager = instance

        fun log(msg: String) {
            LogUtils.d(TAG, msg)
        }

        @SuppressLint("SimpleDateFormat")
        private fun formatDateFull(date: Long) = try {
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(date))
        } catch (e: Throwable) {
            ""
        }

        private fun actName(activity: Activity) = activity.javaClass.simpleName

    }


    /**
     * Marker for activities that isSkip excludes from monitoring.
     */
    interface SkipCheckControl


    /**
     * 线程调度器
     */
    interface ThreadScheduler {

        fun runIo(block: () -> Unit)

        fun runMain(block: () -> Unit)


        /**
         * [time] 延迟时间
         */
        fun startDelay(time: Long, block: () -> Unit): Cancelable

        /**
         * Handle returned by startDelay, and cancel removes that one pending block.
         */
        interface Cancelable {
            fun cancel()
        }

    }


    /**
     * 默认
     */
    class DefThreadScheduler : ThreadScheduler {

        /**
         * runMain and startDelay post to the main looper, so delayed startWork calls run on the
         * main thread and then hand the fetch to runIo.
         */
        private val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

        private val executorService: ExecutorService by lazy { createExecutorService() }

        override fun runIo(block: () -> Unit) {
            // Only a failure to submit is caught and logged, and the block is then dropped.
            // Anything the block throws is held in the Future that submit returns, which is
            // discarded here.
            kotlin.runCatching {
                executorService.submit {
                    block()
                }
            }.onFailure {
                log("DefThreadScheduler runIo 失败 ({${it.message}})")
            }
        }

        override fun runMain(block: () -> Unit) {
            mainHandler.post {
                block()
            }
        }

        /**
         * Wrapping the block in one Runnable lets cancel remove exactly this posting through
         * removeCallbacks.
         */
        override fun startDelay(time: Long, block: () -> Unit): ThreadScheduler.Cancelable {
            val runnable = Runnable {
                block()
            }
            mainHandler.postDelayed(runnable, time)
            return object : ThreadScheduler.Cancelable {

                override fun cancel() {
                    mainHandler.removeCallbacks(runnable)
                }

            }
        }

    }


    /**
     * 延迟模式 用于计算下一次调用时间
     */
    interface DelayModel {

        /**
         * 根据控管数据计算下一次调用时间
         *
         * [timeControl] 控管数据
         */
        fun computationTime(timeControl: TimeControl?, log: (String) -> Unit): Long


        data class MaxDelayModel(
            val maxDelayTime: Long,
            /**
             * 抛异常 或者 没有获取到控管数据时延迟时间
             */
            val errorDelayTime: Long
        ) : DelayModel {

            /**
             * With the defaults, a beginTime 5 minutes ahead gives 300000 ms, which is capped to
             * 60000. A beginTime already past gives a negative value, which startWork treats as
             * control starting now, and null returns errorDelayTime.
             */
            override fun computationTime(timeControl: TimeControl?, log: (String) -> Unit): Long {
                if (timeControl == null) return errorDelayTime
                val currentTime = System.currentTimeMillis()
                val beginTime = timeControl.beginTime
                log("currentTime：${currentTime} (${formatDateFull(currentTime)})")
                log("beginTime：${beginTime}  (${formatDateFull(beginTime)})")
                return (beginTime - currentTime).coerceAtMost(maxDelayTime)
            }

        }


    }


    /**
     * 跳过检测Class
     *
     * [skipClass] activity Class集合 activity 属于这里面 跳过不检测
     *
     */
    data class Config(
        val skipClass: List<Class<*>> = mutableListOf(),
        /**
         * 默认提前2分钟 提示 但不是真实提示 是检测 在这个时间内 开始倒计时
         */
        val forwardTipMinute: Int = FORWARD_TIP_MINUTE,
        /**
         * 计算下次延迟时间模式
         */
        val delayModel: DelayModel = DelayModel.MaxDelayModel(DELAY_TIME_MAX, DELAY_TIME_ERROR),
        /**
         * 线程调度器
         */
        val threadScheduler: ThreadScheduler = DefThreadScheduler()
    )

    /**
     * Replaced by init, and the getters below read it on every access, so the latest config always
     * applies.
     */
    private var config: Config = Config()

    private val skipClass get() = config.skipClass

    private val forwardTipMinute get() = config.forwardTipMinute

    private val delayModel get() = config.delayModel

    private val threadScheduler get() = config.threadScheduler

    /**
     * 控管对外回调
     */
    interface ControlRealTimeCallBack {
        /**
         * 时间到  确认
         */
        fun onSure(activity: Activity, timeControl: TimeControl) = Unit

        /**
         * 时间到 退出
         */
        fun onExit(activity: Activity, timeControl: TimeControl)


    }


    /**
     * Holds the handle of the most recently scheduled delay so that stop and cancel can remove it.
     */
    private var currentCancelable: ThreadScheduler.Cancelable? = null


    private var controlRealTimeCallBack: ControlRealTimeCallBack? = null

    /**
     * Set once a forward reminder has been shown, by startWork or checkControl, so later polls do
     * not show it again. Only setAdvancedFlag clears it.
     */
    private var advancedFlag: Boolean = false

    /**
     * Starts true, so nothing is scheduled until the first non-skipped resume.
     */
    @Volatile
    private var stopFlag: Boolean = true

    /**
     * Counts the resumes that start monitoring. A fetch begun before the latest one is stale.
     */
    @Volatile
    private var resumeCount: Int = 0


    /**
     * Each call registers this object as lifecycle callbacks again and replaces the config.
     */
    @JvmOverloads
    fun init(context: Application, config: Config = Config()): ControlRealTimeManager = apply {
        log("初始化->context: $context ,config：$config")
        this.config = config
        context.registerActivityLifecycleCallbacks(this)
    }

    fun setControlCallBack(controlRealTimeCallBack: ControlRealTimeCallBack): ControlRealTimeManager =
        apply {
            log("设置全局控制回调")
            this.controlRealTimeCallBack = controlRealTimeCallBack
        }


    /**
     * One-shot check that uses the caller's forwardTipMinute, default 5, for fetching and building
     * the dialog. It returns true only when data exists, a dialog is built and show succeeds.
     */
    fun checkControl(
        req: ControlReq,
        forwardTipMinute: Int = 5,
        controlCallBack: ControlDialog.ControlCallBack? = null
    ): Boolean = ControlManager.getControlData(req, forwardTipMinute)?.let { control ->
        ControlManager.createControlDialog(
            req.context,
            req.packageName,
            forwardTipMinute,
            control,
            controlCallBack
        )?.apply {
            // The reminder test uses the configured lead time, not the parameter, and marks
            // advancedFlag so startWork does not repeat the reminder.
            if (control.isInForward(expectMin = this@ControlRealTimeManager.forwardTipMinute)) {
                log("checkControl 处于 ${this@ControlRealTimeManager.forwardTipMinute}分钟 弹出提醒框")
                advancedFlag = true
            }
        }?.let {
            // A failed show is logged and returns false, as when no dialog was built.
            runCatching {
                it.show()
            }.onFailure {
                log("checkControl 显示管控弹窗：失败,error：${it.message}")
            }.isSuccess
        } ?: false
    } ?: false


    /**
     * stopFlag is cleared before startWork because startWork returns at once while stopped. The
     * counter increment makes any fetch still running from an earlier resume stale.
     */
    fun onResume(activity: Activity) {
        log("onResume(${actName(activity)})")
        if (isSkip(activity)) return
        log("${actName(activity)} 开始实时监听管控")
        // Cleared before cancel and startWork because startWork returns immediately while stopped.
        stopFlag = false
        // Any fetch still in flight from an earlier resume now sees a mismatched count and is
        // dropped.
        resumeCount++
        cancel()
        startWork(activity)
    }

    /**
     * Stops monitoring whichever activity paused, and the argument is used only for logging.
     */
    fun onPause(activity: Activity? = null) {
        log("onPause(${if (activity == null) "" else actName(activity)}) 停止实时监控管控")
        stop()
    }


    private fun getControlData(activity: Activity) = ControlManager.getControlData(
        ControlReq(activity, activity.packageName), forwardTipMinute
    )

    internal fun startWork(activity: Activity) {
        if (checkIsStop()) return
        // Snapshot compared after the fetch, so results from a superseded resume are discarded.
        val resume = resumeCount
        threadScheduler.runIo {
            kotlin.runCatching {
                log("开始获取下一次管控数据 activity：${actName(activity)}")
                val timeControl = getControlData(activity)
                log("获取成功 timeControl：$timeControl")
                // Checked again after the fetch because onPause may have stopped monitoring while
                // the IO work was running, and a later resume may have started its own fetch.
                // Without this check, a dialog or new delay could appear for a paused activity.
                if (checkIsStop() || resume != resumeCount) return@runIo
                if (timeControl == null) {
                    log("没有获取到管控数据，开始计算延迟时间")
                    // The floor keeps a retry at least 1 second away even if the model returns
                    // zero or less for null data.
                    val time = computationDelayTime(null).coerceAtLeast(1000)
                    log("没有获取到管控数据，启用 延迟${time}ms 后再次检测")
                    //没有获取到管控数据
                    startDelay(time, activity)
                } else if (timeControl.isEnable()) {
                    log("处于管控中，直接结束")
                    //处于管控中
                    showControl(true, timeControl, activity)
                } else {
                    // Polling continues after the reminder, and only the reminder itself is
                    // limited to once.
                    if (!advancedFlag) {
                        log("检查是否需要提前 $forwardTipMinute 分钟 提醒")
                        if (timeControl.isInForward(expectMin = forwardTipMinute)) {
                            //距离下一次管控多少分钟 需要弹出提醒框
                            log("处于 ${forwardTipMinute}分钟 弹出提醒框")
                            advancedFlag = true
                            showControl(false, timeControl, activity)
                        }
                    }

                    log("开始计算延迟时间")
                    val time = computationDelayTime(timeControl)
                    log("延迟时间 time = $time")
                    // A non-positive delay, for example beginTime already passed, means control
                    // has begun, so the blocking dialog is shown and monitoring stops.
                    if (time <= 0) {
                        log("延迟时间小于0 直接弹出管控弹窗，并且退出")
                        //处于管控中
                        showControl(true, timeControl, activity)
                    } else {
                        startDelay(time, activity)
                    }
                }
            }.onFailure {
                // A stale failure is ignored. A current one retries after at least 1 second, and
                // startDelay still refuses to schedule if monitoring has stopped.
                if (resume != resumeCount) return@runIo
                log("检查管控调用：失败 (activity=${actName(activity)}),error：${it.message}")
                it.printStackTrace()
                val time = computationDelayTime(null).coerceAtLeast(1000)
                log("启用 延迟${time}ms 后再次检测")
                startDelay(time, activity)
            }
        }

    }

    private fun computationDelayTime(timeControl: TimeControl?) =
        delayModel.computationTime(timeControl, ::log)


    /**
     * Scheduling happens only while not stopped, and the new handle replaces currentCancelable.
     */
    private fun startDelay(time: Long, activity: Activity) {
        log("开始延迟任务  time: $time, activity: ${actName(activity)}")
        checkIsStop {
            currentCancelable = threadScheduler.startDelay(time) {
                startWork(activity)
            }
        }
    }


    /**
     * When isControl is true, monitoring stops before the dialog is posted, so no further polls
     * run. The dialog is built and shown on the main thread.
     */
    private fun showControl(
        isControl: Boolean,
        timeControl: TimeControl,
        activity: Activity,
        forwardTipMinute: Int = this.forwardTipMinute
    ) {
        log("显示管控弹框->是否处于管控中:${isControl} timeControl = $timeControl, activity = ${actName(activity)}, forwardTipMinute = $forwardTipMinute")
        if (isControl) {
            log("处于管控中，停止检测任务")
            stop()
        }
        threadScheduler.runMain {
            val dialog = ControlManager.createControlDialog(
                activity,
                activity.packageName,
                forwardTipMinute,
                timeControl,
                createControlCall(activity, timeControl)
            )
            if (dialog == null) {
                log("构建dialog为null，不显示")
                return@runMain
            }
            // Checked on the main thread just before showing, since the activity may have been
            // destroyed while the post was queued.
            if (isActivityDestroyed(activity)) {
                log("当前activity(${actName(activity)})处于销毁中，不显示")
                return@runMain
            }

            runCatching {
                dialog.show()
            }.onFailure {
                log("显示管控弹窗：失败 (timeControl=$timeControl),error：${it.message}")
                it.printStackTrace()
            }.onSuccess {
                log("显示管控弹框：成功 (timeControl=$timeControl)")
            }


        }
    }

    /**
     * isDestroyed exists only from API 17, so older versions fall back to isFinishing.
     */
    private fun isActivityDestroyed(activity: Activity): Boolean = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        activity.isDestroyed
    else
        activity.isFinishing

    private fun createControlCall(
        activity: Activity,
        timeControl: TimeControl
    ): ControlDialog.ControlCallBack {
        // Each button first notifies the activity if it implements ControlRealTimeCallBack, then
        // the global callback, so both may receive the same event.
        return object : ControlDialog.ControlCallBack {

            override fun onSure() {
                log("用户点击（${actName(activity)}） onSure")
                if (activity is ControlRealTimeCallBack) {
                    log("${actName(activity)} 实现ControlRealTimeCallBack 回调 onSure")
                    activity.onSure(activity, timeControl)
                }
                controlRealTimeCallBack?.let {
                    log("回调全局（controlRealTimeCallBack）onSure")
                    it.onSure(activity, timeControl)
                }
            }

            override fun onExit() {
                log("用户点击（${actName(activity)}） onExit")
                if (activity is ControlRealTimeCallBack) {
                    log("${actName(activity)} 实现ControlRealTimeCallBack 回调 onExit")
                    activity.onExit(activity, timeControl)
                }
                controlRealTimeCallBack?.let {
                    log("回调全局（controlRealTimeCallBack）onExit")
                    it.onExit(activity, timeControl)
                }
            }

        }
    }

    /**
     * The marker interface wins first. Otherwise the check is an exact class match, so a subclass
     * of a listed class is not skipped.
     */
    private fun isSkip(activity: Activity): Boolean {
        if (activity is SkipCheckControl) {
            log("activity：${actName(activity)} 实现了 SkipCheckControl 直接跳过")
            return true
        }
        return skipClass.contains(activity::class.java).apply {
            if (this) log("activity：${actName(activity)} 属于跳过界面")
        }
    }

    fun getCurrentCancelable(): ThreadScheduler.Cancelable? = currentCancelable


    fun setCurrentCancelable(currentCancelable: ThreadScheduler.Cancelable?) {
        this.currentCancelable = currentCancelable
    }


    fun getAdvancedFlag(): Boolean = advancedFlag

    fun setAdvancedFlag(advancedFlag: Boolean) {
        this.advancedFlag = advancedFlag
    }


    private fun isStop(): Boolean = stopFlag


    /**
     * Runs block only while not stopped, and returns true when stopped so callers can return
     * early.
     */
    private fun checkIsStop(block: (() -> Unit)? = null): Boolean {
        if (isStop()) {
            log("已经停止了，不需要继续执行")
            return true
        }
        block?.invoke()
        return false
    }

    private fun stop() {
        log("停止当前任务")
        stopFlag = true
        cancel()
    }


    /**
     * Unlike stop, this leaves stopFlag unchanged, so onResume can cancel a stale delay and then
     * start fresh work.
     */
    private fun cancel() {
        currentCancelable?.let {
            log("取消上一次或者当前任务")
            it.cancel()
        }
        currentCancelable = null
    }

    /**
     * Only resume and pause drive monitoring, and the other lifecycle events are ignored.
     */
    override fun onActivityResumed(activity: Activity) {
        onResume(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        onPause(activity)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

}
