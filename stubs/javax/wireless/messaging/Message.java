/*
 * Stand-in for the JSR 120 Wireless Messaging API (no registry serves it): only the members the game
 * calls. It is put on MicroEmulator's class path, never in the game jar.
 */
package javax.wireless.messaging;

/** A message sent through a MessageConnection. */
public interface Message {
}
