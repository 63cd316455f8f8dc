/*
 * Hands the driver a CustomDocumentCodec for every class assignable to AbstractStorableObject,
 * always built for the class given to the constructor; for any other class it returns null, so the
 * registry asks its other providers.
 */
package com.github.galdano.ojcms.server.database.clients.mongodb.codec;

import com.github.galdano.ojcms.beans.definition.AbstractStorableObject;

import org.bson.codecs.Codec;
import org.bson.codecs.configuration.CodecProvider;
import org.bson.codecs.configuration.CodecRegistry;

public class DocumentCodecProvider<TYPE extends AbstractStorableObject> implements CodecProvider {

	private final Class<TYPE> objectClass;

	public DocumentCodecProvider(final Class<TYPE> pObjectClass) {
		objectClass = pObjectClass;
	}

	@Override
	public <T> Codec<T> get(final Class<T> pObjectClass, final CodecRegistry registry) {
		if (AbstractStorableObject.class.isAssignableFrom(pObjectClass)) {
			return (Codec<T>) new CustomDocumentCodec<TYPE>(objectClass);
		}
		return null;
	}
}
