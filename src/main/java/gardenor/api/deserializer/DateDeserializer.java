/*
 * Parses Gson date values given either as a UTC timestamp string in the fixed pattern or as a
 * numeric epoch value, and decides whether a number is in seconds or milliseconds. Each thread
 * keeps its own formatter because SimpleDateFormat holds mutable parse state, so one deserializer
 * instance can be shared across threads.
 */
package gardenor.api.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateDeserializer implements JsonDeserializer<Date> {
	/**
	 * initialValue runs lazily on a thread's first get(), so each thread builds its formatter once
	 * and reuses it afterwards.
	 */
	private ThreadLocal<SimpleDateFormat> formatHolder = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			// 'Z' is matched as literal text, so no offset is read and the formatter's
			// time zone is set to UTC.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			return format;
		}
	};

	@Override
	public Date deserialize(JsonElement json, Type typeOfT,
	                        JsonDeserializationContext context) {
		// Objects and arrays are rejected before any parsing is attempted.
		if (!json.isJsonPrimitive())
			throw new JsonParseException("invalid date format: " + json.toString());

		JsonPrimitive p = json.getAsJsonPrimitive();
		try {
			if (p.isString())
				return formatHolder.get().parse(p.getAsString());

			// Booleans are primitives too, so they are rejected here.
			if (!p.isNumber())
				throw new JsonParseException("invalid date format: " + json.toString());

			long value = p.getAsLong();
			// Values above the cutoff are taken as milliseconds, and smaller ones are treated as
			// seconds and scaled. For example, 1500000000 is below it and becomes 1500000000000
			// ms.
			if (value > 1262304000000L)
				return new Date(value);

			value *= 1000;
			return new Date(value);
		} catch (ParseException pe) {
			throw new JsonParseException("invalid date format: " + json.toString(), pe);
		}
	}
}
