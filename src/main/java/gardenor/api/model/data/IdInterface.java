/*
 * Exposes a numeric id; the other model interfaces extend it.
 */
package gardenor.api.model.data;

public interface IdInterface {
	public long getId();
}
