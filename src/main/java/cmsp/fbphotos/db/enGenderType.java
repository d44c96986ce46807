/*
 * Lists the two gender values, female and male, in that order.
 */
package cmsp.fbphotos.db;

public enum enGenderType {
    female,
    male
}
