/*
 * Koin definitions that wire accessibility event handling. Inside each session scope, one
 * AccessibilityEventDispatcher supplies an event stream, and a screen stream is derived from it.
 * The plugins read these streams, are handed in a fixed order to ScopedAccessibilityService, and
 * are released with the scope. The ML dictionary, classifier and screen transformers are
 * singletons shared by every session.
 */
package gardenor.di.modules

import android.content.Context
import io.reactivex.Observable
import org.koin.core.qualifier.TypeQualifier
import org.koin.dsl.module
import org.koin.dsl.onClose
import gardenor.di.Scopes
import gardenor.ml.AndroidMLDictionaryFactory
import gardenor.ml.MLClassifier
import gardenor.ml.MLDictionary
import gardenor.service.accessibility.AccessibilityEventDispatcher
import gardenor.service.accessibility.AccessibilityNodeInfoToScreenTransformer
import gardenor.service.accessibility.AccessibilityScreen
import gardenor.service.accessibility.CompositeHttpUrlNodeInfoFinder
import gardenor.service.accessibility.EventToScreenTransformer
import gardenor.service.accessibility.ScopedAccessibilityService
import gardenor.service.accessibility.debug.DebugPlugin
import gardenor.ui.widget.WidgetManager
import gardenor.ui.widget.WidgetReminderManager
import gardenor.ui.widget.WidgetService

/**
 * Dependencies for working with accessibility events.
 */
val accessibilityModule = module {

    // Definitions in this block resolve only from a scope instance with this qualifier, and each
    // such scope gets its own instances.
    scope(Scopes.sessionQualifier) {

        /*
         * The accessibility service plugins.
         */

        scoped { DebugPlugin(context = get(), globalSettings = get(), mlClassifier = get(), event = get(TypeQualifier(AccessibilityEventDispatcher.Event::class))) }
        scoped { WidgetService(context = get(), widgetManager = get(), modularizationManager = get(), settings = get(), screens = get(TypeQualifier(AccessibilityScreen::class))) }
        // This reads the same qualified event and screen streams as DebugPlugin and WidgetService,
        // so all of them observe one dispatcher per session.
        scoped { WidgetReminderManager(ctx = get(), modularizationManager = get(), settings = get(), classifier = get(), events = get(TypeQualifier(AccessibilityEventDispatcher.Event::class)), screens = get(TypeQualifier(AccessibilityScreen::class)), accountsFromAppInfo = get()) }

        /*
         * The service, the dispatcher and the widget manager.
         */

        scoped {
            // The plugins are passed in the order WidgetService, WidgetReminderManager,
            // DebugPlugin. When the scope closes, onClose calls close on the service.
            ScopedAccessibilityService(
                plugins = listOf(
                    get<WidgetService>(),
                    get<WidgetReminderManager>(),
                    get<DebugPlugin>()
                ),
                dispatcher = get(),
                session = get()
            )
        } onClose { it?.close() }

        scoped { AccessibilityEventDispatcher() }
        scoped { WidgetManager(ctx = get(), analytics = get(), settings = get()) }

        /*
         * Event streams, qualified by the type they carry.
         */

        scoped(TypeQualifier(AccessibilityEventDispatcher.Event::class)) {
            // Koin keys definitions by class, and both streams are Observable, so the type
            // qualifier is what tells the event stream and the screen stream apart.
            get<AccessibilityEventDispatcher>().sharedEvents
        }

        scoped(TypeQualifier(AccessibilityScreen::class)) {
            // share() lets every subscriber reuse one transformed chain, so each event is
            // converted to a screen once rather than once per subscriber.
            get<Observable<AccessibilityEventDispatcher.Event>>(TypeQualifier(AccessibilityEventDispatcher.Event::class))
                .compose(get<EventToScreenTransformer>()).share()
        }
    }

    /*
     * Shared dependencies, defined outside the scope.
     */

    single { AndroidMLDictionaryFactory(resources = get<Context>().resources) as MLDictionary.Factory }
    single { MLClassifier(factory = get()) }
    // The URL finder is built inline here rather than taken from the container.
    single { AccessibilityNodeInfoToScreenTransformer(context = get(), threshold = 1f/10f, classifier = get(), urlFinder = CompositeHttpUrlNodeInfoFinder()) }
    single { EventToScreenTransformer(transformer = get<AccessibilityNodeInfoToScreenTransformer>()) }
}
