/*
 * Presents the text editor settings screen: it loads the preference layout, routes clicks on the
 * font, size, margin and reset entries to dialogs, and writes chosen values to EditorPrefs. After
 * each change it rebuilds the entry summaries from the stored values. The margin and size dialogs
 * share one number-picker layout whose sample text previews the stored font, colours, margin and
 * size. All three dialogs store themselves in a single dialog field, which their own buttons or a
 * font pick dismiss.
 */
package eu.eltator.simpletext.dropbox.ui.settings.fragment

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
import databinding.DialogFontListBinding
import databinding.DialogNumberPickerBinding
import fonts.FontCatalog
import fonts.FontCatalog.FontEntry
import kotlin.math.roundToInt
import prefs.EditorPrefs
import simple.text.dropbox.R

class EditorSettingsFragment : PreferenceFragmentCompat() {

    /**
     * Read once per fragment instance; the adapter maps list positions straight to this list, so
     * its order decides both the displayed names and the path saved on a pick.
     */
    private val fontList: List<FontEntry> = FontCatalog.fonts()

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.pref_text_editor, rootKey)

        // Each handler returns true, so the preference counts the click as handled.
        findPreference<Preference>("font_family")?.onPreferenceClickListener       = Preference.OnPreferenceClickListener { onFontFamilyClick(it) }
        findPreference<Preference>("font_size")?.onPreferenceClickListener         = Preference.OnPreferenceClickListener { onFontSizeClick(it) }
        findPreference<Preference>("horizontal_margin")?.onPreferenceClickListener = Preference.OnPreferenceClickListener { onHorizontalMarginClick(it) }
        findPreference<Preference>("font_to_default")?.onPreferenceClickListener   = Preference.OnPreferenceClickListener { onFontToDefaultClick(it) }

        // Summaries are filled here and rebuilt after every saved change, since they show
        // EditorPrefs values rather than values the preferences hold themselves.
        refreshSummaries()
    }

    private fun refreshSummaries() {
        // Shows the name of the last catalogue entry whose path equals the stored path; if no
        // entry matches, or nothing is stored, the summary is an empty string.
        findPreference<Preference>("font_family")?.summary =
            fontList.lastOrNull { it.path == EditorPrefs.getString("font_family") }?.name ?: ""
        findPreference<Preference>("font_size")?.summary =
            "${EditorPrefs.getInt("font_size")} sp"
        findPreference<Preference>("horizontal_margin")?.summary =
            "${EditorPrefs.getInt("horizontal_margin")} dp"
    }

    // ───── listeners ───────────────────────────────────────

    private fun onFontFamilyClick(@Suppress("UNUSED_PARAMETER") preference: Preference): Boolean =
        showFontListDialog().let { true }


    private fun onFontSizeClick(@Suppress("UNUSED_PARAMETER") preference: Preference): Boolean = showFontSizeDialog().let { true }


    private fun onHorizontalMarginClick(@Suppress("UNUSED_PARAMETER") preference: Preference): Boolean =
        showHorizontalMarginDialog().let { true }


    private fun onFontToDefaultClick(@Suppress("UNUSED_PARAMETER") preference: Preference): Boolean =
        showResetDialog().let { true }

    // ───── dialogs ─────────────────────────────────────────

    private fun showResetDialog() {
        AlertDialog.Builder(requireContext()).apply {
            setTitle(R.string.pref_title_sync_to_default)
            setMessage(R.string.pref_title_sync_to_default_aux)
            setPositiveButton(R.string.pref_title_sync_to_default_yes) { _, _ -> resetToDefaults() }
            setNegativeButton(R.string.pref_title_sync_to_default_no) { _, _ -> /* no-op */ }
        }.create().show()
    }

    /**
     * After the reset, the two switches are set from the values EditorPrefs now returns, so their
     * shown state matches storage; the font, size and margin entries only show values through
     * their summaries, which refreshSummaries rebuilds.
     */
    private fun resetToDefaults() {
        EditorPrefs.reset()
        findPreference<SwitchPreference>("switch_reload")?.isChecked =
            EditorPrefs.getBoolean("switch_reload")
        findPreference<SwitchPreference>("include_snippet_subject")?.isChecked =
            EditorPrefs.getBoolean("include_snippet_subject")
        refreshSummaries()
    }

    // Currently shown dialog, dismissed by its buttons or by picking a font
    private lateinit var dialog: AlertDialog

    /**
     * Opens a number picker for the horizontal margin in dp. The preview applies the margin as
     * left and right padding in pixels. For example, 10 dp at density 1.5 gives 15.5, which rounds
     * to 16 px. Nothing is saved until OK is pressed.
     */
    private fun showHorizontalMarginDialog() {
        val builder = AlertDialog.Builder(requireContext())
        val dialogBinding =
            DialogNumberPickerBinding.inflate(layoutInflater, requireView().findViewById(R.id.container), false)
        builder.setView(dialogBinding.root)
        builder.setTitle(R.string.pref_title_horizontal_margin)

        val picker = dialogBinding.prefNumPicker
        val screenDensity = resources.displayMetrics.density
        val sample = dialogBinding.sampleNumPickTest

        // Font usato nell'anteprima
        try {
            // The stored font is applied to the preview only when a path is stored; any exception
            // raised while loading it is printed and the preview keeps its default typeface.
            val fontPath = EditorPrefs.getString("font_family")
            val fontTypeface = Typeface.createFromFile(fontPath)
            sample.run {
                if (fontPath != null) typeface = fontTypeface
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        sample.setPadding(
            (EditorPrefs.getInt("horizontal_margin") * screenDensity + 0.5f).roundToInt(),
            0,
            (EditorPrefs.getInt("horizontal_margin") * screenDensity + 0.5f).roundToInt(),
            0
        )

        // Dimensione da app-prefs, non da system-prefs
        sample.textSize = EditorPrefs.getInt("font_size").toFloat()

        // The bounds are set before value, so the stored margin is assigned against the 0 to 50
        // range; each wheel change re-pads the preview with the same dp-to-pixel conversion.
        picker.run {
            minValue = 0
            maxValue = 50
            wrapSelectorWheel = true
            value = EditorPrefs.getInt("horizontal_margin")
            setOnValueChangedListener { _, _, newVal ->
                val px = (newVal * screenDensity + 0.5f).roundToInt()
                sample.setPadding(px, 0, px, 0)
            }
        }

        // Colori
        try {
            // The colour setting is read as "background/text". If there are fewer than two parts
            // or a colour fails to parse, the exception is printed and the preview keeps its
            // layout colours.
            val colors = EditorPrefs.getColors().split("/")
            sample.setBackgroundColor(Color.parseColor(colors[0]))
            sample.setTextColor(Color.parseColor(colors[1]))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The dialog field is assigned once create().apply returns, and show() has already run by
        // then. The button listeners use the field only when clicked, which happens later.
        dialog = builder.create().apply {
            dialogBinding.okButton.setOnClickListener {
                EditorPrefs.putInt("horizontal_margin", picker.value)
                refreshSummaries()
                dialog.dismiss()
            }
            dialogBinding.cancelButton.setOnClickListener { dialog.dismiss() }
            show()
        }
    }

    /**
     * Same preview layout as the margin dialog, but here the picker drives the text size. The
     * padding stays fixed at the stored margin, so the preview reflects the current margin.
     */
    private fun showFontSizeDialog() {
        val screenDensity = resources.displayMetrics.density
        val builder = AlertDialog.Builder(requireContext())
        val dialogBinding =
            DialogNumberPickerBinding.inflate(layoutInflater, requireView().findViewById(R.id.container), false)
        builder.setView(dialogBinding.root)
        builder.setTitle(R.string.pref_title_font_size)

        val picker = dialogBinding.prefNumPicker
        val sample = dialogBinding.sampleNumPickTest

        // Font usato nell'anteprima
        try {
            val fontPath = EditorPrefs.getString("font_family")
            val fontTypeface = Typeface.createFromFile(fontPath)
            sample.run {
                if (fontPath != null) typeface = fontTypeface
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        sample.setPadding(
            (EditorPrefs.getInt("horizontal_margin") * screenDensity + 0.5f).roundToInt(),
            0,
            (EditorPrefs.getInt("horizontal_margin") * screenDensity + 0.5f).roundToInt(),
            0
        )

        // Bounds of 1 to 60 are set before the stored size is assigned. The preview takes the
        // picker's current value at once and then follows each change. setTextSize with a float
        // uses sp, matching the " sp" summary.
        picker.run {
            minValue = 1
            maxValue = 60
            wrapSelectorWheel = true
            value = EditorPrefs.getInt("font_size")
            sample.textSize = value.toFloat()

            setOnValueChangedListener { _, _, newVal ->
                sample.textSize = newVal.toFloat()
            }
        }

        // Colori
        try {
            val colors = EditorPrefs.getColors().split("/")
            sample.setBackgroundColor(Color.parseColor(colors[0]))
            sample.setTextColor(Color.parseColor(colors[1]))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        dialog = builder.create().apply {
            dialogBinding.okButton.setOnClickListener {
                EditorPrefs.putInt("font_size", picker.value)
                refreshSummaries()
                dialog.dismiss()
            }
            dialogBinding.cancelButton.setOnClickListener { dialog.dismiss() }
            show()
        }
    }

    // ───── font-list ───────────────────────────────────────

    private val fontListAdapter: ArrayAdapter<CharSequence> by lazy {
        // Built lazily, so requireContext() is called on the first opening of the font list, and
        // the same adapter is reused on later openings.
        object : ArrayAdapter<CharSequence>(
            requireContext(),
            R.layout.font_family_entry,
            fontList.map { it.name }
        ) {

            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                // A recycled row is reused when one is passed in; otherwise a new
                // font_family_entry row is inflated.
                val tv = (convertView ?: View.inflate(context, R.layout.font_family_entry, null)) as TextView
                tv.text = fontList[position].name

                // Colors
                try {
                    // Colours are re-read on each bind, so rows follow the current colour setting;
                    // a malformed value leaves the row's colours unchanged.
                    val colors = EditorPrefs.getColors().split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    tv.setBackgroundColor(Color.parseColor(colors[0]))
                    tv.setTextColor(Color.parseColor(colors[1]))
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Set file typeface
                try {
                    // If the font file cannot be loaded, the RuntimeException skips the click
                    // listener. The row then gets " (NA)" appended, the default typeface, and is
                    // made non-clickable.
                    tv.typeface = Typeface.createFromFile(fontList[position].path)
                    tv.setOnClickListener {
                        // Saves the row's path by position, refreshes the summaries and dismisses
                        // the dialog held in the shared field, which is the font list dialog
                        // opened below.
                        EditorPrefs.putString("font_family", fontList[position].path)
                        refreshSummaries()
                        dialog.dismiss()
                    }
                } catch (e: RuntimeException) {
                    tv.text = "${tv.text} (NA)"
                    tv.typeface = Typeface.DEFAULT
                    tv.isClickable = false
                }
                return tv
            }
        }
    }

    /**
     * Opens the font list with no title. The shared lazy adapter supplies the rows, so a pick
     * saves and dismisses through the row listeners in getView.
     */
    private fun showFontListDialog() {
        val builder = AlertDialog.Builder(requireContext())
        val dialogBinding =
            DialogFontListBinding.inflate(layoutInflater, requireView().findViewById(R.id.container), false)
        builder.setView(dialogBinding.root)
        builder.setCustomTitle(null)

        dialog = builder.create().apply {
            dialogBinding.fontListView.adapter = fontListAdapter
            show()
        }
    }

    companion object
}
