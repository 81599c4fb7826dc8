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
                    // password "p,w". Quotes are never removed.
                    val parts = it.split(',', limit = 4)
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
}
