package com.cydalin.wutsapper.billing.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat

import com.cydalin.wutsapper.billing.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import mt.cydalin.baselibrary.utils.SaveUtils

/**
 * 倒计时 view
 */
class CountdownView : LinearLayoutCompat {

    interface ActiveChecker {
        fun isActive(): Boolean
    }

    constructor(context: Context) : super(context) {
        initView(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        initView(context, attrs)
    }

    private var hourView: AppCompatTextView? = null

    private var minuteView: AppCompatTextView? = null

    private var secondView: AppCompatTextView? = null

    private var activeChecker: ActiveChecker? = null

    /**
     * Shows the remaining seconds as hh:mm:ss, then ticks once per second.
     * When the time runs out, the sale time is saved and the countdown restarts from 23:59:59.
     */
    private fun launchCountdownEvent(timeOut: Long) {
        GlobalScope.launch {
            // The text views are only touched on the main thread.
            withContext(Dispatchers.Main) {
                if (isActive && activeChecker?.isActive() == true) {
                    // Example: 3725 seconds gives hour 1, remainder 125, minute 2, second 5, shown
                    // as 01:02:05.
                    val hour = (timeOut / 60L / 60L).toInt()
                    val remainder = timeOut - hour * 60 * 60
                    val minute = remainder / 60L
                    val second = remainder - 60L * minute
                    // Values below 10 are padded to two digits.
                    val hourStr = if (hour < 10) "0$hour" else "${hour}"
                    val minuteStr = if (minute < 10) "0$minute" else "${minute}"
                    val secondStr = if (second < 10) "0$second" else "${second}"
                    hourView?.text = hourStr
                    minuteView?.text = minuteStr
                    secondView?.text = secondStr
                }
            }
            // The chain continues only while the checker exists and returns true. A null checker
            // shows nothing and schedules no further tick.
            if (this.isActive && activeChecker?.isActive() == true) {
                delay(1000L)
                // Each tick starts a new coroutine rather than looping. At zero, the sale time is
                // saved and the count restarts at 86399 seconds (23:59:59).
                launchCountdownEvent(if (timeOut > 0) timeOut - 1 else {
                    SaveUtils.saveBillingSaleTime(System.currentTimeMillis())
                    24 * 60 * 60 - 1L
                })
            }
        }
    }

    private fun initView(context: Context, attrs: AttributeSet?) {
        LayoutInflater.from(context).inflate(R.layout.view_countdown, this, true)
        hourView = findViewById(R.id.tvOffTime1)
        minuteView = findViewById(R.id.tvOffTime2)
        secondView = findViewById(R.id.tvOffTime3)
    }
}
