package com.github.galdano.ojcms.beans.definition.database;

/**
 * A database server run by the application itself.
 */
public interface IEmbeddedDB {
	void startUp();

	/**
	 * After this returns, the tests expect the server's port to refuse connections.
	 */
	void shutdown();
}
