/*
 * Runs the note explorer screen. It lists the files and folders of the current folder and switches
 * to a search-result list while the search action view is expanded. It also offers create, rename,
 * move, copy and delete actions, Dropbox sync and banner ads. The ExplorerViewModel owns the
 * current folder and the files flow; the activity collects that flow while resumed and feeds it to
 * FileListAdapter, or to FileSearchAdapter during a search with an empty query. File actions call
 * viewModel.fileOperations, show the immediate FileOperations.Result through ResultMessages, and
 * report the later SyncStatus through runIfAlive, which skips the callback once the activity is
 * destroyed. The isSearching and searchQuery fields, set by the search listeners, decide how a
 * clicked item is turned into a path relative to the current folder.
 */
package eu.eltator.simpletext.dropbox.ui.activities.explorer

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.Toast
import androidx.activity.addCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.SearchView
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import com.google.ads.consent.ConsentStatus
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import eu.eltator.simpletext.dropbox.R
import eu.eltator.simpletext.dropbox.ui.activities.editor.TextEditorActivity
import eu.eltator.simpletext.dropbox.ui.activities.settings.SettingsActivity
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.io.File
import databinding.ActivityMainBinding
import app.ui.textinput.InputDialog
import app.ui.textinput.MoveDialog
import explorer.ExplorerViewModel
import app.search.FileSearchAdapter
import explorer.FileListAdapter
import messages.ResultMessages
import app.notes.FileOperations
import settings.AppPreferences
import settings.AnalyticsTracker
import app.sync.SyncStatus
import logging.AppLog

/**
 * The explorer screen: a file/folder list with search and Dropbox sync.
 * File-system work is delegated to [viewModel]'s [FileOperations].
 */
class MainActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before any listener, collector or sync call; every later access to
     * views goes through it.
     */
    private lateinit var binding: ActivityMainBinding

    private val viewModel: ExplorerViewModel by viewModel()

    /**
     * Relative path of a note over the size limit that was tapped once; a second tap on the same
     * path opens it, and a successful open clears it.
     */
    private var pendingLargeFilePath: String? = null
    /**
     * True only between onMenuItemActionExpand and onMenuItemActionCollapse; while true, the list
     * shows searchAdapter instead of fileAdapter.
     */
    private var isSearching = false
    /**
     * Set in onCreateOptionsMenu. openNoteOrFolder only reads it when isSearching is true, which
     * requires the menu to exist already.
     */
    private lateinit var menuSearchItem: MenuItem
    /**
     * Last query passed to applySearch or onQueryTextSubmit; an empty value means the search list
     * shows the plain entries of the current folder.
     */
    private var searchQuery = ""
    private var searchContent = false
    private var searchShowLines = false


    /**
     * Restores both search toggles from preferences when the activity object is built, so
     * onCreateOptionsMenu can set the checked state of their items from these fields.
     */
    init {
        searchQuery = ""
        searchContent = AppPreferences.getBoolean("search_content")
        searchShowLines = AppPreferences.getBoolean("search_show_lines")
    }

    /**
     * FileListAdapter is created on first use, which is in onCreate after binding exists.
     */
    private val fileAdapter by lazy { FileListAdapter(this) }
    private val searchAdapter by lazy {
        // A tapped search hit opens through the same path as a list click, but it also passes the
        // cursor position the adapter supplies.
        FileSearchAdapter(this) { file: File, cursorPosition: Int ->
            openNoteOrFolder(file, cursorPosition)
        }
    }

    /**
     * Returning from settings in any way refreshes the list and re-reads the theme, since either
     * may have changed there.
     */
    private val settingsLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        viewModel.refresh()

        applyColorTheme()

        // Only result code 14 re-evaluates ads; setupAds returns at once if the ad view's
        // visibility already matches the ad-free state.
        if (result.resultCode == 14) {
            setupAds()
        }
    }


    /**
     * Returning from the editor refreshes the list so that new, renamed or resized notes appear.
     */
    private val editorLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        viewModel.refresh()
    }

    /**
     * Searches from the current folder; searchContent decides whether file contents are searched
     * as well as names.
     */
    private fun searchFiles(searchStr: String) {
        viewModel.fileOperations.searchFiles(
            viewModel.currentFolder, searchStr, searchContent, viewModel.viewModelScope
        ) { relPathList: ArrayList<String>, fileList: ArrayList<File> ->
            runIfAlive {
                // Clears old hits before applying new ones, so a search with no matches leaves an
                // empty list under the toast.
                searchAdapter.clear()
                if (fileList.size > 0) {
                    // The lowercase query is passed on, presumably for case-insensitive
                    // highlighting by the adapter, along with both display toggles.
                    searchAdapter.setResults(relPathList, fileList, searchStr.lowercase(), searchContent, searchShowLines)
                }
                else Toast.makeText(this, R.string.toast_found_nothing, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Theme strings hold two colors separated by "/". For example "#202020/#FFFFFF" gives the app
     * bar #202020 and the path text #FFFFFF.
     */
    private fun applyColorTheme() {
        // A missing second part or a color that will not parse throws; the error is logged and the
        // current colors stay unchanged.
        try {
            val strTheme = AppPreferences.selectedTheme
            val colors = strTheme.split(Regex("/")).toTypedArray()
            binding.appBar.setBackgroundColor(Color.parseColor(colors[0]))
            binding.pathText.setTextColor(Color.parseColor(colors[1]))
        } catch (e: Exception) {
            AppLog.error(e)
            e.printStackTrace()
        }
    }


    /**
     * Updates the field used by the next search and persists it so the init block restores it next
     * time.
     */
    private fun setSearchContent(mode: Boolean) {
        searchContent = mode
        AppPreferences.putBoolean("search_content", searchContent)
    }

    private fun setSearchShowLines(mode: Boolean) {
        searchShowLines = mode
        AppPreferences.putBoolean("search_show_lines", searchShowLines)
    }

    /**
     * By default the visibility comes from the ads manager; the ad-free flow collector passes its
     * own value instead.
     */
    private fun setupAds(visible: Boolean = !viewModel.adsManager.isAdFree()) {
        // Returning when nothing changes keeps repeated flow emissions from re-checking consent
        // and reloading ads.
        if (visible == (binding.adView.visibility == View.VISIBLE)) return
        invalidateOptionsMenu()  // The "Remove ads" item follows the ad-free state.
        if (!visible) {
            binding.adView.visibility = View.GONE
            return
        }
        binding.adView.visibility = View.VISIBLE

        // Ads load only after consent is known; the visible view stays empty until
        // loadAds runs.
        viewModel.adsManager.checkConsent(this) { status: ConsentStatus ->
            runIfAlive {
                // Consent states other than the three handled here load no ads, so the ad view
                // stays visible but empty.
                when (status) {
                    ConsentStatus.UNKNOWN -> {
                        // User has not yet made a consent choice. Request it.
                        if (viewModel.adsManager.isConsentRequired()) {
                            // Shows the consent form only when consent is required; otherwise
                            // personalized ads load directly.
                            showConsentForm()
                        } else {
                            // Ads can be PERSONALIZED.
                            loadAds(true)
                        }
                    }

                    ConsentStatus.PERSONALIZED -> loadAds(true)

                    ConsentStatus.NON_PERSONALIZED -> loadAds(false)

                    else -> {}  // NoOp.
                }
            }
        }
    }


    /**
     * Called for every consent outcome that allows ads; MobileAds.initialize is invoked before
     * each load.
     */
    private fun loadAds(personalized: Boolean) {

        MobileAds.initialize(this)

        val adRequest =
            if (personalized) AdRequest.Builder()
        else {
            // The "npa" extra attached to the AdMob adapter marks the request as non-personalized.
            val extras = Bundle()
            extras.putString("npa", "1")
            AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
        }
        binding.adView.loadAd(adRequest.build())
    }


    /**
     * Shows a popup menu with options for the clicked file.
     */
    private fun showFileMenu(view: View, clickFileName: String) {

        // The popup is anchored to the long-pressed row and aligned to its end edge.
        val popup = PopupMenu(view.context, view, Gravity.END)
        popup.menuInflater.inflate(R.menu.menu_test, popup.menu)

        popup.setOnMenuItemClickListener { item: MenuItem ->

            when (item.itemId) {

                // Both the old name and the typed name are resolved against the current folder, so
                // the rename stays in that folder.
                R.id.onMenuRename -> {
                    val hint = getString(R.string.hint_rename_file)

                    InputDialog(
                        view,
                        clickFileName,
                        hint,
                        R.string.menu_rename_action,
                        R.string.action_rename
                    ) { newName: String ->
                        showFileResult(
                            viewModel.fileOperations
                                .renameFile(viewModel.relPath(clickFileName), viewModel.relPath(newName)) { result: SyncStatus ->
                                    runIfAlive { showSyncMessage(result) }
                                }
                        )
                    }
                }

                // A file delete uses the same confirmation dialog as a folder delete, with
                // isFolder false.
                R.id.onMenuDelete -> { showDeleteDialog(clickFileName, false) }

                R.id.onMenuMove -> {
                    // Local function passed as a reference: MoveDialog gets the note names of
                    // whatever target folder the user selects.
                    fun onTargetFolderSelect(targetFolder: String) = viewModel.noteNames(targetFolder)
                    MoveDialog(
                        view,
                        viewModel.fileOperations.listAllFolders(),
                        ::onTargetFolderSelect,
                        viewModel.currentFolder,
                        clickFileName,
                        { toFileRelPath: String, copy: Boolean ->
                            fun onSync(result: SyncStatus) = runIfAlive { showSyncMessage(result) }
                            // The copy flag picks mergeFile instead of renameFile. Both take the
                            // source path relative to the current folder and the target path as
                            // MoveDialog supplies it.
                            showFileResult(
                                if (!copy) viewModel.fileOperations
                                    .renameFile(viewModel.relPath(clickFileName), toFileRelPath, ::onSync)
                                else viewModel.fileOperations
                                    .mergeFile(viewModel.relPath(clickFileName), toFileRelPath, ::onSync)
                            )
                        },
                    )
                }

                else -> { return@setOnMenuItemClickListener false }
            }
            // Any handled item consumes the click; unknown ids return false above so the event is
            // not consumed.
            true  // return@setOnMenuItemClickListener
        }
        popup.show()
    }

    private fun showFileResult(result: FileOperations.Result) {
        ResultMessages.showFileResult(this, result)
    }

    private fun showSyncMessage(syncResult: SyncStatus, isAuto: Boolean = false) {
        // A missing Dropbox connection shows the connect dialog in addition to the regular sync
        // message.
        if (syncResult == SyncStatus.NO_DBX_CONNECTION) showConnectDialog()
        ResultMessages.showSyncResult(this, syncResult, isAuto,
            onReconnect = { viewModel.dropboxLogin.startLogin(this) })
    }

    private fun showRemoveAds() {
        viewModel.adsManager.removeAds(this)
    }

    /**
     * Collection runs only while the activity is at least RESUMED and restarts on each resume; the
     * returned Job is not used by the callers shown.
     */
    private fun <T> collectFlow(flow: Flow<T>, collector: FlowCollector<T>): Job =
        lifecycleScope.launch {
            flow.flowWithLifecycle(lifecycle, Lifecycle.State.RESUMED).collect(collector)
        }

    /**
     * Shows a dialog for when not logged in to Dropbox.
     */
    private val connectDialog by lazy {
        // The builder is created once on first use; each show() call builds and shows a new dialog
        // from it.
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.title_dialog_pref_connect)
            .setMessage(R.string.message_no_dropbox_connection)
            .setPositiveButton(R.string.btn_initiate_connect) { _, _ ->
                viewModel.dropboxLogin.startLogin(this)
            }
            .setNegativeButton(R.string.btn_no_dropbox_connection) { _, _ ->
                viewModel.fileOperations.setUseWithoutConnection(true)
            }
    }
    private fun showConnectDialog() { connectDialog.show() }


    /**
     * Shows a confirmation dialog for deleting a file or folder.
     */
    private fun showDeleteDialog(itemName: String, isFolder: Boolean) {
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.action_delete)
            .setMessage(itemName)
            .setPositiveButton(R.string.action_delete) { _, _ ->
                fun onSync (result: SyncStatus) = runIfAlive { showSyncMessage(result) }
                val deleteFile =
                    if (isFolder) viewModel.fileOperations.deleteFolder(viewModel.relPath(itemName), ::onSync)
                    else viewModel.fileOperations.deleteFile(viewModel.relPath(itemName), ::onSync)
                showFileResult(deleteFile)
            }
            .setNegativeButton(R.string.action_cancel) { _, _ -> }
            .show()
    }

    /**
     * The destroyed check happens at call time; the block then runs on the UI thread, at once if
     * already there.
     */
    private fun runIfAlive(block: () -> Unit) {
        if (!isDestroyed) {
            runOnUiThread { block() }
        }
    }

    /**
     * Shows the ad consent form and applies the user's choice.
     */
    private fun showConsentForm() {
        // The first callback receives the user's choice: it starts ad removal when ad-free was
        // picked and then loads ads as chosen. The second callback loads personalized ads, and the
        // third offers the connect dialog when the "connected" preference is false.
        viewModel.adsManager.showConsentForm(
            this,
            { personalized: Boolean, adFree: Boolean ->
                if (adFree)
                    showRemoveAds()
                loadAds(personalized)
            },
            { loadAds(true) },
            { if (!AppPreferences.getBoolean("connected")) showConnectDialog() },
        )
    }


    /**
     * Each flag is passed through to syncNow unchanged; progressDialog, if given, is dismissed
     * when the sync result arrives.
     */
    private fun dropboxSync(
        startup: Boolean = false,
        fileChangesOnly: Boolean = false,
        moveMode: Boolean = false,
        progressDialog: AlertDialog? = null
    ) {
        // In offline mode no sync runs, and only the pull-to-refresh spinner is stopped.
        if (viewModel.fileOperations.isUseWithoutConnection()) {
            binding.swipeRefresh.isRefreshing = false
            return
        }
        var syncFinished = false  // Set once the sync callback has run.
        // syncNow returns whether a sync was started; its callback stops the spinner, shows the
        // result as automatic and closes the progress dialog.
        val syncStarted = viewModel.fileOperations.syncNow(startup, fileChangesOnly, moveMode) {
                syncResult: SyncStatus ->
            if (!this@MainActivity.isDestroyed) {
                runIfAlive {
                    syncFinished = true
                    binding.swipeRefresh.isRefreshing = false
                    showSyncMessage(syncResult, true)
                    progressDialog?.dismiss()
                }
            }
        }
        // If the callback already ran synchronously on the UI thread, syncFinished is true and the
        // spinner is not turned back on. If no sync started, the spinner is cleared.
        binding.swipeRefresh.isRefreshing = (syncStarted && !syncFinished)
    }


    /**
     * Open either a folder that is then shown in the Explorer or a TextEditorActivity on the file.
     *
     * @param file The clicked file or folder that will be opened.
     * @param cursorPosition The cursor position in this file that will be restored.
     */

    private fun openNoteOrFolder(file: File, cursorPosition: Int?) {
        // A search hit may lie below the current folder. For example, with the current folder
        // resolving to /n and a hit at /n/a/b.txt, this yields "a/b.txt"; list items use their
        // plain name.
        val relFilePath: String =
            if (isSearching && searchQuery.isNotEmpty()) {
                val baseDir = viewModel.fileOperations.resolveFile(viewModel.currentFolder)!!
                file.toRelativeString(baseDir)
            }
            else file.name

        // openFolder both checks the path and, for a folder, navigates into it; the new listing
        // arrives through the files flow.
        val isFolder = viewModel.openFolder(relFilePath)
        if (isFolder) {
            if (isSearching && searchQuery.isNotBlank()) {
                // Collapsing the search view switches back to the folder list, so the newly opened
                // folder is shown.
                menuSearchItem.collapseActionView()
            }
        } else {  // Open the selected note.
            val rel = viewModel.relPath(relFilePath)
            // Only an existing regular file counts as a note here; a missing or non-file path
            // takes the branch below.
            val file: File? = viewModel.fileOperations.resolveFile(rel).takeIf { it?.isFile == true }

            if (file == null) {  // Note does not exist.
                // Refreshes so that a stale entry for a deleted note disappears from the list.
                viewModel.refresh()
                Toast.makeText(this, R.string.file_not_exists, Toast.LENGTH_SHORT).show()
                return
            }
            // Size gate: a note over 200 KB (whole KB) needs a second tap. The first tap only
            // records rel; tapping the same path again passes because pendingLargeFilePath then
            // equals rel.
            if (file.length() / 1024 > 200 && pendingLargeFilePath != rel) {
                Toast.makeText(this, R.string.confirm_open_large_file, Toast.LENGTH_LONG).show()
                // Ask for confirmation by tapping again.
                pendingLargeFilePath = rel
                return
            }

            pendingLargeFilePath = null
            val textEditorActivity = Intent(this@MainActivity, TextEditorActivity::class.java)
            AnalyticsTracker.logEvent(
                "editor_on_create",
                Bundle().apply {
                    putBoolean("is_file", file.isFile)
                    putString("source", "openFile")
                }
            )

            // The editor receives the path relative to the storage root and, for search hits, the
            // cursor position to restore.
            val args = Bundle()
            args.putString("RelFilePath", rel)
            if (cursorPosition != null) args.putInt("cursorPosition", cursorPosition)
            textEditorActivity.putExtras(args)
            editorLauncher.launch(textEditorActivity)
        }
    }

    /**
     * An empty query reloads the folder; while searching, the reloaded files then refill the
     * search list through the files collector. Any other query runs a new search.
     */
    fun applySearch(queryText: String) {
        searchQuery = queryText
        if (queryText.isEmpty()) {
            viewModel.refresh()
        } else {
            searchFiles(queryText)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Routes the toolbar's up action through the same back callback that walks up one folder.
        onBackPressedDispatcher.onBackPressed()
        return true
    }





    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        // The binding must exist before any of the steps below, since the collectors, listeners
        // and dropboxSync all use its views.
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Ads follow the ad-free state, so buying ad removal hides the banner without a restart.
        collectFlow(viewModel.adsManager.adFreeState()) {
                adFree: Boolean -> setupAds(!adFree)
        }

        applyColorTheme()

        binding.listView.adapter = fileAdapter

        // Each emission replaces the adapter contents with a copy of the list and updates the path
        // header.
        collectFlow(viewModel.files) { files ->
            runOnUiThread {
                fileAdapter.setFiles(ArrayList(files))
                val folder = viewModel.currentFolder
                // The header shows "~ " at the root and, for example, "~/work/notes" for the
                // folder "work/notes".
                binding.pathText.text = if (folder.isBlank()) "~ " else "~/" + folder

                // During a search with an empty query, the search list mirrors the current folder,
                // so it is rebuilt on every new listing.
                if (isSearching && searchQuery.isEmpty()) showSearchResults()
            }
        }

        binding.listView.setOnItemClickListener { adapterView: AdapterView<*>, _, position: Int, id: Long ->
            val file = adapterView.getItemAtPosition(position) as File
            openNoteOrFolder(file, null)
        }

        binding.listView.setOnItemLongClickListener { adapterView: AdapterView<*>, view: View, position: Int, id: Long ->
            val file = adapterView.getItemAtPosition(position) as File
            // A search hit may lie in a subfolder: its path from the current folder, as when opening it.
            val fileName = if (isSearching && searchQuery.isNotEmpty())
                // Uses the same relative-path rule as openNoteOrFolder, so menu actions target the
                // hit's real location.
                file.toRelativeString(viewModel.fileOperations.resolveFile(viewModel.currentFolder)!!) else file.name

            // Folders only get the delete confirmation; files get the popup with rename, delete
            // and move.
            if (viewModel.isFolder(fileName)) {
                // Show delete directory dialog
                showDeleteDialog(fileName, true)
            } else {
                // Show a popup menu with options for files
                showFileMenu(view, fileName)
            }

            true
        }

        binding.fab.setOnClickListener { view: View ->
            val hint = viewModel.fileOperations.newNoteName(viewModel.currentFolder)

            fun onTextSubmitted(fileName: String) {
                val newFilePath =
                when (true) {
                    fileName.isBlank() -> hint
                    fileName.contains('.') -> fileName
                    else -> "$fileName.txt"  // Add ".txt" to the file name.
                }.let { viewModel.relPath(it) }

                fun onSync (result: SyncStatus) = runIfAlive { showSyncMessage(result) }
                // createFile returns its result at once; the sync outcome arrives later through
                // onSync.
                val createFile = viewModel.fileOperations.createFile(
                    newFilePath, onSyncCompleted = ::onSync)
                showFileResult(createFile)
                AppLog.debug("New file fileResult: $createFile")

                // The editor opens only when creation succeeded; other results are reported by
                // showFileResult alone.
                if (createFile == FileOperations.Result.OK) {
                    AnalyticsTracker.logEvent("new_note_fe", bundleOf("from_hint" to fileName.isBlank()))
                    AnalyticsTracker.logEvent(
                        "editor_on_create",
                        Bundle().apply { putString("source", "newFile") }
                    )
                    // Opens the TextEditor with the new note.
                    val textEditorActivity = Intent(this@MainActivity, TextEditorActivity::class.java)
                    // A new note opens without a cursor position.
                    textEditorActivity.putExtra("RelFilePath", newFilePath)

                    editorLauncher.launch(textEditorActivity)
                }
            }
            InputDialog(view, null, hint,
                R.string.title_create_file,
                R.string.action_create) { fileName: String -> onTextSubmitted(fileName) }
        }

        setSupportActionBar(binding.toolbar)
        binding.toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }

        // Runs a startup sync as soon as the screen is built; in offline mode this only clears the
        // spinner.
        dropboxSync(startup = true)


        // Pull-to-refresh syncs with fileChangesOnly set.
        binding.swipeRefresh.setOnRefreshListener { dropboxSync(fileChangesOnly = true) }

        // Any change reported by the file layer reloads the current listing.
        viewModel.fileOperations.setFileChangeListener { viewModel.refresh() }

        // Callback for navigating up from a subfolder.
        onBackPressedDispatcher.addCallback(this) {
            // Handle back button navigation here
            if (!viewModel.navigateUp())  // up from subfolder
                // navigateUp returns false at the root, and only then does back close the
                // explorer.
                finish()  // if in root level: default - exit
        }

        AnalyticsTracker.logEvent(
            "explorer_on_create",
            Bundle().apply {
                // Settings
                putBoolean("night_mode", AppPreferences.getBoolean("night_mode_on"))
                // Reports the current settings and connection state once per creation of the
                // screen.
                putBoolean("sort_by_date", AppPreferences.getBoolean("sort_by_date"))
                putString("color_theme", AppPreferences.selectedTheme)
                putBoolean("offline_mode", viewModel.fileOperations.isUseWithoutConnection())
                putBoolean("dbx_connected", AppPreferences.getBoolean("connected"))
            }
        )
    }


    /**
     * Fills the search list with the current folder's direct entries, each shown by its name, with
     * an empty highlight string.
     */
    private fun showSearchResults() {
        searchAdapter.clear()
        val list: ArrayList<File> = viewModel.fileOperations.listFolderEntries(viewModel.currentFolder)
        if (list.isEmpty()) {
            searchAdapter.clear()
            Toast.makeText(this, R.string.toast_found_nothing, Toast.LENGTH_SHORT).show()
            return
        }
        val listToShow = list.map { it.name }
        searchAdapter.setResults(ArrayList(listToShow), ArrayList(list), "", searchContent, searchShowLines)
    }



    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        // The menu is inflated fresh on every invalidateOptionsMenu, so the item states below are
        // re-read from preferences and fields each time.
        menuInflater.inflate(R.menu.menu_main, menu)
        // action_disconnect is shown only while ads are active; selecting it starts ad removal.
        menu.findItem(R.id.action_disconnect).isVisible = !viewModel.adsManager.isAdFree()

        val searchItem: MenuItem = menu.findItem(R.id.action_search)
        menuSearchItem = searchItem
        // searchContentMode is the one item besides the search item whose visibility is inverted
        // in updateMenuVisibility.
        val searchContentMode = menu.findItem(R.id.search_options)

        val nightModeItem = menu.findItem(R.id.tg_night_mode)
        nightModeItem.isChecked = AppPreferences.getBoolean("night_mode_on")
        val sortByDateItem = menu.findItem(R.id.tg_show_date)
        sortByDateItem.isChecked = AppPreferences.getBoolean("sort_by_date")
        val viewSearchContentMode = menu.findItem(R.id.tg_search_content)
        viewSearchContentMode.isChecked = searchContent
        val viewSearchShowLinesMode = menu.findItem(R.id.tg_search_show_lines)
        viewSearchShowLinesMode.isChecked = searchShowLines

        // Switch adapters and menu items when the search view expands or collapses.
        searchItem.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {

            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                // Swaps to the search adapter first, so showSearchResults fills the list that is
                // now displayed.
                binding.listView.adapter = searchAdapter  // Set the Adapter for search results.

                showSearchResults()  // empty-or-all search result on search expansion.
                // Passing false shows the search options item, keeps the search item as is, and
                // hides every other item and the FAB.
                updateMenuVisibility(menu, menuSearchItem, searchContentMode, false)
                isSearching = true

                return true  // Return true to expand the action view.
            }

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                binding.listView.adapter = fileAdapter

                // With a null search item, the search item itself becomes visible again along with
                // the others; the search options item and the FAB come back to their collapsed
                // state.
                updateMenuVisibility(menu, null, searchContentMode, true)
                // Rebuilds the menu so the visibility and checked states return to those set in
                // onCreateOptionsMenu.
                invalidateOptionsMenu()
                isSearching = false
                // Clearing the query makes later clicks use plain file names again.
                searchQuery = ""

                return true  // Return true to collapse the action view.
            }
        })

        val searchView = menuSearchItem.actionView as SearchView
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {

            override fun onQueryTextSubmit(queryText: String): Boolean {
                searchQuery = queryText
                // An empty submit shows the folder entries; a non-empty one runs a lowercase
                // search.
                if (queryText.isEmpty()) showSearchResults()

                if (queryText.isNotEmpty())
                    applySearch(queryText.lowercase())  // Search with queryText.lowercase().
                AppLog.debug("Searching \$query")
                return false
            }

            override fun onQueryTextChange(queryText: String): Boolean {
                // Each keystroke searches again; clearing the text reloads the folder.
                applySearch(queryText.lowercase())
                return false  // Return false to show suggestions.
            }
        })


        return true
    }

    // Helper function to update the visibility of menu items based on search mode
    private fun updateMenuVisibility(menu: Menu, searchItem: MenuItem?, searchContentMode: MenuItem, isSearching: Boolean) {
        // Iterate through the menu items and set their visibility based on the isSearching flag
        for (i in 0 until menu.size()) {
            // Items are matched by identity against the two items passed in.
            val item = menu.getItem(i)
            when (item) {
                searchContentMode -> item.isVisible = !isSearching
                searchItem -> continue
                else -> item.isVisible = isSearching
            }
        }
        // The FAB is shown when the flag is true and hidden otherwise.
        binding.fab.visibility = if (isSearching) View.VISIBLE else View.GONE
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Handle action bar item clicks here.
        when (item.itemId) {

            R.id.action_disconnect -> { showRemoveAds() }

            // A manual refresh runs a full sync with all flags at their defaults.
            R.id.action_refresh -> { dropboxSync() }

            R.id.action_settings -> {
                // Open the settings activity when the settings_menu_item's OnClick
                settingsLauncher.launch(Intent(this, SettingsActivity::class.java))
            }
            R.id.tg_night_mode -> {
                // The checked state is flipped by hand and then persisted, so the next menu
                // inflation shows it.
                item.isChecked = !item.isChecked
                AppPreferences.putBoolean("night_mode_on", item.isChecked)
                applyColorTheme()
                // Rebinds the current list so rows are redrawn with the new mode.
                fileAdapter.setFiles(viewModel.files.value)
            }

            R.id.tg_show_date -> {
                item.isChecked = !item.isChecked
                AppPreferences.putBoolean("sort_by_date", item.isChecked)
                // Reloads so the listing is re-sorted by the new setting.
                viewModel.refresh()
            }

            R.id.ic_explorer_new_folder -> {
                val hint = getString(R.string.hint_create_folder)

                // The name dialog is anchored to the FAB; the folder name is resolved against the
                // current folder.
                InputDialog(binding.fab, null, hint,
                    R.string.hint_create_folder, R.string.action_create
                ) { newFolderName: String ->
                    fun onSync (result: SyncStatus) = runIfAlive { showSyncMessage(result) }
                    val createFolder = viewModel.fileOperations.createFolder(
                        viewModel.relPath(newFolderName), ::onSync)
                    showFileResult(createFolder)

                    if (createFolder == FileOperations.Result.OK) {
                        AnalyticsTracker.logEvent("new_folder_fe")
                    }
                }
            }

            R.id.tg_search_content -> {
                // The preference is stored first, then the check mark is flipped; re-running the
                // current query applies the new mode at once.
                setSearchContent(!item.isChecked)
                item.isChecked = !item.isChecked
                applySearch(searchQuery)
            }


            R.id.tg_search_show_lines -> {
                setSearchShowLines(!item.isChecked)
                item.isChecked = !item.isChecked
                applySearch(searchQuery)
            }

            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }


    override fun onResume() {
        super.onResume()

        // The callback initializes the periodic scheduler, shows a notice, and runs a sync in move
        // mode that closes that notice when the result arrives.
        viewModel.dropboxLogin.applyStoredToken {
            // Connected now: the periodic sync starts with the first sign-in, not at the next start.
            viewModel.fileOperations.initScheduler(this)
            MaterialAlertDialogBuilder(this)
                .setTitle(R.string.alert_whats_new_title)
                .setMessage(R.string.alert_whats_new)
                .setNegativeButton(R.string.alert_got_it) { _, _ -> }
                .show()
                .also { dropboxSync(moveMode = true, progressDialog = it) }
        }
        // Lets the ads manager refresh its state; the ad-free flow collector then adjusts the
        // banner.
        viewModel.adsManager.update()

        // Repeats a non-blank search on return so that hits reflect edits made meanwhile.
        if (isSearching && searchQuery.isNotBlank()) {
            applySearch(searchQuery)
        }
    }


    override fun onWindowFocusChanged(hasFocus: Boolean) {

        super.onWindowFocusChanged(hasFocus)
        // Each time the window regains focus, the theme is re-applied and the list reloaded,
        // picking up changes made while focus was elsewhere.
        if (hasFocus) {
            applyColorTheme()
            viewModel.refresh()
        }
    }


}
