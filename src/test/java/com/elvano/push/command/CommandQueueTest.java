/*
 * Exercises CommandQueue's two lanes: set-user commands, which are polled and then handed to
 * removeSetUserRequest once sent, and other commands such as pings and logins. The tests pin down
 * which entries survive a newer set-user for the same app, a reconnect and a duplicate ping.
 */
package com.elvano.push.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class CommandQueueTest {
    /**
     * JUnit makes a new test instance for each method, so every test starts from an empty queue.
     */
    private final CommandQueue queue = new CommandQueue();

    @Test
    public void aNewerSetUserOfAnAppReplacesItsPendingAndSentOnes() {
        TagCommand sent = new TagCommand(10001, "u1", "pkg");
        queue.addSetUserRequest(sent);
        queue.removeSetUserRequest(queue.pollSetUserRequest());
        queue.addSetUserRequest(new TagCommand(10001, "u2", "pkg"));
        TagCommand other = new TagCommand(10002, "x", "pkg");
        queue.addSetUserRequest(other);
        TagCommand newest = new TagCommand(10001, "u3", "pkg");
        queue.addSetUserRequest(newest);

        // Adding u3 for app 10001 dropped both the sent u1 and the pending u2. The entry for 10002
        // now comes first, so the newest goes to the back rather than into u2's place.
        assertEquals(0, queue.getSetUseredQueue().size());
        assertSame(other, queue.pollSetUserRequest());
        assertSame(newest, queue.pollSetUserRequest());
        assertNull(queue.pollSetUserRequest());
    }

    @Test
    public void sentSetUsersAreQueuedOnceMoreOnReconnect() {
        TagCommand sent = new TagCommand(10001, "u1", "pkg");
        queue.addSetUserRequest(sent);
        queue.removeSetUserRequest(queue.pollSetUserRequest());

        queue.useReconnectQueue();
        // The second call finds nothing left to move, so the sent command is queued only once.
        queue.useReconnectQueue();

        assertSame(sent, queue.pollSetUserRequest());
        assertNull(queue.pollSetUserRequest());
        assertEquals(0, queue.getSetUseredQueue().size());
    }

    @Test
    public void onlyOnePingWaitsAndOtherCommandsQueueBehindIt() {
        queue.addOtherRequest(new Ping());
        queue.addOtherRequest(new Ping());
        LoginCommand login = new LoginCommand();
        queue.addOtherRequest(login);

        // Two pings collapse into one. A fresh Ping is compared with equals, not identity, since
        // the test does not fix which instance is kept.
        assertEquals(new Ping(), queue.pollOtherRequest());
        assertSame(login, queue.pollOtherRequest());
        assertNull(queue.pollOtherRequest());
    }
}
