/*
 * A preference screen for editor text settings: font family, font size, horizontal margin and a
 * reset to defaults. Tapping one of these preferences opens a dialog that reads the current value
 * from AppPreferences and previews it on a sample view in the selected theme's colors. Confirming
 * writes the value back and refreshes the summaries. The font, size and margin dialogs share the
 * single dialog field, so their item, OK and cancel clicks dismiss whichever of them was created
 * last. onCreatePreferences loads the preference XML that every findPreference lookup depends on,
 * and onDestroy reports leaving the editor tab to the activity-scoped view model.
 */
package eu.eltator.simpletext.dropbox.ui.activities.settings.fragment

import fonts.FontRepository
import databinding.EditorSettingsBinding
import databinding.FontListDialogBinding
import eu.eltator.simpletext.dropbox.R
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreference
import settings.AppPreferences
import eu.eltator.simpletext.dropbox.ui.activities.settings.SettingsViewModel
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import kotlin.math.roundToInt

class EditorSettingsFragment: PreferenceFragmentCompat() {
    private val settingsViewModel: SettingsViewModel by activityViewModel()
    /**
     * Assigned by each show*Dialog before its listeners can fire; the reset dialog is never stored
     * here.
     */
    private lateinit var dialog: AlertDialog
    private val fontRepository: FontRepository by inject()
    /**
     * Loaded once, on first use by updatePreferenceSummaries or the adapter; adapter positions
     * index straight into this list.
     */
    private val fontList by lazy { fontRepository.loadFonts() }
    /**
     * Built once and reused every time the font dialog opens; the first access needs an attached
     * fragment because of requireContext.
     */
    private val fontListAdapter by lazy {
        object : ArrayAdapter<CharSequence>(
            requireContext(),
            R.layout.font_family_entry,
            fontList.map { it.name }
        ) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                // Recycled rows are reused, and the cast assumes the entry layout's root is a
                // TextView.
                val view = (convertView ?: View.inflate(context, R.layout.font_family_entry, null)) as TextView
                // The text is reset on every bind, so an earlier "(NA)" suffix on a recycled row
                // does not pile up.
                view.text = fontList[position].name
                // The theme is split on "/" into a background and a text color, so
                // "#FFFFFF/#000000" gives white rows with black text; a bad color or a missing
                // part is printed and the row keeps its layout colors.
                try {
                    val themeString = AppPreferences.selectedTheme
                    val themeParts = themeString.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    view.setBackgroundColor(Color.parseColor(themeParts[0]))
                    view.setTextColor(Color.parseColor(themeParts[1]))
                } catch (e: Exception) { e.printStackTrace() }
                // createFromFile throws a RuntimeException when the font cannot be loaded, and the
                // handler below then marks the row "(NA)" and makes it unclickable.
                try {
                    view.typeface = Typeface.createFromFile(fontList[position].path)
                    view.setOnClickListener { onFontItemClick(position, it) }
                } catch (e: RuntimeException) {
                    view.text = "${view.text} (NA)"
                    view.typeface = Typeface.DEFAULT
                    view.isClickable = false
                }
                return view
            }
            // Stores the font's path, not its name, under "font_family"; updatePreferenceSummaries
            // maps it back to a name.
            private fun onFontItemClick(position: Int, view: View) {
                AppPreferences.putString("font_family", fontList[position].path)
                updatePreferenceSummaries()
                this@EditorSettingsFragment.dialog.dismiss()
            }
        }
    }

    /**
     * Lets the user pick a margin of 0 to 50 dp, previewed live as padding; only OK saves it.
     */
    private fun showHorizontalMarginDialog() {
        val scale = resources.displayMetrics.density
        val builder = AlertDialog.Builder(requireContext())
        val dialogBinding = EditorSettingsBinding.inflate(layoutInflater, requireView().findViewById<ViewGroup>(R.id.container), false)
        builder.setView(dialogBinding.root)
        builder.setTitle(R.string.pref_title_horizontal_margin)
        val et = dialogBinding.sampleNumPickTest
        // Applies the stored font to the preview; a failure to load it is printed and the default
        // typeface stays.
        try {
            val fontPath = AppPreferences.getString("font_family")
            val typeface = Typeface.createFromFile(fontPath)
            if (fontPath != null) et.typeface = typeface
        } catch (e: Exception) { e.printStackTrace() }
        // Converts the stored dp margin to pixels with the display density; the +0.5f biases
        // rounding up.
        val px = scale * AppPreferences.getInt("horizontal_margin") + 0.5f
        et.setPadding(px.roundToInt(), 0, px.roundToInt(), 0)
        // The setter treats the stored value as sp, the same unit the font size summary shows.
        et.textSize = AppPreferences.getInt("font_size").toFloat()
        val np = dialogBinding.prefNumPicker
        np.minValue = 0
        np.maxValue = 50
        // Lets the wheel wrap between the maximum and the minimum.
        np.wrapSelectorWheel = true
        np.value = AppPreferences.getInt("horizontal_margin")
        // Applies the same conversion on every change, e.g. density 2.0 and 16 dp give 32.5, which
        // rounds to 33 px.
        np.setOnValueChangedListener { _, _, newVal ->
            val margin = scale * newVal + 0.5f
            et.setPadding(margin.roundToInt(), 0, margin.roundToInt(), 0)
        }
        try {
            val themeParts = AppPreferences.selectedTheme.split("/")
            et.setBackgroundColor(Color.parseColor(themeParts[0]))
            et.setTextColor(Color.parseColor(themeParts[1]))
        } catch (e: Exception) { e.printStackTrace() }
        // Must be assigned before the button listeners below, which dismiss it through the field.
        dialog = builder.create()
        // Saves the picked margin and refreshes the summary; cancel just dismisses and leaves the
        // preference unchanged.
        dialogBinding.okbutton.setOnClickListener { AppPreferences.putInt("horizontal_margin", np.value); updatePreferenceSummaries(); dialog.dismiss() }
        dialogBinding.cancelbutton.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * Shows the font list without a title and reuses the lazy adapter; picking a row saves the
     * font and dismisses the dialog.
     */
    private fun showFontListDialog() {
        val builder = AlertDialog.Builder(requireContext())
        val bind = FontListDialogBinding.inflate(layoutInflater, requireView().findViewById<ViewGroup>(R.id.container), false)
        builder.setView(bind.root)
        builder.setCustomTitle(null)

        dialog = builder.create()
        bind.fontList.adapter = fontListAdapter
        dialog.show()
    }

    /**
     * Lets the user pick a size of 1 to 60 sp. The preview keeps the stored margin as padding, so
     * only the text size changes as the wheel turns.
     */
    private fun showFontSizeDialog() {
        val scale = resources.displayMetrics.density
        val builder = AlertDialog.Builder(requireContext())
        val dialogBinding = EditorSettingsBinding.inflate(layoutInflater, requireView().findViewById<ViewGroup>(R.id.container), false)
        builder.setView(dialogBinding.root)
        builder.setTitle(R.string.pref_title_font_size)
        val et = dialogBinding.sampleNumPickTest
        try {
            val fontPath = AppPreferences.getString("font_family")
            val typeface = Typeface.createFromFile(fontPath)
            if (fontPath != null) et.typeface = typeface
        } catch (e: Exception) { e.printStackTrace() }
        val px = scale * AppPreferences.getInt("horizontal_margin") + 0.5f
        et.setPadding(px.roundToInt(), 0, px.roundToInt(), 0)
        val np = dialogBinding.prefNumPicker
        np.minValue = 1
        np.maxValue = 60
        np.wrapSelectorWheel = true
        np.value = AppPreferences.getInt("font_size")
        et.textSize = np.value.toFloat()
        np.setOnValueChangedListener { _, _, newVal -> et.textSize = newVal.toFloat() }
        try {
            val themeParts = AppPreferences.selectedTheme.split("/")
            et.setBackgroundColor(Color.parseColor(themeParts[0]))
            et.setTextColor(Color.parseColor(themeParts[1]))
        } catch (e: Exception) { e.printStackTrace() }
        dialog = builder.create()
        dialogBinding.okbutton.setOnClickListener { AppPreferences.putInt("font_size", np.value); updatePreferenceSummaries(); dialog.dismiss() }
        dialogBinding.cancelbutton.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * Confirming restores the defaults and then updates the screen so it shows the new values.
     */
    private fun showResetDialog() {
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle(R.string.pref_title_sync_to_default)
        builder.setMessage(R.string.pref_title_sync_to_default_aux)
        builder.setPositiveButton(R.string.pref_title_sync_to_default_yes) { _, _ ->
            AppPreferences.resetToDefaults()
            // The switch widgets keep their own checked state, so they are set from the restored
            // values to match storage.
            findPreference<SwitchPreference>("switch_reload")?.isChecked = AppPreferences.getBoolean("switch_reload")
            findPreference<SwitchPreference>("include_snippet_subject")?.isChecked = AppPreferences.getBoolean("include_snippet_subject")
            updatePreferenceSummaries()
        }
        // The negative button does nothing beyond closing the dialog.
        builder.setNegativeButton(R.string.pref_title_sync_to_default_no) { _, _ -> }
        builder.create().show()
    }

    /**
     * Refreshes all three summaries from storage; called after every save and when the screen is
     * created.
     */
    private fun updatePreferenceSummaries() {
        // Finds the font whose path matches the stored one, with the last match winning; the
        // summary is empty when nothing matches.
        findPreference<Preference>("font_family")?.summary =
            fontList.lastOrNull { it.path == AppPreferences.getString("font_family") }?.name ?: ""

        findPreference<Preference>("font_size")?.summary =
            "${AppPreferences.getInt("font_size")} sp"

        findPreference<Preference>("horizontal_margin")?.summary =
            "${AppPreferences.getInt("horizontal_margin")} dp"
    }

    companion object {}

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.pref_text_editor, rootKey)
        // Paired with leaveTab in onDestroy to track which settings tab is visible; restored under
        // the advanced page on the back stack, it is not added and leaves the tab to that page.
        if (isAdded) settingsViewModel.showTab(SettingsViewModel.SettingsTab.EDITOR)

        // Each handler opens its dialog and returns true to mark the click as handled.
        findPreference<Preference>("font_family")?.setOnPreferenceClickListener { onFontFamilyClick(it) }
        findPreference<Preference>("font_size")?.setOnPreferenceClickListener { onFontSizeClick(it) }
        findPreference<Preference>("horizontal_margin")?.setOnPreferenceClickListener { onHorizontalMarginClick(it) }
        findPreference<Preference>("font_to_default")?.setOnPreferenceClickListener { onResetClick(it) }

        // Shows the stored values as soon as the screen appears.
        updatePreferenceSummaries()
    }

    override fun onDestroy() {
        settingsViewModel.leaveTab(SettingsViewModel.SettingsTab.EDITOR)
        super.onDestroy()
    }

    private fun onFontFamilyClick(preference: Preference): Boolean { showFontListDialog(); return true }
    private fun onFontSizeClick(preference: Preference): Boolean { showFontSizeDialog(); return true }
    private fun onHorizontalMarginClick(preference: Preference): Boolean { showHorizontalMarginDialog(); return true }
    private fun onResetClick(preference: Preference): Boolean { showResetDialog(); return true }
}
