/*
 * Marker type for parameters that adds nothing to IdInterface.
 */
package gardenor.api.model.data;

public interface ParameterInterface extends IdInterface {}
