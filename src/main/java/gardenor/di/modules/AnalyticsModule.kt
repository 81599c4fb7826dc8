package gardenor.di.modules

import android.app.Application
import ly.count.android.sdk.CountlyConfig
import org.koin.dsl.module
import gardenor.analytics.Analytics
import gardenor.analytics.CountlyAnalytics
import gardenor.analytics.OneSignalManager

val analyticsModule = module {
    single { CountlyConfig(get<Application>(), "YOUR_COUNTLY_APP_KEY", "https://countly.service.example") }

    // Built at start: it initialises Countly, whose device id GardenorHeadersInjector puts on every request.
    single<Analytics>(createdAtStart = true) { CountlyAnalytics(get(), get(), get()) }

    // Nothing injects it: built at start so push follows the session from then on.
    single(createdAtStart = true) { OneSignalManager(get(), get()) }
}
