/*
 * Starts the dependency container when the app launches. It then watches the session stream and
 * starts the tracker filter service whenever an emitted session is authenticated.
 */
package gardenor

import android.app.Application
import org.koin.core.KoinApplication
import org.koin.core.context.GlobalContext
import gardenor.api.SessionManager
import gardenor.di.android.scopeOf
import gardenor.di.modules.createAppModules
import gardenor.service.TrackerFilterService
import gardenor.utils.rx.subscribeBy

class GardenorApplication: Application() {

    private fun initKoin() {
        KoinApplication.create().apply {
            modules(createAppModules(this@GardenorApplication))
            GlobalContext.start(this)
            createEagerInstances()
        }
    }

    override fun onCreate() {
        super.onCreate()
        initKoin()

        // Subscribe to session changes, so that we can start the tracker filter service
        scopeOf(this).get<SessionManager>().observable.subscribeBy {
            // Logged-out emissions are ignored. Each authenticated emission calls start again, so
            // repeated emissions start the service repeatedly.
            if (it.isAuthenticated) {
                TrackerFilterService.start(this@GardenorApplication)
            }
        }
    }
}
