/*
 * Exercises DbProcess against fresh H2 in-memory databases, one per test, each built from its own
 * file written by config(). The tests cover settings taken from the file, the 30-second statement
 * timeout, begin, commit and rollback, the close helpers, null arguments, and getConnection on an
 * exhausted pool. count() closes its own statement and result set but leaves the connection open.
 */
package com.jalrolix.boncecp;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

public class DbProcessTest {

    /**
     * Appended to the URL, so each config() call names a new database (test1, test2, ...) and
     * tables never clash; PoolConnectionTest shares it through config().
     */
    private static int databases = 0;

    /**
     * Writes a config file for a new H2 in-memory database; the extra lines override the base keys.
     */
    static String config(String extra) throws Exception {
        File file = File.createTempFile("test", ".properties");
        // The temp file is deleted only when the JVM exits.
        file.deleteOnExit();
        // DB_CLOSE_DELAY=-1 keeps the H2 database alive while no connection is open. Properties
        // keeps the last value of a repeated key, so extra "maxConnectionsPerPartition=1"
        // overrides the base value of 2.
        Files.writeString(file.toPath(), "driver=org.h2.Driver\nurl=jdbc:h2:mem:test" + (++databases)
                + ";DB_CLOSE_DELAY=-1\nusername=sa\npassword=\nminConnectionsPerPartition=1\n"
                + "maxConnectionsPerPartition=2\npartitionCount=1\nautoCommit=true\n" + extra);
        return file.getPath();
    }

    private static int count(DbProcess db, Connection connection) throws Exception {
        Statement statement = db.createStatement(connection);
        ResultSet rs = statement.executeQuery("SELECT COUNT(*) FROM t");
        rs.next();
        int count = rs.getInt(1);
        db.closeResultSet(rs);
        db.closeStatment(statement);
        return count;
    }

    @Test
    public void poolFollowsConfigFile() throws Exception {
        DbProcess db = new DbProcess(config("autoCommit=false\nqueryTimeout=1500\n"));
        Connection connection = db.getConnection();
        // The file's queryTimeout of 1500 reaches DbProcess as queryWarningTime.
        assertEquals(1500, db.queryWarningTime);
        assertFalse(connection.getAutoCommit());
    }

    @Test
    public void statementsHaveThirtySecondTimeoutAndRun() throws Exception {
        DbProcess db = new DbProcess(config(""));
        Connection connection = db.getConnection();
        Statement statement = db.createStatement(connection);
        // The file here has no queryTimeout, yet statements still get a 30-second timeout.
        assertEquals(30, statement.getQueryTimeout());
        statement.execute("CREATE TABLE t (id INT)");
        PreparedStatement ps = db.createPreparedStatement(connection, "INSERT INTO t VALUES (?)");
        assertEquals(30, ps.getQueryTimeout());
        ps.setInt(1, 7);
        assertEquals(1, ps.executeUpdate());
        ResultSet rs = statement.executeQuery("SELECT id FROM t");
        assertTrue(rs.next());
        assertEquals(7, rs.getInt(1));
    }

    @Test
    public void rollbackDiscardsAndCommitKeeps() throws Exception {
        DbProcess db = new DbProcess(config(""));
        Connection connection = db.getConnection();
        Statement statement = db.createStatement(connection);
        statement.execute("CREATE TABLE t (id INT)");
        // The base config has autoCommit=true, so the rollback can only discard the insert if
        // beginTransaction turned auto-commit off.
        db.beginTransaction(connection);
        statement.execute("INSERT INTO t VALUES (1)");
        db.rollback(connection);
        assertEquals(0, count(db, connection));
        db.beginTransaction(connection);
        statement.execute("INSERT INTO t VALUES (2)");
        db.commit(connection);
        // After commit, auto-commit is on again.
        assertTrue(connection.getAutoCommit());
        // The pool allows two connections, so a second one is free and shows that the committed
        // row persisted beyond the first session.
        Connection other = db.getConnection();
        assertEquals(1, count(db, other));
    }

    @Test
    public void closeHelpersCloseAndGiveConnectionBack() throws Exception {
        // With one connection allowed, the getConnection call at the end succeeds only if
        // closeConnection handed the connection back.
        DbProcess db = new DbProcess(config("maxConnectionsPerPartition=1\n"));
        Connection connection = db.getConnection();
        Statement statement = db.createStatement(connection);
        Statement statementWithSql = db.createStatement(connection);
        PreparedStatement ps = db.createPreparedStatement(connection, "SELECT 1");
        PreparedStatement psWithSql = db.createPreparedStatement(connection, "SELECT 1");
        ResultSet rs = ps.executeQuery();
        ResultSet rsWithSql = psWithSql.executeQuery();
        db.closeResultSet(rs);
        // The two-argument forms take the SQL text, and the test only checks that they close.
        db.closeResultSet(rsWithSql, "SELECT 1");
        db.closeStatment(statement);
        db.closeStatement(statementWithSql, "SELECT 1");
        db.closePreStatement(ps);
        db.closeStatement(psWithSql, "SELECT 1");
        assertTrue(rs.isClosed() && rsWithSql.isClosed() && statement.isClosed());
        assertTrue(statementWithSql.isClosed() && ps.isClosed() && psWithSql.isClosed());
        db.closeConnection(connection);
        assertNotNull(db.getConnection());
    }

    @Test
    public void helpersIgnoreNull() throws Exception {
        DbProcess db = new DbProcess(config(""));
        Connection connection = db.getConnection();
        // The create helpers return null for a null connection or null SQL instead of throwing.
        assertNull(db.createStatement(null));
        assertNull(db.createPreparedStatement(null, "SELECT 1"));
        assertNull(db.createPreparedStatement(connection, null));
        db.closeConnection(null);
        db.closeStatment(null);
        db.closePreStatement(null);
        db.closeResultSet(null);
        db.closeResultSet(null, "SELECT 1");
        db.closeStatement((Statement) null, "SELECT 1");
        db.closeStatement((PreparedStatement) null, "SELECT 1");
        // The transaction helpers accept null without throwing.
        db.beginTransaction(null);
        db.commit(null);
        db.rollback(null);
    }

    @Test
    public void getConnectionReturnsNullWhenPoolIsExhausted() throws Exception {
        DbProcess db = new DbProcess(config("maxConnectionsPerPartition=1\n"));
        assertNotNull(db.getConnection());
        // With the single connection still out, the pool returns null rather than throwing.
        assertNull(db.getConnection());
    }
}
