// Stand-in for the event bus inside the JMessage IM SDK (cn.jpush.im): a receiver's public
// onEvent(X) runs on the posting thread and onEventMainThread(X) on the main thread, for each
// posted event that is an X.
package cn.jpush.im.android.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class EventBus {

    private static final EventBus DEFAULT = new EventBus();

    private final List<Object> receivers = new ArrayList<>();

    public static EventBus getDefault() {
        return DEFAULT;
    }

    /**
     * Registering the same receiver a second time is silently ignored here, whereas the EventBus
     * this imitates throws an exception when a subscriber is registered twice.
     */
    public synchronized void register(Object receiver) {
        if (!receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    public synchronized void unregister(Object receiver) {
        receivers.remove(receiver);
    }

    public void post(final Object event) {
        List<Object> current;
        synchronized (this) {
            current = new ArrayList<>(receivers);
        }
        boolean onMain = Looper.myLooper() == Looper.getMainLooper();
        for (final Object receiver : current) {
            for (final Method method : receiver.getClass().getMethods()) {
                if (method.getParameterTypes().length != 1
                        || !method.getParameterTypes()[0].isInstance(event)) {
                    continue;
                }
                // Only onEvent and onEventMainThread methods are dispatched;
                // onEventBackgroundThread and onEventAsync methods, which the library bus also
                // calls, are never invoked by this stub.
                if ("onEvent".equals(method.getName())) {
                    invoke(method, receiver, event);
                } else if ("onEventMainThread".equals(method.getName())) {
                    if (onMain) {
                        invoke(method, receiver, event);
                    } else {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                invoke(method, receiver, event);
                            }
                        });
                    }
                }
            }
        }
    }

    private void invoke(Method method, Object receiver, Object event) {
        synchronized (this) {
            if (!receivers.contains(receiver)) {
                return;
            }
        }
        try {
            method.setAccessible(true);
            method.invoke(receiver, event);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        }
    }
}
