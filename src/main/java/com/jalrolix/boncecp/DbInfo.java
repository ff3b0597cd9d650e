/*
 * Reads the properties file at the given path once, in the constructor, and keeps each value in a
 * field that only a getter exposes, so the settings are fixed after construction. The file keys
 * are lowercase "username" and "password", and the other keys match the field names.
 */
package com.jalrolix.boncecp;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Database settings read from a properties file; the keys are named after the getters.
 */
public class DbInfo {

    private String driver;
    private String url;
    private String userName;
    private String passWord;
    private int minConnectionsPerPartition;
    private int maxConnectionsPerPartition;
    private int partitionCount;
    private boolean autoCommit;
    /**
     * In ms; 0 when the file has no queryTimeout.
     */
    private int queryTimeout;

    public DbInfo(String dbConfig) throws IOException {
        Properties prop = new Properties();
        // Try-with-resources closes the stream even when load fails, and a missing file surfaces
        // as an IOException from FileInputStream.
        try (InputStream in = new FileInputStream(dbConfig)) {
            prop.load(in);
        }
        driver = prop.getProperty("driver");
        url = prop.getProperty("url");
        userName = prop.getProperty("username");
        passWord = prop.getProperty("password");
        // Integer.parseInt throws NumberFormatException on null or non-numeric text, so the three
        // pool-size keys are required.
        minConnectionsPerPartition = Integer.parseInt(prop.getProperty("minConnectionsPerPartition"));
        maxConnectionsPerPartition = Integer.parseInt(prop.getProperty("maxConnectionsPerPartition"));
        partitionCount = Integer.parseInt(prop.getProperty("partitionCount"));
        // Boolean.parseBoolean yields true only for "true" in any case, so a missing or misspelled
        // autoCommit means false.
        autoCommit = Boolean.parseBoolean(prop.getProperty("autoCommit"));
        // The "0" default only covers an absent key; a present but non-numeric value still throws.
        queryTimeout = Integer.parseInt(prop.getProperty("queryTimeout", "0"));
    }

    public String getDriver() {
        return driver;
    }

    public String getUrl() {
        return url;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassWord() {
        return passWord;
    }

    public int getMinConnectionsPerPartition() {
        return minConnectionsPerPartition;
    }

    public int getMaxConnectionsPerPartition() {
        return maxConnectionsPerPartition;
    }

    public int getPartitionCount() {
        return partitionCount;
    }

    public boolean isAutoCommit() {
        return autoCommit;
    }

    public int getQueryTimeout() {
        return queryTimeout;
    }
}
