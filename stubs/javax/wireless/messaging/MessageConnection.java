/*
 * Stand-in for the JSR 120 Wireless Messaging API (no registry serves it): only the members the game
 * calls. It is put on MicroEmulator's class path, never in the game jar. Connector.open("sms://...")
 * finds no sms connection in MicroEmulator, so every send fails: the billing stand-in answers unpaid.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/** A connection that creates and sends messages to the address it was opened with. */
public interface MessageConnection extends Connection {

	String TEXT_MESSAGE = "text";

	Message newMessage(String type);

	void send(Message msg) throws IOException;
}
