/*
 * Turns an object into equality conditions on its set fields so that the object can serve as a
 * query. For an item with name "a", amount 1 and no ID, the result is name = "a" and amount = 1,
 * in getFieldDescriptions order.
 */
package com.github.galdano.ojcms.server.database.util;

import com.github.galdano.ojcms.beans.definition.AbstractFieldDescription;
import com.github.galdano.ojcms.beans.definition.AbstractStorableObject;
import com.github.galdano.ojcms.beans.definition.SearchCondition;

import java.util.ArrayList;
import java.util.List;

public final class DatabaseUtil {

	private DatabaseUtil() {}

	/**
	 * @return one condition per field of the object that holds a value
	 */
	public static SearchCondition[] storableObjectToConditions(AbstractStorableObject pObject) {
		List<SearchCondition> conditions = new ArrayList<>();
		for (AbstractFieldDescription<?> description : pObject.getFieldDescriptions()) {
			Object value = pObject.getValue(description);
			// Null values are left out, so an object without an ID matches on its other fields
			// only.
			if (value != null) {
				conditions.add(new SearchCondition(description, value));
			}
		}
		return conditions.toArray(new SearchCondition[0]);
	}
}
