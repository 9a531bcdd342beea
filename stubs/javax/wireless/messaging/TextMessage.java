/*
 * Stand-in for the JSR 120 Wireless Messaging API (no registry serves it): only the members the game
 * calls. It is put on MicroEmulator's class path, never in the game jar.
 */
package javax.wireless.messaging;

/** A message whose payload is text. */
public interface TextMessage extends Message {

	void setPayloadText(String data);
}
