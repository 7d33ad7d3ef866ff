/*
 * Fabric's common entry point, which hands startup to MCCore.init.
 */
package Solbelix.fabric;

import Solbelix.MCCore;

import net.fabricmc.api.ModInitializer;

public final class MCCoreFabric implements ModInitializer {
    @Override
    public void onInitialize() {
        MCCore.init();
    }
}
