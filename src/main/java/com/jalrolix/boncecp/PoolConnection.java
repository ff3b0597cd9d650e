/*
 * Builds a BoneCP data source from DbInfo settings and serves connections from it. Two
 * constructors set up the pool at once. The third only stores the settings and the query timeout,
 * which DbProcess reads back as its warning time. closeAll shuts the data source down.
 */
package com.jalrolix.boncecp;

import com.jolbox.bonecp.BoneCPConfig;
import com.jolbox.bonecp.BoneCPDataSource;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class PoolConnection {

    private BoneCPDataSource connectionPool = null;
    private DbInfo dbInfo;
    private int queryWarningTime;

    public PoolConnection(String dbConfig) throws IOException, Exception {
        dbInfo = new DbInfo(dbConfig);
        queryWarningTime = dbInfo.getQueryTimeout();
        initPool();
    }

    public PoolConnection(DbInfo dbInfo, Logger logger) throws Exception {
        this.dbInfo = dbInfo;
        queryWarningTime = dbInfo.getQueryTimeout();
        initPool();
    }

    /**
     * Records the settings only: no driver is loaded and no data source is built, so the pool
     * field stays null.
     */
    public PoolConnection(DbInfo dbInfo) {
        this.dbInfo = dbInfo;
        queryWarningTime = dbInfo.getQueryTimeout();

    }

    private void initPool() throws Exception {
        if (null == dbInfo) {
            throw new SQLException("Can't read file config");
        }

        // Loads the driver class by name so it can register with JDBC. A wrong name makes the
        // constructor throw.
        Class.forName(dbInfo.getDriver());
        BoneCPConfig configPool = new BoneCPConfig();
        configPool.setJdbcUrl(dbInfo.getUrl());
        configPool.setUsername(dbInfo.getUserName());
        configPool.setPassword(dbInfo.getPassWord());
        configPool.setMinConnectionsPerPartition(dbInfo.getMinConnectionsPerPartition());
        configPool.setMaxConnectionsPerPartition(dbInfo.getMaxConnectionsPerPartition());
        configPool.setPartitionCount(dbInfo.getPartitionCount());
        configPool.setDefaultAutoCommit(dbInfo.isAutoCommit());
        // Keep connection tracking enabled; it copes with connections the application
        // fails to close, at the cost of timing each action on a connection.
        configPool.setDisableConnectionTracking(false);
        configPool.setIdleMaxAgeInMinutes(1);
        configPool.setDetectUnclosedStatements(false);
        configPool.setDetectUnresolvedTransactions(false);
        configPool.setCloseConnectionWatch(false);
        configPool.setCloseOpenStatements(false);
        // timeout when get connection from pool
        configPool.setConnectionTimeout(30, TimeUnit.SECONDS);
        // After the 30-second wait set above, getConnection returns null instead of throwing.
        configPool.setNullOnConnectionTimeout(true);
        configPool.setQueryExecuteTimeLimit(5, TimeUnit.MINUTES);
        // time out when execute query is queryTimeout (ms)
        if (dbInfo.getQueryTimeout() > 0) {
            configPool.setQueryExecuteTimeLimitInMs(dbInfo.getQueryTimeout());
        }
        connectionPool = new BoneCPDataSource(configPool);
    }

    public Connection getConnection() throws SQLException {
        return connectionPool.getConnection();
    }

    public void closeAll() throws SQLException {
        if (connectionPool != null) {
            connectionPool.close();
            // Clearing the field makes a second closeAll call do nothing.
            connectionPool = null;
        }
    }

    public int getQueryWarningTime() {
        return queryWarningTime;
    }
}
