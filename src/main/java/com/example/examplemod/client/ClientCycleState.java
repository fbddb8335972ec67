/*
 * Caches cycle data pushed by the server: the list of cycle definitions from a menu packet and the
 * progress of the current run from a state packet. Each update overwrites its fields wholesale,
 * and the getters return the last values received, which are an empty list, a blank name, zero
 * steps and false flags until the first packets arrive.
 */
package com.example.examplemod.client;

import com.example.examplemod.network.s2c.S2CCycleMenuPacket;
import com.example.examplemod.network.s2c.S2CCycleStatePacket;

import java.util.Collections;
import java.util.List;

public final class ClientCycleState {

    private static List<S2CCycleMenuPacket.CycleData> cycles = Collections.emptyList();
    private static boolean running = false;
    private static String  cycleName   = "";
    private static int     currentStep = 0;
    private static int     totalSteps  = 0;
    private static boolean waitingAdmin = false;

    private ClientCycleState() {}

    public static void updateMenu(S2CCycleMenuPacket pkt) {
        // Keeps the list reference the packet returns without copying it, unlike the kit and shop
        // caches.
        cycles = pkt.cycles();
    }

    /**
     * All five progress fields are taken from one packet, so they always describe the same moment.
     */
    public static void updateState(S2CCycleStatePacket pkt) {
        running     = pkt.running();
        cycleName   = pkt.cycleName();
        currentStep = pkt.currentStep();
        totalSteps  = pkt.totalSteps();
        waitingAdmin = pkt.waitingForAdmin();
    }

    public static List<S2CCycleMenuPacket.CycleData> getCycles() { return cycles; }
    public static boolean isRunning()      { return running;       }
    public static String  getCycleName()   { return cycleName;    }
    public static int     getCurrentStep() { return currentStep;  }
    public static int     getTotalSteps()  { return totalSteps;   }
    public static boolean isWaitingAdmin() { return waitingAdmin; }
}
