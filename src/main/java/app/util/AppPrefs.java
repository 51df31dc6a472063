/*
 * Stores app settings and the signed-in user in the default MMKV instance through one shared
 * AppPrefs object. Each getter and setter is bound to a fixed key from the constants at the
 * bottom, and a few keys are made per user by prefixing the user's guid. initStorage must run
 * before any accessor, and ensureInitialized then copies the PrefsStore SharedPreferences into
 * MMKV once, guarded by a stored marker flag. The user is kept as Gson JSON passed through
 * CryptoUtils and is mirrored into UserCache on save and on read, which is what isVip consults.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import app.support.JsonUtils;
import app.support.UserCache;
import app.support.ApiClient;
import app.support.VipUtil;
import com.drasatro.moji.app.MoJiApplication;
import com.drasatro.moji.model.User;
import com.google.gson.Gson;
import com.tencent.mmkv.MMKV;

/**
 * 默认参数设置
 */
public final class AppPrefs {
    /**
     * Created eagerly and holds no fields, so every read and write goes straight to MMKV and
     * callers always see the latest stored values.
     */
    private static final AppPrefs instance = new AppPrefs();

    /**
     * The AES_T_N_B flag forces dark on its own. Otherwise the system night mode and the stored
     * SYSTEM_DARK_THEME preference must both be true, so a dark system with the preference off
     * gives false.
     */
    public boolean shouldUseDarkTheme() {
        if (isTnbEnabled()) {
            return true;
        }
        return DeviceUtils.isDarkMode(MoJiApplication.getInstance()) && isSystemDarkTheme();
    }

    /**
     * A null user is ignored and the stored user is left as it was. UserCache is updated before
     * the write, so isVip reflects the new user at once.
     */
    public void saveUser(User user) {
        if (user == null) {
            return;
        }
        UserCache.setUser(user);
        // The stored text is CryptoUtils.encrypt of the JSON, and getUser reverses it with
        // CryptoUtils.decrypt, so the two must stay paired or saved users become unreadable.
        String encrypted = CryptoUtils.encrypt(new Gson().toJson(user));
        setUserJson(encrypted);
    }

    /**
     * Writes the same values the matching getters use as fallbacks: no indent, bold, del, italic
     * or underline, color 333333, align 0 and size 16. Select-all is not reset.
     */
    public void resetEditDefaults() {
        setEditDefaultIndent(false);
        setEditDefaultBold(false);
        setEditDefaultDel(false);
        setEditDefaultItalic(false);
        setEditDefaultUnderline(false);
        setEditDefaultTextColor("333333");
        setEditDefaultAlign(0);
        setEditDefaultTextSize(16);
    }

    /**
     * An absent or empty stored value clears UserCache and returns null. When decoding yields
     * null, the cache keeps whatever user it held before.
     */
    public User getUser() {
        String a = getString2(AES_USER, "");
        if (TextUtils.isEmpty(a)) {
            UserCache.setUser(null);
            return null;
        }
        User user = JsonUtils.fromJsonClass(CryptoUtils.decrypt(a), User.class);
        if (user != null) {
            UserCache.setUser(user);
        }
        return JsonUtils.fromJsonClass(CryptoUtils.decrypt(a), User.class);
    }

    public void incrementNewDiaryCount() {
        // A missing counter reads as 0, so the first call stores 1.
        putInt2(MJ_ADD_NEW_DIARY_COUNT, getInt2(MJ_ADD_NEW_DIARY_COUNT, 0) + 1);
    }



    /**
     * Runs the SharedPreferences-to-MMKV import only while the AES_I_S_P_B marker is false or
     * absent. The marker is written after the import, so an exception during the import leaves it
     * unset and the next call tries again. PrefsStore.init and initStorage must have run first,
     * since getInstance returns null before init.
     */
    public void ensureInitialized() {
        if (isInitialized()) {
            return;
        }
        MMKV.defaultMMKV().importFromSharedPreferences(PrefsStore.getInstance().getPreferences());
        putBoolean2(AES_I_S_P_B, true);
    }

    /**
     * A null key or value is dropped rather than stored, so passing null never clears a string and
     * its getter keeps returning the old value.
     */
    private void putString2(String key, String value) {
        if (key != null && value != null) {
            MMKV.defaultMMKV().putString(key, value);
        }
    }

    private void putBoolean2(String key, boolean value) {
        MMKV.defaultMMKV().putBoolean(key, value);
    }

    private boolean getBoolean2(String key, boolean fallback) {
        return MMKV.defaultMMKV().getBoolean(key, fallback);
    }

    public static AppPrefs getInstance() {
        return instance;
    }


    private long getLong2(String key, long fallback) {
        return MMKV.defaultMMKV().getLong(key, fallback);
    }

    private boolean isInitialized() {
        return getBoolean2(AES_I_S_P_B, false);
    }

    /**
     * Must be called before any other method here, because every accessor goes through
     * MMKV.defaultMMKV().
     */
    public static void initStorage(Context context) {
        MMKV.initialize(context);
    }

    public boolean isProtocolAllowed() {
        return getBoolean2(ALLOW_PROTOCOL, false);
    }

    public void setEditDefaultIndent(boolean value) {
        putBoolean2(EDIT_DEFAULT_INDENT, value);

    }

    public boolean isRegisterProtocolAllowed() {
        return getBoolean2(ALLOW_REGISTER_PROTOCOL, false);
    }




    public void setEditDefaultItalic(boolean value) {
        putBoolean2(EDIT_DEFAULT_ITALIC, value);

    }

    public boolean isAutoLogin() {
        return getBoolean2(IS_AUTO_LOGIN, false);
    }

    public void setEditDefaultAlign(int align) {
        putInt2(EDIT_DEFAULT_ALIGN, align);
    }

    public boolean isCheckContent() {
        return getBoolean2(CHECK_CONTENT, false);
    }

    public void setEditDefaultTextColor(String textColor) {
        putString2(EDIT_DEFAULT_TEXT_COLOR, textColor);
    }

    public boolean isEditDefaultBold() {
        return getBoolean2(EDIT_DEFAULT_BOLD, false);

    }

    public void setEditDefaultTextSize(int textSize) {
        putInt2(EDIT_DEFAULT_TEXT_SIZE, textSize);
    }

    public boolean isEditDefaultDel() {
        return getBoolean2(EDIT_DEFAULT_DEL, false);

    }

    public void setEditDefaultUnderline(boolean value) {
        putBoolean2(EDIT_DEFAULT_UNDERLINE, value);

    }

    public boolean isEditDefaultIndent() {
        return getBoolean2(EDIT_DEFAULT_INDENT, false);

    }

    public void setTnbEnabled(boolean enabled) {
        putBoolean2(AES_T_N_B, enabled);
    }

    public boolean isEditDefaultItalic() {
        return getBoolean2(EDIT_DEFAULT_ITALIC, false);

    }

    public void setFpbEnabled(boolean enabled) {
        putBoolean2(AES_F_P_B, enabled);
    }

    public boolean isEditDefaultUnderline() {
        return getBoolean2(EDIT_DEFAULT_UNDERLINE, false);

    }

    public void setSystemDarkTheme(boolean enabled) {
        putBoolean2(SYSTEM_DARK_THEME, enabled);
    }

    /**
     * Unlike most flags, this one defaults to true when never stored; isOscFirstUsingV2 and
     * isEditDefaultSelAll do the same.
     */
    public boolean isExportSortDesc() {
        return getBoolean2(EXPORT_SORT_DESC, true);

    }

    public boolean isFpdEnabled() {
        return getBoolean2(AES_F_P_D_B, false);

    }

    public boolean isOscFirstUsingV2() {
        return getBoolean2(OSC_FIRST_USING_V2, true);
    }

    public boolean isAesEnabled() {
        return getBoolean2(AES_E_B, false);

    }


    public boolean isTnbEnabled() {
        return getBoolean2(AES_T_N_B, false);

    }

    public boolean isFpbEnabled() {
        return getBoolean2(AES_F_P_B, false);

    }

    public boolean isSystemDarkTheme() {
        return getBoolean2(SYSTEM_DARK_THEME, false);
    }

    /**
     * Tests only whether the key exists, so a stored false still returns true.
     */
    public boolean isAseTewEnabled() {
        return hasKey(AES_E_T_E_W_B);
    }

    public void putInt2(String key, int value) {
        MMKV.defaultMMKV().putInt(key, value);
    }

    public void putLong2(String key, long value) {
        MMKV.defaultMMKV().putLong(key, value);
    }






    public void setAtsTime(long value) {
        putLong2(AES_A_T_S, value);
    }


    public void setAllowProtocol(boolean allow) {
        putBoolean2(ALLOW_PROTOCOL, allow);
    }

    public void setAllowRegisterProtocol(boolean allow) {
        putBoolean2(ALLOW_REGISTER_PROTOCOL, allow);
    }

    /**
     * The key is the guid followed by new-table, so guid abc gives abcnew-table. A null user
     * writes nothing, and isNewTable returns false for it.
     */
    public void setNewTable(User user, boolean isNewTable) {
        if (user == null) {
            return;
        }
        putBoolean2(user.getGuid() + "new-table", isNewTable);
    }

    public boolean hasKey(String key) {
        return MMKV.defaultMMKV().contains(key);
    }

    /**
     * Saves ApiClient.version; getSavedAppVersion returns an empty string until this has run once.
     */
    public void saveAppVersion() {
        putString2(AES_C_A_V_S, ApiClient.version);
    }


    public int getNewDiaryCount() {
        return getInt2(MJ_ADD_NEW_DIARY_COUNT, 0);
    }

    /**
     * A per-user string keyed as guid plus del-time. getDelTime returns the string 0 when the user
     * is null or nothing is stored.
     */
    public void setDelTime(User user, String value) {
        if (user == null) {
            return;
        }
        putString2(user.getGuid() + "del-time", value);
    }

    public long getAtsTime() {
        return getLong2(AES_A_T_S, 0L);
    }

    public void setEtbTime(long value) {
        putLong2(AES_E_T_B, value);
    }

    public void setExportSortDesc(boolean desc) {
        putBoolean2(EXPORT_SORT_DESC, desc);
    }


    public String getSavedAppVersion() {
        return getString2(AES_C_A_V_S, "");
    }

    public void setEetValue(String value) {
        putString2(AES_E_E_T, value);
    }

    public boolean isEditDefaultSelAll() {
        return getBoolean2(EDIT_DEFAULT_SEL_ALL, true);

    }


    public void setEstValue(String value) {
        putString2(AES_E_S_T, value);
    }



    public String getDelTime(User user) {
        if (user == null) {
            return "0";
        }
        return getString2(user.getGuid() + "del-time", "0");
    }

    public void setFpdEnabled(boolean fpdEnabled) {
        putBoolean2(AES_F_P_D_B, fpdEnabled);
    }

    public int getEditDefaultAlign() {
        return getInt2(EDIT_DEFAULT_ALIGN, 0);
    }

    public void setOscFirstUsingV2(boolean value) {
        putBoolean2(OSC_FIRST_USING_V2, value);
    }


    public String getEditDefaultTextColor() {
        return getString2(EDIT_DEFAULT_TEXT_COLOR, "333333");
    }

    public void setHasExportPdf(boolean value) {
        putBoolean2(HAS_EXPORT_PDF, value);
    }

    public int getEditDefaultTextSize() {
        return getInt2(EDIT_DEFAULT_TEXT_SIZE, 16);
    }

    /**
     * Stores false rather than removing the key, so hasKey on the same flag stays true afterwards.
     */
    public void clearFlag(String flag) {
        putBoolean2(flag, false);
    }

    public String getEetValue() {
        return getString2(AES_E_E_T, "");
    }

    public void setMjHusqlbV2(boolean done) {
        putBoolean2(MJ_H_U_S_Q_L_B_V2, done);
    }

    public String getEstValue() {
        return getString2(AES_E_S_T, "");
    }

    public void setAitbTime(long time) {
        putLong2(AES_I_T_B, time);
    }


    public void setAatbFlag(boolean value) {
        putBoolean2(AES_A_T_B, value);
    }




    public int getInt2(String key, int fallback) {
        return MMKV.defaultMMKV().getInt(key, fallback);
    }

    public void setAesEnabled(boolean value) {
        putBoolean2(AES_E_B, value);
    }



    public boolean isAatbFlag() {
        return getBoolean2(AES_A_T_B, false);
    }

    public void setSstcValue(int vle) {
        putInt2(AES_S_T_C, vle);
    }

    public void setSstdValue(long timeInMs) {
        putLong2(AES_S_T_D, timeInMs);
    }

    public int getSstcValue() {
        return getInt2(AES_S_T_C, 0);
    }

    public long getSstdValue() {
        return getLong2(AES_S_T_D, 0L);
    }

    public void setUserJson(String json) {
        putString2(AES_USER, json);
    }


    public String getString2(String key, String fallback) {
        return MMKV.defaultMMKV().getString(key, fallback);
    }

    /**
     * Accepts any key, so it shares the boolean namespace with the named constants below.
     */
    public void setFlag(String flag) {
        putBoolean2(flag, true);
    }

    public boolean isNewTable(User user) {
        if (user == null) {
            return false;
        }
        return getBoolean2(user.getGuid() + "new-table", false);
    }

    public void setAutoLogin(boolean autoLogin) {
        putBoolean2(IS_AUTO_LOGIN, autoLogin);

    }


    public boolean hasExportPdf() {
        return getBoolean2(HAS_EXPORT_PDF, false);
    }


    public void setCheckContent(boolean check) {
        putBoolean2(CHECK_CONTENT, check);
    }



    public boolean isMjHusqlbV2() {
        return getBoolean2(MJ_H_U_S_Q_L_B_V2, false);

    }


    public void setEditDefaultSelAll(boolean selAll) {
        putBoolean2(EDIT_DEFAULT_SEL_ALL, selAll);
    }

    public void setEditDefaultBold(boolean bold) {
        putBoolean2(EDIT_DEFAULT_BOLD, bold);
    }

    /**
     * Reads UserCache rather than storage, so it reflects the stored user only after saveUser or
     * getUser has filled the cache.
     */
    public boolean isVip() {
        return VipUtil.isVipActive(UserCache.getUser());
    }

    public boolean isParagraphEdit() {
        return getBoolean2(PARAGRAPH_EDIT, false);
    }

    public void setParagraphEdit(boolean value) {
        putBoolean2(PARAGRAPH_EDIT, value);
    }

    public void setEditDefaultDel(boolean del) {
        putBoolean2(EDIT_DEFAULT_DEL, del);
    }





    /**
     * These strings are the keys already persisted on devices. Changing one makes its stored value
     * unreachable, and the getter then falls back to its default.
     */
    private static final String MJ_H_U_S_Q_L_B_V2 = "mj_h_u_s_q_l_b_v2", AES_I_T_B = "aes_i_t_b", AES_E_S_T = "aes_e_s_t", AES_E_T_B = "aes_e_t_b", AES_S_T_D = "aes_s_t_d", AES_S_T_C = "aes_s_t_c", AES_E_E_T = "aes_e_e_t", AES_A_T_S = "aes_a_t_s", AES_C_A_V_S = "aes_c_a_v_s", EXPORT_SORT_DESC = "export_sort_desc", HAS_EXPORT_PDF = "has_export_pdf", OSC_FIRST_USING_V2 = "osc_first_using_v2", AES_E_T_E_W_B = "ase_t_e_w_b", AES_F_P_B = "aes_f_p_b", AES_F_P_D_B = "aes_f_p_d_b", MJ_ADD_NEW_DIARY_COUNT = "mj_add_new_diary_count", CHECK_CONTENT = "check_content", EDIT_DEFAULT_BOLD = "edit_default_bold", EDIT_DEFAULT_DEL = "edit_default_del", EDIT_DEFAULT_INDENT = "edit_default_indent", EDIT_DEFAULT_ALIGN = "edit_default_align", EDIT_DEFAULT_TEXT_COLOR = "edit_default_text_color", EDIT_DEFAULT_TEXT_SIZE = "edit_default_text_size", EDIT_DEFAULT_ITALIC = "edit_default_italic", EDIT_DEFAULT_SEL_ALL = "edit_default_sel_all", EDIT_DEFAULT_UNDERLINE = "edit_default_underline", AES_T_N_B = "aes_t_n_b", SYSTEM_DARK_THEME = "system_dark_theme", IS_AUTO_LOGIN = "is_auto_login", ALLOW_PROTOCOL = "allow_protocol", ALLOW_REGISTER_PROTOCOL = "allow_register_protocol", AES_USER = "aes_user", AES_I_S_P_B = "aes_i_s_p_b", AES_E_B = "aes_e_b", AES_A_T_B = "aes_a_t_b";
    private static final String PARAGRAPH_EDIT = "paragraph_edit";
}
