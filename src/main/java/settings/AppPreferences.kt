/*
 * Keeps app settings in one SharedPreferences instance and types each key as text, int or boolean
 * through fixed key lists with defaults. init must run first: it stores the instance, writes
 * defaults for keys not yet saved, then rewrites any value saved with the wrong type. Getters fall
 * back to the same defaults, so a key reads the same before and after init writes it. Setters
 * write with apply().
 */
package settings

import android.content.SharedPreferences

object AppPreferences {
    /**
     * Assigned only by init; reading any preference before init throws.
     */
    lateinit var sharedPreferences: SharedPreferences

    private val TEXT_PREFERENCES = listOf(
        "font_family", "selected_normal_theme", "selected_night_theme",
        "sync_frequency", "old_folder_selection_append", "old_file_name_selection_move_dialog"
    )

    private val BOOLEAN_PREFERENCES = listOf(
        "switch_reload", "include_snippet_subject", "undo_redo",
        "display_num", "show_url", "show_email", "disable_suggestion", "night_mode_on", "sync_on_app_start",
        "swipe_to_sync", "sync_local_changes", "sort_by_date", "connected", "use_without_connection",
        "was_last_time_append", "backups_enabled", "retain_unordered_list", "search_content", "search_show_lines"
    )

    private val INT_PREFERENCES = listOf(
        "horizontal_margin", "font_size", "effective_sync_frequency", "app_version"
    )

    /**
     * Text keys missing here, such as font_family, have null as their default.
     */
    private val TEXT_DEFAULTS = hashMapOf(
        "selected_normal_theme" to "#ecf1eb/#000000",
        "selected_night_theme" to "#141516/#1ea927",
        "sync_frequency" to "180",
        "old_folder_selection_append" to "",
        "old_file_name_selection_move_dialog" to ""
    )

    private val INT_DEFAULTS = hashMapOf(
        "font_size" to 16,
        "horizontal_margin" to 15,
        "effective_sync_frequency" to -1,
        "app_version" to 1
    )

    /**
     * Any boolean key not listed defaults to false in getBoolean and is not written by init.
     */
    private val BOOLEAN_PREFERENCES_TRUE_BY_DEFAULT = listOf(
        "undo_redo", "swipe_to_sync", "sync_local_changes",
        "switch_reload", "include_snippet_subject", "backups_enabled", "search_content"
    )

    @JvmStatic
    fun init(sharedPreferences: SharedPreferences) {
        this.sharedPreferences = sharedPreferences
        putMissingDefaults()
        normalizeStoredValues()
    }

    @JvmStatic
    val selectedTheme: String
        get() {
            // Night mode decides which of the two theme keys is read.
            val key = if (getBoolean("night_mode_on")) "selected_night_theme" else "selected_normal_theme"
            return getString(key) ?: "#ecf1eb/#000000"
        }

    /**
     * A stored blank value counts as missing, so an emptied theme returns its default again. A key
     * with no default then gives null.
     */
    @JvmStatic
    fun getString(key: String): String? = sharedPreferences.getString(key, TEXT_DEFAULTS[key]).let {
        if (it.isNullOrBlank()) TEXT_DEFAULTS[key] else it
    }

    @JvmStatic
    fun getBoolean(key: String) = sharedPreferences.getBoolean(key, BOOLEAN_PREFERENCES_TRUE_BY_DEFAULT.contains(key))

    // text preferences holding numbers are parsed, the rest are stored as ints
    @JvmStatic
    fun getInt(key: String) = if (TEXT_PREFERENCES.contains(key))
        /**
         * sync_frequency "180" gives 180, and font_family with nothing stored gives -1. A
         * non-numeric string throws NumberFormatException.
         */
        getString(key)?.toInt() ?: -1
    else sharedPreferences.getInt(key, INT_DEFAULTS[key] ?: -1)

    /**
     * A null value stores the key's default. For a key with no default, putString with null
     * removes the key, as SharedPreferences defines.
     */
    @JvmStatic
    fun putString(key: String, value: String?) = sharedPreferences
        .edit().putString(key, value ?: TEXT_DEFAULTS[key]).apply()

    @JvmStatic
    fun putBoolean(key: String, value: Boolean) = sharedPreferences
        .edit().putBoolean(key, value).apply()

    @JvmStatic
    fun putInt(key: String, value: Int) = sharedPreferences.edit().putInt(key, value).apply()

    /**
     * Restores only the font, margin and seven display switches, leaving theme, sync and account
     * keys unchanged. font_family has no default, so it is removed.
     */
    fun resetToDefaults() {
        listOf("font_family").forEach { putString(it, TEXT_DEFAULTS[it]) }
        listOf("font_size", "horizontal_margin").forEach { putInt(it, INT_DEFAULTS[it]!!) }
        listOf(
            "switch_reload", "include_snippet_subject", "undo_redo",
            "display_num", "show_url", "show_email", "disable_suggestion"
        ).forEach { putBoolean(it, BOOLEAN_PREFERENCES_TRUE_BY_DEFAULT.contains(it)) }
    }

    /**
     * Only absent keys are written, so saved choices survive. apply updates the in-memory values
     * at once, so normalizeStoredValues already sees them.
     */
    private fun putMissingDefaults() {
        TEXT_DEFAULTS.keys.forEach {
            if (!sharedPreferences.contains(it)) putString(it, TEXT_DEFAULTS[it])
        }
        INT_DEFAULTS.keys.forEach {
            if (!sharedPreferences.contains(it)) putInt(it, INT_DEFAULTS[it]!!)
        }
        BOOLEAN_PREFERENCES_TRUE_BY_DEFAULT.forEach {
            if (!sharedPreferences.contains(it)) putBoolean(it, true)
        }
    }

    // converts values stored with a different type to the type each key expects
    private fun normalizeStoredValues() {
        // Keys in none of the three lists are left as stored.
        sharedPreferences.all?.forEach { (key, value) ->
            when (key) {
                in TEXT_PREFERENCES -> if (value !is String) {
                    // For example, sync_frequency saved as Int 180 becomes "180".
                    putString(key, value.toString())
                }
                in INT_PREFERENCES -> if (value !is Int) {
                    // A String that is not a number throws here and aborts init.
                    val number = when (value) {
                        is String -> value.toInt()
                        is Boolean -> if (value) 1 else 0
                        else -> 0
                    }
                    // For example, font_size saved as "16" becomes 16, a Boolean true becomes 1,
                    // and a Long or Float becomes 0.
                    putInt(key, number)
                }
                in BOOLEAN_PREFERENCES -> if (value !is Boolean) {
                    // A String counts as true only when it is exactly "true", and an Int only when
                    // it is 1, so "yes" or 2 become false.
                    val flag = when (value) {
                        is String -> value == "true"
                        is Int -> value == 1
                        else -> false
                    }
                    putBoolean(key, flag)
                }
            }
        }
    }
}
