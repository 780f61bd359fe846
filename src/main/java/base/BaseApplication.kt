package base

import android.app.Application

/** The Application the app's own one builds on. */
open class BaseApplication : Application()
