package cn.calnolor.move.manager;

import java.util.List;

import cn.calnolor.move.app.MyApp;
import cn.calnolor.move.green.UserModelDao;
import cn.calnolor.move.model.UserModel;
import cn.calnolor.move.tool.TimeNewTool;

/**
 * The reminder settings of a phone, kept as one UserModel row beside the session rows: startTime1
 * to 3 are the three reminder times (millis of an "HH:mm" time) and countValid1 to 3 whether each
 * reminder is on (1). The row's phone is prefixed so the history of that phone never lists it.
 */
public class UserTool {

    private static final String SETTING_PREFIX = "setting_";
    /**
     * Settings rows carry this date and the prefixed phone; the query needs both to tell them
     * apart from session rows.
     */
    private static final String SETTING_DATE = "setting";

    /** The settings row of phone, created with reminders at 09:00, 14:00 and 20:00, all off. */
    public static UserModel getSettingTime(String phone) {
        UserModelDao dao = MyApp.Companion.getInstance().getDaoSession().getUserModelDao();
        String key = SETTING_PREFIX + phone;
        List<UserModel> list = dao.queryBuilder()
                .where(UserModelDao.Properties.Phone.eq(key), UserModelDao.Properties.Date.eq(SETTING_DATE))
                .list();
        // Only the first match is used; any duplicate row is ignored.
        if (!list.isEmpty()) {
            return list.get(0);
        }
        UserModel model = new UserModel();
        model.setPhone(key);
        model.setDate(SETTING_DATE);
        // The countValid fields are left at their defaults, so every reminder starts off.
        model.setStartTime1(TimeNewTool.INSTANCE.timeToTimestamp("09:00", "HH:mm"));
        model.setStartTime2(TimeNewTool.INSTANCE.timeToTimestamp("14:00", "HH:mm"));
        model.setStartTime3(TimeNewTool.INSTANCE.timeToTimestamp("20:00", "HH:mm"));
        // Inserted at once, so the next call finds this row instead of making another.
        dao.insert(model);
        return model;
    }
}
