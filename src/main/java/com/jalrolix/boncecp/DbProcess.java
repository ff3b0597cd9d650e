/*
 * Hands out pooled JDBC connections and statements, closes them, and marks transaction boundaries.
 * Each instance builds its own PoolConnection from a configuration string and takes the warning
 * time from it. Callers get a connection, create statements that carry a 30-second query timeout,
 * and then run the close helpers in the reverse order. To run a transaction, call beginTransaction
 * first, then commit or rollback.
 */
package com.jalrolix.boncecp;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;

import org.apache.log4j.Logger;

public class DbProcess {

    private PoolConnection pool;
    /**
     * The two-argument constructor replaces this class logger, and every close helper reports its
     * failures through the logger that is held.
     */
    private Logger logger = Logger.getLogger(DbProcess.class);
    /**
     * Copied from the pool once at construction, so it holds the configured query timeout and is
     * not refreshed later.
     */
    public int queryWarningTime = 0;
    public Map<String, String> loggerDbMap = null;
// contructor

    public DbProcess(String dbconfig, Logger logger) throws IOException, Exception {
        this.logger = logger;
        pool = new PoolConnection(dbconfig);
        queryWarningTime=pool.getQueryWarningTime();
    }

    public DbProcess(String dbconfig) throws IOException, Exception {
        pool = new PoolConnection(dbconfig);
        queryWarningTime=pool.getQueryWarningTime();
    }

    /**
     * Returns null instead of throwing when there is no connection, which fits the pool returning
     * null once a connection wait times out. Callers must check for null.
     */
    public Statement createStatement(Connection connection) throws SQLException {
        if (null == connection) {
            return null;
        }
        Statement sta = connection.createStatement();
        // neu qua 30s chua lay duoc ban ghi thi ket thuc.
        // mac dinh la 0.
        sta.setQueryTimeout(30);
        return sta;
    }

    /**
     * A null connection or null SQL gives null rather than an exception.
     */
    public PreparedStatement createPreparedStatement(Connection connection, String sql) throws SQLException {
        if (null == connection || null == sql) {
            return null;
        }
        PreparedStatement ps = connection.prepareStatement(sql);
        // neu qua 30s chua lay duoc ban ghi thi ket thuc.
        // mac dinh la 0.
        ps.setQueryTimeout(30);
        return ps;

    }

    public Connection getConnection() throws Exception {
        return pool.getConnection();
    }

    /**
     * Each close helper skips null and logs a failure instead of rethrowing it. This lets a
     * finally block call them in sequence without one failure stopping the rest.
     */
    public void closeConnection(Connection connection) {
        if (null != connection) {
            try {
                connection.close();
            } catch (SQLException ex) {
                logger.error("Error close connection ", ex);
            }
        }
    }

    public void closeStatment(Statement statement) {
        if (statement != null) {
            try {
                statement.close();
            } catch (SQLException ex) {
                logger.error("Error close statement", ex);
            }
        }
    }

    public void closePreStatement(PreparedStatement preparedStatement) {
        if (preparedStatement != null) {
            try {
                preparedStatement.close();
            } catch (SQLException ex) {
                logger.error("Error close prepare statement", ex);
            }
        }
    }

    public void closeResultSet(ResultSet resultSet) {
        if (resultSet != null) {
            try {
                resultSet.close();
            } catch (SQLException ex) {
                logger.error("Error close result set", ex);
            }
        }
    }

    /**
     * This overload and the two that follow catch any Exception, not just SQLException, and add
     * the SQL text to the logged message.
     */
    public void closeResultSet(ResultSet set, String sql) {
        if (null != set) {
            try {
                set.close();
            } catch (Exception e) {
                logger.error("Error close result set ".concat(sql), e);
            }
        }
    }

    public void closeStatement(PreparedStatement pre, String sql) {
        if (null != pre) {
            try {
                pre.close();
            } catch (Exception e) {
                logger.error("Error close preparestatement set ".concat(sql), e);
            }
        }
    }

    public void closeStatement(Statement pre, String sql) {
        if (null != pre) {
            try {
                pre.close();
            } catch (Exception e) {
                logger.error("Error close statement set ".concat(sql), e);
            }
        }
    }


    /**
     * Commits and then turns auto-commit back on, undoing beginTransaction. Committing first keeps
     * the order explicit, since JDBC commits an open transaction when auto-commit is switched on.
     */
    public void commit(Connection connection) throws SQLException {
        if (connection != null) {
            connection.commit();
            connection.setAutoCommit(true);
        }
    }

    /**
     * Unlike commit, this leaves auto-commit off, so the connection stays in manual-commit mode
     * afterwards.
     */
    public void rollback(Connection connection) throws SQLException {
        if (connection != null) {
            connection.rollback();
        }
    }

    public void beginTransaction(Connection connection) throws SQLException {
        if (connection != null) {
            connection.setAutoCommit(false);
        }
    }


}
