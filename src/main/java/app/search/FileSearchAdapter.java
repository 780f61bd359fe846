/*
 * Lists file search results and builds each row. setResults stores the search text and flags,
 * replaces the File items, and sets a path list that getView reads by the same position, so both
 * lists must match index for index. getView makes one of two row kinds. A directory row shows the
 * bolded path, a theme-tinted folder icon, a size and an optional date. A file row shows the
 * bolded path, an optional date and, when content matches are on, snippets read from the file. The
 * theme highlight color is loaded in the constructor and on every setResults, and taps call the
 * listener's openAt with a character offset.
 */
package app.search;

import eu.eltator.simpletext.dropbox.R;

import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import databinding.ItemSearchHitBinding;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import logging.AppLog;

import settings.AppPreferences;
import settings.FileUtils;

import kotlin.io.TextStreamsKt;

import callbacks.OpenNoteListener;

/**
 * Each item is a File, and its display path is taken from relPaths at the same position.
 */
public final class FileSearchAdapter extends ArrayAdapter<File> {

    /**
     * When true, content rows get one tappable button per matching line instead of a single
     * snippet text.
     */
    private boolean showHitLines;

    private final OpenNoteListener listener;
    private Integer highlightColor;
    private String searchText;
    /**
     * Raw list of String display paths, cast per position in getView; it must have at least as
     * many entries as the adapter has items.
     */
    private ArrayList relPaths;

    /**
     * These fixed theme colors are compared by value against highlightColor to pick a directory
     * icon.
     */
    private final int pinkColor = Color.parseColor("#d90077");
    private final int greenColor = Color.parseColor("#1ea927");
    private final int orangeColor = Color.parseColor("#efb654");
    private final int darkGreenColor = Color.parseColor("#056609");
    private final int midGreenColor = Color.parseColor("#116917");
    private final int grayWhiteColor = Color.parseColor("#ecf1eb");
    private final int whiteColor = Color.parseColor("#ffffff");
    private final int blueColor = Color.parseColor("#546eff");
    private final int purpleColor = Color.parseColor("#a954ef");
    private final int yellowColor = Color.parseColor("#fffc54");

    private final DisplayMetrics displayMetrics;

    /**
     * Width in characters of each truncated snippet when hit lines are off, centered where
     * possible on the hit.
     */
    private final int snippetLength = 50;

    /**
     * Read once when the adapter is created, so a later preference change does not affect this
     * adapter; it controls whether dates are shown and which paddings apply.
     */
    private final boolean sortByDate = AppPreferences.getBoolean("sort_by_date");

    /**
     * Chooses the content-match row layout over the file-match one and enables reading file
     * contents for snippets.
     */
    private boolean showContentMatches;

    public FileSearchAdapter(Context context, OpenNoteListener onRequestOpenNoteAtPosition) {
        super(context, android.R.layout.simple_expandable_list_item_1);
        this.listener = onRequestOpenNoteAtPosition;

        this.displayMetrics = context.getResources().getDisplayMetrics();

        relPaths = new ArrayList<>();

        loadHighlightColor();
    }

    private String formatDateTime(long date) {
      return DateFormat.getDateTimeInstance().format(date);
    }

    /**
     * applyDimension scales by screen density and the cast truncates, so 13 dp at density 2.0
     * gives 26 px.
     */
    private int dpToPx(float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpValue, displayMetrics);
    }

    /**
     * Only the bottom edge changes; the other three paddings are kept from the view.
     */
    private void setBottomPadding(View view, int padding) {
        int paddingPx = dpToPx(padding);
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(),
                view.getPaddingRight(), paddingPx);
    }

    private void setTopPadding(View view, int padding) {
        int paddingPx = dpToPx(padding);
        view.setPadding(view.getPaddingLeft(), paddingPx,
                view.getPaddingRight(), view.getPaddingBottom());
    }


    /**
     * Load highlight color from current theme that contains the color for
     * the highlight.
     */
    private void loadHighlightColor() {
        // Reset first so that a failed reload leaves no stale color; null then means rows keep
        // their layout's default colors and icons.
        highlightColor = null;
        try {
            String content = AppPreferences.getSelectedTheme();
            // The color is the second "/"-separated part of the theme value. A value with no "/"
            // or a part that parseColor rejects throws, and the catch leaves the color null.
            String color = content.split("/")
                    [1];
            highlightColor = Color.parseColor(color);
         } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reloads the theme color, then replaces every item and redraws. relPathList and fileList must
     * be parallel, because getView indexes relPaths by the adapter position.
     */
    public void setResults(ArrayList relPathList, ArrayList fileList,
                           String searchStr, boolean showContentMatches,
                           boolean showHitLines) {

        loadHighlightColor();

        this.showContentMatches = showContentMatches;

        this.showHitLines = showHitLines;

        searchText = searchStr;

        this.relPaths = relPathList;

        clear();

        addAll(fileList);

        notifyDataSetChanged();
    }


    @Override
    public View getView(final int position, View convertView,
                                     ViewGroup parent) {
        View view;

        final File item = getItem(position);

        // The cast assumes relPaths holds Strings; a shorter relPaths list throws here.
        String relPath = (String) relPaths.get(position);

        // Directory rows return early with their own layout, and the code below handles files
        // only.
        if (item.isDirectory()) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_search_result_directory, parent, false);
            TextView textView = view.findViewById(R.id.textView);
            if (searchText.length() > 0) {
                SpannableStringBuilder ssb = new SpannableStringBuilder(relPath);
                // The search starts just past the last "/" so only the final name segment gets
                // bold spans. With no slash lastIndexOf gives -1, so the search starts at 0.
                int lastSlashIdx = relPath.lastIndexOf("/");

                while (true) {
                    String relPathToLowerCase = relPath.toLowerCase(Locale.ROOT);
                    // The path is lowercased with Locale.ROOT, but searchText is used as given, so
                    // it matches only against lowercase text.
                    int index = relPathToLowerCase.indexOf(searchText, lastSlashIdx + 1);
                    if (index == -1) {
                        break;
                    }

                    StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
                    ssb.setSpan(boldSpan, index, index + searchText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // The next search starts one past this hit, so overlapping hits are all
                    // bolded: searching "aa" in "aaa" bolds ranges 0 to 2 and 1 to 3.
                    lastSlashIdx = index;
                }

                textView.setText(ssb);
            } else {
                textView.setText(relPath);
            }



            ImageView imgView = view.findViewById(R.id.imageView);

            // Set color and icon based on theme color
            if (highlightColor != null) {
                textView.setTextColor(highlightColor);

                // highlightColor is unboxed, so these are value comparisons. A color matching none
                // of these keeps the layout's default image.
                if (highlightColor == orangeColor) {
                    imgView.setImageResource(R.drawable.open_folder_orange);
                }
                else if (highlightColor == greenColor) {
                    imgView.setImageResource(R.drawable.open_folder_green);
                }
                else if (highlightColor == pinkColor) {
                    imgView.setImageResource(R.drawable.open_folder_pink);
                }
                else if (highlightColor == darkGreenColor) {
                    imgView.setImageResource(R.drawable.open_folder_dark_green);
                }
                else if (highlightColor == midGreenColor) {
                    imgView.setImageResource(R.drawable.open_folder_mid_green);
                }
                else if (highlightColor == grayWhiteColor) {
                    imgView.setImageResource(R.drawable.open_folder_gray);
                }
                else if (highlightColor == whiteColor) {
                    imgView.setImageResource(R.drawable.open_folder_gray);
                }
                else if (highlightColor == blueColor) {
                    imgView.setImageResource(R.drawable.open_folder_blue);
                }
                else if (highlightColor == purpleColor) {
                    imgView.setImageResource(R.drawable.open_folder_dark_purple);
                }
                else if (highlightColor == yellowColor) {
                    // Yellow has no folder icon of its own and reuses the orange one, just as
                    // white reuses the gray one.
                    imgView.setImageResource(R.drawable.open_folder_orange);
                }
            }

            TextView sizeTextView = view.findViewById(R.id.size);
            // The number is shown raw with no unit formatting.
            long fileSize = FileUtils.fileSize(item);
            sizeTextView.setText(String.valueOf(fileSize));
            if (highlightColor != null) {
                sizeTextView.setTextColor(highlightColor);
            }

            TextView modifiedTextView = view.findViewById(R.id.modified);
            if (sortByDate) {
                long lastModified = FileUtils.lastModified(item);
                String formattedDateTime = formatDateTime(lastModified);
                modifiedTextView.setText(formattedDateTime);
                if (highlightColor != null) {
                    modifiedTextView.setTextColor(highlightColor);
                }
            } else {
                modifiedTextView.setVisibility(View.GONE);
                // With the date line gone, extra bottom padding goes on the name text.
                setBottomPadding(textView, 13);
            }
            return view;
        }


        int layout;

        // Both layouts must contain filePath, size and modified. snippetsView and snippetText are
        // looked up only when content matches are on.
        if (showContentMatches) {
            layout = R.layout.item_search_result_content_match;
            view = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        }
        else {
            layout = R.layout.item_search_result_file_match;
            view = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        }

        TextView textView = view.findViewById(R.id.filePath);

        if (searchText.length() > 0) {
            int lastSlashIdx = relPath.lastIndexOf("/");
            SpannableStringBuilder ssb = new SpannableStringBuilder(relPath);

            while (true) {
                String relPathToLowerCase = relPath.toLowerCase(Locale.ROOT);
                // This uses the same final-segment, overlapping bold search as the directory
                // branch above.
                int index = relPathToLowerCase.indexOf(searchText, lastSlashIdx + 1);
                if (index == -1) {
                    break;
                }

                StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
                ssb.setSpan(boldSpan, index, index + searchText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                lastSlashIdx = index;

            }

            textView.setText(ssb);
        }
        else {
            textView.setText(relPath);
        }

        if (highlightColor != null) {
            textView.setTextColor(highlightColor);
        }

        TextView sizeTextView = view.findViewById(R.id.size);
        sizeTextView.setVisibility(View.GONE);
        // File rows never show a size. Their top padding is 15 dp when a date line follows and 18
        // dp when it doesn't.
        setTopPadding(view, sortByDate ? 15 : 18);

        TextView modifiedTextView = view.findViewById(R.id.modified);
        if (sortByDate) {
            long lastModified = item.lastModified();
            String formattedDateTime = formatDateTime(lastModified);
            modifiedTextView.setText(formattedDateTime);
            if (highlightColor != null) {
                modifiedTextView.setTextColor(highlightColor);
            }
        } else {
            modifiedTextView.setVisibility(View.GONE);
            setBottomPadding(view, 18);
        }


        // The file is read only when a non-blank search is paired with content matches, and
        // otherwise any snippet text view is hidden.
        if (!StringsKt.isBlank(searchText) && showContentMatches) {

            try {
                LinearLayout snippetsView = view.findViewById(R.id.snippetsView);
                snippetsView.removeAllViews();

                // Hit-line mode hides the single snippet text and adds a button per matching line
                // to snippetsView.
                if (showHitLines) {
                    View snippetText = view.findViewById(R.id.snippetText);
                    snippetText.setVisibility(View.GONE);
                    try (BufferedReader reader = new BufferedReader(
                            new InputStreamReader(new FileInputStream(item), Charsets.UTF_8), 8192)) {
                        // Offset of the current line's start within the file
                        int lineStart = 0;
                        // Offsets count decoded characters, and each line terminator counts as one
                        // character.
                        Iterator iterator = TextStreamsKt.lineSequence(reader).iterator();
                        while (iterator.hasNext()) {
                            String line = (String) iterator.next();
                            // For lines "ab" and "cd", the first spans 0 to 2 and the second spans
                            // 3 to 5.
                            int lineEnd = lineStart + line.length();
                            // Every returned index gets a bold span as long as searchText, so the
                            // indexes must point to whole occurrences within the line.
                            List indexes = FileUtils.indexesOf(line, searchText, true);
                            AppLog.debug("Indexes " + indexes);
                            if (!indexes.isEmpty()) {
                                SpannableStringBuilder lineSpannable = new SpannableStringBuilder(line);
                                for (Number number : (List<Number>) indexes) {
                                    int index = number.intValue();
                                    StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
                                    lineSpannable.setSpan(boldSpan, index,
                                            index + searchText.length(),
                                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                                ItemSearchHitBinding binding = ItemSearchHitBinding.inflate(
                                        LayoutInflater.from(getContext()), snippetsView, false);
                                binding.snippetButton.setText(lineSpannable);
                                binding.snippetButton.setTextColor(textView.getTextColors());
                                binding.snippetButton.setStrokeColor(textView.getTextColors());
                                binding.snippetButton.setOnClickListener(v -> {
                                    // The tap opens the file at the end offset of the matching
                                    // line, which lineEnd captures for each line separately.
                                    listener.openAt(item, lineEnd);
                                });
                                snippetsView.addView(binding.getRoot());
                            }
                            // The + 1 steps over the one-character line break to reach the start
                            // of the next line.
                            lineStart = lineEnd + 1;
                        }
                    }
                } else {
                    // Snippet mode gathers at most three truncated hits into one text and appends
                    // a "more results" line when a fourth is found.
                    SpannableStringBuilder ssb = new SpannableStringBuilder("");
                    // Holder so the click listener sees the offset of the first hit
                    final int[] firstHitPosition = new int[1];

                    try (FileInputStream in = new FileInputStream(item);
                         BufferedReader reader = new BufferedReader(
                                 new InputStreamReader(in, Charsets.UTF_8), 8192)) {

                        // Iterate each line
                        int lastPosition = -1;
                        // lastPosition starts at -1, so after adding length + 1 it holds the
                        // matching line's end offset: 2 after "ab" and 5 after "cd", the same
                        // values as lineEnd in hit-line mode.
                        int snippetCount = 0;
                        String line;
                        SpannableStringBuilder contentSpannable = new SpannableStringBuilder();
                        // Reading stops early once a fourth hit has pushed snippetCount past 3.
                        while ((line = reader.readLine()) != null && snippetCount <= 3) {
                            lastPosition += line.length() + 1;
                            // Iterate all occurrences and create a snippet for each occurrence
                            if (StringsKt.contains(line, searchText, true)) {

                                // The Kotlin contains and indexOf calls with ignoreCase true find
                                // hits regardless of case, and each occurrence in a line becomes
                                // its own snippet.
                                int lastIdx = -1;
                                while (true) {
                                    int index = StringsKt.indexOf(line, searchText, lastIdx + 1, true);
                                    if (index == -1) {
                                        break;
                                    }

                                    // The line is rebuilt for every occurrence, so each snippet
                                    // carries only its own bold span.
                                    contentSpannable.clear();
                                    contentSpannable = new SpannableStringBuilder(line);

                                    // The fourth hit adds the "more results" string instead of a
                                    // snippet and ends this line's loop. Snippets after the first
                                    // are separated by newlines.
                                    if (++snippetCount > 3) {
                                        ssb.append("\n").append(getContext().getString(R.string.more_results));
                                        break;
                                    } else if (snippetCount > 1) {
                                        ssb.append("\n");
                                    } else {
                                        // Only the first hit records an offset, so a file with no
                                        // hits keeps the array default of 0.
                                        firstHitPosition[0] = lastPosition;
                                    }


                                    StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
                                    contentSpannable.setSpan(boldSpan, index,
                                            index + searchText.length(),
                                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                    // A window of snippetLength characters starts half a window
                                    // before the hit and is clipped to the line.
                                    int startSnippetIdx = Math.max(index - (snippetLength / 2), 0);
                                    // For a hit at 40 in a 100-character line the window is 15 to
                                    // 65. For a hit at 10 it is 0 to 50, and in a 30-character
                                    // line it is clipped to 0 to 30.
                                    int endSnippetIdx = Math.min(startSnippetIdx + snippetLength,
                                            contentSpannable.length());

                                    SpannableStringBuilder truncatedPassage =
                                            new SpannableStringBuilder(
                                                    contentSpannable, startSnippetIdx, endSnippetIdx);

                                    ssb.append(truncatedPassage);

                                    lastIdx = index;

                                }
                            }
                        }

                        TextView snippetTextView = view.findViewById(R.id.snippetText);
                        // The snippet text is shown only when some hit text was collected.
                        snippetTextView.setVisibility(!StringsKt.isBlank(ssb) ? View.VISIBLE : View.GONE);

                        if (!StringsKt.isBlank(ssb)) {
                            snippetTextView.setText(ssb);
                            snippetTextView.setTextColor(textView.getTextColors());
                            snippetTextView.setVisibility(ssb.length() > 0 ? View.VISIBLE : View.GONE);
                        }

                        // The whole row opens the file at the end of the first matching line, so
                        // in this mode there is a row click rather than per-line buttons.
                        view.setOnClickListener(v -> {
                            listener.openAt(item, firstHitPosition[0]);
                        });
                    }
                }


            } catch (IOException e) {
                // Only read failures are logged here, and the row is still returned with whatever
                // was built before the failure.
                AppLog.error(e);
            }
        } else {
            // The file-match layout may lack snippetText, hence the null check.
            TextView snippetTextView = view.findViewById(R.id.snippetText);
            if (snippetTextView != null) {
                snippetTextView.setVisibility(View.GONE);
            }
        }

        return view;
    }

}
