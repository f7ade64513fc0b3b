/*
 * An interface with no methods, so implementing it adds only the type.
 */
package ait.com.suggest;

public interface OnGetAppListener {
}
