/*
 * Checks PoolConnection directly, both when it is built from a DbInfo plus a log4j Logger and when
 * it is given a config path. A separate H2 session counts open sessions to show that closeAll
 * releases every pooled connection and can be called twice.
 */
package com.jalrolix.boncecp;

import static org.junit.Assert.*;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.apache.log4j.Logger;
import org.junit.Test;

public class PoolConnectionTest {

    /**
     * The count includes the watcher's own session.
     */
    private static int sessions(Connection watcher) throws Exception {
        ResultSet rs = watcher.createStatement().executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS");
        rs.next();
        return rs.getInt(1);
    }

    @Test
    public void poolFromDbInfoWorksUntilCloseAll() throws Exception {
        DbInfo dbInfo = new DbInfo(DbProcessTest.config(""));
        // Opened outside the pool, so the database stays reachable after closeAll.
        Connection watcher = DriverManager.getConnection(dbInfo.getUrl(), "sa", "");
        PoolConnection pool = new PoolConnection(dbInfo, Logger.getLogger(PoolConnectionTest.class));
        Connection connection = pool.getConnection();
        assertTrue(connection.createStatement().execute("SELECT 1"));
        connection.close();
        // Closing the connection returns it to the pool, which keeps at least one session open
        // besides the watcher's.
        assertTrue(sessions(watcher) > 1);
        pool.closeAll();
        assertEquals(1, sessions(watcher));
        // A second closeAll must not throw.
        pool.closeAll();
    }

    @Test
    public void badConfigFailsBeforePoolIsBuilt() throws Exception {
        assertThrows(IOException.class, () -> new PoolConnection("no/such/db.properties"));
        // A readable file naming an unknown driver class fails with ClassNotFoundException.
        assertThrows(ClassNotFoundException.class, () -> new PoolConnection(DbProcessTest.config("driver=no.such.Driver\n")));
    }
}
