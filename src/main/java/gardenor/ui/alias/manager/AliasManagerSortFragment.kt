/*
 * Bottom sheet that lists three sort options, with the current sort passed in under the "sort"
 * argument key. Create it through `newInstance` so that the argument exists. A picked option goes
 * to the parent fragment or the activity, whichever implements `Contract`, and the sheet then
 * dismisses itself.
 */
package gardenor.ui.alias.manager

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

class AliasManagerSortFragment : BottomSheetDialogFragment() {
	/**
	 * Default entries. The entry whose type matches the current sort is replaced by that sort, so
	 * its direction is kept.
	 */
	private val sorts =  arrayOf(
			Sort(Sort.Type.BY_COMPANY, true),
			Sort(Sort.Type.BY_EMAIL_RECEIVED, false),
			Sort(Sort.Type.BY_DATE, false)
	)

	private val contract: Contract?
		get() = parentFragment as? Contract ?: activity as? Contract

	private val adapter: SortAdapter by lazy(LazyThreadSafetyMode.NONE) {
		// `requireArguments` throws if the fragment was built without `newInstance`.
		val s = readSort(requireArguments())
		val list = sorts.map { if (it.type == s.type) s else it }
		SortAdapter(s, list, ::onItemClick)
	}

	private fun onItemClick(sort: Sort) {
		contract?.onSortChanged(sort)

		// The sheet dismisses 200 ms later, posted on the list view. If the view is already gone,
		// no dismiss is scheduled.
		view?.findViewById<RecyclerView>(R.id.list)?.postDelayedAction(200L) {
			dismiss()
		}
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.fragment_dialog_recyclerview, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		requireView().findViewById<TextView>(R.id.title).setText(R.string.allmanagers_sort_title)

		requireView().findViewById<RecyclerView>(R.id.list).also {
			it.adapter = adapter
		}
	}

	companion object {
		private fun readSort(arguments: Bundle): Sort {
			// The cast throws if the "sort" entry is missing or holds another type.
			return arguments.getSerializable("sort") as Sort
		}

		private fun writeSort(arguments: Bundle, sort: Sort) {
			arguments.putSerializable("sort", sort)
		}

		fun newInstance(sort: Sort): AliasManagerSortFragment {
			val fragment = AliasManagerSortFragment()
			val args = Bundle()
			writeSort(args, sort)
			fragment.arguments = args
			return fragment
		}
	}

	interface Contract {
		fun onSortChanged(sort: Sort)
	}
}
