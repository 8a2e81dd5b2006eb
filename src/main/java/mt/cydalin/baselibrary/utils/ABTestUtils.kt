package mt.cydalin.baselibrary.utils

/**
 * The A/B test flag: true puts the user in the UI (A) variant.
 */
object ABTestUtils {
    var uIFlag = false
}
