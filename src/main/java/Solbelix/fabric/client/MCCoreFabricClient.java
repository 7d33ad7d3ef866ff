package Solbelix.fabric.client;

import Solbelix.client.ClientEvents;

import net.fabricmc.api.ClientModInitializer;

/**
 * Implementación específica de Fabric para el cliente.
 */
public final class MCCoreFabricClient implements ClientModInitializer {
    /**
     * Fabric invokes this once at client startup, through the ClientModInitializer entry point.
     */
    @Override
    public void onInitializeClient() {
        // Llamar al inicializador compartido de eventos del cliente
        ClientEvents.register();
    }
}
