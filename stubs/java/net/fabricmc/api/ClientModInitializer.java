// Stand-in for the Fabric loader's ClientModInitializer: a "client" entrypoint of fabric.mod.json.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
