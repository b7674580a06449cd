/*
 * Keeps its receivers in maps guarded by the instance lock and calls them outside it. Once init
 * has given a context, register adds one system relay per action, so system broadcasts and send()
 * reach the same lists. Filters that need more than an action get their own system receivers, kept
 * per ActionReceiver so that unregister can remove them.
 */
package com.mx.braretro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The app's action bus. Receivers register by action; send() hands an intent to the receivers of
 * its action at once, and the actions that the system or Context.sendBroadcast bring are relayed
 * the same way through one system receiver per registered action. A receiver registered without
 * an action gets every action. Each receiver gets an intent once.
 */
public class BroadcastCenter {
    /**
     * Created under the class lock in getInstance, so every caller shares the same bus.
     */
    private static BroadcastCenter instance;

    private Context context;
    /** Receivers by action; the key null holds those of every action. */
    private final Map<String, List<ActionReceiver>> receivers = new HashMap<String, List<ActionReceiver>>();
    /**
     * System receivers made by registerReceiver(IntentFilter), kept so that unregister can remove
     * them from the context.
     */
    private final Map<ActionReceiver, List<BroadcastReceiver>> systemReceivers = new HashMap<ActionReceiver, List<BroadcastReceiver>>();
    /**
     * One relay per action. addRelay checks it so that an action is never registered with the
     * system twice.
     */
    private final Map<String, BroadcastReceiver> relays = new HashMap<String, BroadcastReceiver>();

    public static synchronized BroadcastCenter getInstance() {
        if (instance == null) {
            instance = new BroadcastCenter();
        }
        return instance;
    }

    /**
     * Gives the application context that system broadcasts are taken from. Actions registered
     * before get their relay now. Another application (a new process, as each test starts one)
     * starts with no receivers.
     */
    public synchronized void init(Context context) {
        Context app = context.getApplicationContext();
        // A repeat call with the same application keeps every receiver and relay as it is.
        if (this.context == app) {
            return;
        }
        // A different application drops every receiver, so the loop below then finds nothing to
        // relay.
        if (this.context != null) {
            receivers.clear();
            systemReceivers.clear();
            relays.clear();
        }
        this.context = app;
        // This only does work on the first init. Actions registered while context was null got no
        // relay then, because addRelay returns early without a context.
        for (String action : receivers.keySet()) {
            if (action != null) {
                addRelay(action);
            }
        }
    }

    public synchronized void register(String action, ActionReceiver receiver) {
        // null is a valid key here and holds the receivers of every action.
        List<ActionReceiver> list = receivers.get(action);
        if (list == null) {
            list = new ArrayList<ActionReceiver>();
            receivers.put(action, list);
            // A relay is added only when the action's list is first made. The catch-all key never
            // gets one.
            if (action != null) {
                addRelay(action);
            }
        }
        // A receiver registered twice for one action appears only once in the list.
        if (!list.contains(receiver)) {
            list.add(receiver);
        }
    }

    public void register(ActionReceiver receiver) {
        register((String) null, receiver);
    }

    public void registerReceiver(String action, ActionReceiver receiver) {
        register(action, receiver);
    }

    /**
     * For filters that need more than an action, such as PACKAGE_ADDED with the "package" scheme:
     * the receiver gets a system receiver of its own with that filter.
     */
    public synchronized void registerReceiver(IntentFilter filter, final ActionReceiver receiver) {
        // Before init there is no context, so the call is dropped and this receiver gets none of
        // these broadcasts.
        if (context == null) {
            return;
        }
        BroadcastReceiver systemReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                receiver.onReceiveAction(c, intent);
            }
        };
        List<BroadcastReceiver> list = systemReceivers.get(receiver);
        if (list == null) {
            list = new ArrayList<BroadcastReceiver>();
            systemReceivers.put(receiver, list);
        }
        // One receiver may collect several system receivers, one for each call.
        list.add(systemReceiver);
        registerSystemReceiver(systemReceiver, filter);
    }

    public synchronized void unregister(ActionReceiver receiver) {
        // Emptied lists and their relays stay, so an action keeps its relay after its last
        // receiver is gone.
        for (List<ActionReceiver> list : receivers.values()) {
            list.remove(receiver);
        }
        List<BroadcastReceiver> list = systemReceivers.remove(receiver);
        if (list != null && context != null) {
            for (BroadcastReceiver systemReceiver : list) {
                context.unregisterReceiver(systemReceiver);
            }
        }
    }

    public void unregisterReceiver(ActionReceiver receiver) {
        unregister(receiver);
    }

    /** Hands the intent to the receivers of its action on the caller's thread. */
    public void send(Intent intent) {
        // Before init, context is null, and receivers are handed a null context.
        dispatch(context, intent);
    }

    public void sendBroadcast(Intent intent) {
        send(intent);
    }

    private void dispatch(Context c, Intent intent) {
        // A LinkedHashSet calls the action's receivers first, then the catch-all ones. A receiver
        // in both lists is called once.
        Set<ActionReceiver> targets = new LinkedHashSet<ActionReceiver>();
        synchronized (this) {
            List<ActionReceiver> list = receivers.get(intent.getAction());
            if (list != null) {
                targets.addAll(list);
            }
            list = receivers.get(null);
            if (list != null) {
                targets.addAll(list);
            }
        }
        // targets is a copy, so a receiver that registers or unregisters during its callback does
        // not change this loop.
        for (ActionReceiver receiver : targets) {
            receiver.onReceiveAction(c, intent);
        }
    }

    private void addRelay(String action) {
        if (context == null || relays.containsKey(action)) {
            return;
        }
        BroadcastReceiver relay = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                dispatch(c, intent);
            }
        };
        relays.put(action, relay);
        registerSystemReceiver(relay, new IntentFilter(action));
    }

    private void registerSystemReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From Android 13 a dynamic receiver must declare whether it is exported.
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }
}
