package mt.cydalin.baselibrary.utils.sparrow

/**
 * Event names sent through BaseActivity.sendEvent.
 */
object AppAnalytics {
    const val Click_Guide_Button = "Click_Guide_Button"
}
