// Stand-in for Firebase (analytics, instance id, messaging): the members the game calls, working
// in memory and logging what they do; tasks come from the real play-services-tasks.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
