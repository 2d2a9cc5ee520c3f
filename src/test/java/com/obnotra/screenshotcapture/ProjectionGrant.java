package com.obnotra.screenshotcapture;

import android.compat.Compatibility;
import android.content.Intent;
import android.media.projection.IMediaProjectionCallback;
import android.os.Binder;
import android.os.IInterface;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/** The capture consent a phone's system dialog returns: a result Intent carrying a projection binder. */
public final class ProjectionGrant {
    private static final String DESCRIPTOR = "android.media.projection.IMediaProjection";
    /** What the last projection made from a grant handed the system when it started. */
    private static IMediaProjectionCallback started;

    public static Intent data() throws Exception {
        final Binder binder = new Binder();
        Class<?> type = Class.forName(DESCRIPTOR);
        Object projection = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                switch (method.getName()) {
                    case "asBinder": return binder;
                    case "isValid": return true;
                    case "getTaskId": return -1;
                    case "applyVirtualDisplayFlags": return args[0];
                    case "start": started = (IMediaProjectionCallback) args[0]; return null;
                    default: return method.getReturnType() == boolean.class ? false
                            : method.getReturnType() == int.class ? 0 : null;
                }
            }
        });
        binder.attachInterface((IInterface) projection, DESCRIPTOR);
        Intent data = new Intent();
        android.os.Bundle extras = new android.os.Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", binder);
        data.putExtras(extras);
        return data;
    }

    /** The system ending the capture, as its screen-capture control does. */
    public static void stopFromSystem() throws Exception {
        started.onStop();
    }

    /** Host limit: Robolectric enforces MEDIA_PROJECTION_REQUIRES_CALLBACK whatever the target SDK; a phone with target 29 does not. */
    public static void targetSdkRules() {
        Compatibility.setBehaviorChangeDelegate(new Compatibility.BehaviorChangeDelegate() {
            @Override
            public boolean isChangeEnabled(long changeId) {
                return changeId != 269849258L;
            }
        });
    }
}
