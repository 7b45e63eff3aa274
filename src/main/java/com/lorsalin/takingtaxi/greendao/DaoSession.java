/*
 * Holds the single MessageDBDao for a database and registers it under MessageDB.class, so the
 * session's generic entity methods can find it. clear() empties that DAO's identity scope, so
 * later loads build new objects instead of returning cached ones.
 */
package com.lorsalin.takingtaxi.greendao;

import com.lorsalin.takingtaxi.model.MessageDB;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

    public class DaoSession extends AbstractDaoSession {

    private final DaoConfig messageDBDaoConfig;

    private final MessageDBDao messageDBDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig>  daoConfigMap) {
        super(db);

        // Cloning keeps the identity scope chosen by type on this session's config and leaves the
        // entry in the shared map unchanged.
        messageDBDaoConfig = daoConfigMap.get(MessageDBDao.class).clone();
        messageDBDaoConfig.initIdentityScope(type);

        messageDBDao = new MessageDBDao(messageDBDaoConfig, this);

        registerDao(MessageDB.class, messageDBDao);
    }
    
    public void clear() {
        messageDBDaoConfig.clearIdentityScope();
    }

    public MessageDBDao getMessageDBDao() {
        return messageDBDao;
    }

}
