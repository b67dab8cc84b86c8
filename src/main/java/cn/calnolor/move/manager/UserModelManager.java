/*
 * Wraps the session's UserModelDao with single-row lookup by id and list lookups by phone, or by
 * phone and date, newest date first. insert and both delete methods start a new thread per call
 * and return at once, so callers cannot tell when the write has finished. update and the three
 * query methods run on the calling thread.
 */
package cn.calnolor.move.manager;

import cn.calnolor.move.app.MyApp;
import cn.calnolor.move.green.UserModelDao;
import cn.calnolor.move.model.UserModel;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class UserModelManager {

    private UserModelDao mInfoDao = null;

    public UserModelManager() {
        // The field is always null at this point, so the DAO is always fetched from the
        // application singleton's session.
        if (mInfoDao == null) {
            mInfoDao = MyApp.Companion.getInstance().getDaoSession().getUserModelDao();
        }
    }

    public void insert(final UserModel model) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A positive id is routed to update, which only writes when a row with that id
                // exists. A model with id 5 but no row 5 is therefore neither updated nor
                // inserted.
                if (model.getId() != null && model.getId() > 0) {
                    update(model);
                } else {
                    mInfoDao.insert(model);
                }
            }
        }).start();
    }

    public void delete(final UserModel model) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Looks the row up first, so an id with no matching row makes the delete a no-op.
                UserModel userModel = query(model.getId());
                if (userModel != null) {
                    mInfoDao.deleteByKey(userModel.getId());
                }
            }
        }).start();
    }

    public void update(UserModel model) {
        UserModel userModel = query(model.getId());
        if (userModel != null) {
            model.setId(userModel.getId());
            mInfoDao.update(model);
        }
    }

    public void delete(final Long pid) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                UserModel userModel = query(pid);
                if (userModel != null) {
                    mInfoDao.deleteByKey(userModel.getId());
                }
            }
        }).start();
    }


    public UserModel query(Long pid) {
        QueryBuilder<UserModel> queryBuilder = mInfoDao.queryBuilder();
        queryBuilder.where(UserModelDao.Properties.Id.eq(pid));
        // unique returns null when no row matches.
        return queryBuilder.build().unique();
    }

    public List<UserModel> query(String phone) {
        QueryBuilder<UserModel> queryBuilder = mInfoDao.queryBuilder();
        queryBuilder.where(UserModelDao.Properties.Phone.eq(phone));
        // Date is a TEXT column, so the descending order is string order, not calendar order.
        queryBuilder.orderDesc(UserModelDao.Properties.Date);
        return queryBuilder.build().list();
    }

    public List<UserModel> query(String phone, String date) {
        QueryBuilder<UserModel> queryBuilder = mInfoDao.queryBuilder();
        queryBuilder.where(UserModelDao.Properties.Phone.eq(phone));
        queryBuilder.where(UserModelDao.Properties.Date.eq(date));
        queryBuilder.orderDesc(UserModelDao.Properties.Date);
        return queryBuilder.build().list();
    }
}
