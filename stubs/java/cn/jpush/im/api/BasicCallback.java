// Stand-in for the JMessage IM SDK (cn.jpush.im): the answer to an IM call, given on the main
// thread; 0 means success.
package cn.jpush.im.api;

public abstract class BasicCallback {

    public abstract void gotResult(int responseCode, String responseMessage);
}
