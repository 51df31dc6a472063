package cn.smssdk;

import android.util.Log;

import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Mob's SMS verification SDK cn.smssdk.SMSSDK (not served here). No SMS is sent:
 * a requested code is logged (tag SMSSDK) for the user to read and kept per phone number, where a
 * test reads it through getSentCode, and a submitted code is checked against it. Results go to
 * every registered EventHandler.
 */
public class SMSSDK {
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

    private static final List<EventHandler> handlers = new CopyOnWriteArrayList<>();
    private static final Map<String, String> sentCodes = new ConcurrentHashMap<>();
    private static final SecureRandom random = new SecureRandom();

    public static void registerEventHandler(EventHandler handler) {
        if (!handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public static void unregisterEventHandler(EventHandler handler) {
        handlers.remove(handler);
    }

    /** "Sends" a new 4-digit code to the phone; a later request replaces the earlier code. */
    public static void getVerificationCode(String country, String phone) {
        String code = String.format("%04d", random.nextInt(10000));
        sentCodes.put(key(country, phone), code);
        Log.i("SMSSDK", "Verification code for " + phone + ": " + code);
        // getVerificationCode always reports RESULT_COMPLETE here, for any country code and phone,
        // whereas Mob's SDK reports RESULT_ERROR when its service refuses the request.
        report(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, null);
    }

    /** Checks the code; a matching code is used up. */
    public static void submitVerificationCode(String country, String phone, String code) {
        String key = key(country, phone);
        String sent = sentCodes.get(key);
        if (sent != null && sent.equals(code)) {
            sentCodes.remove(key);
            report(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, null);
        } else {
            report(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new Throwable("wrong verification code"));
        }
    }

    /** The code last "sent" to the phone (country code with or without "+"), or null. */
    public static String getSentCode(String country, String phone) {
        return sentCodes.get(key(country, phone));
    }

    private static String key(String country, String phone) {
        String prefix = country.startsWith("+") ? country.substring(1) : country;
        return prefix + " " + phone;
    }

    /**
     * Handlers run at once on the calling thread, before getVerificationCode or
     * submitVerificationCode returns; Mob's SDK calls afterEvent later from a background thread,
     * so callers written for it pass results on to the UI thread.
     */
    private static void report(int event, int result, Object data) {
        for (EventHandler handler : handlers) {
            handler.afterEvent(event, result, data);
        }
    }
}
