/*
 * Shredding methods chosen with -m; the names must match exactly.
 */
package ch.melmerex.turboshredder;

public enum ShredMethod {
    zero,
    one,
    random,
    securerandom,
    gutmann
}
