package com.github.galdano.ojcms.server.database.clients.mysql;

import com.github.galdano.ojcms.beans.definition.AbstractFieldDescription;
import com.github.galdano.ojcms.beans.definition.AbstractStorableObject;
import com.github.galdano.ojcms.beans.definition.ObjectBox;
import com.github.galdano.ojcms.beans.definition.SearchCondition;
import com.github.galdano.ojcms.beans.definition.database.IDatabaseClient;
import com.github.galdano.ojcms.beans.definition.database.IEmbeddedDB;

import java.util.Collection;
import java.util.List;

/**
 * TODO: Creates a new Mysql database connection.
 * or start a embedded mySQL Database
 */
public class DBMysqlClient implements IDatabaseClient {
	//region declaration

	@Override
	public boolean providesEmbedded() {
		return false;
	}

	@Override
	public IEmbeddedDB startEmbedded() {
		// Always null, matching providesEmbedded returning false.
		return null;
	}

	@Override
	public boolean connect() {
		// Always reports that no connection was made.
		return false;
	}

	@Override
	public <T extends AbstractStorableObject> T findOne(ObjectBox<T> pBox, SearchCondition... pConditions) {
		// Every query returns null, empty lists are never returned, so callers must handle null.
		return null;
	}

	@Override
	public <T extends AbstractStorableObject> List<T> find(ObjectBox<T> pBox, SearchCondition... pConditions) {
		return null;
	}

	@Override
	public  <T extends AbstractStorableObject> void insert(ObjectBox<T> pBox, T pObject) {}

	@Override
	public <T extends AbstractStorableObject> void insert(ObjectBox<T> pBox, Collection<T> pObjects) {}

	@Override
	public <T extends AbstractStorableObject> void update(
			ObjectBox<T> pBox,
			T pObject,
			boolean pUpsert,
			SearchCondition... pConditions)
	{}

	@Override
	public <T extends AbstractStorableObject> void remove(ObjectBox<T> pBox, T pObject) {}

	@Override
	public <T extends AbstractStorableObject> void remove(ObjectBox<T> pBox, SearchCondition... pConditions) {}

	@Override
	public <T extends AbstractStorableObject> int count(ObjectBox<T> pBox, SearchCondition... pConditions) {
		// Counts and sizes are always zero, whatever the box holds.
		return 0;
	}

	@Override
	public <T extends AbstractStorableObject> int size(ObjectBox<T> pBox) {
		return 0;
	}

	@Override
	public <T extends AbstractStorableObject> List<T> getBoxAsList(ObjectBox<T> pBox) {
		return null;
	}

	@Override
	public <T extends AbstractStorableObject, FT> List<FT> getSingleFieldValues(
			ObjectBox<T> pBox,
			AbstractFieldDescription<FT> pDescription)
	{
		return null;
	}
	//endregion
}
