package com.github.galdano.ojcms.server.database.clients.mongodb;

import com.github.galdano.ojcms.beans.definition.AbstractFieldDescription;
import com.github.galdano.ojcms.beans.definition.AbstractStorableObject;
import com.github.galdano.ojcms.beans.definition.AbstractUniqueStorableObject;
import com.github.galdano.ojcms.beans.definition.ObjectBox;
import com.github.galdano.ojcms.beans.definition.SearchCondition;
import com.github.galdano.ojcms.beans.definition.database.IDatabaseClient;
import com.github.galdano.ojcms.beans.definition.database.IEmbeddedDB;
import com.github.galdano.ojcms.beans.definition.fields.IDField;
import com.github.galdano.ojcms.server.database.clients.mongodb.codec.DocumentCodecProvider;
import com.github.galdano.ojcms.server.database.util.DatabaseUtil;
import com.mongodb.MongoClient;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.UpdateOptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bson.Document;
import org.bson.codecs.configuration.CodecRegistries;
import org.bson.codecs.configuration.CodecRegistry;
import org.bson.types.ObjectId;

/**
 * MongoDB client for object boxes; each box maps to a collection of the same name, read and
 * written through a codec built for the box's object class.
 */
public class DBMongoClient implements IDatabaseClient {
	//region declaration
	 private MongoDatabase database;
	 private MongoClient mongoClient;
	//endregion

	//region interface implementation
	@Override
	public boolean providesEmbedded() {
		return true;
	}

	@Override
	public IEmbeddedDB startEmbedded() {
		MongoDBEmbedded embedded = new MongoDBEmbedded();
		embedded.startUp();
		return embedded;
	}

	@Override
	public boolean connect() {
		// Connects to localhost:27017, the same host and port the embedded server binds, so
		// connect works after startEmbedded with no extra settings.
		// The client of an earlier connect is closed, so its pool and threads don't stay alive.
		if (mongoClient != null) {
			mongoClient.close();
		}
		mongoClient = new MongoClient("localhost" , 27017);
		database = mongoClient.getDatabase("cmsBase");
		return true;
	}

	@Override
	public <T extends AbstractStorableObject> T findOne(ObjectBox<T> pBox, SearchCondition... pConditions) {
		// No conditions give an empty filter, so the first document of the collection is returned;
		// null when nothing matches.
		return _getCollection(pBox).find(_conditionsToDocument(pConditions)).first();
	}

	@Override
	public <T extends AbstractStorableObject> List<T> find(ObjectBox<T> pBox, SearchCondition... pConditions) {
		return _iterableToList(_getCollection(pBox).find(_conditionsToDocument(pConditions)));
	}

	@Override
	public <T extends AbstractStorableObject> void insert(ObjectBox<T> pBox, T pObject) {
		// insertOne runs before the ID check, so the ID lookup sees the stored document.
		_getCollection(pBox).insertOne(pObject);
		// set potential new ID to object
		_checkNewObjectID(pBox, pObject);
	}

	@Override
	public <T extends AbstractStorableObject> void insert(ObjectBox<T> pBox, Collection<T> pObjects) {
		// The collection is copied into a list because insertMany takes a List, not any
		// Collection.
		_getCollection(pBox).insertMany(new ArrayList<>(pObjects));
		// set potential new IDs to objects
		_checkNewObjectID(pBox, pObjects);
	}

	@Override
	public <T extends AbstractStorableObject> void update(
			ObjectBox<T> pBox,
			T pObject,
			boolean pUpsert,
			SearchCondition... pConditions)
	{
		// Building the filter first may set the object's ID from the filter, so the replaced
		// document carries the same _id it was matched by.
		Document filter = _conditionsToDocument(pObject, pConditions);
		// With pUpsert false and no match, nothing is written; the object still goes through the
		// ID check afterwards.
		_getCollection(pBox).replaceOne(filter, pObject, new UpdateOptions().upsert(pUpsert));
		// set potential new ID to object
		_checkNewObjectID(pBox, pObject);
	}

	@Override
	public <T extends AbstractStorableObject> void remove(ObjectBox<T> pBox, T pObject) {
		// The object is turned back into search conditions, so every document equal to it on those
		// conditions is deleted, not just one.
		remove(pBox, DatabaseUtil.storableObjectToConditions(pObject));
	}

	@Override
	public <T extends AbstractStorableObject> void remove(ObjectBox<T> pBox, SearchCondition... pConditions) {
		// deleteMany with no conditions matches every document and empties the collection.
		_getCollection(pBox).deleteMany(_conditionsToDocument(pConditions));
	}

	@Override
	public <T extends AbstractStorableObject> int count(ObjectBox<T> pBox, SearchCondition... pConditions) {
		// The long count is cast to int, so counts above Integer.MAX_VALUE wrap around.
		return (int) _getCollection(pBox).count(_conditionsToDocument(pConditions));
	}

	@Override
	public <T extends AbstractStorableObject> int size(ObjectBox<T> pBox) {
		return (int) _getCollection(pBox).count();
	}

	@Override
	public <T extends AbstractStorableObject> List<T> getBoxAsList(ObjectBox<T> pBox) {
		List<T> list = new ArrayList<>();
		MongoCursor<T> cursor = _getCollection(pBox).find().iterator();
		while (cursor.hasNext()) {
			list.add(cursor.next());
		}
		return list;
	}

	@Override
	public <T extends AbstractStorableObject, FT > List<FT> getSingleFieldValues(
			ObjectBox<T> pBox,
			AbstractFieldDescription<FT> pDescription)
	{
		List<FT> values = new ArrayList<>();
		// Loads the whole box into memory and reads the field from each object; one value per
		// stored object, duplicates kept.
		for (T object : getBoxAsList(pBox)) {
			values.add(object.getValue(pDescription));
		}
		return values;
	}
	//endregion

	//region privat methods
	private <T extends AbstractStorableObject> MongoCollection<T> _getCollection(ObjectBox<T> pBox) {
		MongoCollection<T> collection =
				database.getCollection(pBox.getName(), pBox.getObjectClass());

		// A codec registry is built for each call, so every collection reads and writes the box's
		// own object class.
		return collection.withCodecRegistry(_getCodecRegistry(pBox.getObjectClass()));
	}

	private CodecRegistry _getCodecRegistry(Class<? extends AbstractStorableObject> pObjectClass) {
		CodecRegistry defaultCodec = MongoClient.getDefaultCodecRegistry();
		CodecRegistry documentCodec = CodecRegistries.fromProviders(
				new DocumentCodecProvider(pObjectClass));
		// The default registry comes first, so the custom provider is only asked for classes the
		// default codecs do not handle.
		return CodecRegistries.fromRegistries(defaultCodec, documentCodec);
	}

	private Document _conditionsToDocument(SearchCondition... pConditions) {
		Document document = new Document();
		// iterate over SearchConditions and build a Document out of them
		for (SearchCondition condition : pConditions) {
			// if a field implements IDField change key & value
			// to the default ID (_ID) and convert the value to an ObjectId
			boolean isID = condition.getFieldDescription() instanceof IDField;
			Object condValue = condition.getValue();
			// Conditions on an IDField are keyed by Mongo's _id instead of the field's own key.
			String key = isID ? "_id" : condition.getKey();
			// value is IDField ? convert to ObjectId; else leave as it is
			Object value = isID
					? condValue != null ? new ObjectId(condValue.toString()) : new ObjectId()
					: condValue;
			// A later condition with the same key replaces an earlier one.
			document.put(key, value);
		}
		return document;
	}

	/**
	 * wrapper for {@link DBMongoClient#_conditionsToDocument(SearchCondition...)}
	 * converts the IDField to an ObjectID.
	 * If pObject is a {@link AbstractUniqueStorableObject} and has no ID, sets the one from the filter, if it has one.
	 * @param pObject AbstractStorableObject to set a new ID to
	 * @param pConditions search conditions to build the filter from
	 * @return filter Document of the given search conditions
	 */
	private Document _conditionsToDocument(AbstractStorableObject pObject, SearchCondition... pConditions) {
		Document filter = _conditionsToDocument(pConditions);
		if (pObject instanceof AbstractUniqueStorableObject
				&& ((AbstractUniqueStorableObject)pObject).getID() == null
				&& filter.get("_id") != null)
		{
			((AbstractUniqueStorableObject)pObject).setID(filter.get("_id").toString());
		}
		return filter;
	}

	private <T extends AbstractStorableObject> List<T> _iterableToList(FindIterable<T> pIterable) {
		List<T> list = new ArrayList<>();
		MongoCursor<T> cursor = pIterable.iterator();
		while(cursor.hasNext()) {
			list.add(cursor.next());
		}
		return list;
	}

	/**
	 * Wrapper for {@link DBMongoClient#_checkNewObjectID(ObjectBox, AbstractStorableObject)}
	 * Check if the newly inserted objects need an ID and assign it to them
	 */
	private <T extends AbstractStorableObject> void _checkNewObjectID(
			ObjectBox<T> pBox,
			Collection<T> pObjects)
	{
		for (T object : pObjects) {
			_checkNewObjectID(pBox, object);
		}
	}

	/**
	 * Check if the newly inserted object needs an ID and assign it to it
	 * @param pBox ObjectBox
	 * @param pObject AbstractStorableObject
	 */
	private <T extends AbstractStorableObject> void _checkNewObjectID(
			ObjectBox<T> pBox,
			T pObject)
	{
		// objects without an ID get the ID of the latest stored object
		if (pObject instanceof AbstractUniqueStorableObject
				&& ((AbstractUniqueStorableObject)pObject).getID() == null)
		{
			// Takes the document with the highest _id as the latest one; if the collection is
			// empty, latest is null and the object keeps no ID.
			T latest =
					_getCollection(pBox).find().sort(new Document("_id", -1)).limit(1).first();
			String latestID = latest != null ? ((AbstractUniqueStorableObject)latest).getID() : null;
			// Might be out of sync, if two threads insert docs at the same time
			((AbstractUniqueStorableObject)pObject).setID(latestID);
		}
	}
	//endregion
}
