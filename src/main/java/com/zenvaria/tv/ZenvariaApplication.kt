package com.zenvaria.tv

/** The app; [instance] is the running application, for callers that have no context. */
class ZenvariaApplication : Hilt_ZenvariaApplication() {
    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        lateinit var instance: ZenvariaApplication
            private set
    }
}
