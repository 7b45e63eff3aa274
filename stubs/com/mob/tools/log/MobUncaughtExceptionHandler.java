// Stand-in for MobSDK (not available here): the crash reporter sends to Mob's servers, so registering it does nothing.
package com.mob.tools.log;

public class MobUncaughtExceptionHandler {
    public static void register() {
    }
}
