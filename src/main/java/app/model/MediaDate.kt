package app.model

import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeFormatterBuilder
import java.time.temporal.ChronoField

/** A date and time of day, in the device's zone, as the media screens show and write it. */
data class MediaDate(
    val year: Int,
    val month: Int,
    val day: Int,
    val hour: Int,
    val minute: Int,
    val second: Int
) {
    private val dateTime: LocalDateTime get() = LocalDateTime.of(year, month, day, hour, minute, second)

    /** This date in a [DateTimeFormatter] pattern, e.g. "yyyy:MM:dd HH:mm:ss". */
    fun format(pattern: String): String = dateTime.format(DateTimeFormatter.ofPattern(pattern))

    /** Milliseconds since the epoch, taking the fields as local time. */
    fun toTimestamp(): Long = dateTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()

    companion object {
        private const val PATTERN_LETTERS = "yMdHms"

        @JvmStatic
        fun of(dateTime: LocalDateTime) = MediaDate(
            dateTime.year, dateTime.monthValue, dateTime.dayOfMonth,
            dateTime.hour, dateTime.minute, dateTime.second
        )

        /**
         * The first date in the file [name] written in [format], e.g. "yyyyMMdd_HHmmss" finds 2019-03-05
         * 14:22:33 in "VID_20190305_142233.mp4"; null when the name holds none. Missing time fields are 0.
         */
        @JvmStatic
        fun fromFileName(name: String?, format: String): MediaDate? {
            if (name == null) return null
            // Each run of pattern letters stands for as many digits; everything else must match as it is.
            val regex = Regex("[$PATTERN_LETTERS]+|[^$PATTERN_LETTERS]+").replace(format) {
                if (it.value[0] in PATTERN_LETTERS) "\\d{${it.value.length}}" else Regex.escape(it.value)
            }
            val formatter = try {
                DateTimeFormatterBuilder().appendPattern(format)
                    .parseDefaulting(ChronoField.HOUR_OF_DAY, 0)
                    .parseDefaulting(ChronoField.MINUTE_OF_HOUR, 0)
                    .parseDefaulting(ChronoField.SECOND_OF_MINUTE, 0)
                    .toFormatter()
            } catch (e: IllegalArgumentException) {
                return null
            }
            return Regex(regex).findAll(name).firstNotNullOfOrNull { match ->
                try {
                    of(LocalDateTime.parse(match.value, formatter))
                } catch (e: RuntimeException) {
                    null
                }
            }
        }

        /** The date of [name] in the first of [formats] that finds one, else [fallback]. */
        @JvmStatic
        fun fromFileName(name: String?, formats: Collection<String>, fallback: MediaDate?): MediaDate? =
            formats.firstNotNullOfOrNull { fromFileName(name, it) } ?: fallback
    }
}
