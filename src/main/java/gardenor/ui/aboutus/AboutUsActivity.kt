/*
 * AboutUsActivity shows a static about screen. onCreate inflates the layout, switches the status
 * bar to dark, then calls setupViews. setupViews fills in the product title, the optional
 * build-flavor label and the version, and makes each underlined link text open WebViewActivity
 * with a title and address. The version is cut at its first hyphen, and that same value also
 * builds the release-notes anchor. finish adds a slide-down exit animation.
 */
package gardenor.ui.aboutus

import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.widget.TextView
import com.gardenor.common.utility.UiUtils
import gardenor.R
import gardenor.ui.BaseActivity
import gardenor.ui.webview.WebViewActivity
import gardenor.utils.setLightStatusBar
import gardenor.utils.toUri
import gardenor.view.gone
import gardenor.widget.CompositeBadgeView

class AboutUsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.about_us_activity)

        /*
            Set it dark
        */
        setLightStatusBar(false)

        // This must run after setContentView, because every findViewById call in setupViews needs
        // the inflated layout.
        setupViews()
    }

    private fun setupViews() {

        //region close button
        findViewById<CompositeBadgeView>(R.id.aboutUsCloseIcon).setOnClickListener { onBackPressed() }
        //endregion

        //region productName & versionName
        val productName = findViewById<TextView>(R.id.aboutUsTitle)
        // The format string receives the app name as its argument, so the title follows whatever
        // app_name resolves to for this build.
        productName.text = resources.getString(R.string.aboutus_productname, this.getString(R.string.app_name))

        val versionName = this.packageManager.getPackageInfo(packageName, 0).versionName
        // Only the part before the first hyphen is used later. For example, "3.12.0-beta" gives
        // ["3.12.0", "beta"] and splitName[0] is "3.12.0", while a name without a hyphen is kept
        // whole.
        val splitName = versionName.split("-")

        var platform = this.getString(R.string.build_config_product_flavor)
        // An empty flavor string hides the platform label instead of leaving a blank line in the
        // layout.
        if(platform.isNotEmpty()){
            findViewById<TextView>(R.id.aboutUsPlatform).text = this.getString(R.string.build_config_product_flavor)
        } else {
            findViewById<TextView>(R.id.aboutUsPlatform)
                    .gone()
        }

        val productVersion = findViewById<TextView>(R.id.aboutUsVersion)
        productVersion.text = this.getString(R.string.aboutus_version, splitName[0])
        //endregion

        //region releaseNote
        val releaseNote = SpannableString(this.getString(R.string.aboutus_releasenotes))
        // The underline covers the whole text, from index 0 to its length. Flag 0 leaves the span
        // behaviour at its default, and the underline marks the text as tappable.
        releaseNote.setSpan(UnderlineSpan(), 0, releaseNote.length, 0)

        val releaseNoteTextView = findViewById<TextView>(R.id.aboutUsReleaseNote)
        releaseNoteTextView.text = releaseNote

        // The anchor swaps dots for underscores, so version "3.12.0" produces the fragment
        // "android_3_12_0".
        releaseNoteTextView.setOnClickListener {
            WebViewActivity.launchWithTitle(this,
                    getString(R.string.aboutus_releasenotes),
                    "https://help.app.company.example/hc/articles/360033123634#android_${splitName[0].replace(".", "_")}".toUri())
        }
        //endregion

        //region description
        val description = findViewById<TextView>(R.id.aboutUsDescription)
        // fromHtml renders the markup in the info string. A tap anywhere on the view opens the
        // single page set up below, not any separate links inside the HTML.
        description.text = UiUtils.fromHtml(this.getString(R.string.aboutus_info))
        description.setOnClickListener {
            WebViewActivity.launchWithTitle(this,
                    getString(R.string.gardenor),
                    "https://company.example".toUri())
        }
        //endregion

        //region patents
        val patents = SpannableString(this.getString(R.string.aboutus_patents))
        // Patents, privacy policy, terms and acknowledgments all repeat the release-notes pattern:
        // underline the label, then open its page with that same label as the title.
        patents.setSpan(UnderlineSpan(), 0, patents.length, 0)

        val patentsTextView = findViewById<TextView>(R.id.aboutUsPatents)
        patentsTextView.text = patents

        patentsTextView.setOnClickListener {
            WebViewActivity.launchWithTitle(this,
                    getString(R.string.aboutus_patents),
                    "https://app.company.example/webviews/patents/".toUri())
        }
        //endregion

        //region privacy policy
        val privacyPolicy = SpannableString(this.getString(R.string.aboutus_privacy))
        privacyPolicy.setSpan(UnderlineSpan(), 0, privacyPolicy.length, 0)

        val privacyPolicyTextView = findViewById<TextView>(R.id.aboutUsPolicy)
        privacyPolicyTextView.text = privacyPolicy

        privacyPolicyTextView.setOnClickListener {
            WebViewActivity.launchWithTitle(this,
                    getString(R.string.aboutus_privacy),
                    "https://app.company.example/content/privacy-policy/".toUri())
        }
        //endregion

        //region terms of service
        val terms = SpannableString(this.getString(R.string.aboutus_terms))
        terms.setSpan(UnderlineSpan(), 0, terms.length, 0)

        val termsTextView = findViewById<TextView>(R.id.aboutUsTerms)
        termsTextView.text = terms

        termsTextView.setOnClickListener {
            WebViewActivity.launchWithTitle(this,
                    getString(R.string.aboutus_terms),
                    "https://app.company.example/content/terms-conditions/".toUri())
        }
        //endregion

        //region acknowledgments
        val acknowledgments = SpannableString(this.getString(R.string.aboutus_acknowledgments))
        acknowledgments.setSpan(UnderlineSpan(), 0, acknowledgments.length, 0)

        val acknowledgmentsTextView = findViewById<TextView>(R.id.aboutUsAcknowledgments)
        acknowledgmentsTextView.text = acknowledgments

        acknowledgmentsTextView.setOnClickListener {
            WebViewActivity.launchWithTitle(this,
                    getString(R.string.aboutus_acknowledgments),
                    "https://app.company.example/webviews/acknowledgments/".toUri()
            )
        }
        //endregion

    }

    override fun finish() {
        super.finish()
        // This is called after super.finish so the exit animation replaces the default transition.
        // Back presses go through finish as well, so the close button gets the same slide-down.
        overridePendingTransition(R.anim.stay, R.anim.slide_out_down)
    }

}
