/*
 * Fabric's client entry point, which calls ClientEvents.register when Fabric initializes the
 * client.
 */
package Solbelix.fabric;

import Solbelix.client.ClientEvents;

import net.fabricmc.api.ClientModInitializer;

public final class MCCoreFabricClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        ClientEvents.register();
    }
}
