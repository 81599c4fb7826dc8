/*
 * Contract for turning an exported password CSV into name, URL, username and password items.
 */
package gardenor.ui.import_

import android.net.Uri
import java.io.InputStream

interface CsvPasswordParser {
    fun parse(stream: InputStream): List<Item>

    data class Item(val name: String, val url: Uri, val username: String, val password: String)
}
