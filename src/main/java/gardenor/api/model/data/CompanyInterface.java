/*
 * Company view that adds a host, a URL and a name to the id; the host and the URL may be null.
 */
package gardenor.api.model.data;

import androidx.annotation.Nullable;

public interface CompanyInterface extends IdInterface {
	@Nullable public String getHost();
	@Nullable public String getUrl();
	public String getName();
}
