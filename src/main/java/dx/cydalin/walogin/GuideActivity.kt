package dx.cydalin.walogin

import androidx.appcompat.app.AppCompatActivity

/**
 * A screen of the web-login flow; its content is not in this part of the app.
 */
class GuideActivity : AppCompatActivity()
