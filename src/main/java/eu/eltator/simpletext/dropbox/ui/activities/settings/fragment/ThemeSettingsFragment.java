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

import j4.f_2;
import j4.j_2;

import java.util.List;
import java.util.Map;

import k4.H_2;
import k4.o_2;

import x4.l_2;

public final class ThemeSettingsFragment extends PreferenceFragmentCompat {
    private Map dayThemeText;
    private Preference dayTheme;

    private Map nightThemeText;
    private Preference darkTheme;
    private final f_2 viewModelDelegate;

    public ThemeSettingsFragment() {
        viewModelDelegate = j4.g_2.a(j_2.NONE, new ThemeViewModelFactory(this, null, new ThemeActivityOwner(this), null, null));
    }

    private final SettingsViewModel getViewModel() {
        return (SettingsViewModel) this.viewModelDelegate.getValue();
    }

    @Override
    public void C0() {
        getViewModel().leaveTab(SettingsViewModel.SettingsTab.THEME);
        super.C0();
    }

    @Override
    public void V1(Bundle savedInstanceState, String rootKey) {
        d2(2132082701, rootKey);
        getViewModel().showTab(SettingsViewModel.SettingsTab.THEME);

        nightThemeText = H_2.o((Iterable) k4.i_2.D(S().getStringArray(2130903047), S().getStringArray(2130903046)));
        dayThemeText = H_2.o((Iterable) k4.i_2.D(S().getStringArray(2130903051), S().getStringArray(2130903050)));
        Preference findPreference = d("selected_normal_theme");
        l_2.b(findPreference);
        dayTheme = findPreference;
        Preference findPreference2 = d("selected_night_theme");
        l_2.b(findPreference2);
        darkTheme = findPreference2;
        updateThemeSummaries();
        Preference preference = this.dayTheme;
        if (preference == null) {
            l_2.p("dayTheme");
            preference = null;
        }
        preference.D0(pref -> onDayThemeClicked(this, pref));
        Preference preference2 = darkTheme;
        if (preference2 == null) {
            l_2.p("darkTheme");
            preference2 = null;
        }
        preference2.D0(pref -> onDarkThemeClicked(this, pref));
    }

    private static final boolean onDayThemeClicked(ThemeSettingsFragment this$0, Preference it) {
        l_2.e(this$0, "this$0");
        l_2.e(it, "it");
        this$0.showThemeDialog(false);
        return true;
    }

    private static final boolean onDarkThemeClicked(ThemeSettingsFragment this$0, Preference it) {
        l_2.e(this$0, "this$0");
        l_2.e(it, "it");
        this$0.showThemeDialog(true);
        return true;
    }

    private final void updateThemeSummaries() {
        Preference preference = this.dayTheme;
        Map map = null;
        if (preference == null) {
            l_2.p("dayTheme");
            preference = null;
        }
        Map map2 = this.dayThemeText;
        if (map2 == null) {
            l_2.p("dayThemeText");
            map2 = null;
        }
        preference.F0((CharSequence) map2.get(AppPreferences.getString("selected_normal_theme")));
        Preference preference2 = this.darkTheme;
        if (preference2 == null) {
            l_2.p("darkTheme");
            preference2 = null;
        }
        Map map3 = this.nightThemeText;
        if (map3 == null) {
            l_2.p("nightThemeText");
        } else {
            map = map3;
        }
        preference2.F0((CharSequence) map.get(AppPreferences.getString("selected_night_theme")));
    }

    private final void showThemeDialog(boolean night) {
        AlertDialog.Builder builder = new AlertDialog.Builder(x1());
        LayoutInflater inflater = H();
        ViewGroup viewGroup = (ViewGroup) y1().findViewById(2131296399);
        ThemePickerBinding binding = ThemePickerBinding.inflate(inflater, viewGroup, false);
        l_2.d(binding, "inflate(...)");
        builder.s(binding.getRoot());
        builder.d(null);
        AlertDialog dialog = builder.a();
        l_2.d(dialog, "create(...)");
        int pos2 = 0;
        List themeBtns = o_2.k(new Button[]{binding.themeButton1, binding.themeButton2, binding.themeButton3, binding.themeButton4, binding.themeButton5, binding.themeButton6, binding.themeButton7, binding.themeButton8});
        if (night) {
            Map map = this.nightThemeText;
            if (map == null) {
                l_2.p("nightThemeText");
                map = null;
            }
            for (Object next : map.keySet()) {
                int pos = pos2 + 1;
                if (pos2 < 0) {
                    o_2.o();
                }
                String themeStr = (String) next;
                Object bt = themeBtns.get(pos2);
                l_2.d(bt, "get(...)");
                bindThemeButton(night, this, dialog, (Button) bt, themeStr);
                pos2 = pos;
            }
            binding.getRoot().setBackgroundColor(ContextCompat.c(x1(), 2131099717));
        } else {
            Map map2 = this.dayThemeText;
            if (map2 == null) {
                l_2.p("dayThemeText");
                map2 = null;
            }
            for (Object next2 : map2.keySet()) {
                int pos3 = pos2 + 1;
                if (pos2 < 0) {
                    o_2.o();
                }
                String themeStr2 = (String) next2;
                Object bt2 = themeBtns.get(pos2);
                l_2.d(bt2, "get(...)");
                bindThemeButton(night, this, dialog, (Button) bt2, themeStr2);
                pos2 = pos3;
            }
            binding.themeButton7.setVisibility(8);
            binding.themeButton8.setVisibility(8);
        }
        dialog.show();
    }

    private static final void bindThemeButton(boolean night, ThemeSettingsFragment this$0, AlertDialog dialog, Button bt, String themeStr) {

        List themeSpecs = F4.f_2.f0(themeStr, new String[]{"/"}, false, 0, 6, null);
        bt.setBackgroundColor(Color.parseColor((String) themeSpecs.get(0)));
        bt.setTextColor(Color.parseColor((String) themeSpecs.get(1)));
        Map map = null;
        if (night) {
            Map map2 = this$0.nightThemeText;
            if (map2 == null) {
                l_2.p("nightThemeText");
            } else {
                map = map2;
            }
            bt.setText((CharSequence) map.get(themeStr));
        } else {
            Map map3 = this$0.dayThemeText;
            if (map3 == null) {
                l_2.p("dayThemeText");
            } else {
                map = map3;
            }
            bt.setText((CharSequence) map.get(themeStr));
        }
        bt.setOnClickListener(view -> onThemeChosen(night, themeStr, this$0, dialog, view));
    }

    private static final void onThemeChosen(boolean night, String choice, ThemeSettingsFragment this$0, AlertDialog dialog, final View view) {
        l_2.e(choice, "$choice");
        l_2.e(this$0, "this$0");
        l_2.e(dialog, "$dialog");
        AppPreferences.putString2(night ? "selected_night_theme" : "selected_normal_theme", choice);
        this$0.updateThemeSummaries();
        dialog.dismiss();
    }
}
