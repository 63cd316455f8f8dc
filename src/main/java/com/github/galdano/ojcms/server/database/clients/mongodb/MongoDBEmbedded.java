package com.github.galdano.ojcms.server.database.clients.mongodb;

import com.github.galdano.ojcms.beans.definition.database.IEmbeddedDB;

import de.flapdoodle.embed.mongo.MongodExecutable;
import de.flapdoodle.embed.mongo.MongodStarter;
import de.flapdoodle.embed.mongo.config.IMongodConfig;
import de.flapdoodle.embed.mongo.config.MongoCmdOptionsBuilder;
import de.flapdoodle.embed.mongo.config.MongodConfigBuilder;
import de.flapdoodle.embed.mongo.config.Net;
import de.flapdoodle.embed.mongo.config.Storage;
import de.flapdoodle.embed.mongo.distribution.Version;
import de.flapdoodle.embed.process.runtime.Network;

import java.io.IOException;

/**
 * Runs a MongoDB server on localhost:27017. Data storage location is <bold>.ojcms/database</bold>
 * in the users home directory.
 */
public class MongoDBEmbedded implements IEmbeddedDB {

	//region fields
	private MongodExecutable mongod;
	//endregion

	//region override/overwrite/implement
	/**
	 * run the embedded mongoDB
	 */
	@Override
	public void startUp() {
		MongodStarter starter = MongodStarter.getDefaultInstance();

		try {
			// The storage path is passed with no replica set name and an oplog size of 0, and
			// useNoJournal(false) keeps journaling on.
			IMongodConfig mongodConfig = new MongodConfigBuilder()
					.version(Version.Main.PRODUCTION)
					.replication(new Storage(System.getProperty("user.home")
							+ "/.ojcms/database", null, 0))
					.net(new Net("127.0.0.1", 27017, Network.localhostIsIPv6()))
					.cmdOptions(new MongoCmdOptionsBuilder().useNoJournal(false).build())
					.build();

			mongod = starter.prepare(mongodConfig);
			mongod.start();
			_addShutdownHook();
		} catch (IOException pE) {
			// IOException from the network lookup or the process start is rethrown unchecked,
			// since startUp declares none.
			throw new RuntimeException(pE);
		}
	}

	@Override
	public void shutdown() {
		mongod.stop();
		System.out.println("database stopped!");
	}
	//endregion

	//region privat methods
	private void _addShutdownHook() {
		Runtime.getRuntime().addShutdownHook(new Thread(this::shutdown));
	}
	//endregion
}
