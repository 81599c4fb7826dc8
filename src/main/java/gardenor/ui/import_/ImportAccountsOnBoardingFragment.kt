package gardenor.ui.import_

import android.os.Bundle
import android.view.View

import kotlinx.android.synthetic.main.fragment_import_chrome_passwords.*

import gardenor.R
import gardenor.ui.BaseFragment
import gardenor.utils.getDrawable
import gardenor.view.gone
import gardenor.view.show
import gardenor.widget.setOnDebouncedClickListener

/**
 * Shown when ImportAccountsActivity is opened without a shared file: explains how to export the
 * passwords from Chrome and share the CSV file with the app, which then starts the import.
 */
class ImportAccountsOnBoardingFragment : BaseFragment(R.layout.fragment_import_chrome_passwords) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        progressBar.gone()
        buttonCancel.gone()
        title.setText(R.string.import_onboarding_title)
        description.setText(R.string.import_onboarding_description)
        icon.mini.icon = getDrawable(R.drawable.ic_settings)

        buttonPositive.show()
        buttonPositive.setText(R.string.import_onboarding_button)
        buttonPositive.setOnDebouncedClickListener { requireActivity().finish() }
    }
}
