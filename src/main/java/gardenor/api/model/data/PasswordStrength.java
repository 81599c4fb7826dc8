/*
 * Three password strength levels, each carrying an upper bound returned by max().
 */
package gardenor.api.model.data;

public enum PasswordStrength {
    WEAK(34), GOOD(90), STRONG(100);

    private final int max;

    PasswordStrength(int max) {
        this.max = max;
    }

    public int max() {
        return max;
    }
}
