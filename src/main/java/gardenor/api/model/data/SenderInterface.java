/*
 * Read-only view of a sender: remote host, from value, blocked flag and count.
 */
package gardenor.api.model.data;

public interface SenderInterface  extends IdInterface {
    String getRemoteHost();
    String getRemoteFrom();
    boolean isBlocked();
    int getCount();
}
