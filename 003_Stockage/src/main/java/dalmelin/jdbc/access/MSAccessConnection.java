package dalmelin.jdbc.access;

import com.healthmarketscience.jackcess.Database;

import java.sql.Connection;

/**
 * Placeholder for the connection of the project's Access JDBC driver (see MSAccessDriver): the
 * Jackcess database behind it.
 */
public abstract class MSAccessConnection implements Connection {
	protected Database database;

	public Database getDatabase() {
		return database;
	}
}
