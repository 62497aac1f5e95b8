/*
 * Declares an empty unchecked exception type with no members of its own.
 */
package app.errors;

public class BaseException extends RuntimeException {

}
