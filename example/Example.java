/*
 * Runs a small demo against a pool that DbProcess builds from the config file path in args[0]. It
 * creates a person table, inserts two rows and commits them, inserts a third and rolls it back,
 * then prints the table in id order. The same prepared insert is reused by rebinding both
 * parameters before each executeUpdate.
 */
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import com.jalrolix.boncecp.DbProcess;

/**
 * Builds a pool from the config file given as argument, writes rows in a committed and in a
 * rolled-back transaction, and prints what the table holds.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        // With no argument, args[0] throws ArrayIndexOutOfBoundsException before any connection is
        // taken.
        DbProcess db = new DbProcess(args[0]);
        Connection connection = db.getConnection();
        Statement statement = null;
        PreparedStatement insert = null;
        ResultSet rows = null;
        try {
            statement = db.createStatement(connection);
            statement.execute("CREATE TABLE person (id INT PRIMARY KEY, name VARCHAR(50))");
            insert = db.createPreparedStatement(connection, "INSERT INTO person (id, name) VALUES (?, ?)");

            db.beginTransaction(connection);
            insert.setInt(1, 1);
            insert.setString(2, "Alice");
            insert.executeUpdate();
            insert.setInt(1, 2);
            insert.setString(2, "Bob");
            insert.executeUpdate();
            db.commit(connection);

            db.beginTransaction(connection);
            insert.setInt(1, 3);
            insert.setString(2, "Carol");
            insert.executeUpdate();
            // The rollback discards Carol, so the query prints only "1 Alice" and "2 Bob".
            db.rollback(connection);

            rows = statement.executeQuery("SELECT id, name FROM person ORDER BY id");
            while (rows.next()) {
                System.out.println(rows.getInt("id") + " " + rows.getString("name"));
            }
        } finally {
            // The close helpers accept null, as DbProcessTest shows, so this block also works when
            // an earlier step threw before rows, insert or statement was assigned.
            db.closeResultSet(rows);
            db.closePreStatement(insert);
            db.closeStatment(statement);
            db.closeConnection(connection);
        }
    }
}
