package cn.smssdk;

/**
 * Stand-in for Mob's cn.smssdk.EventHandler: receives the results of SMSSDK requests.
 */
public abstract class EventHandler {
    /**
     * @param event  SMSSDK.EVENT_GET_VERIFICATION_CODE or SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE
     * @param result SMSSDK.RESULT_COMPLETE or SMSSDK.RESULT_ERROR
     * @param data   a Throwable on error
     */
    public abstract void afterEvent(int event, int result, Object data);
}
