/*
 * Integration tests for DbBase against two local PostgreSQL servers on ports 5432 and 5433. The
 * static sql helper opens a new JDBC connection for each statement, so its checks see only
 * committed state. makeTemplate gives each server DbBase.TEMLATE_DB with one table before any test
 * runs, and dropMade removes the per-server test databases and the test user after each test so
 * that tests do not depend on their order. dbBase builds a DbBase holding both server URLs, which
 * each test then connects, uses and closes.
 */
package org.miderio.tool.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.postgresql.jdbc3.Jdbc3Connection;

/**
 * .ci/run が起動する 2 台の PostgreSQL (127.0.0.1:5432, 5433、postgres、trust) に対するテスト
 */
public class DbBaseTest
{
    protected static final String[] PORTS = {"5432", "5433"};
    /** テストで作る DB の名前 (サーバごとにポートを付ける) */
    protected static final String DB = "dbbase_test_";
    protected static final String USER = "dbbase_test_user";

    /** 1 台のサーバで SQL を実行し、問合せなら 1 行目の 1 列目を返す */
    protected static String sql(String port, String db, String sql, String param) throws SQLException
    {
        // Connects as postgres with an empty password on every call, and the connection is closed
        // in finally even when execute throws.
        Connection con = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:" + port + "/" + db, "postgres", "");
        try{
            PreparedStatement ps = con.prepareStatement(sql);
            if (param != null) {
                ps.setString(1, param);
            }
            // execute returns false for statements without a result set, such as CREATE or DROP,
            // so those give null. A query with no rows also gives null, which dbExists and
            // assertUser rely on.
            if (!ps.execute()) {
                return null;
            }
            ResultSet rs = ps.getResultSet();
            return rs.next() ? rs.getString(1) : null;
        }finally{
            con.close();
        }
    }

    protected static boolean dbExists(String port, String db) throws SQLException
    {
        return sql(port, "postgres", "SELECT 1 FROM pg_database WHERE datname = ?", db) != null;
    }

    /** 両方のサーバでユーザーの CREATEDB 属性を確かめる (ユーザーが無いことは null) */
    protected static void assertUser(String createDb) throws SQLException
    {
        for (int i = 0; i < PORTS.length; i++) {
            // The boolean attribute comes back as "t" or "f" through getString, and a missing role
            // gives no row and therefore null.
            assertEquals(createDb, sql(PORTS[i], "postgres", "SELECT rolcreatedb FROM pg_roles WHERE rolname = ?", USER));
        }
    }

    /** 各サーバにテーブルを 1 つ持つテンプレート DB を用意する */
    @BeforeClass
    public static void makeTemplate() throws SQLException
    {
        for (int i = 0; i < PORTS.length; i++) {
            // PostgreSQL has no CREATE DATABASE IF NOT EXISTS, so the existence check comes first.
            // The table creation is idempotent, so reruns do no harm.
            if (!dbExists(PORTS[i], DbBase.TEMLATE_DB)) {
                sql(PORTS[i], "postgres", "CREATE DATABASE " + DbBase.TEMLATE_DB, null);
            }
            sql(PORTS[i], DbBase.TEMLATE_DB, "CREATE TABLE IF NOT EXISTS forest_table (id integer)", null);
        }
    }

    @After
    public void dropMade() throws SQLException
    {
        for (int i = 0; i < PORTS.length; i++) {
            // Each database name carries its port, e.g. dbbase_test_5433 on the second server,
            // matching the names that assertMakeDB and delDB create.
            sql(PORTS[i], "postgres", "DROP DATABASE IF EXISTS " + DB + PORTS[i], null);
            sql(PORTS[i], "postgres", "DROP USER IF EXISTS " + USER, null);
        }
    }

    /** 2 台のサーバを登録した DbBase (DB 名が 2 つあればサーバごとに別の名前) */
    protected DbBase dbBase(String... dbNames)
    {
        DbBase db = new DbBase("postgres", "");
        for (int i = 0; i < PORTS.length; i++) {
            // With one name every server gets it; with two names, server i gets dbNames[i].
            db.addUrl("127.0.0.1", PORTS[i], dbNames[dbNames.length == 1 ? 0 : i]);
        }
        return db;
    }

    /** 2 台のサーバに DB を作り、テンプレートのテーブルの数を確かめる */
    protected void assertMakeDB(String option, int makeMode, String tables) throws SQLException
    {
        DbBase db = dbBase(DB + PORTS[0], DB + PORTS[1]);
        assertTrue(db.connectTemplate());
        assertTrue(db.makeDB(option, makeMode));
        db.close();
        for (int i = 0; i < PORTS.length; i++) {
            // count(*) comes back as text, so "1" means the template's table was copied and "0"
            // means it was not.
            assertEquals(tables, sql(PORTS[i], DB + PORTS[i], "SELECT count(*) FROM pg_tables WHERE tablename = ?", "forest_table"));
        }
    }

    @Test
    public void makeDBFromTemplate() throws SQLException
    {
        // DB_ADD with no option must yield a database that contains the template's forest_table.
        assertMakeDB("", DbBase.DB_ADD, "1");
    }

    @Test
    public void makeDBWithOption() throws SQLException
    {
        // With DB_MAKE and an encoding option, the new database must lack forest_table.
        assertMakeDB("ENCODING 'UTF8'", DbBase.DB_MAKE, "0");
    }

    @Test
    public void delDB() throws SQLException
    {
        DbBase db = dbBase(DB + PORTS[0], DB + PORTS[1]);
        assertTrue(db.connectTemplate());
        assertTrue(db.makeDB("", DbBase.DB_ADD));
        assertTrue(db.delDB());
        db.close();
        for (int i = 0; i < PORTS.length; i++) {
            assertFalse(dbExists(PORTS[i], DB + PORTS[i]));
        }
    }

    @Test
    public void makeUserCreatesThenAlters() throws SQLException
    {
        DbBase db = dbBase("postgres");
        assertTrue(db.connect(true));
        assertTrue(db.makeUser(USER, "secret", "ENCRYPTED", "CREATEDB"));
        assertUser("t");
        // The second call for an existing user must succeed and turn CREATEDB off, and a password
        // containing a quote must not break the statement.
        assertTrue(db.makeUser(USER, "it's", "", "NOCREATEDB"));
        db.close();
        assertUser("f");
    }

    @Test
    public void delUser() throws SQLException
    {
        DbBase db = dbBase("postgres");
        assertTrue(db.connect(true));
        assertTrue(db.makeUser(USER, "secret", "", ""));
        assertTrue(db.delUser(USER));
        db.close();
        assertUser(null);
    }

    @Test
    public void rollbackAndCommit() throws SQLException
    {
        DbBase db = dbBase("postgres");
        assertTrue(db.connect(false));
        assertTrue(db.makeUser(USER, "secret", "", ""));
        // With autocommit off, rollback must undo the user creation, which is checked over
        // separate connections.
        db.rollback();
        assertUser(null);
        assertTrue(db.makeUser(USER, "secret", "", ""));
        db.commit();
        db.close();
        assertUser("f");
    }

    @Test
    public void connectSELECTOpensFirstServerOnly() throws SQLException
    {
        DbBase db = dbBase("postgres");
        assertTrue(db.connectSELECT());
        assertEquals(1, db.getDbMapList().size());
        // The cast to the driver's Jdbc3Connection exposes the URL, which shows that the select
        // connection belongs to the first server.
        assertEquals("jdbc:postgresql://127.0.0.1:5432/postgres", ((Jdbc3Connection)db.getSelectConnectoin()).getURL());
        db.close();
    }

    @Test
    public void getDbMapList()
    {
        DbBase db = dbBase("postgres");
        assertTrue(db.connect(true));
        ArrayList list = db.getDbMapList();
        db.close();
        assertEquals(2, list.size());
        for (int i = 0; i < list.size(); i++) {
            // このドライバの getCatalogs() は接続中のデータベースだけを返す
            assertTrue(((HashMap)list.get(i)).containsKey("postgres"));
        }
    }

    /** サーバごとに 1 つ、そのサーバの URL とサーバのメッセージを持つ ErrInfo があること */
    protected void assertErrors(DbBase db, String dbName, String message)
    {
        ArrayList errors = db.getErrInfoList();
        // One ErrInfo per server shows that the failure of every server is recorded, not only the
        // first one.
        assertEquals(PORTS.length, errors.size());
        for (int i = 0; i < PORTS.length; i++) {
            ErrInfo err = (ErrInfo)errors.get(i);
            assertEquals("jdbc:postgresql://127.0.0.1:" + PORTS[i] + "/" + dbName, err.getUrl());
            assertTrue(err.getErrMessage(), err.getErrMessage().contains(message));
        }
    }

    @Test
    public void errorsOfEachServer()
    {
        DbBase db = dbBase("postgres");
        assertTrue(db.connectTemplate());
        // makeDB fails because each server already has a database named postgres. The expected
        // URLs name the template database, so errors are reported against the URL of the
        // connection in use.
        assertFalse(db.makeDB("", DbBase.DB_MAKE));
        db.close();
        assertErrors(db, DbBase.TEMLATE_DB, "database \"postgres\" already exists");
        db.clearErrInfoList();
        assertFalse(db.isErrInfo());

        DbBase missing = dbBase("no_such_db");
        // Connecting to a missing database fails on both servers and records both errors.
        assertFalse(missing.connect(true));
        assertErrors(missing, "no_such_db", "database \"no_such_db\" does not exist");
    }

    @Test
    public void parseURL()
    {
        // parseURL puts the host, port, database and the ;key=value&key=value options after the
        // path into one Properties, which gives five keys here.
        Properties props = DbBase.parseURL("//db1:5433/forest;user=admin&ssl=true");
        assertEquals("db1", props.get("PGHOST"));
        assertEquals("5433", props.get("PGPORT"));
        assertEquals("forest", props.get("PGDBNAME"));
        assertEquals("admin", props.get("user"));
        assertEquals("true", props.get("ssl"));
        assertEquals(5, props.size());

        props = DbBase.parseURL("//db1/forest");
        assertEquals("db1", props.get("PGHOST"));
        assertEquals("forest", props.get("PGDBNAME"));
        assertEquals(2, props.size());

        assertEquals("forest", DbBase.parseURL("forest").get("PGDBNAME"));
        // A non-numeric port, or a path-only string such as "/x", yields null.
        assertNull(DbBase.parseURL("//db1:port/forest"));
        assertNull(DbBase.parseURL("/x"));
    }

    @Test
    public void makeUrlAndGetURL()
    {
        assertEquals("//db1:5433/forest", DbBase.makeUrl("db1", "5433", "forest"));
        // An empty port drops the colon, and an empty host also drops the // prefix.
        assertEquals("//db1/forest", DbBase.makeUrl("db1", "", "forest"));
        assertEquals("forest", DbBase.makeUrl("", "", "forest"));
        String[] urls = dbBase("forest").getURL();
        assertEquals(2, urls.length);
        assertEquals("//127.0.0.1:5432/forest", urls[0]);
        assertEquals("//127.0.0.1:5433/forest", urls[1]);
    }
}
