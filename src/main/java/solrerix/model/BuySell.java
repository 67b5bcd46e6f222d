/*
 * Trade direction; the Trigger table stores its constant names as text.
 */
package solrerix.model;

public enum BuySell {
    BUY, SELL
}
