/*
 * Keeps the launcher's dynamic shortcuts for new account, alias and data in step with which
 * modules the current session has enabled. At construction it clears every dynamic shortcut, then
 * subscribes to session changes and, for each session, to that session's module state, beginning
 * with the state already in place. Each distinct state goes to onStateChange, which compares the
 * three lazily built shortcuts against those registered and adds or removes only the ones that
 * differ.
 */
package gardenor.ui

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.drawable.Icon
import android.os.Build

import gardenor.R
import gardenor.api.Session
import gardenor.api.SessionManager
import gardenor.di.Injectable
import gardenor.ui.alias.editor.AliasEditorActivity
import gardenor.ui.data.generator.GenerateDataActivity
import gardenor.ui.password.editor.AccountPreviewActivity
import gardenor.utils.addClearTopFlag
import gardenor.utils.addNewTaskFlags

@SuppressLint("CheckResult")
@TargetApi(Build.VERSION_CODES.N_MR1)
class ApplicationShortcutsManager(
    private val context: Context,
    sessionManager: SessionManager
) : Injectable {


    /**
     * Opens ShortcutsActivity with the action set to the target screen's class name, so one entry
     * activity serves all three shortcuts; rank 0 places it first.
     */
    private val addAccountShortcut: ShortcutInfo by lazy(LazyThreadSafetyMode.NONE) {
        ShortcutInfo.Builder(context, "add_account")
            .setIcon(Icon.createWithResource(context, R.drawable.ic_generate_password))
            .setShortLabel(context.getString(R.string.appicon_longpress_newaccount))
            .setIntent(Intent(context, ShortcutsActivity::class.java).apply {
                action = AccountPreviewActivity::class.java.name
                addNewTaskFlags()
                addClearTopFlag()
            })
            .setRank(0)
            .build()
    }

    private val addAliasShortcut: ShortcutInfo by lazy(LazyThreadSafetyMode.NONE) {
        ShortcutInfo.Builder(context, "add_alias")
            .setIcon(Icon.createWithResource(context, R.drawable.ic_generate_alias))
            .setShortLabel(context.getString(R.string.appicon_longpress_newalias))
            .setIntent(Intent(context, ShortcutsActivity::class.java).apply {
                action = AliasEditorActivity::class.java.name
                addNewTaskFlags()
                addClearTopFlag()
            })
            .setRank(1)
            .build()
    }

    private val addDataShortcut: ShortcutInfo by lazy(LazyThreadSafetyMode.NONE) {
        ShortcutInfo.Builder(context, "add_data")
            .setIcon(Icon.createWithResource(context, R.drawable.ic_data))
            .setShortLabel(context.getString(R.string.appicon_longpress_newdata))
            .setIntent(Intent(context, ShortcutsActivity::class.java).apply {
                action = GenerateDataActivity::class.java.name
                addNewTaskFlags()
                addClearTopFlag()
            })
            .setRank(2)
            .build()
    }

    /**
     * Resolved on first use, which is inside the API-level check in init, so older devices never
     * request this service.
     */
    private val shortcutManager by lazy(LazyThreadSafetyMode.NONE) {
        context.getSystemService(Context.SHORTCUT_SERVICE) as ShortcutManager
    }

    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            // Clears shortcuts left from an earlier run, so the diff in onStateChange starts from
            // an empty set.
            shortcutManager.removeAllDynamicShortcuts()

            // On every session, follow the module state, starting with the current one
            val singleSession = sessionManager.observable
                .switchMap { _: Session ->
                    val manager = scope.get<ModularizationManager?>(ModularizationManager::class, null, null)
                        ?: koin.rootScope.get(ModularizationManager::class, null, null)
                    // startWith emits the current state right away, so shortcuts update without
                    // waiting for the first change.
                    manager.stateChanges.startWith(manager.state)
                }
                .distinctUntilChanged()
            singleSession.subscribe(::onStateChange)
        }
    }

    private fun onStateChange(state: ModularizationManager.State) {
        // Takes the registered shortcuts once, so every sortInto call compares against the same
        // snapshot.
        val dynamicShortcuts = shortcutManager.dynamicShortcuts
        val shortcutsToAdd = mutableListOf<ShortcutInfo>()
        val shortcutsToRemove = mutableListOf<ShortcutInfo>()

        fun sortInto(shortcut: ShortcutInfo, enabled: Boolean) {
            // True when presence and the wanted state disagree: for example, hasAliasManager false
            // while "add_alias" is registered puts that shortcut on the remove list.
            val existenceIsInvalid =
                dynamicShortcuts.map { s -> s.id }.contains(shortcut.id) != enabled
            if (!existenceIsInvalid) return
            if (enabled) {
                shortcutsToAdd.add(shortcut)
            } else {
                shortcutsToRemove.add(shortcut)
            }
        }

        sortInto(addAccountShortcut, state.hasPwdManager)
        sortInto(addAliasShortcut, state.hasAliasManager)
        sortInto(addDataShortcut, state.hasDataManager)

        // Removes and adds run only for non-empty lists, so an unchanged state makes no calls to
        // ShortcutManager.
        if (shortcutsToRemove.isNotEmpty()) shortcutManager.removeDynamicShortcuts(
            shortcutsToRemove.map { shortcut -> shortcut.id }
        )
        if (shortcutsToAdd.isNotEmpty()) shortcutManager.addDynamicShortcuts(shortcutsToAdd)
    }
}
