/*
 * Records the name of each activity lifecycle callback the application delivers after record is
 * called, in the order they arrive, through one dynamic proxy.
 */
package com.renravan.prayertime;

import android.app.Application;
import android.app.Application.ActivityLifecycleCallbacks;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** Names of the activity lifecycle calls that the application hears from here on. */
final class LifecycleCalls {

	static List<String> record(Application app) {
		List<String> calls = new ArrayList<>();
		app.registerActivityLifecycleCallbacks((ActivityLifecycleCallbacks) Proxy.newProxyInstance(
				ActivityLifecycleCallbacks.class.getClassLoader(), new Class<?>[] {ActivityLifecycleCallbacks.class},
				(proxy, method, args) -> {
					calls.add(method.getName());
					// Every lifecycle callback returns void, so null is enough.
					return null;
				}));
		return calls;
	}
}
