/*
 * Shows the contents of the current folder of a locally mirrored Dropbox note store, and lets the
 * user open, create, rename, move, copy, delete and search notes and folders. All file work goes
 * through the injected ExplorerModel, whose file list LiveData drives updateFileList, while sync
 * results come back on background callbacks and are posted to the UI thread through
 * runOnUiThreadSafe. Search swaps the list's adapter from fileAdapter to searchAdapter while the
 * search action view is expanded, and searchActive and searchQuery tell the shared click handlers
 * which path form to use. Ads are shown or hidden from the purchase state and loaded only after
 * the consent status is known.
 */
package eu.eltator.simpletext.dropbox.ui.explorer

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.SearchView
import androidx.core.os.bundleOf
import androidx.lifecycle.viewModelScope
import com.google.ads.consent.ConsentStatus
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import eu.eltator.simpletext.dropbox.ui.editor.TextEditorActivity
import eu.eltator.simpletext.dropbox.ui.settings.SettingsActivity
import org.koin.androidx.viewmodel.ext.android.viewModel
import simple.text.dropbox.R
import adapter.FileListAdapter
import adapter.SearchAdapter
import dialog.FileMoveDialog
import dialog.NameInputDialog
import model.ExplorerModel
import databinding.ActivityMainBinding
import util.Analytics
import util.Prefs
import util.SyncResult
import files.FileOps.FileOpResult
import timber.log.Timber
import messages.Dialogs
import java.io.File
import java.util.Locale

class MainActivity : AppCompatActivity() {

    private val dropboxModel by viewModel<ExplorerModel>()
    private lateinit var binding: ActivityMainBinding
    /**
     * Plain folder listing, used whenever search is collapsed; onCreate attaches it before the
     * file observer can first deliver items.
     */
    private val fileAdapter: FileListAdapter by lazy {
        FileListAdapter(this)
    }
    private val searchAdapter: SearchAdapter by lazy {
        // The callback passes the line index of a content hit, which openNoteOrFolder forwards to
        // the editor as the cursor position.
        SearchAdapter(this) { note, i -> openNoteOrFolder(note, i) }
    }
    private lateinit var menuSearchItem: MenuItem
    private var searchActive = false

    /**
     * The one path the user was last warned about as too large; tapping that same file again opens
     * it anyway.
     */
    private var largeFilePath: String? = null

    /**
     * Registered as property initializers because activity result launchers must be registered
     * before the activity is started.
     */
    private val settingsLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        onSettingsResult(it)
    }
    private val editorLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        onEditorResult(it)
    }

    /**
     * Skips sync entirely in offline mode and only stops the refresh spinner; otherwise the
     * spinner keeps running until the sync callback clears it.
     */
    private fun dropboxSync(
        startup: Boolean = false,
        showResult: Boolean = true,
        initialSync: Boolean = false,
        dialog: AlertDialog? = null
    ) {
        val offline = dropboxModel.fileSystem().isOffline
        if (offline) {
            binding.swipeRefresh.isRefreshing = false
            return
        }
        var finished = false
        // The callback can come from another thread, so the UI work is posted and skipped once the
        // activity is destroyed; the optional dialog from the auth flow is dismissed here.
        val asyncCall = dropboxModel.fileSystem().sync(startup, showResult, initialSync) { result ->
            if (!isDestroyed) {
                runOnUiThreadSafe {
                    finished = true
                    binding.swipeRefresh.isRefreshing = false
                    showSyncMessage(result, true)
                    dialog?.dismiss()
                }
            }
        }
        // sync returns whether work is still pending, so a synchronous or already finished call
        // leaves the spinner off.
        binding.swipeRefresh.isRefreshing = asyncCall && !finished
    }

    private var searchQuery = ""
    /**
     * Starts from the stored preference, and the setter writes every change back so the choice
     * outlives the activity.
     */
    private var searchIncludeContent = Prefs.getBoolean("search_content")
        set(value) {
            field = value
            Prefs.putBoolean("search_content", value)
        }
    private var searchShowLines = Prefs.getBoolean("search_show_lines")
        set(value) {
            field = value
            Prefs.putBoolean("search_show_lines", value)
        }

    private fun showConnectDialog() {
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.connect_title)
            .setMessage(R.string.connect_msg)
            .setPositiveButton(R.string.connect_yes) { _, _ -> dropboxModel.auth().start(this) }
            .setNegativeButton(R.string.connect_no) { _, _ -> dropboxModel.fileSystem().switchOfflineMode(true) }
            .show()
    }

    private fun confirmDelete(clickFileName: String, isFolder: Boolean) {
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.delete)
            .setMessage(clickFileName)
            .setPositiveButton(R.string.delete) { _, _ ->
                val path = dropboxModel.toRelPath(clickFileName)
                // Later sync outcomes arrive through this callback, while the immediate
                // FileOpResult returned by the delete call is shown at once.
                val result = fun(it: SyncResult) {
                    runOnUiThreadSafe { showSyncMessage(it) }
                }
                showFileOpResult(
                    if (isFolder) dropboxModel.fileSystem().deleteFolder(path, result) else dropboxModel.fileSystem()
                        .deleteFile(path, result)
                )
            }
            .setNegativeButton(R.string.cancel) { _, _ -> }.show()
    }

    private fun onRemoveAdsChanged(removeAds: Boolean) {
        setAdsVisible(!removeAds)
    }

    /**
     * LiveData observer entry point; the list is applied on the UI thread.
     */
    private fun onFileListChanged(files: ArrayList<File>) {
        runOnUiThread {
            updateFileList(files)
        }
    }

    private fun updateFileList(files: ArrayList<File>) {
        fileAdapter.setItems(files.toCollection(ArrayList()))
        // update path
        val currentFolderPath = dropboxModel.currentRelPath()
        // The root folder shows "~ ", and a folder such as notes/work shows "~/notes/work".
        val path = if (currentFolderPath.isBlank()) "~ " else "~/$currentFolderPath"
        binding.pathView.text = path
        // if search is active reload filelist
        if (searchActive && searchQuery.isEmpty()) {
            loadFileList()
        }
    }

    /**
     * The suggested name is computed before the dialog opens and is used when the user leaves the
     * field blank.
     */
    private fun onNewNoteClick(v: View) {
        val nextFilename = dropboxModel.fileSystem().suggestName(dropboxModel.currentRelPath())
        NameInputDialog(v, null, nextFilename, R.string.new_note, R.string.create) { newName ->
            val fileName = when {
                newName.isBlank() -> nextFilename
                newName.contains('.') -> newName
                else -> "$newName.txt"
            }
            val txtFile = dropboxModel.toRelPath(fileName)
            val fileResult = dropboxModel.fileSystem().createFile(txtFile) { syncResult ->
                runOnUiThreadSafe { showSyncMessage(syncResult) }
            }
            showFileOpResult(fileResult)
            Timber.d("New file fileResult: $fileResult")
            // The editor is opened only when creation succeeded locally; the sync outcome is
            // reported separately through the callback.
            if (fileResult == FileOpResult.OK) {
                Analytics.log("new_note_fe", bundleOf("from_hint" to newName.isBlank()))
                // Open file
                val data = Bundle().apply {
                    putString("source", "newFile")
                }
                Analytics.log("editor_on_create", data)
                val intent = Intent(this, TextEditorActivity::class.java)
                intent.putExtra("RelFilePath", dropboxModel.toRelPath(fileName))
                editorLauncher.launch(intent)
            }
        }
    }

    /**
     * The shown item gets the opposite of show, the hidden item is left untouched, and every other
     * item gets show; with show false during search only the content item stays visible and the
     * add button disappears.
     */
    private fun updateMenuVisibility(menu: Menu, hidden: MenuItem?, shown: MenuItem, show: Boolean) {
        for (i in 0 until menu.size()) {
            val item = menu.getItem(i)
            if (item == shown) {
                item.isVisible = !show
            } else if (item != hidden) {
                item.isVisible = show
            }
        }
        binding.fab.visibility = if (!show) View.GONE else View.VISIBLE
    }

    private fun onSettingsResult(result: ActivityResult) {
        dropboxModel.refreshList()
        applyColorTheme()
        // Every result reloads the list and reapplies colors, but only result code 14 re-evaluates
        // whether the ad banner is shown.
        if (result.resultCode == 14) {
            setAdsVisible()
        }
    }

    private fun onEditorResult(result: ActivityResult) {
        dropboxModel.refreshList()
    }

    /**
     * With a search query active, a hit may sit in a subfolder, so its path is taken relative to
     * the current folder instead of the bare name.
     */
    private fun openNoteOrFolder(selectedFile: File, lineStart: Int? = null) {
        val fileNameWithPathRelToCurrentDir = if (searchActive && searchQuery.isNotEmpty()) {
            selectedFile.toRelativeString(dropboxModel.fileSystem().resolveFile(dropboxModel.currentRelPath())!!)
        } else {
            selectedFile.name
        }
        // open folder and return
        val isFolder = dropboxModel.openFolder(fileNameWithPathRelToCurrentDir)
        if (isFolder) {
            // Leaving a search result for a folder collapses the search so the new folder's plain
            // listing shows.
            if (searchActive && searchQuery.isNotBlank()) {
                menuSearchItem.collapseActionView()
            }
            return
        }
        val filePath = dropboxModel.toRelPath(fileNameWithPathRelToCurrentDir)
        val file = dropboxModel.fileSystem().resolveFile(filePath).takeIf { it?.isFile == true }
        // A file that no longer exists locally triggers a list refresh so the stale entry goes
        // away.
        if (file == null) {
            dropboxModel.refreshList()
            Toast.makeText(this, R.string.file_missing, Toast.LENGTH_SHORT).show()
            return
        } else if (file.length() / 1024 > 200 && largeFilePath != filePath) {
            Toast.makeText(this, R.string.file_too_large, Toast.LENGTH_LONG).show()
            largeFilePath = filePath
            return
        }
        // Cleared on a successful open, so a later large file needs its own second tap.
        largeFilePath = null
        // Open file
        val intent = Intent(this, TextEditorActivity::class.java)
        val data = Bundle().apply {
            putBoolean("is_file", file.isFile)
            putString("source", "openFile")
        }
        Analytics.log("editor_on_create", data)
        val data2 = Bundle().apply {
            putString("RelFilePath", filePath)
            // if selected line is indexed
            if (lineStart != null) {
                putInt("cursorPosition", lineStart)
            }
        }
        intent.putExtras(data2)
        editorLauncher.launch(intent)
    }

    /**
     * Runs in the view model's scope and answers with matching lists of relative paths and files.
     */
    private fun searchFiles(search: String) {
        dropboxModel.fileSystem()
            .search(dropboxModel.currentRelPath(), search, searchIncludeContent, dropboxModel.viewModelScope) { relPathList, fileList ->
                runOnUiThreadSafe {
                    //  save to searchadapter for display
                    searchAdapter.clear()
                    if (fileList.size > 0) {
                        searchAdapter.setResults(
                            relPathList,
                            fileList,
                            search.lowercase(Locale.ROOT),
                            searchIncludeContent,
                            searchShowLines,
                        )
                    }
                }
            }
    }

    /**
     * Fills the search view with the current folder's own entries and no highlight, shown while
     * the search box is empty.
     */
    private fun loadFileList() {
        searchAdapter.clear()
        val files = dropboxModel.fileSystem().listFiles(dropboxModel.currentRelPath())
        if (files.isEmpty()) {
            searchAdapter.clear()
            Toast.makeText(this, R.string.empty_folder, Toast.LENGTH_SHORT).show()
            return
        }
        searchAdapter.setResults(
            files.map { f -> f.name }.toCollection(ArrayList()),
            files.toCollection(ArrayList()),
            "",
            searchIncludeContent,
            searchShowLines,
        )
    }

    // pass through
    override fun onSupportNavigateUp() = onBackPressed().let { true }

    /**
     * Drops the block once the activity is destroyed, so late sync callbacks never touch a dead
     * view binding.
     */
    private fun runOnUiThreadSafe(block: () -> Unit) {
        if (!isDestroyed) {
            runOnUiThread { block() }
        }
    }

    private fun applyColorTheme() {
        try {
            // The theme string is split on "/" into a background color and a text color; any parse
            // or index error is logged and the current colors stay unchanged.
            val colors = Prefs.colorTheme().split("/".toRegex()).toTypedArray()
            binding.mainLayout.setBackgroundColor(Color.parseColor(colors[0]))
            binding.pathView.setTextColor(Color.parseColor(colors[1]))
        } catch (e: Exception) {
            Timber.e(e)
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must exist before any observer is attached, because the observers write to
        // its views.
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Ad visibility follows the remove-ads LiveData, so a purchase hides the banner without a
        // restart.
        dropboxModel.ads().getRemoveAdsState().observe(this) { changed -> onRemoveAdsChanged(changed) }

        applyColorTheme()

        binding.fileList.adapter = fileAdapter

        // observe model
        dropboxModel.files().observe(this) { onFileListChanged(it) }

        binding.fileList.setOnItemClickListener { parent, _, position, _ ->
            val selectedFile = parent.getItemAtPosition(position) as File
            openNoteOrFolder(selectedFile)
        }

        // Returning true consumes the long press so the normal click handler does not also open
        // the item.
        binding.fileList.setOnItemLongClickListener { parent, view, position, id ->
            val selectedFile = parent.getItemAtPosition(position) as File
            // A search hit may lie in a subfolder: its path from the current folder, as when opening it.
            val clickedFileName = if (searchActive && searchQuery.isNotEmpty())
                selectedFile.toRelativeString(dropboxModel.fileSystem().resolveFile(dropboxModel.currentRelPath())!!) else selectedFile.name
            // delete folder
            val isFolder = dropboxModel.isFolder(clickedFileName)
            if (isFolder) {
                confirmDelete(clickedFileName, true)
            } else {
                // other operations
                showFileMenu(view, clickedFileName)
            }
            true
        }
        binding.fab.setOnClickListener { onNewNoteClick(it) }

        // support action bar
        setSupportActionBar(binding.toolbar)
        binding.toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        // The startup sync runs once per creation; pull to refresh reuses the same path with a
        // visible result.
        dropboxSync(true)
        binding.swipeRefresh.setOnRefreshListener {
            dropboxSync(showResult = true)
        }
        // The activity registers itself as a sync listener.
        dropboxModel.fileSystem().addSyncListener(this@MainActivity)

        // analytics
        val data = Bundle().apply {
            putBoolean("night_mode", Prefs.getBoolean("night_mode_on"))
            putBoolean("sort_by_date", Prefs.getBoolean("sort_by_date"))
            putString("color_theme", Prefs.colorTheme())
            putBoolean("offline_mode", dropboxModel.fileSystem().isOffline)
            putBoolean("dbx_connected", Prefs.getBoolean("connected"))
        }
        Analytics.log("explorer_on_create", data)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        // pro version hide remove ads
        menu.findItem(R.id.remove_adds).isVisible = !dropboxModel.ads().removeAdsPurchased()

        // Kept in a field so openNoteOrFolder can collapse the search from a result.
        menuSearchItem = menu.findItem(R.id.search)
        val contentItem = menu.findItem(R.id.search_content_extra)

        // check sort by date from preferences
        menu.findItem(R.id.night_mode).isChecked = Prefs.getBoolean("night_mode_on")
        menu.findItem(R.id.sort_by_date).isChecked = Prefs.getBoolean("sort_by_date")

        // check search_include_content preferences
        menu.findItem(R.id.search_include_content).isChecked = searchIncludeContent
        menu.findItem(R.id.search_show_lines).isChecked = searchShowLines

        // set expand listener
        menuSearchItem.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            // Collapsing restores the folder adapter and menu, rebuilds the menu, and clears the
            // search state so clicks use bare names again.
            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                binding.fileList.adapter = fileAdapter
                updateMenuVisibility(menu, null, contentItem, true)
                invalidateOptionsMenu()
                searchActive = false
                searchQuery = ""
                return true
            }

            // Expanding shows the folder's entries in searchAdapter at once and hides every menu
            // item but the content option, and the add button.
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                binding.fileList.adapter = searchAdapter
                loadFileList()
                updateMenuVisibility(menu, menuSearchItem, contentItem, false)
                searchActive = true
                return true
            }
        })

        // Get the SearchView
        val searchView = menuSearchItem.actionView as SearchView

        // set queryTextListener
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // save in an instance variable the current filter string inserted in the SearchView
                searchQuery = query
                //if search is empty show allfiles
                if (query.isEmpty()) {
                    loadFileList()
                }
                if (query.isNotEmpty()) {
                    performSearch(query.lowercase(Locale.ROOT))
                }
                Timber.d("Searching \$query")
                return false
            }

            // Each keystroke searches in lowercase; clearing the text goes through performSearch's
            // empty branch, which refreshes the list and, through updateFileList, reloads the
            // plain folder view.
            override fun onQueryTextChange(newText: String): Boolean {
                performSearch(newText.lowercase(Locale.ROOT))
                return false
            }
        })

        return true
    }

    /**
     * Handle action bar item clicks here. The action bar will
     * automatically handle clicks on the Home/Up button, so long
     * as you specify a parent activity in AndroidManifest.xml.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Flips the item's check mark to match the new preference value and reruns the current
        // search so results reflect it.
        fun menuSwitch(menuItem: MenuItem): Boolean {
            menuItem.isChecked = !menuItem.isChecked
            performSearch(searchQuery)
            return true
        }

        when (item.itemId) {
            R.id.sort_by_date -> {
                item.isChecked = !item.isChecked
                // Saved before the refresh so the model re-sorts with the new setting.
                Prefs.putBoolean("sort_by_date", item.isChecked)
                dropboxModel.refreshList()
                return true
            }
            R.id.night_mode -> {
                item.isChecked = !item.isChecked
                Prefs.putBoolean("night_mode_on", item.isChecked)
                applyColorTheme()
                return true
            }
            R.id.search_include_content -> {
                // The property setter saves the new value in Prefs before menuSwitch updates the
                // check mark.
                searchIncludeContent = !item.isChecked
                return menuSwitch(item)
            }
            R.id.search_show_lines -> {
                searchShowLines = !item.isChecked
                return menuSwitch(item)
            }
            R.id.force_sync -> {
                dropboxSync()
                return true
            }
            R.id.new_folder -> {
                // The new folder is created inside the current folder; the immediate result is
                // shown and the sync result follows through the callback.
                NameInputDialog(binding.fab, null, getString(R.string.new_folder), R.string.new_folder, R.string.create) {
                    val fileResult = dropboxModel.fileSystem().createFolder(dropboxModel.toRelPath(it)) { syncResult ->
                        runOnUiThreadSafe { showSyncMessage(syncResult) }
                    }
                    showFileOpResult(fileResult)
                    if (fileResult == FileOpResult.OK) {
                        Analytics.log("new_folder_fe")
                    }
                }
                return true
            }
            R.id.remove_adds -> {
                showRemoveAds()
                return true
            }
            R.id.settings -> {
                //start settings activity
                settingsLauncher.launch(Intent(this, SettingsActivity::class.java))
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Public entry for running a search; an empty string refreshes the folder list instead of
     * searching.
     */
    fun performSearch(searchStr: String) {
        searchQuery = searchStr
        if (searchStr.isEmpty()) {
            dropboxModel.refreshList()
            return
        }
        searchFiles(searchStr)
    }

    override fun onBackPressed() {
        // navigateUp moves to the parent folder and returns false only at the root, where the
        // default back action then closes the activity.
        if (!dropboxModel.navigateUp()) {
            super.onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()
        // add auth return listener
        dropboxModel.auth().onAuthReturn {
            val dialog = MaterialAlertDialogBuilder(this)
                .setTitle(R.string.sync_in_progress)
                .setMessage(R.string.initial_sync)
                .setNegativeButton(R.string.close) { _, _ -> }
                .show()
            dropboxSync(initialSync = true, dialog = dialog)
        }
        dropboxModel.ads().applyConsent()
        // A search that was open before pausing is rerun, because files may have changed
        // meanwhile.
        if (searchActive && searchQuery.isNotBlank()) {
            performSearch(searchQuery)
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Each time the window regains focus, for example after a dialog or another activity
        // closes, colors and the list are reloaded.
        if (hasFocus) {
            applyColorTheme()
            dropboxModel.refreshList()

        }
    }

    private fun showFileOpResult(result: FileOpResult) {
        Dialogs.showFileOpResult(this, result)
    }

    private fun showFileMenu(anchor: View, clickFileName: String) {
        PopupMenu(anchor.context, anchor, Gravity.END).apply {
            menuInflater.inflate(R.menu.more_actions_menu, menu)
            setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    R.id.mam_delete -> {
                        confirmDelete(clickFileName, false)
                        true
                    }
                    R.id.mam_move -> {
                        val folderList = dropboxModel.fileSystem().listFolders()
                        val currentPath = dropboxModel.currentRelPath()
                        // The dialog can browse subfolders through the model, starts at the
                        // current folder, and reports the destination path and whether to copy
                        // instead of move.
                        FileMoveDialog(anchor, folderList, { folder -> dropboxModel.subFolders(folder) }, currentPath, clickFileName) { toFileRelPath, copy ->
                            val fileResult = if (!copy) {
                                dropboxModel.fileSystem()
                                    .move(dropboxModel.toRelPath(clickFileName), toFileRelPath) { runOnUiThreadSafe { showSyncMessage(it) } }
                            } else {
                                dropboxModel.fileSystem()
                                    .copy(dropboxModel.toRelPath(clickFileName), toFileRelPath) { runOnUiThreadSafe { showSyncMessage(it) } }
                            }
                            showFileOpResult(fileResult)
                        }
                        true
                    }
                    R.id.mam_rename -> {
                        // A rename is a move to the new name inside the current folder.
                        NameInputDialog(
                            anchor, clickFileName, getString(R.string.enter_new_filename), R.string.rename_note, R.string.rename
                        ) { newName ->
                            val fileResult =
                                dropboxModel.fileSystem().move(dropboxModel.toRelPath(clickFileName), dropboxModel.toRelPath(newName)) {
                                    runOnUiThreadSafe { showSyncMessage(it) }
                                }
                            showFileOpResult(fileResult)
                        }
                        true
                    }
                    else -> false
                }
            }
        }.show()
    }

    private fun showSyncMessage(result: SyncResult, force: Boolean = false) {
        // A missing Dropbox connection also opens the connect dialog, in addition to the regular
        // sync message.
        if (result == SyncResult.NO_DBX_CONNECTION) {
            showConnectDialog()
        }
        // The callback lets the message offer to start Dropbox authentication.
        Dialogs.showSyncMessage(this, result, force) {
            dropboxModel.auth().start(this)
        }
    }

    private fun showRemoveAds() {
        dropboxModel.ads().showPurchase(this)
    }

    private fun showConsentForm() {
        // The first callback gets the user's choice and may offer the purchase before loading ads,
        // the second loads personalized ads, and the third asks to connect Dropbox if not yet
        // connected.
        dropboxModel.ads().showConsentForm(
            this,
            { personalized, offerRemoveAds ->
                if (offerRemoveAds) {
                    showRemoveAds()
                }
                loadAds(personalized)
            },
            { loadAds(true) },
            { if (!Prefs.getBoolean("connected")) showConnectDialog() })
    }

    /**
     * Defaults to showing ads unless remove ads was purchased.
     */
    private fun setAdsVisible(visible: Boolean = !dropboxModel.ads().removeAdsPurchased()) {
        // Returns early when the banner is already in the requested state, so the consent observer
        // is not registered again.
        if (visible == (binding.adView.visibility == View.VISIBLE)) return
        if (visible) {
            binding.adView.visibility = View.VISIBLE
            dropboxModel.ads().observeConsent(this) { consentStatus ->
                runOnUiThreadSafe {
                    when (consentStatus) {
                        // With unknown consent, ads load personalized unless consent is required,
                        // in which case the consent form decides.
                        ConsentStatus.UNKNOWN -> if (dropboxModel.ads().needsConsent()) showConsentForm() else loadAds(true)
                        ConsentStatus.PERSONALIZED -> loadAds(true)
                        ConsentStatus.NON_PERSONALIZED -> loadAds(false)
                    }
                }
            }
        } else {
            binding.adView.visibility = View.GONE
        }
    }

    /**
     * Non-personalized requests add the AdMob "npa" extra, which asks the network for
     * non-personalized ads.
     */
    private fun loadAds(personalized: Boolean) {
        MobileAds.initialize(this)
        val adRequest = AdRequest.Builder()
        if (!personalized) {
            val extras = Bundle()
            extras.putString("npa", "1")
            adRequest.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
        }
        binding.adView.loadAd(adRequest.build())
    }

}
