/*
 * Shows one alias on a screen whose header shrinks as the app bar collapses, and lets the user
 * copy the address, block or allow the alias and its senders, edit the alias, or delete it. In
 * onViewCreated, selectSubscribe callbacks on AliasPreviewViewModel state bind the views to the
 * alias, the blocking flags, the sender list and each request state. User actions flow back as
 * view-model calls. Deletion first resolves linked aliases, then asks for confirmation before
 * onDeleteClicked runs. Analytics events are sent when requests finish, reading the toggle or
 * lastSenderBlocked for the blocked flag.
 */
package gardenor.ui.alias.preview

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.mvrx.Fail
import com.airbnb.mvrx.Loading
import com.airbnb.mvrx.Success
import com.airbnb.mvrx.Uninitialized
import com.airbnb.mvrx.UniqueOnly
import com.airbnb.mvrx.fragmentViewModel
import com.airbnb.mvrx.withState
import com.google.android.material.appbar.AppBarLayout
import com.gardenor.common.widget.NotificationToast
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.LazyThreadSafetyMode
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.properties.Delegates
import kotlinx.android.synthetic.main.fragment_alias_preview.*
import gardenor.R
import gardenor.accessibility.addAccessibilityAction
import gardenor.analytics.ChangeAliasSenderStatusEvent
import gardenor.analytics.ChangeAliasStatusEvent
import gardenor.analytics.DeleteAliasEvent
import gardenor.analytics.Event
import gardenor.analytics.Screen
import gardenor.api.model.data.CompanyInterface
import gardenor.api.model.data.LinkedAlias
import gardenor.di.android.scopeOf
import gardenor.security.ClipboardSecureManager
import gardenor.ui.BaseFragment
import gardenor.ui.alias.editor.AliasEditorActivity
import gardenor.ui.alias.usecase.DeleteAliasUseCase
import gardenor.ui.common.BlockingSpinner
import gardenor.ui.common.Dialogs
import gardenor.ui.mpf.MasterPasswordAuthenticationDialog
import gardenor.utils.ImageLoader
import gardenor.utils.logError
import gardenor.utils.toUri
import gardenor.view.PreDrawObserver
import gardenor.view.setClickAction
import gardenor.view.runOnView
import gardenor.view.gone
import gardenor.view.show
import gardenor.widget.setOnDebouncedClickListener

/**
 * The host activity is reached through a safe cast to Contract, so a host that does not implement
 * it gets no callback on close or on successful deletion. The adapter reports sender toggles
 * through onSenderToggled.
 */
class AliasPreviewFragment : BaseFragment(R.layout.fragment_alias_preview), AliasPreviewAdapter.Listener {
    interface Contract {
        fun onAliasDeleted()
    }

    /**
     * scopeOf() is evaluated when the fragment is constructed, but the manager is only fetched
     * from that scope on first use, when the alias is copied.
     */
    private val clipboardSecureManager: ClipboardSecureManager by scopeOf().let { scope ->
        lazy { scope.get<ClipboardSecureManager>() }
    }

    private val viewModel: AliasPreviewViewModel by fragmentViewModel()
    /**
     * Unsynchronized lazy: it is only touched from view and state callbacks here, so a single
     * thread creates it.
     */
    private val imageLoader: ImageLoader by lazy(LazyThreadSafetyMode.NONE) { ImageLoader(this) }
    /**
     * Formats the alias creation time as day, short month name in the default locale, year, and
     * 24-hour time with seconds.
     */
    private val dateFormat = SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.getDefault())
    /**
     * Created on first use because requireActivity() fails before the fragment is attached.
     */
    private val blockingSpinner: BlockingSpinner by lazy(LazyThreadSafetyMode.NONE) { BlockingSpinner(requireActivity()) }
    /**
     * The observer runs on every assignment, so the spinner is shown or hidden even when the value
     * does not change. Only the deleteAlias subscription assigns it.
     */
    private var isLoading: Boolean by Delegates.observable(false) { _, _, isAdditionLoading ->
        if (isAdditionLoading) {
            blockingSpinner.show()
        } else {
            blockingSpinner.hide()
        }
    }

    /**
     * Set before each sender request and read when updateSender finishes, so analytics reports the
     * direction of the latest toggle. It stays true until a sender is toggled.
     */
    private var lastSenderBlocked = true

    private fun initHeader() {
        val margin_large = resources.getDimension(R.dimen.margin_large)
        // The total distance the alias block moves up, from the large margin down to the small
        // one.
        val margin_diff = margin_large - resources.getDimension(R.dimen.margin_small)
        val badgeSizeL by lazy { resources.getDimension(R.dimen.badge_large_icon_size) }
        val companyBadgeSize = resources.getDimension(R.dimen.header_manager_company_icon_size)
        // How much the header icon shrinks between its full size and its minimum size.
        val badgeIconSize = companyBadgeSize - resources.getDimension(R.dimen.header_manager_company_min_icon_size)
        var prevOffset = 0

        // Shrinks the header icon and moves the alias block up while the app bar collapses
        appBar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
            val ratio = ((abs(verticalOffset)) / (badgeIconSize + 2 * margin_diff)).toFloat()
            val clampedRatio = max(0f, min(1f, ratio))

            // At ratio 0.5 with a 72px badge and a 40px shrink, this gives 72 - 20 = 52px. At
            // ratio 1 it equals the minimum icon size.
            val desiredWidth = (companyBadgeSize - badgeIconSize * clampedRatio).toInt()
            // Falls from margin_large to margin_small as the ratio goes from 0 to 1.
            val desiredTopMargin = (margin_large - margin_diff * clampedRatio).toInt()

            // The values above are computed first, but nothing is applied when the offset repeats.
            if (verticalOffset == prevOffset) {
                return@OnOffsetChangedListener
            }

            with(iconHeader) {
                (layoutParams as ConstraintLayout.LayoutParams)
                    .also {
                        // The icon moves down by its own shrink plus margin_diff, so it stays
                        // vertically centred as it gets smaller. With a 16px large margin, 40px
                        // shrink and 8px diff at ratio 0.5, this is 16 + 20 + 4 = 40px.
                        it.topMargin = (margin_large + badgeIconSize * clampedRatio + margin_diff * clampedRatio).toInt()
                        it.height = desiredWidth
                        it.width = desiredWidth
                    }
                    .also { layoutParams = it }
                with(iconHeader.badge) {
                    // The badge inside scales with the icon. A 52px icon against a 72px full size
                    // with a 24px large badge gives about 17px.
                    iconSize = (desiredWidth / companyBadgeSize * badgeSizeL).toInt()
                }
            }
            with(aliasPreviewAliasLayout) {
                (layoutParams as ConstraintLayout.LayoutParams).also {
                    it.topMargin = desiredTopMargin
                }.also { layoutParams = it }
            }

            prevOffset = verticalOffset

            // The subtitle fades faster than the header collapses and reaches zero alpha at a
            // ratio of about 0.42.
            subtitle.alpha = 1 - 2.4f * clampedRatio
            prevOffset = verticalOffset

            (title.parent as ViewGroup).let { parent ->
                parent.layoutParams.height = desiredWidth
                parent.layoutParams = parent.layoutParams
            }

            // Pushes the guideline below centre by half the title height relative to the current
            // header height. An empty subtitle always uses the full shift. For a 40px title, 52px
            // header and ratio 0.5: 0.5 × 0.5 × 40 / 52 ≈ 0.19, so the guideline sits at about
            // 0.69.
            val verticalTextOffset = ((if (subtitle.text.isEmpty()) {
                1f
            } else {
                clampedRatio
            }) * 0.5 * title.height) / desiredWidth.toDouble()

            headerGuideline.setGuidelinePercent((0.5 + verticalTextOffset).toFloat())
        })
    }

    private fun initializeViews() {
        initHeader()
        // Checked means allowed, so the view model receives the blocked flag as !isChecked.
        // isActivated mirrors the switch at once for styling.
        aliasToggle.setOnCheckedChangeListener { _, isChecked ->
            aliasToggle.isActivated = isChecked
            viewModel.onAliasUpdate(!isChecked)
        }
        recyclerView.let {
            it.adapter = AliasPreviewAdapter(requireContext(), this)
        }

        // Copies the email from the current state rather than from the text view, then confirms
        // with a toast.
        aliasContainer.setClickAction {
            withState(viewModel) {
                clipboardSecureManager.setClip(it.alias.email, false)
                NotificationToast(requireContext()).show(R.string.alias_copied)
            }
        }
        aliasContainer.addAccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, R.string.a11y_aliasmanager_preview_copy)

        // Close reuses onAliasDeleted, leaving it to the host to dismiss the screen.
        iconClose.setOnClickListener {
            (activity as? Contract)?.onAliasDeleted()
        }

        // The intent is built from the current alias. The same request code is matched in
        // onActivityResult to reload the alias after editing.
        editButton.setOnDebouncedClickListener {
            startActivityForResult(
                withState(viewModel) {
                    AliasEditorActivity.createIntent(
                        requireContext(),
                        it.alias.id,
                        it.alias.company.name,
                        it.alias.company.url?.toUri()
                    )
                },
                // request code of the alias editor
                4198
            )
        }

        // A cached successful check goes straight to confirmation. Fail or Uninitialized starts a
        // new check, whose result arrives through the linked subscription. Taps during Loading are
        // ignored, so no second check starts.
        deleteButton.setOnDebouncedClickListener {
            val linked = withState(viewModel) { it.linked }
            when (linked) {
                is Success -> onLinkedAliasResult(linked.invoke())
                is Fail, Uninitialized -> viewModel.onCheckLinkedAlias()
                else -> Unit
            }
        }

        // Once the title is measured, an empty subtitle centres the text on the full-size icon.
        // Without this, the guideline would only be set after the first offset change.
        PreDrawObserver(title, object : PreDrawObserver.Callback<TextView> {
            override fun onViewReady(view: TextView): Boolean {
                if (subtitle.text.isEmpty()) {
                    headerGuideline.setGuidelinePercent(
                        (0.5 + ((0.5 * view.height) / (resources.getDimension(
                            R.dimen.header_manager_company_icon_size
                        )))).toFloat()
                    )
                }
                return true
            }
        })
    }

    /**
     * The listener is detached while the state sets the switch, so a change coming from the model
     * is not sent back as onAliasUpdate. The re-attached listener must stay the same as the one in
     * initializeViews.
     */
    private fun updateToggle(isChecked: Boolean) {
        with(aliasToggle) {
            if (isChecked != this.isChecked) {
                this.setOnCheckedChangeListener(null)
                this.isChecked = isChecked
                this.setOnCheckedChangeListener { _, checked ->
                    aliasToggle.isActivated = checked
                    viewModel.onAliasUpdate(!checked)
                }
            }
        }
    }

    private fun showUnknownError(error: Throwable) {
        logError(error)
        NotificationToast(requireContext()).show(R.string.unknown_error)
    }

    /**
     * Both branches end in the master password prompt before onDeleteClicked runs.
     */
    private fun onLinkedAliasResult(linkedAliases: List<LinkedAlias>) = withState(viewModel) {
        // The deletion is confirmed with the master password
        val confirmDeletion = {
            MasterPasswordAuthenticationDialog.create(this) { viewModel.onDeleteClicked() }
        }
        // With no linked aliases, a plain OK/Cancel dialog is shown. Otherwise the dialog gets the
        // number of linked aliases and the sum of their counts: two links with counts 3 and 1 give
        // 2 and 4.
        if (linkedAliases.isEmpty()) {
            with(AlertDialog.Builder(requireActivity())) {
                setMessage(R.string.delete_alias_confirmation)
                setPositiveButton(R.string.ok) { _, _ -> confirmDeletion() }
                setNegativeButton(R.string.cancel) { dialog, _ -> dialog.cancel() }
                show()
            }
        } else {
            Dialogs.createLinkedAliasDeletionDialog(
                requireContext(),
                false,
                linkedAliases.size,
                linkedAliases.sumBy { it.count }
            ) { confirmDeletion() }.show()
        }
    }


    /**
     * A LinkedAliasException from the deletion request is not tracked as a failure. Only other
     * errors send a failed DeleteAliasEvent, logged with the status derived from the throwable.
     */
    private fun onDeleteAliasError(error: Throwable) {
        when (error) {
            is DeleteAliasUseCase.LinkedAliasException -> {
                // Confirming this dialog calls onDeleteClicked again directly.
                Dialogs.createLinkedAliasDeletionDialog(
                    requireActivity(),
                    false,
                    error.linkedAliases.size,
                    error.linkedAliases.sumBy { it.count }
                ) { viewModel.onDeleteClicked() }.show()
            }
            else -> {
                analytics
                    .trackEvent(
                        DeleteAliasEvent(
                            Screen.ALIAS_MANAGER,
                            Event.Status.fromThrowable(error)
                        )
                    )
                logError(error)
                showUnknownError(error)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Views are set up first so the adapter exists before the senders subscription casts it.
        initializeViews()

        viewModel.selectSubscribe(AliasPreviewState::alias) { alias ->
            bindAlias(alias)
        }

        viewModel.selectSubscribe(AliasPreviewState::isBlocked) { isBlocked ->
            aliasToggle.runOnView {
                // The state stores blocked while the switch shows allowed, so the value is
                // inverted.
                updateToggle(!isBlocked)
            }
        }

        viewModel.selectSubscribe(AliasPreviewState::senders) { senders ->
            (recyclerView.adapter as AliasPreviewAdapter).senders = senders
            // An empty sender list hides the list and shows the placeholder instead.
            if (senders.isEmpty()) {
                recyclerView.gone()
                emptyView.show()
            } else {
                recyclerView.show()
                emptyView.gone()
            }
        }

        // Example: alias blocked with 1 of 3 senders blocked gives "some". Alias allowed with 2
        // senders blocked gives the plural string with 2. A blocked alias with no senders counts
        // as all blocked, since 0 == 0.
        viewModel.selectSubscribe(AliasPreviewState::isBlocked, AliasPreviewState::senders) { isAliasBlocked, list ->
            val numBlocked = list.filter { it.isBlocked }.size
            val allBlocked = isAliasBlocked && numBlocked == list.size
            val someBlocked = isAliasBlocked && numBlocked != list.size
            val statusMessage =
                when {
                    allBlocked -> {
                        resources.getString(R.string.aliasmanager_status_blocking_all)
                    }
                    someBlocked -> {
                        resources.getString(R.string.aliasmanager_status_blocking_some)
                    }
                    numBlocked == 0 -> {
                        resources.getString(R.string.aliasmanager_status_allowing_all)
                    }
                    numBlocked == 1 -> {
                        resources.getString(R.string.aliasmanager_status_blocking)
                    }
                    else -> {
                        resources.getString(R.string.aliasmanager_status_blocking_plural, numBlocked)
                    }
                }
            // Activated when the alias is allowed with no blocked senders, or when it is blocked
            // but at least one sender is not.
            aliasToggle.isActivated = !isAliasBlocked && numBlocked == 0 || isAliasBlocked && numBlocked != list.size
            sendersStatus.text = statusMessage
        }

        // Unique-only delivery keeps a finished deletion from being handled again when the view is
        // recreated.
        viewModel.selectSubscribe(AliasPreviewState::deleteAlias, uniqueOnly("delete")) {
            // The spinner and the disabled delete button last for the whole request.
            val isLoading = it is Loading
            this.isLoading = isLoading
            deleteButton.isEnabled = !isLoading
            when (it) {
                is Success -> {
                    (requireActivity() as? Contract)?.onAliasDeleted()
                    NotificationToast(requireContext()).show(R.string.alias_deleted_success_snackbar).show()
                    analytics.trackEvent(DeleteAliasEvent(Screen.ALIAS_MANAGER, Event.Status.SUCCESS))
                }
                is Fail -> onDeleteAliasError(it.error)
                else -> Unit
            }
        }

        viewModel.selectSubscribe(AliasPreviewState::updateAlias, uniqueOnly("updateAlias")) { req ->
            when (req) {
                is Success -> {
                    // The blocked flag is read from the switch when the request finishes, not when
                    // it was sent.
                    analytics.trackEvent(
                        ChangeAliasStatusEvent(blocked = !aliasToggle.isChecked, status = Event.Status.SUCCESS)
                    )
                }
                is Fail -> {
                    analytics.trackEvent(
                        ChangeAliasStatusEvent(
                            blocked = !aliasToggle.isChecked,
                            status = Event.Status.fromThrowable(req.error)
                        )
                    )
                }
                else -> Unit
            }
        }

        viewModel.selectSubscribe(AliasPreviewState::updateSender, uniqueOnly("updateSender")) { req ->
            when (req) {
                is Success -> {
                    analytics.trackEvent(ChangeAliasSenderStatusEvent(blocked = lastSenderBlocked, status = Event.Status.SUCCESS))
                }
                is Fail -> {
                    analytics.trackEvent(
                        ChangeAliasSenderStatusEvent(
                            blocked = lastSenderBlocked,
                            status = Event.Status.fromThrowable(req.error)
                        )
                    )
                }
                else -> Unit
            }
        }

        viewModel.selectSubscribe(AliasPreviewState::updateAlias, AliasPreviewState::updateSender) { updateAlias, updateSender ->
            aliasToggle.let {
                // Both the alias switch and the sender rows stay disabled while either update is
                // in flight, so only one change runs at a time.
                it.isEnabled = updateAlias !is Loading && updateSender !is Loading
                (recyclerView.adapter as AliasPreviewAdapter).enabled = it.isEnabled
            }
        }

        // Completes the check started by the delete button. Success leads to the same confirmation
        // path as a cached result.
        viewModel.selectSubscribe(AliasPreviewState::linked, UniqueOnly("validate")) { req ->
            when (req) {
                is Fail -> showUnknownError(req.error)
                is Success -> onLinkedAliasResult(req.invoke())
                else -> Unit
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Refreshes after the editor closes, whatever the result code.
            4198 -> viewModel.refresh()
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun bindAlias(alias: Alias) {
        title.text = alias.company.name
        subtitle.text = alias.company.host
        // Only counts above 1 use the plural string, so 0 and 1 both get the singular form.
        emailReceived.text =
            if (alias.received > 1) {
                resources.getString(R.string.aliasmanager_email_received_plural, alias.received)
            } else {
                resources.getString(R.string.aliasmanager_email_received, alias.received)
            }
        email.text = alias.email
        date.text = dateFormat.format(alias.created)
        // Non-editable aliases hide the edit button instead of disabling it.
        if (alias.isEditable) {
            editButton.show()
        } else {
            editButton.gone()
        }
        iconHeader.let {
            // Passes the alias company to the loader through an anonymous CompanyInterface built
            // from its id, name, URL and host.
            imageLoader.loadCompanyBadge(object : CompanyInterface {
                override fun getId(): Long = alias.company.id
                override fun getName(): String = alias.company.name
                override fun getUrl(): String? = alias.company.url
                override fun getHost(): String? = alias.company.host
            }, it)
        }
    }

    override fun onSenderToggled(senderId: Long, blocked: Boolean) {
        // Recorded before the request so the updateSender subscription can report which way this
        // sender was switched.
        lastSenderBlocked = blocked
        viewModel.onSenderUpdate(senderId, blocked)
    }
}
