/*
 * Hosts the password generator's controls: four character-set checkboxes, a length seek bar, a
 * strength readout and a GeneratePasswordTextInput whose Callback this view implements. Any
 * checkbox change, seek bar release or refresh click ends in onRegenerateRequested. That call
 * builds a password from the checked sets and the stored length and writes it into the input,
 * whose text change reports strength back to onPasswordStrengthChanged. The listeners keep at
 * least one box checked and keep the bar at or above the checked count, and generation again takes
 * the larger of the two.
 */
package gardenor.ui.password_generator

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import kotlin.math.max
import gardenor.R
import gardenor.analytics.Analytics
import gardenor.analytics.Screen
import gardenor.api.model.data.PasswordStrength
import gardenor.di.Injectable
import gardenor.utils.PasswordGenerator

class PasswordGeneratorView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle), GeneratePasswordTextInput.Callback, Injectable {

    /**
     * Resolved through the scope's inject delegate and used only to track the screen on attach.
     */
    private val analytics: Analytics by scope.inject()
    private val passwordGenerator = PasswordGenerator()
    /**
     * Length last chosen on the seek bar. It starts from a resource default in init and changes
     * only when a drag ends, not when the code moves the bar.
     */
    private var passwordLength: Int = 0

    var passwordView: GeneratePasswordTextInput
    private var strengthIndicator: View
    private var strengthValue: TextView
    private var upperCasesCheckBox: CheckBox
    private var lowerCasesCheckBox: CheckBox
    private var symbolsCheckBox: CheckBox
    private var numbersCheckBox: CheckBox
    private var generateButton: Button
    private var cancelButton: View
    private var seekValue: TextView
    private var seekBar: SeekBar

    init {
        inflate(context, R.layout.password_generator_dialog, this)
        passwordLength = context.resources.getInteger(R.integer.password_generation_customize_default_length)
        passwordView = findViewById(R.id.pwdGeneratorInput)
        strengthIndicator = findViewById(R.id.pwdGeneratorStrengthIndicator)
        strengthValue = findViewById(R.id.pwdGeneratorStrengthValue)
        upperCasesCheckBox = findViewById(R.id.pwdGeneratorUpperCases)
        lowerCasesCheckBox = findViewById(R.id.pwdGeneratorLowerCases)
        symbolsCheckBox = findViewById(R.id.pwdGeneratorSymbols)
        numbersCheckBox = findViewById(R.id.pwdGeneratorNumbers)
        setupCheckboxes()

        generateButton = findViewById(R.id.pwdGeneratorButton)
        cancelButton = findViewById(R.id.pwdGeneratorCancel)
        seekValue = findViewById(R.id.pwdGeneratorSeekValue)

        // Routes the input's refresh clicks and strength reports back to this view.
        passwordView.callback = this
        seekBar = findViewById(R.id.pwdGeneratorSeekBar)
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(s: SeekBar?, p: Int, f: Boolean) {
                // The length can never be shorter than the number of selected character sets
                val minProgress = checkboxesCheckedCount
                if (p < minProgress) {
                    // Snaps back up, and assigning progress calls this listener again with the
                    // clamped value; with three sets checked, dragging to 1 leaves the bar at 3.
                    seekBar.progress = minProgress
                }
                // Reads seekBar.progress rather than p, so the label and announcement show the
                // clamped value.
                seekValue.text = seekBar.progress.toString()
                seekBar.announceForAccessibility(seekBar.progress.toString() + " characters")
            }

            override fun onStartTrackingTouch(s: SeekBar?) {
            }

            override fun onStopTrackingTouch(s: SeekBar?) {
                // Only a released drag stores the length and regenerates, so dragging does not
                // build a password per step; a null bar gives 0, which generatePassword lifts to
                // the checked count.
                passwordLength = s?.progress ?: 0
                onRegenerateRequested()
            }
        })
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        analytics.trackScreen(Screen.CUSTOMIZE_PASSWORD)
    }

    fun setButtonClickListener(clickListener: OnClickListener) {
        generateButton.setOnClickListener(clickListener)
    }

    fun setCloseClickListener(clickListener: OnClickListener) {
        cancelButton.setOnClickListener(clickListener)
    }

    private fun generatePassword(): String {
        // Character set flags: 1 upper cases, 2 lower cases, 4 numbers, 8 symbols
        var modifier = 0
        var length = 0
        if (upperCasesCheckBox.isChecked) {
            modifier += 1
            length++
        }
        if (lowerCasesCheckBox.isChecked) {
            modifier += 2
            length++
        }
        if (numbersCheckBox.isChecked) {
            modifier += 4
            length++
        }
        if (symbolsCheckBox.isChecked) {
            modifier += 8
            length++
        }
        // With upper cases and numbers checked, modifier is 5 and length 2, so passwordLength 12
        // calls generate(5, 12) and passwordLength 1 calls generate(5, 2).
        return passwordGenerator.generate(modifier, max(passwordLength, length))
    }

    // Each listener re-checks its box when it would leave no character set selected
    private fun setupCheckboxes() {
        upperCasesCheckBox.setOnCheckedChangeListener { _, isChecked ->
            if (!isChecked &&
                    !lowerCasesCheckBox.isChecked &&
                    !symbolsCheckBox.isChecked &&
                    !numbersCheckBox.isChecked) {
                // Re-checking fires this listener again with isChecked true, which takes the else
                // branch and still adjusts the bar and regenerates.
                upperCasesCheckBox.isChecked = true
            } else {
                // The bar is raised first so its value covers the new set count before the
                // password is rebuilt.
                adjustSeekBarToCheckboxes()
                onRegenerateRequested()
            }
        }
        lowerCasesCheckBox.setOnCheckedChangeListener { _, isChecked ->
            if (!isChecked &&
                    !upperCasesCheckBox.isChecked &&
                    !symbolsCheckBox.isChecked &&
                    !numbersCheckBox.isChecked) {
                lowerCasesCheckBox.isChecked = true
            } else {
                adjustSeekBarToCheckboxes()
                onRegenerateRequested()
            }
        }
        symbolsCheckBox.setOnCheckedChangeListener { _, isChecked ->
            if (!isChecked &&
                    !upperCasesCheckBox.isChecked &&
                    !lowerCasesCheckBox.isChecked &&
                    !numbersCheckBox.isChecked) {
                symbolsCheckBox.isChecked = true
            } else {
                adjustSeekBarToCheckboxes()
                onRegenerateRequested()
            }
        }
        numbersCheckBox.setOnCheckedChangeListener { _, isChecked ->
            if (!isChecked &&
                    !upperCasesCheckBox.isChecked &&
                    !symbolsCheckBox.isChecked &&
                    !lowerCasesCheckBox.isChecked) {
                numbersCheckBox.isChecked = true
            } else {
                adjustSeekBarToCheckboxes()
                onRegenerateRequested()
            }
        }
    }

    /**
     * Recomputed from the four boxes on every read, giving a value from 0 to 4.
     */
    private val checkboxesCheckedCount: Int
        get() {
            var count = 0
            if (upperCasesCheckBox.isChecked) count++
            if (lowerCasesCheckBox.isChecked) count++
            if (numbersCheckBox.isChecked) count++
            if (symbolsCheckBox.isChecked) count++
            return count
        }

    private fun adjustSeekBarToCheckboxes() {
        // Only raises the bar and never lowers it: progress 2 with a third box checked moves it to
        // 3. The move updates the label through onProgressChanged but leaves passwordLength
        // unchanged.
        if (checkboxesCheckedCount > seekBar.progress) {
            seekBar.progress = checkboxesCheckedCount
        }
    }

    override fun onPasswordStrengthChanged(strength: PasswordStrength) {
        // The same strength color tints both the indicator bar and the label text.
        strength.strengthColor(context).let {
            strengthIndicator.setBackgroundColor(it)
            strengthValue.setTextColor(it)
        }
        strengthValue.text = strength.strengthLabel(context)
    }

    override fun onRegenerateRequested() {
        passwordView.password = generatePassword()
    }
}
