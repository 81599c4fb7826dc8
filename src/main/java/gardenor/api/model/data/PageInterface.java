/*
 * Read-only view of a page's offline flag and date, implemented by Page.
 */
package gardenor.api.model.data;

import java.util.Date;

public interface PageInterface {
    boolean isOffline();
    Date getDate();
}
