/*
 * Declares a listener called with no arguments when the bridge mode is updated.
 */
package math;

public interface BridgeModeListener {
    void bridgeModeUpdated();
}
