/*
 * Base for the game's Robolectric tests. Each test gets a freshly launched GoogleActivity and its
 * controller, and Lua functions are played by queues keyed by function id. Calls to Lua are posted
 * to the main looper, so awaitLua must idle that looper for them to run. After each test
 * WorkManager's test database is closed, so the next launch can open its own.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import androidx.work.testing.WorkManagerTestInitHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * Launches the game as StartGame does, and plays the Lua side: Lua functions registered by id
 * collect what Java calls them with.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestCase {
    protected ActivityController<GoogleActivity> controller;
    protected GoogleActivity activity;
    /**
     * One queue per registered id. The concurrent map and blocking queues let a function be called
     * from a thread other than the test's.
     */
    private final Map<Integer, BlockingQueue<String>> luaCalls = new ConcurrentHashMap<>();

    @Before
    public void launchGame() throws Exception {
        controller = StartGame.launch();
        activity = controller.get();
    }

    @After
    public void closeWorkDatabase() {
        WorkManagerTestInitHelper.closeWorkDatabase();
    }

    /** Registers Lua function id, which collects its calls. */
    protected int lua(int id) {
        // Registering an id again replaces its queue and drops calls not yet read.
        luaCalls.put(id, new LinkedBlockingQueue<>());
        Cocos2dxLuaJavaBridge.registerLuaFunction(id, value -> {
            luaCalls.get(id).add(value);
            return 0;
        });
        return id;
    }

    /** Runs the GL (main) thread until Lua function id is called, and returns its value. */
    protected String awaitLua(int id) throws InterruptedException {
        // Up to 500 rounds of idling the looper and then waiting 10 ms, about five seconds in all.
        // A call posted later from a background thread is picked up by a later idle.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String value = luaCalls.get(id).poll(10, TimeUnit.MILLISECONDS);
            if (value != null) {
                return value;
            }
        }
        // fail always throws, so the return after it is never reached; Java still requires one.
        fail("Lua function " + id + " was not called");
        return null;
    }

    protected void assertNoLua(int id) throws InterruptedException {
        // Sleeps first so background work has time to post a call, then runs the looper once. poll
        // without a timeout only checks what is queued now, and the id must already be registered.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(luaCalls.get(id).poll());
    }

    /** The messages that tag logged, oldest first. */
    protected static List<String> logs(String tag) {
        // ShadowLog keeps android.util.Log calls in memory. Only each message's text is returned,
        // oldest first.
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }
}
