/*
 * Declares what a database backend offers the rest of the program: lifecycle calls that report,
 * start and connect to a server, then reads and writes on a box, each typed by the box's object
 * class. Search operations take their conditions as varargs, so passing none is allowed. The
 * shared client tests rely on remove and count with no conditions acting on the whole box.
 */
package com.github.galdano.ojcms.beans.definition.database;

import com.github.galdano.ojcms.beans.definition.AbstractFieldDescription;
import com.github.galdano.ojcms.beans.definition.AbstractStorableObject;
import com.github.galdano.ojcms.beans.definition.ObjectBox;
import com.github.galdano.ojcms.beans.definition.SearchCondition;

import java.util.Collection;
import java.util.List;

/**
 * A client of a database that stores objects in boxes. Several conditions must all match.
 */
public interface IDatabaseClient {
	/**
	 * The shared tests call this before startEmbedded; the MongoDB client must answer true and the
	 * MySQL client false.
	 */
	boolean providesEmbedded();

	/**
	 * The MySQL test expects null when no embedded server is offered, while the MongoDB test keeps
	 * the returned handle to shut the server down after all tests.
	 */
	IEmbeddedDB startEmbedded();

	/**
	 * Returns whether the connection succeeded; both test classes assert true before any box
	 * operation runs.
	 */
	boolean connect();

	<T extends AbstractStorableObject> T findOne(ObjectBox<T> pBox, SearchCondition... pConditions);

	<T extends AbstractStorableObject> List<T> find(ObjectBox<T> pBox, SearchCondition... pConditions);

	<T extends AbstractStorableObject> void insert(ObjectBox<T> pBox, T pObject);

	<T extends AbstractStorableObject> void insert(ObjectBox<T> pBox, Collection<T> pObjects);

	<T extends AbstractStorableObject> void update(
			ObjectBox<T> pBox,
			T pObject,
			boolean pUpsert,
			SearchCondition... pConditions);

	<T extends AbstractStorableObject> void remove(ObjectBox<T> pBox, T pObject);

	<T extends AbstractStorableObject> void remove(ObjectBox<T> pBox, SearchCondition... pConditions);

	<T extends AbstractStorableObject> int count(ObjectBox<T> pBox, SearchCondition... pConditions);

	<T extends AbstractStorableObject> int size(ObjectBox<T> pBox);

	<T extends AbstractStorableObject> List<T> getBoxAsList(ObjectBox<T> pBox);

	<T extends AbstractStorableObject, FT> List<FT> getSingleFieldValues(
			ObjectBox<T> pBox,
			AbstractFieldDescription<FT> pDescription);
}
