/*
 * Declares a public class with no members or behaviour of its own.
 */
package in.caltetor.yajan.utils;

public class Pagination {
}
