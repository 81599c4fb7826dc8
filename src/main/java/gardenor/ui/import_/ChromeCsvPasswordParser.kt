package gardenor.ui.import_

import java.io.InputStream
import gardenor.utils.toUri

object ChromeCsvPasswordParser : CsvPasswordParser {
    override fun parse(stream: InputStream): List<CsvPasswordParser.Item> {
        return stream.bufferedReader().useLines { lines ->
            lines
                .drop(1) // Skip header
                .map {
                    // With limit 4, commas in the password stay in it, so "a,b,c,p,w" gives the
                    // password "p,w".
                    val parts = split(it, limit = 4)
                    // A row with fewer than four fields throws IllegalArgumentException and aborts
                    // the whole parse.
                    require(parts.size == 4)
                    parts
                }
                .map {
                    CsvPasswordParser.Item(
                        name = it[0],
                        url = it[1].toUri(),
                        username = it[2],
                        password = it[3]
                    )
                }
                .toList()
        }
    }

    /**
     * Splits a row at the commas outside quotes, into at most [limit] fields; a quoted field loses
     * its quotes, and a doubled quote inside it stands for one.
     */
    private fun split(row: String, limit: Int): List<String> {
        val fields = mutableListOf<String>()
        val field = StringBuilder()
        var quoted = false
        var i = 0
        while (i < row.length) {
            val c = row[i]
            when {
                c == '"' && quoted && row.getOrNull(i + 1) == '"' -> { field.append(c); i++ }
                c == '"' && (quoted || field.isEmpty()) -> quoted = !quoted
                c == ',' && !quoted && fields.size < limit - 1 -> { fields.add(field.toString()); field.clear() }
                else -> field.append(c)
            }
            i++
        }
        return fields + field.toString()
    }
}
