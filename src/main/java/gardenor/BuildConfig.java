package gardenor;

import android.net.Uri;

public final class BuildConfig {
  public static final Uri digitalIdUri =
      Uri.parse("digitalid://application.example");
}
