// Stand-in for the game's Connection between the client and its server, both in this JVM: what one side sends
// waits for the receiving side's next tick.
package net.minecraft.network;

import java.util.ArrayList;
import java.util.List;

public class Connection {
    private static final List<Runnable> TO_CLIENT = new ArrayList<>();
    private static final List<Runnable> TO_SERVER = new ArrayList<>();

    public static synchronized void send(boolean toServer, Runnable delivery) {
        (toServer ? TO_SERVER : TO_CLIENT).add(delivery);
    }

    public static void deliver(boolean toServer) {
        List<Runnable> due;
        synchronized (Connection.class) {
            List<Runnable> queue = toServer ? TO_SERVER : TO_CLIENT;
            due = new ArrayList<>(queue);
            queue.clear();
        }
        due.forEach(Runnable::run);
    }
}
