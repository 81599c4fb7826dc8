/*
 * Request body naming an email template.
 */
package gardenor.api.model.data;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class EmailRequest {
	public EmailRequest(@NonNull String template) { this.template = template; }
	@SerializedName("template") @NonNull public final String template;
}
