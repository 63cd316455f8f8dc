/*
 * Stores boxes of storable objects in a MySQL database over JDBC. Each public operation builds SQL
 * with %t for the table and ? placeholders, then passes it to _execute, which creates the box's
 * table on first use, binds the values in order and runs a callback on the statement. All calls
 * share the one Connection opened by connect, so connect must succeed before any other operation.
 * The tables set remembers created tables for the client's lifetime.
 */
package com.github.galdano.ojcms.server.database.clients.mysql;

import com.github.galdano.ojcms.beans.definition.AbstractFieldDescription;
import com.github.galdano.ojcms.beans.definition.AbstractStorableObject;
import com.github.galdano.ojcms.beans.definition.AbstractUniqueStorableObject;
import com.github.galdano.ojcms.beans.definition.ObjectBox;
import com.github.galdano.ojcms.beans.definition.SearchCondition;
import com.github.galdano.ojcms.beans.definition.database.IDatabaseClient;
import com.github.galdano.ojcms.beans.definition.database.IEmbeddedDB;
import com.github.galdano.ojcms.beans.definition.fields.IDField;
import com.github.galdano.ojcms.server.database.util.DatabaseUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringJoiner;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * Creates a new Mysql database connection. Each box maps to a table of the same name, with a
 * column per field of the box's object class; a unique object's ID is the primary key.
 */
public class DBMysqlClient implements IDatabaseClient {
	//region declaration
	private Connection connection;
	// boxes whose table is known to exist
	private final Set<String> tables = new HashSet<>();

	@Override
	public boolean providesEmbedded() {
		// No embedded server is offered, so startEmbedded returns null.
		return false;
	}

	@Override
	public IEmbeddedDB startEmbedded() {
		return null;
	}

	@Override
	public boolean connect() {
		try {
			// the connection of an earlier connect is closed, so it doesn't stay open
			if (connection != null) {
				connection.close();
			}
			// createDatabaseIfNotExist makes the driver create cmsBase when it is missing.
			connection = DriverManager.getConnection(
					"jdbc:mysql://localhost:3306/cmsBase?createDatabaseIfNotExist=true", "root", "");
			return true;
		} catch (SQLException pE) {
			// A failing close or connect is reported as false instead of thrown.
			return false;
		}
	}

	@Override
	public <T extends AbstractStorableObject> T findOne(ObjectBox<T> pBox, SearchCondition... pConditions) {
		List<T> objects = find(pBox, pConditions);
		return objects.isEmpty() ? null : objects.get(0);
	}

	@Override
	public <T extends AbstractStorableObject> List<T> find(ObjectBox<T> pBox, SearchCondition... pConditions) {
		// _where and _values walk the same conditions, so placeholders and values line up.
		return _execute(pBox, "SELECT * FROM %t" + _where(pConditions), _values(pConditions), pStatement -> {
			List<T> objects = new ArrayList<>();
			ResultSet result = pStatement.executeQuery();
			while (result.next()) {
				// Each row fills a fresh instance, reading every field from the column named by
				// its key, converted to the field's type.
				T object = _newObject(pBox);
				for (AbstractFieldDescription<?> description : object.getFieldDescriptions()) {
					object.setValue(description, result.getObject(description.getKey(), description.getType()));
				}
				objects.add(object);
			}
			return objects;
		});
	}

	@Override
	public  <T extends AbstractStorableObject> void insert(ObjectBox<T> pBox, T pObject) {
		// A missing ID becomes a random UUID before the insert, so the primary key column is
		// filled and the caller sees the ID afterwards.
		if (pObject instanceof AbstractUniqueStorableObject
				&& ((AbstractUniqueStorableObject)pObject).getID() == null)
		{
			((AbstractUniqueStorableObject)pObject).setID(UUID.randomUUID().toString());
		}
		List<Object> values = new ArrayList<>();
		_execute(pBox, "INSERT INTO %t" + _set(pObject, true, values), values, PreparedStatement::executeUpdate);
	}

	@Override
	public <T extends AbstractStorableObject> void insert(ObjectBox<T> pBox, Collection<T> pObjects) {
		// Each object is inserted by its own statement, so a failure part way leaves the earlier
		// objects stored.
		for (T object : pObjects) {
			insert(pBox, object);
		}
	}

	@Override
	public <T extends AbstractStorableObject> void update(
			ObjectBox<T> pBox,
			T pObject,
			boolean pUpsert,
			SearchCondition... pConditions)
	{
		// the matched rows keep their ID; an ID condition without value matches nothing
		List<Object> values = new ArrayList<>();
		// SET values are collected first and WHERE values appended after, matching placeholder
		// order; e.g. fields id, name, age with condition name="a" give "UPDATE `box` SET `name` =
		// ?, `age` = ? WHERE `name` = ?" and values [name, age, "a"].
		String sql = "UPDATE %t" + _set(pObject, false, values) + _where(pConditions);
		values.addAll(_values(pConditions));
		// When the statement reports zero affected rows and pUpsert is set, the object is
		// inserted, getting an ID if it has none.
		if (_execute(pBox, sql, values, PreparedStatement::executeUpdate) == 0 && pUpsert) {
			insert(pBox, pObject);
		}
	}

	@Override
	public <T extends AbstractStorableObject> void remove(ObjectBox<T> pBox, T pObject) {
		remove(pBox, DatabaseUtil.storableObjectToConditions(pObject));
	}

	@Override
	public <T extends AbstractStorableObject> void remove(ObjectBox<T> pBox, SearchCondition... pConditions) {
		// With no conditions _where is empty, so every row of the table is deleted.
		_execute(pBox, "DELETE FROM %t" + _where(pConditions), _values(pConditions),
				PreparedStatement::executeUpdate);
	}

	@Override
	public <T extends AbstractStorableObject> int count(ObjectBox<T> pBox, SearchCondition... pConditions) {
		// COUNT(*) always yields exactly one row, so a single next() reaches it.
		return _execute(pBox, "SELECT COUNT(*) FROM %t" + _where(pConditions), _values(pConditions), pStatement -> {
			ResultSet result = pStatement.executeQuery();
			result.next();
			return result.getInt(1);
		});
	}

	@Override
	public <T extends AbstractStorableObject> int size(ObjectBox<T> pBox) {
		// Counting with no conditions counts all rows.
		return count(pBox);
	}

	@Override
	public <T extends AbstractStorableObject> List<T> getBoxAsList(ObjectBox<T> pBox) {
		return find(pBox);
	}

	@Override
	public <T extends AbstractStorableObject, FT> List<FT> getSingleFieldValues(
			ObjectBox<T> pBox,
			AbstractFieldDescription<FT> pDescription)
	{
		return getBoxAsList(pBox).stream().map(pObject -> pObject.getValue(pDescription)).collect(Collectors.toList());
	}
	//endregion

	//region privat methods
	private interface StatementAction<R> {
		/**
		 * Lets callbacks throw SQLException, which _execute wraps.
		 */
		R run(PreparedStatement pStatement) throws SQLException;
	}

	/**
	 * Runs pSql, with %t standing for the box's table, which is created first if missing.
	 */
	private <R> R _execute(ObjectBox<?> pBox, String pSql, List<Object> pValues, StatementAction<R> pAction) {
		// The backtick-quoted name is also the key stored in tables.
		String table = "`" + pBox.getName() + "`";
		try {
			// The table is created once per client; IF NOT EXISTS keeps an existing table
			// unchanged, even if the object's fields differ. Columns come from a new instance's
			// field descriptions, the ID field becoming the primary key.
			if (!tables.contains(table)) {
				StringJoiner columns = new StringJoiner(", ");
				for (AbstractFieldDescription<?> description : _newObject(pBox).getFieldDescriptions()) {
					columns.add("`" + description.getKey() + "` " + _sqlType(description.getType())
							+ (description instanceof IDField ? " PRIMARY KEY" : ""));
				}
				try (Statement statement = connection.createStatement()) {
					statement.execute("CREATE TABLE IF NOT EXISTS " + table + " (" + columns + ")");
				}
				tables.add(table);
			}
			// Values bind 1-based in list order.
			try (PreparedStatement statement = connection.prepareStatement(pSql.replace("%t", table))) {
				for (int i = 0; i < pValues.size(); i++) {
					statement.setObject(i + 1, pValues.get(i));
				}
				return pAction.run(statement);
			}
		} catch (SQLException pE) {
			throw new RuntimeException(pE);
		}
	}

	private String _sqlType(Class<?> pType) {
		// Matching is by simple class name; every other type, e.g. String, becomes VARCHAR(255).
		switch (pType.getSimpleName()) {
			case "Integer": return "INT";
			case "Long": return "BIGINT";
			case "Double": return "DOUBLE";
			case "Boolean": return "BOOLEAN";
			default: return "VARCHAR(255)";
		}
	}

	private <T extends AbstractStorableObject> T _newObject(ObjectBox<T> pBox) {
		try {
			// The object class needs an accessible no-argument constructor; reflection failures
			// are rethrown unchecked.
			return pBox.getObjectClass().getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException pE) {
			throw new RuntimeException(pE);
		}
	}

	/**
	 * @return " SET `key` = ?, …" for the object's fields, the ID only with pWithID; adds their values
	 */
	private String _set(AbstractStorableObject pObject, boolean pWithID, List<Object> pValues) {
		StringJoiner set = new StringJoiner(", ", " SET ", "");
		for (AbstractFieldDescription<?> description : pObject.getFieldDescriptions()) {
			// Updates pass pWithID false, so the ID column is left as it is.
			if (pWithID || !(description instanceof IDField)) {
				set.add("`" + description.getKey() + "` = ?");
				pValues.add(pObject.getValue(description));
			}
		}
		return set.toString();
	}

	private String _where(SearchCondition... pConditions) {
		// setEmptyValue makes no conditions yield "" instead of " WHERE "; two conditions a and b
		// give " WHERE `a` = ? AND `b` = ?".
		StringJoiner where = new StringJoiner(" AND ", " WHERE ", "").setEmptyValue("");
		for (SearchCondition condition : pConditions) {
			where.add("`" + condition.getKey() + "` = ?");
		}
		return where.toString();
	}

	private List<Object> _values(SearchCondition... pConditions) {
		List<Object> values = new ArrayList<>();
		for (SearchCondition condition : pConditions) {
			values.add(condition.getValue());
		}
		return values;
	}
	//endregion
}
