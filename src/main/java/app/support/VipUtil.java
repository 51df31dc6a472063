package app.support;

import com.drasatro.moji.model.User;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * VIP state as the server reports it on the user (isVip, isExpire, vipType, vipEndDate).
 */
public final class VipUtil {

    public static boolean isVipActive(User user) {
        return user != null && user.getIsVip() == 1 && user.getIsExpire() == 0;
    }

    public static boolean isHalfYearVip(User user) {
        return user != null && user.getVipType() == User.DLUserVipTypeHalfYear;
    }

    public static boolean isYearVip(User user) {
        return user != null && user.getVipType() == User.DLUserVipTypeYear;
    }

    public static boolean isForeverVip(User user) {
        return user != null && user.getVipType() == User.DLUserVipTypeForever;
    }

    /**
     * Applies a paid order to the user in memory until the next refresh from the server: half a
     * year or a year added to the later of now and the current end date, or lifetime.
     */
    public static void grantVip(User user, int vipType) {
        if (user == null) {
            return;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        Calendar calendar = Calendar.getInstance();
        if (isVipActive(user)) {
            try {
                Date end = format.parse(user.getVipEndDate());
                if (end != null && end.after(calendar.getTime())) {
                    calendar.setTime(end);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (vipType == User.DLUserVipTypeHalfYear) {
            calendar.add(Calendar.MONTH, 6);
        } else if (vipType == User.DLUserVipTypeYear) {
            calendar.add(Calendar.YEAR, 1);
        }
        user.setIsVip(1);
        user.setIsExpire(0);
        user.setVipType(vipType);
        user.setVipEndDate(format.format(calendar.getTime()));
    }

    /**
     * Called on logout; nothing about VIP is kept outside the user.
     */
    public static void noOp() {
    }
}
