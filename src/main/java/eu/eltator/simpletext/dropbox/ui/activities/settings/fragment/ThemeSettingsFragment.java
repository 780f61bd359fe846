package eu.eltator.simpletext.dropbox.ui.activities.settings.fragment;

import databinding.ThemePickerBinding;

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
    private Map dayThemeText;
    private Preference dayTheme;

    private Map nightThemeText;
    private Preference darkTheme;
    private final Lazy viewModelDelegate;

    public ThemeSettingsFragment() {
        viewModelDelegate = LazyKt.lazy(LazyThreadSafetyMode.NONE, new ThemeViewModelLazy(this, null, new ThemeActivityProvider(this), null, null));
    }

    private final SettingsViewModel getViewModel() {
        return (SettingsViewModel) this.viewModelDelegate.getValue();
    }

    @Override
    public void onDestroy() {
        getViewModel().leaveTab(SettingsViewModel.SettingsTab.THEME);
        super.onDestroy();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(2132082701, rootKey);
        getViewModel().showTab(SettingsViewModel.SettingsTab.THEME);

        nightThemeText = MapsKt.toMap((Iterable) ArraysKt.zip(getResources().getStringArray(2130903047), getResources().getStringArray(2130903046)));
        dayThemeText = MapsKt.toMap((Iterable) ArraysKt.zip(getResources().getStringArray(2130903051), getResources().getStringArray(2130903050)));
        Preference findPreference = findPreference("selected_normal_theme");
        Intrinsics.checkNotNull(findPreference);
        dayTheme = findPreference;
        Preference findPreference2 = findPreference("selected_night_theme");
        Intrinsics.checkNotNull(findPreference2);
        darkTheme = findPreference2;
        updateThemeSummaries();
        Preference preference = this.dayTheme;
        if (preference == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dayTheme");
            preference = null;
        }
        preference.setOnPreferenceClickListener(pref -> onDayThemeClicked(this, pref));
        Preference preference2 = darkTheme;
        if (preference2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("darkTheme");
            preference2 = null;
        }
        preference2.setOnPreferenceClickListener(pref -> onDarkThemeClicked(this, pref));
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

    private final void updateThemeSummaries() {
        Preference preference = this.dayTheme;
        Map map = null;
        if (preference == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dayTheme");
            preference = null;
        }
        Map map2 = this.dayThemeText;
        if (map2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dayThemeText");
            map2 = null;
        }
        preference.setSummary((CharSequence) map2.get(AppPreferences.getString("selected_normal_theme")));
        Preference preference2 = this.darkTheme;
        if (preference2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("darkTheme");
            preference2 = null;
        }
        Map map3 = this.nightThemeText;
        if (map3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("nightThemeText");
        } else {
            map = map3;
        }
        preference2.setSummary((CharSequence) map.get(AppPreferences.getString("selected_night_theme")));
    }

    private final void showThemeDialog(boolean night) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        LayoutInflater inflater = getLayoutInflater();
        ViewGroup viewGroup = (ViewGroup) requireView().findViewById(2131296399);
        ThemePickerBinding binding = ThemePickerBinding.inflate(inflater, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(binding, "inflate(...)");
        builder.setView(binding.getRoot());
        builder.setCustomTitle(null);
        AlertDialog dialog = builder.create();
        Intrinsics.checkNotNullExpressionValue(dialog, "create(...)");
        int pos2 = 0;
        List themeBtns = CollectionsKt.listOf(new Button[]{binding.themeButton1, binding.themeButton2, binding.themeButton3, binding.themeButton4, binding.themeButton5, binding.themeButton6, binding.themeButton7, binding.themeButton8});
        if (night) {
            Map map = this.nightThemeText;
            if (map == null) {
                Intrinsics.throwUninitializedPropertyAccessException("nightThemeText");
                map = null;
            }
            for (Object next : map.keySet()) {
                int pos = pos2 + 1;
                if (pos2 < 0) {
                    CollectionsKt.throwIndexOverflow();
                }
                String themeStr = (String) next;
                Object bt = themeBtns.get(pos2);
                Intrinsics.checkNotNullExpressionValue(bt, "get(...)");
                bindThemeButton(night, this, dialog, (Button) bt, themeStr);
                pos2 = pos;
            }
            binding.getRoot().setBackgroundColor(ContextCompat.getColor(requireContext(), 2131099717));
        } else {
            Map map2 = this.dayThemeText;
            if (map2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("dayThemeText");
                map2 = null;
            }
            for (Object next2 : map2.keySet()) {
                int pos3 = pos2 + 1;
                if (pos2 < 0) {
                    CollectionsKt.throwIndexOverflow();
                }
                String themeStr2 = (String) next2;
                Object bt2 = themeBtns.get(pos2);
                Intrinsics.checkNotNullExpressionValue(bt2, "get(...)");
                bindThemeButton(night, this, dialog, (Button) bt2, themeStr2);
                pos2 = pos3;
            }
            binding.themeButton7.setVisibility(8);
            binding.themeButton8.setVisibility(8);
        }
        dialog.show();
    }

    private static final void bindThemeButton(boolean night, ThemeSettingsFragment this$0, AlertDialog dialog, Button bt, String themeStr) {

        List themeSpecs = StringsKt.split(themeStr, new String[]{"/"}, false, 0);
        bt.setBackgroundColor(Color.parseColor((String) themeSpecs.get(0)));
        bt.setTextColor(Color.parseColor((String) themeSpecs.get(1)));
        Map map = null;
        if (night) {
            Map map2 = this$0.nightThemeText;
            if (map2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("nightThemeText");
            } else {
                map = map2;
            }
            bt.setText((CharSequence) map.get(themeStr));
        } else {
            Map map3 = this$0.dayThemeText;
            if (map3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("dayThemeText");
            } else {
                map = map3;
            }
            bt.setText((CharSequence) map.get(themeStr));
        }
        bt.setOnClickListener(view -> onThemeChosen(night, themeStr, this$0, dialog, view));
    }

    private static final void onThemeChosen(boolean night, String choice, ThemeSettingsFragment this$0, AlertDialog dialog, final View view) {
        Intrinsics.checkNotNullParameter(choice, "$choice");
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(dialog, "$dialog");
        AppPreferences.putString(night ? "selected_night_theme" : "selected_normal_theme", choice);
        this$0.updateThemeSummaries();
        dialog.dismiss();
    }
}
