/*
 * Runs the shared suite on DBMysqlClient, which offers no embedded server, so startEmbedded must
 * return null and connect must reach a MySQL server that is already running.
 */
package com.github.galdano.ojcms.server.database.clients.mysql;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.github.galdano.ojcms.server.database.clients.AbstractDatabaseClientTest;

import org.junit.BeforeClass;

public class DBMysqlClientTest extends AbstractDatabaseClientTest {

	@BeforeClass
	public static void connect() {
		client = new DBMysqlClient();
		assertFalse(client.providesEmbedded());
		assertNull(client.startEmbedded());
		assertTrue(client.connect());
	}
}
