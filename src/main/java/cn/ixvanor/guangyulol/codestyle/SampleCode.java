/*
 * Shows layout and naming only: m-prefixed fields, private message codes 0 to 2, a public action
 * string and three methods with empty bodies, so each call does nothing.
 */
package cn.ixvanor.guangyulol.codestyle;

/**
 * Java code style example class.
 */

public class SampleCode {
    protected Object mObject0;

    private Object mObject1;
    private Object mObject2;
    private Object mObject3;
    private Object mObject4;

    private static final int MSG_AUTH_NONE = 0;
    private static final int MSG_AUTH_SUCCESS = 1;
    private static final int MSG_AUTH_FAILED = 2;

    /**
     * Matches the action string Android uses to mark an app's main entry point.
     */
    public static final String ACTION_MAIN = "android.intent.action.MAIN";

    public void doSomething(int number, float value, String text) {

    }

    protected void doSomething() {

    }

    private void doSomethingInternal(int number, float value) {
    }
}
