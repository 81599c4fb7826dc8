/*
 * Shows a bottom sheet listing four sort options. The option matching the current sort, which is
 * passed in the arguments, keeps that sort's direction flag. A tap reports the chosen sort to the
 * parent fragment or activity through Contract, then closes the sheet.
 */
package gardenor.ui.password.manager

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import kotlin.LazyThreadSafetyMode

import gardenor.R
import gardenor.view.postDelayedAction

internal class PasswordManagerSortFragment : BottomSheetDialogFragment() {

    interface Contract {
        fun onSortSelected(sort: Sort)
    }

    private val sorts = arrayOf(
        Sort(Sort.Type.BY_COMPANY, true),
        Sort(Sort.Type.BY_USER, true),
        Sort(Sort.Type.BY_DATE, false),
        Sort(Sort.Type.BY_PASSWORD, false)
    )

    private val adapter by lazy(LazyThreadSafetyMode.NONE) {
        val sort = readSort(requireArguments())
        // For example, if the current sort is Sort(BY_DATE, true), the third entry becomes that
        // value and the other three keep their defaults.
        SortAdapter(sort, sorts.map {
            if (it.type == sort.type) {
                sort
            } else {
                it
            }
        }, this::onItemClick)
    }

    private fun findContract(): Contract? {
        // The parent fragment is checked before the activity; if neither implements Contract, a
        // tap only closes the sheet.
        return (parentFragment as? Contract) ?: (activity as? Contract)
    }

    private fun onItemClick(sort: Sort) {
        findContract()?.onSortSelected(sort)
        val view = this.view?.findViewById<RecyclerView>(R.id.list)
        // Dismissal is delayed 200 ms and allows state loss; if the view is already gone, nothing
        // is posted and the sheet stays open.
        view?.postDelayedAction(200) {
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_dialog_recyclerview, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.title).setText(R.string.allmanagers_sort_title)
        view.findViewById<RecyclerView>(R.id.list).let {
            it.adapter = adapter
        }
    }

    companion object {
        private fun readSort(bundle: Bundle): Sort = bundle.getSerializable("sort") as Sort
        private fun writeSort(bundle: Bundle, sort: Sort) = bundle.putSerializable("sort", sort)

        /**
         * Use this factory: readSort casts the "sort" argument, and requireArguments throws if the
         * fragment has no arguments.
         */
        fun newInstance(sort: Sort): PasswordManagerSortFragment {
            val fragment = PasswordManagerSortFragment()
            val bundle = Bundle()
            writeSort(bundle, sort)
            fragment.arguments = bundle
            return fragment
        }
    }
}
