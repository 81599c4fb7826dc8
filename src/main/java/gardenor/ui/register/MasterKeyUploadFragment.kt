/*
 * Generates a key from the password passed in the arguments, uploads the resulting key store and
 * reports the outcome to the hosting activity through Contract. The work starts in onCreate as one
 * Rx chain. A successful key store is written into a scoped Store before the result reaches
 * deliver. A result that arrives while the fragment is not added waits in keyStoreResult until
 * onResume. Meanwhile the view hides its other controls and rotates progress texts, running only
 * between onResume and onPause.
 */
package gardenor.ui.register

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import org.koin.core.qualifier.TypeQualifier
import gardenor.R
import gardenor.ui.BaseFragment
import gardenor.analytics.ValidateMasterKeyCreationEvent
import gardenor.api.model.keystore.KeyStore
import gardenor.di.android.scopeOf
import gardenor.ui.register.usecase.GenerateKeyUseCase
import gardenor.ui.register.usecase.UploadKeyStoreUseCase
import gardenor.utils.Store
import gardenor.utils.getValue
import gardenor.utils.setValue
import gardenor.utils.subscribeAsResult
import gardenor.view.gone

class MasterKeyUploadFragment : BaseFragment(R.layout.master_key_states_fragment) {
  /**
   * Found by casting the activity; if the activity does not implement it, deliver drops the result
   * and still clears the pending value.
   */
  interface Contract {
    fun onResult(fragment: MasterKeyUploadFragment, result: Result<KeyStore>)
  }

  private val generateKeyUseCase by scopeOf().inject<GenerateKeyUseCase>()
  private val uploadKeyStoreUseCase by scopeOf().inject<UploadKeyStoreUseCase>()

  /**
   * Looked up by the KeyStore type qualifier, so the keyStore property below reads and writes this
   * shared store.
   */
  private val keyStoreStore = scopeOf().get<Store<KeyStore>>(TypeQualifier(KeyStore::class))
  private var keyStore by keyStoreStore

  /**
   * Non-null only while a result waits for the fragment to be added again.
   */
  private var keyStoreResult: Result<KeyStore>? = null

  private fun deliverPendingResult() {
    keyStoreResult?.let { deliver(it) }
  }

  private fun findContract(): Contract? = (requireActivity() as? Contract)

  // Hands the result to the activity when attached, otherwise keeps it until the next resume.
  private fun deliver(keyStore: Result<KeyStore>) {
    keyStoreResult = if (isAdded) {
      findContract()?.onResult(this, keyStore)
      null
    } else {
      keyStore
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setHasOptionsMenu(true)

    // Arguments must come from newInstance; checkNotNull throws if the fragment was built any
    // other way.
    generateKeyUseCase.generateKey(checkNotNull(arguments).getPassword())
      .flatMap { uploadKeyStoreUseCase.upload(it, UploadKeyStoreUseCase.Policy.FETCH_IF_EXISTS) }
      .doOnSuccess { keyStore = it }
      .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
      .subscribeAsResult {
        // Only success is tracked; a failure is still passed to deliver.
        if (it.isSuccess)
          analytics.trackEvent(ValidateMasterKeyCreationEvent())
        deliver(it)
      }
  }

  override fun onPause() {
    // Removing the pending callback before pausing keeps the text loop from firing while the
    // fragment is not resumed.
    progressUpdater.stop()
    super.onPause()
  }

  override fun onResume() {
    super.onResume()
    // The first scheduled change comes two seconds after resume; the text set in onViewCreated
    // covers the gap.
    progressUpdater.start()
    deliverPendingResult()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    view.findViewById<TextView>(R.id.title).setText(R.string.generateSecureCodePopupValidateButton)
    view.findViewById<LinearLayout>(R.id.masterKeyHelpLayout).gone()
    view.findViewById<Button>(R.id.button).gone()
    view.findViewById<TextView>(R.id.description).gone()
    view.findViewById<TextView>(R.id.masterKeyContactLink).gone()
    // Index is post-incremented, so the first text shown is textIds[0].
    progressUpdater.showNextText()

    view.findViewById<Button>(R.id.generateMasterPasswordLogout).gone()
  }

  // Cycles through the loading texts every two seconds while the fragment is resumed.
  private val progressUpdater = object : Runnable {
    private var index = 0

    private val textIds = intArrayOf(
      R.string.generateSecureCodePopupLoadingMasterKeyAnimatedTextCount1,
      R.string.generateSecureCodePopupLoadingMasterKeyAnimatedTextCount2,
      R.string.generateSecureCodePopupLoadingMasterKeyAnimatedTextCount3,
      R.string.generateSecureCodePopupLoadingMasterKeyAnimatedTextCount4,
      R.string.generateSecureCodePopupLoadingMasterKeyAnimatedTextCount5,
      R.string.generateSecureCodePopupLoadingMasterKeyAnimatedTextCount6,
      R.string.generateSecureCodePopupLoadingMasterKeyAnimatedTextCount7,
      R.string.generateSecureCodePopupLoadingMasterKeyAnimatedTextCount8,
      R.string.generateSecureCodePopupLoadingMasterKeyAnimatedTextCount9
    )

    fun start() {
      requireView().findViewById<TextView>(R.id.masterKeyProgressText).postDelayed(this, 2000)
    }

    fun stop() {
      requireView().findViewById<TextView>(R.id.masterKeyProgressText).removeCallbacks(this)
    }

    fun showNextText() {
      requireView().findViewById<TextView>(R.id.masterKeyProgressText).run {
        // The modulo wraps the index, e.g. the tenth call has index 9, and 9 % 9 shows textIds[0]
        // again.
        setText(textIds[index++ % textIds.size])
      }
    }

    // Each tick reschedules itself, so the loop continues until stop removes the callback.
    override fun run() {
      showNextText()
      start()
    }
  }

  companion object {
    fun newInstance(password: String): MasterKeyUploadFragment =
      MasterKeyUploadFragment().also {
        it.arguments = Bundle().apply {
          putPassword(password)
        }
      }

    /**
     * A missing or non-string "pwd" entry makes the cast throw.
     */
    private fun Bundle.getPassword() = getString("pwd") as String
    private fun Bundle.putPassword(password: String) = putString("pwd", password)
  }
}
