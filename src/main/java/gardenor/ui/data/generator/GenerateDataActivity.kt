/*
 * Hosts a data-generation fragment in a lock-screen-protected activity and picks the fragment's
 * starting input from intent extras. Callers use launch with a company, or launchFromParameter,
 * which packs a parameter into a Serializable Model under the "model" extra. onCreate reads both
 * extras and prefers the model. The fragment reports back through the callback methods. On
 * success, a preview of the returned company opens only when neither extra was given.
 */
package gardenor.ui.data.generator

import android.content.Context
import android.content.Intent
import android.os.Bundle
import java.io.Serializable
import gardenor.R
import gardenor.api.model.SecureMessage
import gardenor.api.model.UnsecureMessage
import gardenor.api.model.data.Company
import gardenor.security.lockscreen.LockScreenProtected
import gardenor.ui.BaseActivity
import gardenor.ui.data.editor.DataPreview
import gardenor.ui.data.editor.ParameterViewModel

@LockScreenProtected
class GenerateDataActivity : BaseActivity(), GenerateDataFragment.Callback {

    override fun onSuccess(company: Company) {
        if (readModel(intent) == null &&
            readCompany(intent) == null
        ) {
            DataPreview.start(this, company)
            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down)
        }
        finish()
    }

    override fun finish() {
        super.finish()
        // This runs after super.finish so the closing screen slides down while the one beneath
        // stays put, on every finish including the one in onSuccess.
        overridePendingTransition(R.anim.stay, R.anim.slide_out_down)
    }

    override fun onUpdated() {
        onBackPressed()
    }

    override fun onCancel() {
        onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val company = readCompany(intent)
        val model = readModel(intent)

        // A recreated activity gets its fragment back from the fragment manager, so adding one
        // again would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().apply {
                add(
                    android.R.id.content,
                    when {
                        // When both extras are present the model wins, and with neither the
                        // fragment starts empty.
                        model != null -> GenerateDataFragment.newInstanceWithModel(model)
                        company != null -> GenerateDataFragment.newInstanceWithCompany(company)
                        else -> GenerateDataFragment()
                    }
                )
            }.commit()
        }
    }

    /**
     * When the parameter's value is a SecureMessage, isEncrypted is true and value holds the
     * caller's defaultValue.
     */
    data class Model(
        val id: Long,
        val company: Company,
        val label: String,
        val value: String,
        val isEncrypted: Boolean
    ) : Serializable

    companion object {

        private fun writeModel(intent: Intent, model: Model) {
            intent.putExtra("model", model)
        }

        private fun readModel(intent: Intent): Model? {
            // The nullable cast gives null when the extra is absent, which is how onCreate and
            // onSuccess tell the launch paths apart.
            return intent.getSerializableExtra("model") as Model?
        }

        private fun readCompany(intent: Intent): Company? {
            return intent.getSerializableExtra("company") as Company?
        }

        private fun writeCompany(intent: Intent, company: Company) {
            intent.putExtra("company", company)
        }

        fun launch(context: Context, company: Company) {
            val intent = Intent(context, GenerateDataActivity::class.java)
            writeCompany(intent, company)
            context.startActivity(intent)
        }

        fun launchFromParameter(
            context: Context,
            model: ParameterViewModel,
            company: Company,
            defaultValue: String
        ) {
            val intent = Intent(context, GenerateDataActivity::class.java)
            writeModel(
                intent,
                Model(
                    model.id,
                    company,
                    model.label,
                    // only an unsecure message carries a readable value
                    (model.value as? UnsecureMessage)?.toString() ?: defaultValue,
                    model.value is SecureMessage
                )
            )
            context.startActivity(intent)
        }
    }
}
