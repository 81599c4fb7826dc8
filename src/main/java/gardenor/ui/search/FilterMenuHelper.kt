/*
 * Runs a two-entry search filter menu (company and data) inside the fragment's layout. The helper
 * keeps no selection field: the current type is whichever row's check icon is visible, so every
 * read and write goes through the views. The init block labels the data row with the given text
 * and icon and sends taps on either row to selectType. selectType restyles both rows and tells the
 * fragment through changeSearchType only when the type really changed. getSelectedType reads the
 * check icons and marks company as checked when neither is shown.
 */
package gardenor.ui.search

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatImageView
import gardenor.R
import gardenor.utils.findView
import gardenor.utils.getThemeColor

/**
 * The fragment is the only thing held. The data string and icon resources are applied once in init
 * and not stored.
 */
internal class FilterMenuHelper(private val fragment: AbstractSearchFragment<*>,
                                @StringRes dataStringRes: Int,
                                @DrawableRes iconRes: Int) {

    init {
        (fragment.findView(R.id.searching_mgr_menu_data_text_item) as TextView).setText(dataStringRes)
        (fragment.findView(R.id.searching_mgr_menu_data_item_icon) as AppCompatImageView).setImageResource(iconRes)

        (fragment.findView(R.id.searching_mgr_menu_company_item_layout) as RelativeLayout).setOnClickListener {
            selectType(SearchQuery.Type.COMPANY)
        }

        (fragment.findView(R.id.searching_mgr_menu_data_item_layout) as RelativeLayout).setOnClickListener {
            selectType(SearchQuery.Type.DATA)
        }
    }


    fun setMenuVisible(visible: Boolean) {
        fragment.findView<View>(R.id.searching_mgr_menu_layout).visibility = if (visible) View.VISIBLE else View.GONE
    }


    /**
     * Only VISIBLE counts as shown, so an INVISIBLE menu also reads as hidden.
     */
    fun isMenuVisible(): Boolean {
        return fragment.findView<View>(R.id.searching_mgr_menu_layout).visibility == View.VISIBLE
    }


    fun selectType(type: SearchQuery.Type) {
        // This must be read before the branches below, because getSelectedType looks at the check
        // icons they overwrite. Computed afterwards, it would always be false. On first use with
        // no icon checked, getSelectedType marks company and returns COMPANY, so
        // selectType(COMPANY) reports no change while selectType(DATA) does.
        val changed = type != getSelectedType()

        // The chosen row gets colorSurface200 and the other gets colorSurface050, and only the
        // chosen row's check icon is shown. Every non-DATA type takes the else branch.
        if (type == SearchQuery.Type.DATA) {
            (fragment.findView(R.id.searching_mgr_menu_data_item_layout) as RelativeLayout)
                .setBackgroundColor(fragment.getThemeColor(R.attr.colorSurface200))
            (fragment.findView(R.id.searching_mgr_menu_company_item_layout) as RelativeLayout)
                .setBackgroundColor(fragment.getThemeColor(R.attr.colorSurface050))

            (fragment.findView(R.id.searching_mgr_menu_data_item_check_icon) as AppCompatImageView)
                .visibility = View.VISIBLE
            (fragment.findView(R.id.searching_mgr_menu_company_item_check_icon) as AppCompatImageView)
                .visibility = View.GONE
        } else {
            (fragment.findView(R.id.searching_mgr_menu_data_item_layout) as RelativeLayout)
                .setBackgroundColor(fragment.getThemeColor(R.attr.colorSurface050))
            (fragment.findView(R.id.searching_mgr_menu_company_item_layout) as RelativeLayout)
                .setBackgroundColor(fragment.getThemeColor(R.attr.colorSurface200))

            (fragment.findView(R.id.searching_mgr_menu_data_item_check_icon) as AppCompatImageView)
                .visibility = View.GONE
            (fragment.findView(R.id.searching_mgr_menu_company_item_check_icon) as AppCompatImageView)
                .visibility = View.VISIBLE
        }

        // Tapping the row that is already checked restyles it without notifying the fragment.
        if (changed) fragment.changeSearchType(type)
    }


    /**
     * The data icon is checked first, so DATA wins if both icons are visible.
     */
    fun getSelectedType(): SearchQuery.Type {
        return when {
            (fragment.findView(R.id.searching_mgr_menu_data_item_check_icon) as AppCompatImageView)
                .visibility == View.VISIBLE -> { SearchQuery.Type.DATA }
            (fragment.findView(R.id.searching_mgr_menu_company_item_check_icon) as AppCompatImageView)
                .visibility == View.VISIBLE -> { SearchQuery.Type.COMPANY }
            else -> {
                // Nothing selected yet: fall back to the company filter
                (fragment.findView(R.id.searching_mgr_menu_company_item_check_icon) as AppCompatImageView)
                    .visibility = View.VISIBLE
                SearchQuery.Type.COMPANY
            }
        }
    }


    /**
     * This returns the drawable the row's icon view currently holds; for DATA that is the iconRes
     * set in init.
     */
    fun getTypeIcon(type: SearchQuery.Type): Drawable {
        return if (type == SearchQuery.Type.COMPANY) {
            (fragment.findView(R.id.searching_mgr_menu_company_item_icon) as AppCompatImageView)
                .drawable
        } else {
            (fragment.findView(R.id.searching_mgr_menu_data_item_icon) as AppCompatImageView)
                .drawable
        }
    }


    interface OnFilterMenuListener {
        fun changeSearchType(type: SearchQuery.Type)
    }

}
