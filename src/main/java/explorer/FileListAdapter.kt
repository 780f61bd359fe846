/*
 * Shows the entries of the explorer's current folder as rows with a name and an icon. setFiles
 * replaces everything the adapter holds, and getView fills each row from the File at its position.
 */
package explorer

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import eu.eltator.simpletext.dropbox.R
import java.io.File

/** The explorer's list: a row per folder or note of the current folder, showing its name. */
class FileListAdapter(context: Context) : ArrayAdapter<File>(context, R.layout.item_file) {

    fun setFiles(files: List<File>) {
        clear()
        addAll(files)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled row is reused when the list hands one in, so a row is inflated only when none
        // is spare. Both fields are set again every time.
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_file, parent, false)
        val file = getItem(position)!!
        view.findViewById<TextView>(R.id.fileName).text = file.name
        view.findViewById<ImageView>(R.id.fileIcon)
            .setImageResource(if (file.isDirectory) R.drawable.open_folder_orange else R.drawable.ic_note)
        return view
    }
}
