/*
 * At process start, builds the shared image loader, then calls OneSignalManager.initialize.
 */
package com.mitatra.app

import android.app.Application

class MitatraApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        MitatraImageLoader.initialize(this)
        OneSignalManager.initialize(this)
    }
}
