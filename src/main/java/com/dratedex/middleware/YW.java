/*
 * Holds IExitStrategy, which is called once the player confirms exiting.
 */
package com.dratedex.middleware;

public class YW {

    public interface IExitStrategy {
        void onExitDirectly();
    }
}
