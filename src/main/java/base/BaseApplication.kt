package base

import android.app.Application

/**
 * Plain base of the app's Application classes.
 */
open class BaseApplication : Application()
