/*
 * Converts storable objects to and from BSON for the MongoDB driver by going through an org.bson
 * Document. encode builds a Document from the object's field descriptions and hands it to a
 * DocumentCodec, and decode reads a Document and fills a fresh instance created by reflection. The
 * ID lives as a hex string on the object and as an ObjectId under _id in the document, and _getID
 * yields null for objects that are not unique. As a CollectibleCodec, the driver can call
 * generateIdIfAbsentFromDocument before an insert so that the object's ID is set in place.
 */
package com.github.galdano.ojcms.server.database.clients.mongodb.codec;

import com.github.galdano.ojcms.beans.definition.AbstractFieldDescription;
import com.github.galdano.ojcms.beans.definition.AbstractStorableObject;
import com.github.galdano.ojcms.beans.definition.AbstractUniqueStorableObject;
import com.github.galdano.ojcms.beans.definition.fields.IDField;

import org.bson.BsonObjectId;
import org.bson.BsonReader;
import org.bson.BsonValue;
import org.bson.BsonWriter;
import org.bson.Document;
import org.bson.codecs.CollectibleCodec;
import org.bson.codecs.DecoderContext;
import org.bson.codecs.DocumentCodec;
import org.bson.codecs.EncoderContext;
import org.bson.types.ObjectId;

/**
 * Writes a storable object as a document, each field under its key and the ID as _id, and reads
 * it back. Gives a unique object without ID a new ObjectId when it is inserted.
 */
public class CustomDocumentCodec<TYPE extends AbstractStorableObject> implements CollectibleCodec<TYPE> {

	private final Class<TYPE> objectClass;
	private final DocumentCodec documentCodec = new DocumentCodec();

	public CustomDocumentCodec(Class<TYPE> pObjectClass) {
		objectClass = pObjectClass;
	}

	@Override
	public void encode(BsonWriter pWriter, TYPE pValue, EncoderContext pEncoderContext) {
		Document document = new Document();
		if (documentHasId(pValue)) {
			// new ObjectId(String) throws if the ID is not a 24-digit hex string, so an ID set by
			// hand must have that form.
			document.put("_id", new ObjectId(_getID(pValue)));
		}
		for (AbstractFieldDescription<?> description : pValue.getFieldDescriptions()) {
			// The ID field is skipped here because it was already written as _id rather than under
			// its own key.
			if (!(description instanceof IDField)) {
				document.put(description.getKey(), pValue.getValue(description));
			}
		}
		documentCodec.encode(pWriter, document, pEncoderContext);
	}

	@Override
	public TYPE decode(BsonReader pReader, DecoderContext pDecoderContext) {
		Document document = documentCodec.decode(pReader, pDecoderContext);
		TYPE object;
		try {
			// Requires an accessible no-arg constructor; without one the reflective failure is
			// rethrown unchecked.
			object = objectClass.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException pE) {
			throw new RuntimeException(pE);
		}
		for (AbstractFieldDescription<?> description : object.getFieldDescriptions()) {
			// The ID value is read from _id and turned back into hex, so a stored document of a
			// unique class must carry an ObjectId _id.
			object.setValue(description, description instanceof IDField
					? document.getObjectId("_id").toHexString()
					: document.get(description.getKey()));
		}
		return object;
	}

	@Override
	public Class<TYPE> getEncoderClass() {
		return objectClass;
	}

	@Override
	public TYPE generateIdIfAbsentFromDocument(TYPE pDocument) {
		if (pDocument instanceof AbstractUniqueStorableObject && !documentHasId(pDocument)) {
			((AbstractUniqueStorableObject) pDocument).setID(new ObjectId().toHexString());
		}
		return pDocument;
	}

	@Override
	public boolean documentHasId(TYPE pDocument) {
		return _getID(pDocument) != null;
	}

	@Override
	public BsonValue getDocumentId(TYPE pDocument) {
		return new BsonObjectId(new ObjectId(_getID(pDocument)));
	}

	private String _getID(TYPE pDocument) {
		return pDocument instanceof AbstractUniqueStorableObject
				? ((AbstractUniqueStorableObject) pDocument).getID()
				: null;
	}
}
