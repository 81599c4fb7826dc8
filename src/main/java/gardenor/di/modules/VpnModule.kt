/*
 * Registers one tracker manager, created by a factory from the Context and the anonymous-qualified
 * dependency.
 */
package gardenor.di.modules

import android.content.Context
import com.gardenor.vpn.tracker.TrackerManagerFactory
import org.koin.dsl.module
import gardenor.di.Names

val vpnModule = module {
    single {
        TrackerManagerFactory(
            get<Context>(),
            get(Names.anonymousQualifier)
        ).newInstance()
    }
}
