/*
 * Shows a search panel over the text held by the shared SearchViewModel, listing each line that
 * contains the query with its matches in bold. onViewCreated colours the background, wires the
 * toolbar and the search action view, then expands that view; every typed or submitted query
 * rebuilds the list through showResults. Both colours come from the current theme string in the
 * form "background/highlight". Tapping a result asks a hosting TextEditorActivity to move its
 * cursor and closes the fragment, as do navigation and collapsing the search view.
 */
package search

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.SearchView
import base.BaseFragment
import eu.eltator.simpletext.dropbox.R
import databinding.DfSearchBinding
import databinding.DfSearchItemBinding
import eu.eltator.simpletext.dropbox.ui.activities.editor.TextEditorActivity
import logging.AppLog
import model.SearchViewModel
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import settings.AppPreferences
import settings.FileUtils

open class SearchFragment : BaseFragment<DfSearchBinding>(DfSearchBinding::inflate) {

    /**
     * Scoped to the activity, so this fragment shares the instance with the host activity instead
     * of creating its own.
     */
    private val viewModel: SearchViewModel by activityViewModel()

    /**
     * Second part of the theme string, so "#141516/#1ea927" gives "#1ea927". Parsed once, when the
     * first result item is built.
     */
    private val highlightColor by lazy { ColorStateList.valueOf(
        Color.parseColor(AppPreferences.selectedTheme.split(Regex("/")).toTypedArray()[1]))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        applyBackgroundColor()

        binding.toolbar.setNavigationOnClickListener {
            dismiss()
        }

        binding.toolbar.menu.findItem(R.id.search_view).apply {
            setOnActionExpandListener(object: MenuItem.OnActionExpandListener {
                override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                    return true
                }

                // Returning true lets the view collapse, and any collapse closes the whole
                // fragment rather than leaving an empty panel.
                override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                    dismiss()
                    return true
                }

            })
            val searchView = actionView as SearchView
            searchView.setOnQueryTextListener(object: SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String): Boolean {
                    showResults(query)
                    // Returning false leaves SearchView's default handling of the query in place.
                    return false
                }

                override fun onQueryTextChange(newText: String): Boolean {
                    showResults(newText)
                    return false
                }
            })

            // Called after both listeners are attached, so the search field opens at once and is
            // already wired.
            expandActionView()
        }
    }

    private fun applyBackgroundColor() {
        try {
            // The first part is the background, for example "#ecf1eb" from the default theme. A
            // malformed theme string is logged, and the background is left unchanged.
            val selectedTheme = AppPreferences.selectedTheme.split(Regex("/")).toTypedArray()
            binding.background.setBackgroundColor(Color.parseColor(selectedTheme[0]))
        } catch (ex: Exception) {
            AppLog.error(ex)
            ex.printStackTrace()
        }
    }

    private fun showResults(query: String) {
        // Each call starts from an empty list, so only results for the latest query are shown.
        binding.resultsContainer.removeAllViews()
        // A blank query shows the full text as one item, and nothing is matched.
        if (query.isBlank()) {
            DfSearchItemBinding.inflate(layoutInflater, binding.resultsContainer, false).run {
                itemText.text = viewModel.text
                itemText.setTextColor(highlightColor)
                itemText.setStrokeColor(highlightColor)
                itemText.setOnClickListener { dismiss() }
                binding.resultsContainer.addView(root)
            }
            return
        }
        // offset in the whole text of the end of the current line
        var globalIndex = 0

        // Adding the line length first makes globalIndex the end of the line, and the increment at
        // the end skips the newline.
        viewModel.text.lines().forEach { line ->
            globalIndex += line.length
            // Each returned index is taken as the start of a match of query length. A line with no
            // matches adds no item.
            val indexes = FileUtils.indexesOf(line, query, true)
            AppLog.debug("Indexes $indexes")

            if (indexes.isNotEmpty()) {
                val spannableMatch = SpannableStringBuilder(line).apply {
                    indexes.forEach { start ->
                        setSpan(
                            StyleSpan(Typeface.BOLD),
                            start, start + query.length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                }

                // The copy is needed because the click lambda would otherwise capture the variable
                // itself and see its final value. Trace for text "ab\ncd" and query "c":
                // globalIndex is 2 after "ab" and 3 after its newline, then 5 after "cd". Tapping
                // that item moves the cursor to 5, the end of the matched line, not the match.
                val index = globalIndex
                DfSearchItemBinding.inflate(layoutInflater, binding.resultsContainer, false).run {
                    itemText.text = spannableMatch
                    itemText.setTextColor(highlightColor)
                    itemText.setStrokeColor(highlightColor)
                    // When the host is not a TextEditorActivity, the tap only closes the fragment.
                    itemText.setOnClickListener {
                        (activity as? TextEditorActivity)?.moveCursor(index)
                        dismiss()
                    }
                    binding.resultsContainer.addView(root)
                }
            }

            globalIndex++
        }
    }

    override fun getTheme() = R.style.AppTheme_Slide_Right

}
