package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

/**
 * Test-only sms connection, found by MicroEmulator's Connector for "sms://" addresses. Sends fail
 * (unpaid) unless a test sets paid.
 */
public class Connection implements ClosedConnection, MessageConnection {
	public static boolean paid;
	public static int sent;

	public javax.microedition.io.Connection open(String name) {
		return new Connection();
	}

	public Message newMessage(String type) {
		return new TextMessage() {
			public void setPayloadText(String data) {
			}
		};
	}

	public void send(Message message) throws IOException {
		if (!paid) {
			throw new IOException("not paid");
		}
		sent++;
	}

	public void close() {
	}
}
