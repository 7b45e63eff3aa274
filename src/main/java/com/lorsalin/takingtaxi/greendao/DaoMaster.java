/*
 * greenDAO entry point for the local store, whose only table belongs to MessageDBDao.
 * DevOpenHelper opens the database file and builds or refreshes the table. A DaoMaster built on
 * the resulting Database registers MessageDBDao and opens DaoSessions that share its database and
 * DAO configuration.
 */
package com.lorsalin.takingtaxi.greendao;

import android.content.Context;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of the local message store (schema version 1): creates the tables and opens sessions.
 */
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    public static void createAllTables(Database db, boolean ifNotExists) {
        // Setting ifNotExists to true lets the call run on a database that already has the table.
        MessageDBDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(Database db, boolean ifExists) {
        MessageDBDao.dropTable(db, ifExists);
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(MessageDBDao.class);
    }

    public DaoSession newSession() {
        // Uses session identity scope: within one session, loading the same row twice returns the
        // same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /** Creates the tables on first open; an upgrade adds missing tables and keeps stored rows. */
    public static class DevOpenHelper extends DatabaseOpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // Passes false because on a new file the table cannot exist yet.
            createAllTables(db, false);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            createAllTables(db, true);
        }
    }
}
