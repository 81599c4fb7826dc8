/*
 * Marks an account type by its id only; it adds no methods to IdInterface.
 */
package gardenor.api.model.data;

public interface AccountInterface extends IdInterface {
}
