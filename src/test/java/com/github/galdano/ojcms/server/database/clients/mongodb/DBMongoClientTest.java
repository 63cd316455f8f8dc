/*
 * Runs the shared suite on DBMongoClient with its embedded server. Setup starts the server, checks
 * that its data directory under the user's home exists, and connects, while teardown shuts the
 * server down and checks that it stopped.
 */
package com.github.galdano.ojcms.server.database.clients.mongodb;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.github.galdano.ojcms.beans.definition.database.IEmbeddedDB;
import com.github.galdano.ojcms.server.database.clients.AbstractDatabaseClientTest;

import java.io.File;
import java.net.ConnectException;
import java.net.Socket;

import org.junit.AfterClass;
import org.junit.BeforeClass;

public class DBMongoClientTest extends AbstractDatabaseClientTest {

	private static IEmbeddedDB embedded;

	@BeforeClass
	public static void startEmbeddedAndConnect() {
		client = new DBMongoClient();
		assertTrue(client.providesEmbedded());
		embedded = client.startEmbedded();
		assertTrue(new File(System.getProperty("user.home"), ".ojcms/database").isDirectory());
		assertTrue(client.connect());
	}

	@AfterClass
	public static void shutdownStopsTheServer() {
		embedded.shutdown();
		// A refused connection on 27017, MongoDB's default port, shows that nothing listens there
		// any more after shutdown.
		assertThrows(ConnectException.class, () -> new Socket("127.0.0.1", 27017).close());
	}
}
