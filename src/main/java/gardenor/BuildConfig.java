package gardenor;

import android.net.Uri;

public final class BuildConfig {
  public static final Uri digitalIdUri =
      Uri.parse("digitalid://application.example");
  // The login page's redirect_uri; the code exchange sends digitalIdUri, so both are one value.
  public static final Uri APPLICATION_URI = digitalIdUri;
}
