/*
 * Mutable cell that carries a Throwable from the FX task back to the waiting caller.
 */
package Appli;

class ThrowableHolder {
    Throwable error;
}
