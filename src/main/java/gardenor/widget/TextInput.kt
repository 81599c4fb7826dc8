/*
 * Builds a horizontal compound input from one inflated layout: a Material text input layout with
 * an auto-complete edit text, an icon and four image buttons. The constructor reads styled
 * attributes and pushes them onto these children, and most public members forward to the edit text
 * or the inner layout. An error flag adds an extra drawable state to this view. The edit text's
 * focus is mirrored as this view's activated state, which is also passed to each direct child.
 * Child view states are kept in a private SavedState, so the fixed child ids of two instances
 * cannot overwrite each other in the shared container.
 */
package gardenor.widget

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Filterable
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ListAdapter

import androidx.annotation.DrawableRes
import androidx.annotation.Keep
import androidx.appcompat.widget.LinearLayoutCompat

import com.gardenor.common.R

import gardenor.view.setTextIfChanged

/** Text input layout with an icon and up to four buttons. */
open class TextInput : LinearLayoutCompat {
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        orientation = HORIZONTAL

        // With this view as root, the layout's children are attached directly here; this must run
        // before any lazy child property is read, because those call findViewById on first use.
        inflate(context, R.layout.layout_textinput, this)

        context.obtainStyledAttributes(attrs, R.styleable.TextInput).let {
            val errorTextAppearanceId = it.getResourceId(R.styleable.TextInput_errorTextAppearance, 0)
            // A resource id of 0 means the attribute is absent, so the layout's own appearance is
            // kept.
            if (errorTextAppearanceId != 0) textInputLayout.setErrorTextAppearance(errorTextAppearanceId)

            val hintTextAppearanceId = it.getResourceId(R.styleable.TextInput_hintTextAppearance, 0)
            if (hintTextAppearanceId != 0) textInputLayout.setHintTextAppearance(hintTextAppearanceId)

            // Passing false here also clears any error drawable state.
            setErrorEnabled(it.getBoolean(R.styleable.TextInput_errorEnabled, false))
            textInputLayout.hint = it.getString(R.styleable.TextInput_android_hint)

            editText.run {
                // Each current value is passed as the default, so an attribute missing from XML
                // leaves the layout-defined value unchanged.
                imeOptions = it.getInt(R.styleable.TextInput_android_imeOptions, imeOptions)
                inputType = it.getInt(R.styleable.TextInput_android_inputType, inputType)
                nextFocusDownId = it.getResourceId(R.styleable.TextInput_android_nextFocusDown, nextFocusDownId)
                nextFocusUpId = it.getResourceId(R.styleable.TextInput_android_nextFocusUp, nextFocusUpId)
                nextFocusLeftId = it.getResourceId(R.styleable.TextInput_android_nextFocusLeft, nextFocusLeftId)
                nextFocusRightId = it.getResourceId(R.styleable.TextInput_android_nextFocusRight, nextFocusRightId)

                // The default of -1 adds no filter, while 0 would add a filter that accepts no
                // characters; the length filter is appended to the existing filters rather than
                // replacing them.
                it.getInt(R.styleable.TextInput_android_maxLength, -1).let {
                    if (it >= 0) filters += InputFilter.LengthFilter(it)
                }

                val textAppearanceId = it.getResourceId(R.styleable.TextInput_android_textAppearance, 0)
                if (textAppearanceId != 0) setTextAppearance(context, textAppearanceId)

                // The tint is read as a resource id and applied to the icon and all four buttons
                // only when the attribute is present.
                it.getResourceId(R.styleable.TextInput_android_tint, 0).let {
                    if (it != 0) {
                        icon.setImageTintColorRes(it)
                        button.forEach { imageButton ->
                            imageButton.setImageTintColorRes(it)
                        }
                    }
                }
            }

            // Any src attribute that is missing reaches the helper as 0.
            icon.setImageResourceOrHide(it.getResourceId(R.styleable.TextInput_android_src, 0))
            setButtonIcon(0, it.getResourceId(R.styleable.TextInput_buttonSrc1, 0))
            setButtonIcon(1, it.getResourceId(R.styleable.TextInput_buttonSrc2, 0))
            setButtonIcon(2, it.getResourceId(R.styleable.TextInput_buttonSrc3, 0))
            setButtonIcon(3, it.getResourceId(R.styleable.TextInput_buttonSrc4, 0))

            // The typed array is recycled only after the last attribute read, since it must not be
            // used afterwards.
            it.recycle()
        }

        // Focus of the inner edit text becomes this view's activated state, and the setActivated
        // override passes it on to the direct children.
        editText.setOnDrawableStateListener { _, states
            -> isActivated = states.contains(android.R.attr.state_focused)
        }
    }

    /** Text input layout. */
    val textInputLayout: com.google.android.material.textfield.TextInputLayout by lazy {
        // The Material class is fully qualified because this package declares its own
        // TextInputLayout with the same simple name.
        findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.inputLayout)
    }

    /** Edit text. */
    val editText: AutoCompleteTextInputEditText by lazy { findViewById<AutoCompleteTextInputEditText>(android.R.id.input) }

    /** Icon image view. */
    val icon: ImageView by lazy { findViewById<ImageView>(R.id.icon) }

    /** Button image views. */
    val button: Array<ImageButton> by lazy { arrayOf(
        findViewById<ImageButton>(R.id.button1),
        findViewById<ImageButton>(R.id.button2),
        findViewById<ImageButton>(R.id.button3),
        findViewById<ImageButton>(R.id.button4)
    )}

    /** Sets the image of the button at [index], which must be between 0 and 3. */
    fun setButtonIcon(index: Int, @DrawableRes res: Int) {
        // Any index outside 0..3 throws IllegalArgumentException before the array is touched.
        require(index >= 0 && index <= 3)
        button[index].setImageResourceOrHide(res)
    }

    // child states are kept in [SavedState] rather than saved by view id
    override fun dispatchRestoreInstanceState(container: SparseArray<Parcelable>?) {
        // Only this view's own state is restored here; children are restored from SavedState in
        // onRestoreInstanceState.
        dispatchThawSelfOnly(container)
    }

    /**
     * Children are skipped here, so their states go only into SavedState and not into the
     * container keyed by their fixed ids.
     */
    override fun dispatchSaveInstanceState(container: SparseArray<Parcelable>?) {
        dispatchFreezeSelfOnly(container)
    }

    /** Clears the text and the error. */
    fun clear() {
        editText.setText(null)
        textInputLayout.error = null
    }

    val adapter: ListAdapter?
        get() = editText.adapter

    fun getError(): CharSequence? = textInputLayout.error

    /**
     * Pairs with the setter below, so the focus listener lives on the edit text rather than on
     * this container.
     */
    override fun getOnFocusChangeListener(): OnFocusChangeListener = editText.onFocusChangeListener

    /** Text. */
    var text: CharSequence
        get() = editText.text
        set(value) { editText.setTextIfChanged(value) }

    /** How many characters there must be before suggestions will appear. */
    var threshold: Int
        get() = editText.threshold
        set(value) { editText.threshold = value }

    // error handling
    // when error is set, view's state changes to 'state_error' and drawn in accordance with that

    private var hasError = false

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // One extra slot is reserved so the error state can be merged into the returned array
        // without growing it.
        val drawableState = super.onCreateDrawableState(extraSpace +1)
        // The merge writes into the same array, so ignoring its return value is fine.
        if (hasError) mergeStates(drawableState, errorStateSet)
        return drawableState
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        // The cast throws if the state did not come from this class's onSaveInstanceState.
        state as SavedState

        super.onRestoreInstanceState(state.superState)

        // Every child restores from the same array, keyed by view id, which is only unique within
        // this view.
        for (index in 0 until childCount) {
            getChildAt(index).restoreHierarchyState(state.childStates)
        }
    }

    override fun onSaveInstanceState(): Parcelable? {
        val superState = super.onSaveInstanceState()
        val savedState = SavedState(superState)

        // Each child and its descendants with ids are written into the one array that travels with
        // this view's state.
        for (index in 0 until childCount) {
            getChildAt(index).saveHierarchyState(savedState.childStates)
        }

        return savedState
    }

    override fun setActivated(activated: Boolean) {
        super.setActivated(activated)

        for (index in 0 until childCount) {
            val child = getChildAt(index)
            child.isActivated = activated
        }
    }

    open fun <T> setAdapter(adapter: T?)
            where T : ListAdapter, T: Filterable {
        editText.setAdapter(adapter)
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)

        for (index in 0 until childCount) {
            val child = getChildAt(index)
            child.isEnabled = enabled
        }

        // The loop above reaches only direct children, so the edit text is set explicitly.
        editText.isEnabled = enabled
        editText.setEditable(enabled)
    }

    fun setError(value: CharSequence?) {
        // A non-null message turns the error state on and null turns it off, before the text is
        // shown.
        setErrorState(value != null)
        textInputLayout.error = value
    }

    fun setErrorEnabled(value: Boolean) {
        // Disabling also drops the error drawable state, but enabling does not set it.
        if (!value) setErrorState(false)
        textInputLayout.isErrorEnabled = value
    }

    fun setErrorState(value: Boolean) {
        hasError = value
        // The refresh rebuilds the drawable state through onCreateDrawableState, which reads
        // hasError.
        refreshDrawableState()
    }

    override fun setOnFocusChangeListener(listener: OnFocusChangeListener?) { editText.onFocusChangeListener = listener }

    fun setOnItemClickListener(listener: (AdapterView<*>, View, Int, Long) -> Unit) = editText.setOnItemClickListener(listener)

    fun addTextWatcher(watcher: TextWatcher) { editText.addTextChangedListener(watcher) }

    /** Saved state holding the states of the children. */
    class SavedState : BaseSavedState {
        /**
         * Holds child view states keyed by view id.
         */
        val childStates: SparseArray<Parcelable>

        @Suppress("UNCHECKED_CAST")
        constructor(source: Parcel) : super(source) {
            childStates = source.readSparseArray<Parcelable>(SavedState::class.java.classLoader) as SparseArray<Parcelable>
        }

        /**
         * Starts empty and is filled by onSaveInstanceState.
         */
        constructor(source: Parcelable?) : super(source) {
            childStates = SparseArray()
        }

        @Suppress("UNCHECKED_CAST")
        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            // The write order (base fields, then the array) must match the read order in the
            // Parcel constructor.
            out.writeSparseArray(childStates as SparseArray<Any>)
        }

        companion object {
            /**
             * The field is exposed as a static Java field, which is where Parcelable lookup
             * expects it, and is kept from removal by the shrinker.
             */
            @JvmField @Keep
            val CREATOR = object : Parcelable.Creator<SavedState> {
                override fun createFromParcel(parcel: Parcel): SavedState = SavedState(parcel)
                override fun newArray(size: Int): Array<SavedState?> = arrayOfNulls(size)
            }
        }
    }

    companion object {
        /** Merge two states. */
        fun mergeStates(states: IntArray, extra: IntArray) : IntArray
                = ViewGroup.mergeDrawableStates(states, extra)
    }
}
