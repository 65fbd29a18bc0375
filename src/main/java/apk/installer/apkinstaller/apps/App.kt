/*
 * Application subclass that wraps its base context in a locale context from LocaleHelper and keeps
 * a static context available through getContext. After the ads setup in AdsAppBase.onCreate, it
 * initializes the icon, app-initializer and app-manager helpers.
 */
package apk.installer.apkinstaller.apps

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration

import androidx.appcompat.app.AppCompatDelegate

import apk.installer.apkinstaller.utils.AppInitializer
import apk.installer.apkinstaller.utils.AppManager
import apk.installer.apkinstaller.utils.IconicsHelper
import apk.installer.apkinstaller.utils.LocaleHelper

class App : AdsAppBase() {

    companion object {

        @SuppressLint("StaticFieldLeak")
        private var instance: App? = null

        @SuppressLint("StaticFieldLeak")
        private lateinit var mContext: Context

        fun getContext(): Context = mContext
    }

    override fun attachBaseContext(base: Context) {
        // mContext holds the unwrapped base context until onCreate replaces it with the
        // application itself, so getContext already works before onCreate runs.
        mContext = base
        super.attachBaseContext(LocaleHelper.createLocaleContext(base))
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        LocaleHelper.applyLocale(this)
    }

    override fun onCreate() {
        super.onCreate()
        mContext = this
        instance = this

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        IconicsHelper.init(this)
        AppInitializer.init(this)
        AppManager.init(this)
    }
}
