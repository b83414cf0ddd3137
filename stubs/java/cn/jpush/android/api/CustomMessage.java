// Stand-in for the JPush push SDK (not served): a custom message.
package cn.jpush.android.api;

public class CustomMessage {
    public String message;
    public String extra;
}
