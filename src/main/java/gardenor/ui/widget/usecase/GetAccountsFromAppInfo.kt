/*
 * Resolves the app or site described by an AppInfo to a company and loads that company's accounts,
 * most used first, as one reactive result for the widget. A URL on the info is sent to the company
 * repository. Without one, the app's manifest label and package name are looked up in the Android
 * repository. The given cache policy is passed on to the account query.
 */
package gardenor.ui.widget.usecase

import android.content.Context
import io.reactivex.Single
import gardenor.data.AccountRepository
import gardenor.data.AndroidRepository
import gardenor.data.CachePolicy
import gardenor.data.CompanyRepository
import gardenor.service.accessibility.AppInfo
import gardenor.ui.widget.IWidgetView
import gardenor.utils.ManifestUtils
import gardenor.utils.toUri

class GetAccountsFromAppInfo(
        private val context: Context,
        private val companyRepository: CompanyRepository,
        private val androidRepository: AndroidRepository,
        private val accountRepository: AccountRepository
) {
    fun fetchAccounts(info: AppInfo, policy: CachePolicy = CachePolicy.NETWORK): Single<IWidgetView.AccountResult> {
        return if (info.url != null) {
            // In the URL branch, the company name serves as both title and company, and the info's
            // own URL is returned unchanged.
            companyRepository.getCompanyName(info.url).flatMap { company ->
                accountRepository
                    .forCompany(company, AccountRepository.Sort.MOST_USED, policy = policy)
                    .map { IWidgetView.AccountResult(company, company, info.url, it.accounts) }
            }
        } else {
            // The app must have a manifest label, because a null label throws here before any
            // Single exists rather than failing inside it.
            val appLabel = getAppLabel(info)!!
            androidRepository.get(info.packageName, appLabel)
                .flatMap { ai ->
                    accountRepository
                        .forCompany(ai.company, AccountRepository.Sort.MOST_USED, policy = policy)
                        .map { IWidgetView.AccountResult(appLabel, ai.company, ai.url?.toUri(), it.accounts) }
                }
        }
    }

    private fun getAppLabel(info: AppInfo) =
            ManifestUtils.getAppLabel(context, info.packageName)?.toString()

}
