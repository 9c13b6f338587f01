/*
 * A Gson adapter that turns a Date into text and back. Writing always uses the first pattern.
 * Reading tries the patterns in order and keeps the first that parses. Each call builds a new
 * formatter set to UTC and strict parsing, so no formatter is shared between calls.
 */
package app.bravevel.support.json.adapters;

import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Writes dates as ISO 8601 text in UTC, such as 2020-05-01T10:15:30.000Z, and reads them back,
 * with or without milliseconds and with any time zone offset.
 */
public final class UtcDateTypeAdapter extends TypeAdapter<Date> {
    /**
     * XXX writes Z for UTC and reads either Z or an offset such as +02:00. Order matters: read
     * tries the millisecond form first.
     */
    private static final String[] PATTERNS = {"yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX"};

    @Override
    public void write(JsonWriter out, Date date) throws IOException {
        if (date == null) {
            out.nullValue();
        } else {
            out.value(format(PATTERNS[0]).format(date));
        }
    }

    @Override
    public Date read(JsonReader in) throws IOException {
        // A JSON null reads as a null Date, and nextNull must consume it so the reader moves past
        // it.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        String text = in.nextString();
        for (String pattern : PATTERNS) {
            try {
                // For 2020-05-01T10:15:30Z the first pattern fails at the missing dot, and the
                // second one parses it.
                return format(pattern).parse(text);
            } catch (ParseException e) {
                // The next pattern may match.
            }
        }
        // Reached only when no pattern parses, for example for 2020-05-01 with no time.
        throw new JsonParseException("Not an ISO 8601 date: " + text);
    }

    private static SimpleDateFormat format(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Strict parsing rejects out-of-range fields such as month 13 instead of rolling them into
        // the next year.
        format.setLenient(false);
        return format;
    }
}
