/*
 * Builds the theme settings screen from R.xml.pref_theme, with one entry for the day theme and one
 * for the night theme. Each entry's summary is the title of its stored choice. Two maps, filled in
 * onCreatePreferences from paired resource arrays, link each theme value to its title, and each
 * value holds a background and a text color separated by a slash. Clicking an entry opens a picker
 * whose buttons are painted from those values. Choosing one writes it to AppPreferences, refreshes
 * both summaries and closes the dialog. The shared SettingsViewModel is only told when the THEME
 * tab is shown and left.
 */
package eu.eltator.simpletext.dropbox.ui.activities.settings.fragment;

import databinding.ThemePickerBinding;

import eu.eltator.simpletext.dropbox.R;

import settings.AppPreferences;

import eu.eltator.simpletext.dropbox.ui.activities.settings.SettingsViewModel;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

import java.util.List;
import java.util.Map;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

import kotlin.jvm.internal.Intrinsics;

public final class ThemeSettingsFragment extends PreferenceFragmentCompat {
    /**
     * The maps and their two preferences are set only in onCreatePreferences. Any earlier use
     * reaches the null checks, which throw UninitializedPropertyAccessException.
     */
    private Map dayThemeText;
    private Preference dayTheme;

    private Map nightThemeText;
    private Preference darkTheme;
    private final Lazy viewModelDelegate;

    public ThemeSettingsFragment() {
        // Resolution is put off until getViewModel is first called, because requireActivity throws
        // before the fragment is attached.
        viewModelDelegate = LazyKt.lazy(LazyThreadSafetyMode.NONE, new ThemeViewModelLazy(this, null, new ThemeActivityProvider(this), null, null));
    }

    private final SettingsViewModel getViewModel() {
        return (SettingsViewModel) this.viewModelDelegate.getValue();
    }

    @Override
    public void onDestroy() {
        // Pairs with showTab in onCreatePreferences.
        getViewModel().leaveTab(SettingsViewModel.SettingsTab.THEME);
        super.onDestroy();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.pref_theme, rootKey);
        getViewModel().showTab(SettingsViewModel.SettingsTab.THEME);

        // zip pairs the i-th value with the i-th title and stops at the shorter array. toMap keeps
        // that order, and for a repeated value the later title wins while the key keeps its first
        // position. For example, values [a, b] with titles [A, B, C] give {a=A, b=B}.
        nightThemeText = MapsKt.toMap((Iterable) ArraysKt.zip(getResources().getStringArray(R.array.pref_night_theme_values), getResources().getStringArray(R.array.pref_night_theme_titles)));
        dayThemeText = MapsKt.toMap((Iterable) ArraysKt.zip(getResources().getStringArray(R.array.pref_theme_values), getResources().getStringArray(R.array.pref_theme_titles)));
        Preference normalThemePref = findPreference("selected_normal_theme");
        // Throws NullPointerException if pref_theme lacks this key, since the summaries and
        // listeners below need both entries.
        Intrinsics.checkNotNull(normalThemePref);
        dayTheme = normalThemePref;
        Preference nightThemePref = findPreference("selected_night_theme");
        Intrinsics.checkNotNull(nightThemePref);
        darkTheme = nightThemePref;
        // Summaries are filled from the values stored in AppPreferences before any click can
        // change them.
        updateThemeSummaries();
        Preference dayThemePref = this.dayTheme;
        if (dayThemePref == null) {
            // throwUninitializedPropertyAccessException always throws, so the assignment after it
            // never runs.
            Intrinsics.throwUninitializedPropertyAccessException("dayTheme");
            dayThemePref = null;
        }
        dayThemePref.setOnPreferenceClickListener(pref -> onDayThemeClicked(this, pref));
        Preference darkThemePref = darkTheme;
        if (darkThemePref == null) {
            Intrinsics.throwUninitializedPropertyAccessException("darkTheme");
            darkThemePref = null;
        }
        darkThemePref.setOnPreferenceClickListener(pref -> onDarkThemeClicked(this, pref));
    }

    private static final boolean onDayThemeClicked(ThemeSettingsFragment this$0, Preference it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(it, "it");
        this$0.showThemeDialog(false);
        return true;
    }

    private static final boolean onDarkThemeClicked(ThemeSettingsFragment this$0, Preference it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(it, "it");
        this$0.showThemeDialog(true);
        return true;
    }

    /**
     * Each stored choice is looked up in its own map. A stored value that is not among the keys
     * gives null, and that summary is then cleared.
     */
    private final void updateThemeSummaries() {
        Preference dayThemePref = this.dayTheme;
        Map nightTexts = null;
        if (dayThemePref == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dayTheme");
            dayThemePref = null;
        }
        Map dayTexts = this.dayThemeText;
        if (dayTexts == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dayThemeText");
            dayTexts = null;
        }
        dayThemePref.setSummary((CharSequence) dayTexts.get(AppPreferences.getString("selected_normal_theme")));
        Preference darkThemePref = this.darkTheme;
        if (darkThemePref == null) {
            Intrinsics.throwUninitializedPropertyAccessException("darkTheme");
            darkThemePref = null;
        }
        Map nightThemeMap = this.nightThemeText;
        if (nightThemeMap == null) {
            Intrinsics.throwUninitializedPropertyAccessException("nightThemeText");
        } else {
            nightTexts = nightThemeMap;
        }
        darkThemePref.setSummary((CharSequence) nightTexts.get(AppPreferences.getString("selected_night_theme")));
    }

    /**
     * The picker is inflated with the fragment's container view as parent only for layout
     * parameters, since attachToRoot is false. The dialog shows it as its content, with no title.
     */
    private final void showThemeDialog(boolean night) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        LayoutInflater inflater = getLayoutInflater();
        ViewGroup container = (ViewGroup) requireView().findViewById(R.id.container);
        ThemePickerBinding binding = ThemePickerBinding.inflate(inflater, container, false);
        Intrinsics.checkNotNullExpressionValue(binding, "inflate(...)");
        builder.setView(binding.getRoot());
        builder.setCustomTitle(null);
        AlertDialog dialog = builder.create();
        Intrinsics.checkNotNullExpressionValue(dialog, "create(...)");
        int index = 0;
        // Keys are bound in map order, the i-th key to the i-th button. More than eight keys make
        // themeButtons.get throw IndexOutOfBoundsException, and buttons past the key count keep
        // their layout defaults.
        List themeButtons = CollectionsKt.listOf(new Button[]{binding.themeButton1, binding.themeButton2, binding.themeButton3, binding.themeButton4, binding.themeButton5, binding.themeButton6, binding.themeButton7, binding.themeButton8});
        if (night) {
            Map map = this.nightThemeText;
            if (map == null) {
                Intrinsics.throwUninitializedPropertyAccessException("nightThemeText");
                map = null;
            }
            for (Object key : map.keySet()) {
                int nextIndex = index + 1;
                // Reached only if the int index wraps past Integer.MAX_VALUE, and the eight-button
                // list throws long before that.
                if (index < 0) {
                    CollectionsKt.throwIndexOverflow();
                }
                String themeStr = (String) key;
                Object bt = themeButtons.get(index);
                Intrinsics.checkNotNullExpressionValue(bt, "get(...)");
                bindThemeButton(night, this, dialog, (Button) bt, themeStr);
                index = nextIndex;
            }
            // Only the night picker's root gets the dark_theme_bg color.
            binding.getRoot().setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.dark_theme_bg));
        } else {
            Map map = this.dayThemeText;
            if (map == null) {
                Intrinsics.throwUninitializedPropertyAccessException("dayThemeText");
                map = null;
            }
            for (Object key : map.keySet()) {
                int nextIndex = index + 1;
                if (index < 0) {
                    CollectionsKt.throwIndexOverflow();
                }
                String themeStr = (String) key;
                Object bt = themeButtons.get(index);
                Intrinsics.checkNotNullExpressionValue(bt, "get(...)");
                bindThemeButton(night, this, dialog, (Button) bt, themeStr);
                index = nextIndex;
            }
            // The day picker hides the seventh and eighth buttons, so at most the first six day
            // keys can be seen even if more are bound.
            binding.themeButton7.setVisibility(View.GONE);
            binding.themeButton8.setVisibility(View.GONE);
        }
        dialog.show();
    }

    /**
     * Splits the key on "/" into a background color and a text color for Color.parseColor. For
     * example, "#FFFFFF/#000000" paints a white button with black text. parseColor throws
     * IllegalArgumentException for an unknown color, and a key without a slash makes get(1) throw.
     * The label is the key's title from the map chosen by night.
     */
    private static final void bindThemeButton(boolean night, ThemeSettingsFragment this$0, AlertDialog dialog, Button bt, String themeStr) {

        List themeSpecs = StringsKt.split(themeStr, new String[]{"/"}, false, 0);
        bt.setBackgroundColor(Color.parseColor((String) themeSpecs.get(0)));
        bt.setTextColor(Color.parseColor((String) themeSpecs.get(1)));
        Map map = null;
        if (night) {
            Map nightThemeMap = this$0.nightThemeText;
            if (nightThemeMap == null) {
                Intrinsics.throwUninitializedPropertyAccessException("nightThemeText");
            } else {
                map = nightThemeMap;
            }
            bt.setText((CharSequence) map.get(themeStr));
        } else {
            Map dayThemeMap = this$0.dayThemeText;
            if (dayThemeMap == null) {
                Intrinsics.throwUninitializedPropertyAccessException("dayThemeText");
            } else {
                map = dayThemeMap;
            }
            bt.setText((CharSequence) map.get(themeStr));
        }
        bt.setOnClickListener(view -> onThemeChosen(night, themeStr, this$0, dialog, view));
    }

    /**
     * night decides which preference key receives the choice. The summaries are then computed
     * again from AppPreferences, so the screen shows the new choice before the dialog closes.
     */
    private static final void onThemeChosen(boolean night, String choice, ThemeSettingsFragment this$0, AlertDialog dialog, final View view) {
        Intrinsics.checkNotNullParameter(choice, "$choice");
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(dialog, "$dialog");
        AppPreferences.putString(night ? "selected_night_theme" : "selected_normal_theme", choice);
        this$0.updateThemeSummaries();
        dialog.dismiss();
    }
}
