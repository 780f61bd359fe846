/*
 * Lets the user pick a day theme and a night theme from resource-defined choices. Each choice
 * pairs a stored value with a display label in a map built once in onCreatePreferences. Every
 * value encodes two colours, "background/text". Clicking a theme preference opens a dialog of up
 * to eight buttons painted in those colours. Choosing one saves the value in SharedPref, refreshes
 * both preference summaries and closes the dialog.
 */
package eu.eltator.simpletext.dropbox.ui.settings.fragment;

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

import databinding.ThemeDialogBinding;

import java.util.List;
import java.util.Map;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import pref.SharedPref;

import simple.text.dropbox.R;

public final class ThemeSettingsFragment extends PreferenceFragmentCompat {

  /**
   * Assigned in onCreatePreferences; reading either one earlier throws
   * UninitializedPropertyAccessException.
   */
  private Preference dayThemePreference;
  private Preference darkThemePreference;

  /**
   * Maps each stored theme value to its label. zip stops at the shorter array, and toMap keeps the
   * last label for a repeated value, so duplicates shrink the map. For two or more pairs toMap
   * keeps insertion order, which fixes the order of the buttons in the dialog.
   */
  private Map<String, String> nightThemeText;
  private Map<String, String> dayThemeText;

  private static final boolean onDayThemeClick(ThemeSettingsFragment themeSettingsFragment, Preference preference) {
    Intrinsics.checkNotNullParameter(themeSettingsFragment, "this$0");
    Intrinsics.checkNotNullParameter(preference, "it");
    themeSettingsFragment.showThemeDialog(false);
    return true;
  }

  private static final boolean onDarkThemeClick(ThemeSettingsFragment themeSettingsFragment, Preference preference) {
    Intrinsics.checkNotNullParameter(themeSettingsFragment, "this$0");
    Intrinsics.checkNotNullParameter(preference, "it");
    themeSettingsFragment.showThemeDialog(true);
    return true;
  }

  /**
   * Each summary is the label mapped from the saved value. A saved value that is not a key in the
   * map gives a null summary, so the line shows blank.
   */
  private final void updateThemeSummaries() {
    Preference dayThemePreference = this.dayThemePreference;
    if (dayThemePreference == null) {
      Intrinsics.throwUninitializedPropertyAccessException("dayTheme");
      dayThemePreference = null;
    }
    Map<String, String> dayThemeText = this.dayThemeText;
    if (dayThemeText == null) {
      Intrinsics.throwUninitializedPropertyAccessException("dayThemeText");
      dayThemeText = null;
    }
    dayThemePreference.setSummary(dayThemeText.get(SharedPref.getString("selected_normal_theme")));

    Preference darkThemePreference = this.darkThemePreference;
    if (darkThemePreference == null) {
      Intrinsics.throwUninitializedPropertyAccessException("darkTheme");
      darkThemePreference = null;
    }
    Map<String, String> nightThemeText = this.nightThemeText;
    if (nightThemeText == null) {
      Intrinsics.throwUninitializedPropertyAccessException("nightThemeText");
      nightThemeText = null;
    }
    darkThemePreference.setSummary((CharSequence) nightThemeText.get(SharedPref.getString("selected_night_theme")));
  }

  /**
   * Buttons are filled in map order, so the first key paints button1, the second button2, and so
   * on. More than eight keys makes btnList.get throw IndexOutOfBoundsException. With fewer keys,
   * the unused buttons keep their layout defaults. The layout is inflated against the fragment's
   * container only for its layout parameters, because attachToRoot is false.
   */
  private final void showThemeDialog(boolean isNight) {
    AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
    LayoutInflater inflater = getLayoutInflater();
    ViewGroup container = (ViewGroup) requireView().findViewById(R.id.container);
    ThemeDialogBinding binding = ThemeDialogBinding.inflate(inflater, container, false);
    Intrinsics.checkNotNullExpressionValue(binding, "inflate(layoutInflater, \u2026d(R.id.container), false)");
    builder.setView(binding.getRoot());
    builder.setCustomTitle(null);

    final AlertDialog dialog = builder.create();
    Intrinsics.checkNotNullExpressionValue(dialog, "builder.create()");

    List<Button> btnList = CollectionsKt.listOf(new Button[]{
        binding.button1, binding.button2, binding.button3, binding.button4,
        binding.button5, binding.button6, binding.button7, binding.button8
    });

    int i = 0;
    if (isNight) {
      Map<String, String> nightThemeText = this.nightThemeText;
      if (nightThemeText == null) {
        Intrinsics.throwUninitializedPropertyAccessException("nightThemeText");
        nightThemeText = null;
      }
      for (String choice : nightThemeText.keySet()) {
        final int btnIndex = i++;
        // btnIndex can only turn negative after the int counter wraps past Integer.MAX_VALUE,
        // which this check reports.
        boolean indexOverflow = btnIndex < 0;
        if (indexOverflow) {
          CollectionsKt.throwIndexOverflow();
        }
        Button button = btnList.get(btnIndex);
        Intrinsics.checkNotNullExpressionValue(button, "btnList[i]");
        setupThemeButton(isNight, this, dialog, button, choice);
      }
      // The night dialog gets a dark background so the night button colours are shown against it.
      binding.getRoot().setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.dark_theme_bg));
    } else {
      Map<String, String> dayThemeText = this.dayThemeText;
      if (dayThemeText == null) {
        Intrinsics.throwUninitializedPropertyAccessException("dayThemeText");
        dayThemeText = null;
      }
      for (String choice : dayThemeText.keySet()) {
        final int btnIndex = i++;
        boolean indexOverflow = btnIndex < 0;
        if (indexOverflow) {
          CollectionsKt.throwIndexOverflow();
        }
        Button button = btnList.get(btnIndex);
        Intrinsics.checkNotNullExpressionValue(button, "btnList[i]");
        setupThemeButton(isNight, this, dialog, button, choice);
      }
      // The day dialog always hides the last two buttons, so it shows at most six choices; a
      // seventh or eighth day key would paint a hidden button.
      binding.button7.setVisibility(View.GONE);
      binding.button8.setVisibility(View.GONE);
    }

    dialog.show();
  }

  /**
   * Example: "#202020/#E0E0E0" gives a #202020 background and #E0E0E0 text. Color.parseColor
   * throws IllegalArgumentException for a part it cannot parse. A value with no "/" yields one
   * part, so get(1) throws. The button text is the label mapped from the same value.
   */
  private static final void setupThemeButton(boolean isNight, ThemeSettingsFragment themeSettingsFragment, AlertDialog dialog, Button button, String choice) {
    // A theme value holds the button colors as "background/text"
    List strArgs = StringsKt.split(choice, new String[]{"/"}, false, 0);
    button.setBackgroundColor(Color.parseColor((String) strArgs.get(0)));
    button.setTextColor(Color.parseColor((String) strArgs.get(1)));
    Map map;
    String str;
    if (isNight) {
      map = themeSettingsFragment.nightThemeText;
      str = "nightThemeText";
    } else {
      map = themeSettingsFragment.dayThemeText;
      str = "dayThemeText";
    }
    if (map == null) {
      Intrinsics.throwUninitializedPropertyAccessException(str);
      map = null;
    }
    button.setText((CharSequence) map.get(choice));
    button.setOnClickListener(view -> onThemeChosen(isNight, choice, themeSettingsFragment, dialog, view));
  }

  /**
   * Saves the value under the day or night key, then refreshes both summaries before dismissing,
   * so the screen shows the new choice at once.
   */
  private static final void onThemeChosen(boolean isNight, String choice, ThemeSettingsFragment themeSettingsFragment, AlertDialog dialog, View view) {
    Intrinsics.checkNotNullParameter(choice, "$choice");
    Intrinsics.checkNotNullParameter(themeSettingsFragment, "this$0");
    Intrinsics.checkNotNullParameter(dialog, "$dialog");
    SharedPref.putString(isNight ? "selected_night_theme" : "selected_normal_theme", choice);
    themeSettingsFragment.updateThemeSummaries();
    dialog.dismiss();
  }

  /**
   * The maps must be built before updateThemeSummaries and before any dialog can open, because
   * both read them.
   */
  @Override
  public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    setPreferencesFromResource(R.xml.pref_theme, rootKey);
    String[] nightThemeValues = getResources().getStringArray(R.array.pref_night_theme_values);
    Intrinsics.checkNotNullExpressionValue(nightThemeValues, "resources.getStringArray\u2026.pref_night_theme_values)");
    String[] nightThemeLabels = getResources().getStringArray(R.array.pref_night_theme_titles);
    Intrinsics.checkNotNullExpressionValue(nightThemeLabels, "resources.getStringArray\u2026.pref_night_theme_titles)");
    nightThemeText = MapsKt.toMap(ArraysKt.zip(nightThemeValues, nightThemeLabels));

    String[] dayThemeValues = getResources().getStringArray(R.array.pref_theme_values);
    Intrinsics.checkNotNullExpressionValue(dayThemeValues, "resources.getStringArray\u2026.array.pref_theme_values)");
    String[] dayThemeLabels = getResources().getStringArray(R.array.pref_theme_titles);
    Intrinsics.checkNotNullExpressionValue(dayThemeLabels, "resources.getStringArray\u2026.array.pref_theme_titles)");
    dayThemeText = MapsKt.toMap(ArraysKt.zip(dayThemeValues, dayThemeLabels));

    Preference normalThemePref = findPreference("selected_normal_theme");
    // Both theme preferences must be present in pref_theme; a missing key throws a
    // NullPointerException here.
    Intrinsics.checkNotNull(normalThemePref);
    Intrinsics.checkNotNullExpressionValue(normalThemePref, "findPreference(SharedPref.KEY_THEME_NORMAL)!!");
    dayThemePreference = normalThemePref;
    Preference nightThemePref = findPreference("selected_night_theme");
    Intrinsics.checkNotNull(nightThemePref);
    Intrinsics.checkNotNullExpressionValue(nightThemePref, "findPreference(SharedPref.KEY_THEME_DARK)!!");
    darkThemePreference = nightThemePref;
    // Summaries are filled right away from the saved values rather than waiting for the first
    // choice.
    updateThemeSummaries();
    Preference dayThemePreference = this.dayThemePreference;
    if (dayThemePreference == null) {
      Intrinsics.throwUninitializedPropertyAccessException("dayTheme");
      dayThemePreference = null;
    }
    final ThemeSettingsFragment themeSettingsFragment = this;

    dayThemePreference.setOnPreferenceClickListener(preference -> onDayThemeClick(themeSettingsFragment, preference));
    Preference darkThemePreference = this.darkThemePreference;
    if (darkThemePreference == null) {
      Intrinsics.throwUninitializedPropertyAccessException("darkTheme");
      darkThemePreference = null;
    }
    darkThemePreference.setOnPreferenceClickListener(preference -> onDarkThemeClick(themeSettingsFragment, preference));
  }
}
