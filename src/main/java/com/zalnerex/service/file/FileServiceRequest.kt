/*
 * Holds a file request's url, class id and a bit-flag set that starts with AUTO_RETRY on.
 */
package com.zalnerex.service.file

open class FileServiceRequest {

    private var classId: Int = 0

    var url: String? = null

    var flag = AUTO_RETRY

    open fun addFlag(flag: Int){
        // OR keeps existing bits, e.g. 2 or 1 gives 3.
        this.flag = this.flag or flag
    }

    open fun removeFlag(flag: Int){
        this.flag = this.flag and flag.inv()
    }

    /**
     * True when any masked bit is set; and is evaluated before the comparison.
     */
    open fun hasFlag(flag: Int) = this.flag and flag > 0

    open fun isAutoRetry() = hasFlag(AUTO_RETRY)

    fun getClassId(): Int {
        return classId
    }

    open fun setClassId(classId: Int): FileServiceRequest {
        this.classId = classId
        return this
    }


    companion object {
        /**
         * 文件仅从FileBox加载
         */
        const val ONLY_FROM_BOX = 1 shl 0

        /**
         * 自动重试
         */
        const val AUTO_RETRY = 1 shl 1
    }
}
